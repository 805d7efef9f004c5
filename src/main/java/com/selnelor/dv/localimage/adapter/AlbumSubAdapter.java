/*
 * Shows the previews of the current group as a sectioned grid. A header is placed wherever the
 * formatted added date changes, using view_item_header and its header text view. Each cell is
 * sized from the screen width: (width − 3 × album_margin) / 2, returned as an equal width and
 * height pair. For example, a 1080 px screen with an 8 px margin gives (1080 − 24) / 2 = 528 px.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.alex.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

/**
 * 预览图的当前分组列表
 */

public class AlbumSubAdapter extends SectionAdapter<AlbumItemModel> {
    /**
     * Computed once from the display size at construction, so a later rotation keeps the old
     * value.
     */
    private int mItemWidth;

    public AlbumSubAdapter(@NonNull Context context, @NonNull List<AlbumItemModel> datas) {
        super(context, datas, R.layout.view_image, new SectionSupport<AlbumItemModel>() {
            @Override
            public int sectionHeaderLayoutId() {
                return R.layout.view_item_header;
            }

            @Override
            public int sectionTitleTextViewId() {
                return R.id.header;
            }

            @Override
            public String getTitle(AlbumItemModel albumItemModel) {
                return SJCamTools.formatDateForHMS(albumItemModel.getAddedDate());
            }
        });
        int mItemMargin = context.getResources().getDimensionPixelSize(R.dimen.album_margin) * 3;
        WindowManager win = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        win.getDefaultDisplay().getSize(point);
        mItemWidth = (point.x - mItemMargin) / 2;
    }

    @Override
    public void convert(ViewHolder holder, AlbumItemModel item) {
        // Registers the thumbnail's id with the holder on every bind.
        holder.addListener(R.id.iv_bg);
        holder.getView(R.id.select_iv).setVisibility(item.isNeedShowSelect()?View.VISIBLE:View.INVISIBLE);
        ((ImageView)holder.getView(R.id.select_iv)).setImageResource(item.isSelect()? R.drawable.icon_select: R.drawable.icon_un_select);
        // Loads uncached and center-cropped, so the picture fills the square cell.
        Glide.with(mContext)
                .load(item.getPath())
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop()
                .into((ImageView)holder.getView(R.id.iv_bg));
    }



    @Override
    protected int[] getWH() {
        // Returns the same width twice, making every cell square.
        return new int[]{mItemWidth, mItemWidth};
    }
}
