package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonAdapter with a header row before each run of items that share a title. Adapter positions
 * count the headers; getIndexForPosition turns one back into an index of the data list. The headers
 * are rebuilt whenever the data set is reported changed, since callers refill the same list.
 */
public abstract class SectionAdapter<T> extends CommonAdapter<T> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private SectionSupport<T> mSectionSupport;
    // adapter positions of the headers, ascending, and their titles
    private List<Integer> mSectionPositions = new ArrayList<>();
    private List<String> mSectionTitles = new ArrayList<>();

    public SectionAdapter(@NonNull Context context, @NonNull List<T> datas, @LayoutRes int layoutId,
                          @NonNull SectionSupport<T> sectionSupport) {
        super(context, layoutId, datas);
        mSectionSupport = sectionSupport;
        buildSections();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildSections();
            }
        });
    }

    private void buildSections() {
        mSectionPositions.clear();
        mSectionTitles.clear();
        String last = null;
        for (int i = 0; i < mDatas.size(); i++) {
            String title = mSectionSupport.getTitle(mDatas.get(i));
            if (i == 0 || !TextUtils.equals(title, last)) {
                mSectionPositions.add(i + mSectionPositions.size());
                mSectionTitles.add(title);
            }
            last = title;
        }
    }

    /**
     * The index in the data list of the item at this adapter position.
     */
    public int getIndexForPosition(int position) {
        int headers = 0;
        for (int sectionPosition : mSectionPositions) {
            if (sectionPosition <= position) {
                headers++;
            }
        }
        return position - headers;
    }

    /**
     * {width, height} of an item cell in pixels, or null to keep the layout's own size.
     */
    protected int[] getWH() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return ViewHolder.get(mContext, parent, mSectionSupport.sectionHeaderLayoutId());
        }
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        int[] wh = getWH();
        if (wh != null) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = wh[0];
            params.height = wh[1];
            holder.itemView.setLayoutParams(params);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = mSectionPositions.indexOf(position);
        if (section >= 0) {
            TextView title = holder.getView(mSectionSupport.sectionTitleTextViewId());
            title.setText(mSectionTitles.get(section));
        } else {
            super.onBindViewHolder(holder, getIndexForPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + mSectionPositions.size();
    }

    /**
     * A header takes the whole row of a grid.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_SECTION ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
