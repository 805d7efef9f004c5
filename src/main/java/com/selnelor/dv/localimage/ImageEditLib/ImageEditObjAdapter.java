/*
 * Shows ImageEditObj items as rows in a RecyclerView and reports taps. switchDatas swaps in a list
 * held by reference, and onBindViewHolder shows each item's preview file through Glide, or its
 * icon resource when there is no preview. A tap first marks that item selected through selectObj
 * and then passes its position to the listener. The selection lives in the items' own flags, so it
 * is shared with anyone else holding the list.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.alex.R;

import java.util.List;

public class ImageEditObjAdapter extends RecyclerView.Adapter<ImageEditObjAdapter.ViewHolder> {

    private List<ImageEditObj> mDatas;
    private LayoutInflater mInflater;
    private OnEditObjSelectListener mListener;

    public ImageEditObjAdapter(Context context, OnEditObjSelectListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    /**
     * Keeps the given list itself and redraws every row; a null list shows nothing, because
     * getItemCount then returns 0.
     */
    public void switchDatas(List<ImageEditObj> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.image_edit_layout_action_item, parent, false);
        return new ViewHolder(inflate);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ImageEditObj obj = mDatas.get(position);
        String imagePath = obj.getPreviewImagePath();
        if (TextUtils.isEmpty(imagePath)) {
            // A load started for the item this row showed before must not land here later.
            Glide.clear(holder.iv_bg);
            holder.iv_bg.setImageResource(obj.getPreviewImageId());
        } else {
            // With the disk cache off, each load reads the preview file as it is on disk now, not
            // a copy in Glide's disk cache.
            Glide.with(holder.itemView.getContext()).load(imagePath).dontAnimate().dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.iv_bg);
        }
        // Filter items have no title, so their caption is hidden.
        holder.tv_title.setVisibility(TextUtils.isEmpty(obj.getPreviewImageTitle()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(obj.getPreviewImageTitle())) {
            holder.tv_title.setText(obj.getPreviewImageTitle());
        }
        holder.v_select_rect.setVisibility(obj.isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setClickable(true);
        // The position is fixed when the row is bound. Without a listener a tap does nothing, not
        // even selection.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    selectObj(position);
                    mListener.onEditObjSelect(position);
                }
            }
        });
    }

    /**
     * Marks only the item at position as selected and clears the rest, so position 1 in three
     * items gives false, true, false. A position outside the list clears all of them. Every row is
     * then redrawn.
     */
    public void selectObj(int position) {
        if (getItemCount() != 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelect(i == position);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public interface OnEditObjSelectListener {
        void onEditObjSelect(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iv_bg)
        public ImageView iv_bg;
        @Bind(R.id.v_select_rect)
        public View v_select_rect;
        @Bind(R.id.tv_title)
        public TextView tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
