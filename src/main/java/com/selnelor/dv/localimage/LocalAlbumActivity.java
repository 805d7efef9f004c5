/*
 * Hosts the local album: a tab strip swaps a videos or a photos fragment into one container, and a
 * header button toggles select mode. Selection state is shared through the static
 * CameraParmeras.IsSelectFiles and deleteMap. The grids learn of mode changes through
 * MessageFileEvent posts on EventBus. The activity listens on the same bus for changes in the
 * selection count and for finished deletes.
 */
package com.selnelor.dv.localimage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gku.alex.R;
import com.selnelor.dv.localimage.adapter.HomeFragmentAdapter;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.localimage.weight.SimpleTabLinearLayout;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The local album opened from the device list: a videos/photos switch over one container, and the
 * select mode whose buttons post MessageFileEvent 2/3 (enter/leave), 1 (select all) and 0 (delete).
 */
public class LocalAlbumActivity extends FragmentActivity implements SimpleTabLinearLayout.TabSelectListener {
    private ImageView mSelect;
    private View mSelectBar;
    private Button mDelete;
    /**
     * Boxed so it starts null: the first onTabSelect never matches it and always builds a
     * fragment.
     */
    private Boolean mShowsPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is passed on as null, so earlier fragments are not restored and onTabSelect
        // fills the container instead.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_local_album);
        mSelect = (ImageView) findViewById(R.id.local_album_select);
        mSelectBar = findViewById(R.id.local_album_select_bar);
        mDelete = (Button) findViewById(R.id.local_album_delete);
        findViewById(R.id.local_album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then posts 2 on entering or 3 on leaving, so the grids get the
                // event after the flag they read has changed.
                setSelectMode(!CameraParmeras.IsSelectFiles);
                post(CameraParmeras.IsSelectFiles ? 2 : 3);
            }
        });
        findViewById(R.id.local_album_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(1);
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(0);
            }
        });
        SimpleTabLinearLayout tab = (SimpleTabLinearLayout) findViewById(R.id.local_album_tab);
        tab.setTabSelectListener(this);
        tab.setSelectTab(R.id.tab_videos);
        // Registered last, after the views that onMessageEvent updates have been found.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTabSelect(View view) {
        boolean isPhoto = view.getId() == R.id.tab_photos;
        // Reselecting the tab already shown does nothing, so the current fragment and its
        // selection are kept.
        if (Boolean.valueOf(isPhoto).equals(mShowsPhotos)) {
            return;
        }
        mShowsPhotos = isPhoto;
        // Leaves select mode before the swap, so the grid being replaced is also told to leave it.
        if (CameraParmeras.IsSelectFiles) {
            setSelectMode(false);
            post(3);
        }
        // Photos set 2 and videos 1; the video pages of AlbumFragment later overwrite this with 1
        // or 0.
        CameraParmeras.CURRENT_PAGES = isPhoto ? 2 : 1;
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(isPhoto);
        // commitAllowingStateLoss lets the swap happen even after state was saved, but that swap
        // is then not kept in the saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.local_album_container, adapter.onCreateFragment(0), adapter.getTag(0))
                .commitAllowingStateLoss();
    }

    private void post(int event) {
        MessageFileEvent messageFileEvent = new MessageFileEvent();
        messageFileEvent.setMESSAGE_EVENT(event);
        EventBus.getDefault().post(messageFileEvent);
    }

    private void setSelectMode(boolean select) {
        CameraParmeras.IsSelectFiles = select;
        mSelect.setImageResource(select ? R.drawable.icon_select_out : R.drawable.menu_icon_detail);
        mSelectBar.setVisibility(select ? View.VISIBLE : View.GONE);
        // The count comes from the shared deleteMap, so it shows what the grids have marked.
        mDelete.setText(getString(R.string.delete) + "(" + CameraParmeras.deleteMap.size() + ")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        // 4: the selection changed; 5: the grid deleted the selection
        if (event.getMESSAGE_EVENT() == 4) {
            mDelete.setText(getString(R.string.delete) + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {
            setSelectMode(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a second press leaves the screen.
        if (CameraParmeras.IsSelectFiles) {
            setSelectMode(false);
            post(3);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus keeps no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
