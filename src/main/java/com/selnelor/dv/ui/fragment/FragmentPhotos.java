/*
 * Builds the photos tab in code as a bare ViewPager whose pages come from AlbumPagerAdapter
 * created with the flag true.
 */
package com.selnelor.dv.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;

/**
 * The home screen's photos tab: the local album's single photo page.
 */
public class FragmentPhotos extends Fragment {

    public static FragmentPhotos newInstance() {
        FragmentPhotos fragment = new FragmentPhotos();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(getContext());
        // A generated id is set because a pager of fragment pages needs a view id for its child
        // fragments to be attached to and restored into.
        pager.setId(View.generateViewId());
        // Using the child fragment manager ties the pages' lifetime to this fragment.
        pager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), getContext(), true));
        return pager;
    }
}
