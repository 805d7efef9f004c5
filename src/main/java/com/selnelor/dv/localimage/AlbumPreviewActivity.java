/*
 * Pages through album items (photos or videos) in full screen, with an "n/total" title, delete,
 * edit, share and tap-to-open actions. open() packs the list, the start index and TYPE into an
 * Intent, and onCreate reads them back, shows or hides the edit icon, sets up the pager and keeps
 * currentPosition and the title in step with the page. Delete removes the item from the list and
 * from storage, rescans media and posts an EventBus event. Share and open build intents with a
 * FileProvider content URI on Android N and above and a file URI below that. Most actions index
 * mDatas by the pager's current item, so the list and adapter must stay in step.
 */
package com.selnelor.dv.localimage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.localimage.ImageEditLib.ImageEditActivity;
import com.selnelor.dv.localimage.adapter.AlbumPreviewPagerAdapter;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumPreviewActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener,
        AlbumPreviewPagerAdapter.OnAlbumPreviewItemClickListener {

    /**
     * These keys are shared by open() and onCreate; a change to one side must be made on the other
     * as well.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_DATA = "data";
    private static final String ARG_TYPE = "TYPE";
    private String TAG = getClass().getSimpleName();
    private int currentPosition;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.vpager)
    ViewPager mVpager;
    @Bind(R.id.iv_delete)
    ImageView mIvDelete;
    @Bind(R.id.iv_edit)
    ImageView mIvEdit;
    private List<AlbumItemModel> mDatas;
    private AlbumPreviewPagerAdapter mAdapter;
    /**
     * A caller-supplied value passed unchanged to FileUtils.delete; it is 0 when the extra is
     * absent.
     */
    private int TYPE;


    /**
     * The cast only checks for java.util.ArrayList, so a list from Arrays.asList, for example,
     * throws ClassCastException here.
     */
    public static void open(Context context, List<AlbumItemModel> datas, int selectPosition,int TYPE) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putParcelableArrayListExtra(ARG_DATA, (ArrayList<? extends Parcelable>) datas);
        intent.putExtra(ARG_POSITION, selectPosition);
        intent.putExtra(ARG_TYPE,TYPE);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        // Must run before mToolbar and the other bound fields are used below.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(this);
        Intent intent = getIntent();
        // finish() does not end onCreate, so the else branch is what keeps the setup code from
        // running.
        if (intent == null) {
            Log.e(TAG, "Intent is empty!!!");
            finish();
        } else {
            int position = intent.getIntExtra(ARG_POSITION, 0);
            TYPE = intent.getIntExtra(ARG_TYPE,0);
            currentPosition = position;
            mDatas = intent.getParcelableArrayListExtra(ARG_DATA);
            if (mDatas != null && mDatas.size() > 0) {
                // Only the first item is checked, once, and the result holds for every page.
                boolean video = mDatas.get(0).isVideo();
                boolean videoHD = mDatas.get(0).isHDVideo();
                if(video|videoHD)
                {
                    mIvEdit.setVisibility(View.GONE);
                }
                else
                {
                    mIvEdit.setVisibility(View.VISIBLE);
                }
                // The title is 1-based: start index 2 in a 5-item list shows "3/5".
                syncTitle(position + 1);
            }
            // The adapter is built even when the list is null or empty; in that case no title is
            // set.
            mAdapter = new AlbumPreviewPagerAdapter(mDatas, this);
            mVpager.setAdapter(mAdapter);
            mVpager.setCurrentItem(position);
            mVpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stored so that deleteCurrentItem can refresh the title after the list
                    // shrinks.
                    currentPosition = position;
                    syncTitle(position + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void syncTitle(int index) {
        // Reads mDatas.size(), so it may only be called once mDatas is non-null.
        setTitle(index + "/" + mDatas.size());
    }

    @OnClick(R.id.iv_delete)
    public void onViewClicked() {

        // The file is deleted only after the user confirms; the null cancel listener just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_file_tips)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentItem();
                    }
                }).show();

    }

    @OnClick(R.id.iv_edit)
    public void onImageEditClick() {

        int index = mVpager.getCurrentItem();
        String path = mDatas.get(index).getPath();

        ImageEditActivity.open(this, path);
    }

    private void deleteCurrentItem()
    {
        // The list entry is removed and the adapter notified before the file is deleted, so the
        // pager stops showing the page first; the path is saved beforehand because the item is
        // gone afterwards.
        int index = mVpager.getCurrentItem();
        String path = mDatas.get(index).getPath();
        mDatas.remove(index);
        mAdapter.notifyDataSetChanged();
        FileUtils.delete(path,this,TYPE);

        // Rescanning the deleted path lets the media store drop its entry, and
        // MediaScanTask.refresh runs the app's own refresh.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        MediaScanTask.refresh();

        // finish() only schedules closing, so the title update and event below still run.
        if(mDatas.size() == 0)
        {
            finish();
        }
        // Uses currentPosition as it stands: deleting index 1 of 3 with no page change shows
        // "2/2".
        syncTitle(currentPosition + 1);
        // Posted last, after the list, file and media store are updated, so subscribers see the
        // new state.
        MessageFileEvent mesageEvent1= new MessageFileEvent();
        mesageEvent1.setMESSAGE_EVENT(6);
        EventBus.getDefault().post(mesageEvent1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every item, so any click counts as handled even when it is not the
        // share item.
        if (item.getItemId() == R.id.menu_share) {
            AlbumItemModel model = mDatas.get(mVpager.getCurrentItem());
            shareContent(model.isImage(), model.getPath());
        }
        return true;
    }

    private void shareContent(boolean isImage, String path) {
        File file = new File(path);
        String type = isImage ? "image" : "video";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type + "/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.gku.alex.fileProvider", file);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        // The chooser has an empty title.
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    @Override
    public void onAlbumPreviewItemClick(int position) {
        AlbumItemModel model = mDatas.get(position);
        String path = model.getPath();
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.gku.alex.fileProvider", file);
            Log.d("45668888", "playVideoForSys:  ------------------   " + contentUri.getPath());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "video/*");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        }
        startActivity(intent);
    }
}
