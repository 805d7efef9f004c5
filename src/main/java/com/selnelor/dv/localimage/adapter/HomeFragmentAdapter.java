/*
 * Gives a fragment navigator one page holding an AlbumFragment in photo or video mode. Every
 * onCreateFragment call builds a new fragment and keeps the latest in a public field. Pages are
 * tagged by their position as text, for example "0".
 */
package com.selnelor.dv.localimage.adapter;

import com.selnelor.dv.localimage.AlbumFragment;
import com.selnelor.dv.localimage.weight.FragmentNavigatorAdapter;

public class HomeFragmentAdapter implements FragmentNavigatorAdapter {
    public AlbumFragment fragment = null;
    public boolean IsPhoto = false ;

    public HomeFragmentAdapter( boolean Isphoto) {
        IsPhoto = Isphoto ;
    }


    @Override
    public AlbumFragment onCreateFragment(int position) {

        fragment = new AlbumFragment(IsPhoto);
        return fragment;
    }

    @Override
    public String getTag(int position) {
        return position + "";
    }

    @Override
    public int getCount() {
        return 1;
    }
}
