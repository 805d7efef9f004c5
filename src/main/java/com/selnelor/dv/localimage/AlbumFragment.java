package com.selnelor.dv.localimage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gku.alex.R;
import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * The local album of one kind: photos (one grid) or videos (the normal and the HD grid as two
 * pages). On the video pages it tells the grids which one acts on selection events through
 * CameraParmeras.CURRENT_PAGES (normal 1, HD 0).
 */
public class AlbumFragment extends Fragment {
    private static final String ARG_PHOTO = "isPhoto";

    public AlbumFragment() {
    }

    public AlbumFragment(boolean isPhoto) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PHOTO, isPhoto);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        boolean isPhoto = getArguments() != null && getArguments().getBoolean(ARG_PHOTO);
        ViewPager pager = (ViewPager) view.findViewById(R.id.album_pager);
        pager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), getContext(), isPhoto));
        if (isPhoto) {
            view.findViewById(R.id.album_tabs).setVisibility(View.GONE);
        } else {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    CameraParmeras.CURRENT_PAGES = position == 0 ? 1 : 0;
                }
            });
        }
        return view;
    }
}
