/*
 * Supplies the album's tab pages to a FragmentPagerAdapter, in one of two modes fixed at
 * construction. Photo mode has a single image page with an empty title. Video mode has a
 * normal-video page and an HD-video page with string-resource titles. Each fragment built is also
 * kept in a field for outside access.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gku.alex.R;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumHDFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;
import com.selnelor.dv.refesh.AlbumItemModel;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stays null until the pager first asks for page 0 in video mode; FragmentPagerAdapter calls
     * getItem only when no fragment exists yet for that page.
     */
    public AlbumNormalFragment normalFragment = null;
    public AlbumFragment photoFragment = null;
    private AlbumHDFragment hdFragment = null;
    private Context mContext ;
    private boolean IsPhoto  ;

    public AlbumPagerAdapter(FragmentManager fm, Context context,boolean Isphoto) {
        super(fm);
        mContext = context;
        IsPhoto = Isphoto ;
    }

    @Override
    public Fragment getItem(int position) {

        if (!IsPhoto){
            // Position 0 is the normal-video page, and any other position gives the HD page.
            if (position == 0){
                normalFragment = AlbumNormalFragment.newFragment(AlbumItemModel.TYPE_VIDEO);
                return normalFragment;
            }else {
                hdFragment = AlbumHDFragment.newFragment(AlbumItemModel.TYPE_HD_VIDEO);
                return hdFragment ;
            }
        }else {
            photoFragment = AlbumFragment.newFragment(AlbumItemModel.TYPE_IMAGE);
            return  photoFragment ;
        }
    }

    @Override
    public int getCount() {
        return IsPhoto?1:2;    //照片只有一页，视频分普通与高清两页
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!IsPhoto){
            return position==0 ? mContext.getString(R.string.camcore_video)
                    :mContext.getString(R.string.camcore_hd_video);
        }else {
            // The single photo page has no title.
            return  "";
        }
    }
}
