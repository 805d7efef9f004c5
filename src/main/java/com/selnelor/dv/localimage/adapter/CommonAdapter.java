/*
 * Base adapter for a RecyclerView whose rows all use one layout. Holders come from ViewHolder.get,
 * and subclasses fill each row in convert. After convert, the base class attaches a click listener
 * to every view id the holder reports and forwards taps to one CommonClickListener as the layout
 * position.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Evaluated per instance, so it names the concrete subclass rather than CommonAdapter.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;
    protected List<T> mDatas;

    public interface CommonClickListener {
        void onCommonClick(int position);
    }

    /**
     * Only one listener is kept; each call to addCommonClickListener replaces the previous one,
     * and taps are dropped while it is null.
     */
    private CommonClickListener mListener;

    public CommonAdapter(@NonNull Context context, @LayoutRes int layoutId, @NonNull List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.updatePosition(position);

        // Runs before the click ids are read, so ids a subclass registers during convert receive
        // listeners in the same bind.
        convert(holder, mDatas.get(position));

        HashSet<Integer> ids = holder.getClickViewIds();
        if (ids.size() > 0) {
            for (Integer id : ids) {
                holder.getView(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The position is read at tap time, so it reflects the current layout
                            // rather than the bind-time position.
                            mListener.onCommonClick(holder.getLayoutPosition());
                        }

                    }
                });
            }
        }
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addCommonClickListener(@NonNull CommonClickListener listener) {
        mListener = listener;
    }
}
