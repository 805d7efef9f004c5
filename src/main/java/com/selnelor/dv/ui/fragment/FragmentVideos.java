package com.selnelor.dv.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * The home screen's videos tab: the normal and the HD video pages of the local album. The album
 * pages act on file events only while CURRENT_PAGES names them: 1 for normal videos (page 0), 0
 * for HD videos (page 1).
 */
public class FragmentVideos extends Fragment {
    private ViewPager pager;

    public static FragmentVideos newInstance() {
        FragmentVideos fragment = new FragmentVideos();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        PagerTabStrip tabs = new PagerTabStrip(getContext());
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        pager.addView(tabs, params);
        pager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), getContext(), false));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CameraParmeras.CURRENT_PAGES = 1 - position;
            }
        });
        return pager;
    }

    /**
     * Shown again: the pager may still be on the HD page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pager != null) {
            CameraParmeras.CURRENT_PAGES = 1 - pager.getCurrentItem();
        }
    }
}
