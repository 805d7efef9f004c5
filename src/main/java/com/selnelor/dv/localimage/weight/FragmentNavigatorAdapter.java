package com.selnelor.dv.localimage.weight;

import android.support.v4.app.Fragment;

/**
 * Supplies the pages a screen shows in one container: the fragment for a position and the tag it
 * is kept under.
 */
public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
