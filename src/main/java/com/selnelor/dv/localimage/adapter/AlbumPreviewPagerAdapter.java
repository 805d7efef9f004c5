/*
 * Builds the full-screen preview pages for a ViewPager, inflating a fresh view for each position.
 * The view holds a PhotoView that zooms only for images, a play icon shown for videos, and an
 * image loaded without any Glide caching. A tap on the photo reports its page position to the
 * optional listener. getItemPosition always returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every live page from the current list.
 */
package com.selnelor.dv.localimage.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.alex.R;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumPreviewPagerAdapter extends PagerAdapter {

    private List<AlbumItemModel> mDatas;
    private OnAlbumPreviewItemClickListener mListener;

    public AlbumPreviewPagerAdapter(List<AlbumItemModel> datas, OnAlbumPreviewItemClickListener listener) {
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison
        // suffices.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        AlbumItemModel model = mDatas.get(position);
        // Inflated without a parent and added to the container by hand below.
        View child = View.inflate(container.getContext(), R.layout.view_album_preview_item, null);
        PhotoView photoView = (PhotoView) child.findViewById(R.id.iv_bg);
        photoView.setZoomable(model.isImage());
        View play = child.findViewById(R.id.iv_play);

        container.addView(child);
        // The single `|` evaluates both checks but gives the same result as `||`: any normal or HD
        // video shows the play icon.
        if (model.isHDVideo()|model.isVideo()){
            play.setVisibility(View.VISIBLE);
        }else {
            play.setVisibility(View.GONE);
        }
        Log.d("4561231", "instantiateItem:  --------------  "+model.getPath());
        // With the memory cache skipped and disk caching off, the image is read from the path
        // again each time a page is created.
        Glide.with(container.getContext())
                .load(model.getPath())
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(photoView);
        child.setClickable(true);
        // Captures the position given at creation; this stays correct because POSITION_NONE forces
        // the page to be recreated after the data changes.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAlbumPreviewItemClick(position);
                }
            }
        });
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view returned by instantiateItem for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // viewPager在调用notifyDataSetChanged()时会根据getItemPosition()的返回值来
        // 确定是重新instantiateItem(),还是不操作,还是更新当前的Item.
        return POSITION_NONE;
    }

    public interface OnAlbumPreviewItemClickListener {
        void onAlbumPreviewItemClick(int pos);
    }
}
