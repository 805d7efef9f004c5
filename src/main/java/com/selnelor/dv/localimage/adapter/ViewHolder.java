/*
 * Wraps one inflated row view for CommonAdapter, looks each child view up once per id, and records
 * which ids should report clicks.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

/**
 * Holder for CommonAdapter rows: caches the views it looked up and keeps the ids whose clicks the
 * adapter reports.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Per-id cache; an id that is not found caches null, so later calls search for it again.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    private HashSet<Integer> mClickViewIds = new HashSet<>();
    /**
     * Set through updatePosition; nothing here reads it.
     */
    private int mPosition;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void updatePosition(int position) {
        mPosition = position;
    }

    public HashSet<Integer> getClickViewIds() {
        // Returns the live set, not a copy.
        return mClickViewIds;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder addListener(int id) {
        mClickViewIds.add(id);
        // Returns this so that calls can be chained.
        return this;
    }
}
