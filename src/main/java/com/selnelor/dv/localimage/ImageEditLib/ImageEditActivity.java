/*
 * Shows an image passed by path and lets the user rotate it, apply colour filters, open crop or
 * effect screens, and save the result. A working copy of the source is made first; rotation and
 * filtering are layered by always applying one edit to the latest output of the other, and each
 * step's extra angle is tracked so turns are not applied twice. The current result path, falling
 * back to the source, feeds the crop and effect screens and the save. Saving moves the result into
 * the media folder, asks the media scanner to index it and posts an event. Events and a static
 * flag from other screens reset or reload the shown image.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.alex.R;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.localimage.weight.SimpleTabLinearLayout;
import com.selnelor.dv.refesh.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;

public class ImageEditActivity extends AppCompatActivity implements SimpleTabLinearLayout.TabSelectListener,
        ImageEditObjAdapter.OnEditObjSelectListener,
        ColorFilterPreviewTask.Callback,
        ImageEdit.ImageEditProgressListener,
        Toolbar.OnMenuItemClickListener{

    private static final String ARG_PATH = "imagepath";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.tab)
    SimpleTabLinearLayout mTab;
    @Bind(R.id.pv_cover)
    PhotoView mPvCover;
    @Bind(R.id.rlv_action)
    RecyclerView mRlvAction;

    /**
     * Path of the working copy; also replaced when a crop result arrives by event.
     */
    private String mImageSourcePath;
    //Result the path of image
    private String mImageResultPath;
    //The rotated path of image
    private String mImageRotationPath;
    //The colorFilter path of image
    private String mImageColorFilterPath;

    /**
     * The list shown right now; compared by identity with mFilterObjs to decide whether preview
     * updates must redraw.
     */
    private List<ImageEditObj> mCurrentEffectObjs;

    private List<ImageEditObj> mFilterObjs;
    private List<ImageEditObj> mToolsObjs;
    private List<ImageEditObj> mEffectObjs;

    private ImageEditObjAdapter mEditObjAdapter;

    private ProgressDialog mProgressDialog;
    private ImageEdit mImageEdit;

    /**
     * Running total of 90 degree turns; it is not wrapped, so four left turns give -360.
     */
    private float mCoverRotation;
    /**
     * Set by every rotation so that the next visit to the filter tab rebuilds previews from the
     * rotated image.
     */
    private boolean isRotation;
    // the angle already in the colour-filter file, which was made from the rotated file
    private float mColorFilterRotation;

    public static void open(Context context, String path) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.putExtra(ARG_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Binding must happen before the toolbar and tabs below are used, since those fields are
        // filled here.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditActivity.this.finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(this);
        // init builds the list adapter, which onTabSelect uses, so it runs before the listener is
        // set and a tab selected.
        init();
        mTab.setTabSelectListener(this);
        mTab.setSelectTabForIndex(1);

        EventBus.getDefault().register(this);
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            mImageSourcePath = intent.getStringExtra(ARG_PATH);
            if (!TextUtils.isEmpty(mImageSourcePath)) {
                // Edits work on the returned cache copy, not on the file the caller passed.
                mImageSourcePath = ImageEditFactory.copyToCachePath(this, mImageSourcePath);
                Glide.with(this)
                        .load(mImageSourcePath)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPvCover);
                // The list and the first preview task are set up only when a path was given.
                setUpActionRecycleView();
            }
        }
    }

    private void refreshCover(String path) {
        if (!TextUtils.isEmpty(path)) {
            mImageResultPath = path;
            // The edit outputs reuse fixed file names, so the memory cache is skipped to avoid
            // showing an older image stored under the same path.
            Glide.with(this)
                    .load(path)
                    .dontAnimate()
                    .dontTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mPvCover);
        }
    }

    private void setUpActionRecycleView() {
        mEditObjAdapter = new ImageEditObjAdapter(this, this);
        mRlvAction.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                int normal = getResources().getDimensionPixelSize(R.dimen.image_edit_action_item_margin);
                int margin2 = getResources().getDimensionPixelSize(R.dimen.image_edit_action_item_margin2);
                RecyclerView.Adapter adapter = parent.getAdapter();
                // With no adapter, -1 matches no position, so no item gets the wider right margin.
                int count = -1;
                if (adapter != null) {
                    count = adapter.getItemCount() - 1;
                }
                // The first and last items get the wider outer margin, all others the normal one
                // on both sides.
                outRect.left = itemPosition == 0 ? margin2 : normal;
                outRect.right = itemPosition == count ? margin2 : normal;
            }
        });
        mRlvAction.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRlvAction.setAdapter(mEditObjAdapter);
        mFilterObjs = checkNullDatas(mFilterObjs, ImageEditFactory.Mode.FILTER);
        // Previews start from the source copy, because no rotation exists yet at this point.
        new ColorFilterPreviewTask(this, getRotationImagePath(), this).execute(mFilterObjs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTabSelect(View selectView) {
        switch (selectView.getId()) {
            case R.id.ll_tab_1:
                mToolsObjs = checkNullDatas(mToolsObjs, ImageEditFactory.Mode.TOOLS);
                mCurrentEffectObjs = mToolsObjs;
                break;
            case R.id.ll_tab_2:
                mFilterObjs = checkNullDatas(mFilterObjs, ImageEditFactory.Mode.FILTER);
                mCurrentEffectObjs = mFilterObjs;
                // Previews are rebuilt only once after one or more rotations, and only when this
                // tab is entered.
                if (isRotation) {
                    isRotation = false;
                    new ColorFilterPreviewTask(this, getRotationImagePath(), this).execute(mFilterObjs);
                }
                break;
            case R.id.ll_tab_3:
                mEffectObjs = checkNullDatas(mEffectObjs, ImageEditFactory.Mode.EFFECT);
                mCurrentEffectObjs = mEffectObjs;
                break;
        }
        mEditObjAdapter.switchDatas(mCurrentEffectObjs);
    }

    private List<ImageEditObj> checkNullDatas(List<ImageEditObj> datas, int mode) {
        // Each mode's list is built once and then reused, so preview paths and other state stored
        // on the entries survive tab switches.
        return datas == null ? ImageEditFactory.buildImageEditObjs(this, mode) : datas;
    }

    private void resetImageCover() {
        if (mPvCover.getScale() != mPvCover.getMinimumScale()) {
            mPvCover.setScale(mPvCover.getMinimumScale());
        }
    }

    private ImageEdit getImageEdit() {
        if (mImageEdit == null) {
            mImageEdit = new ImageEdit(this, this);
        }
        return mImageEdit;
    }

    private String getColorFilterImagePath() {
        // Falls back to the source copy until a filter has produced its own file.
        return TextUtils.isEmpty(mImageColorFilterPath) ? mImageSourcePath : mImageColorFilterPath;
    }

    private String getRotationImagePath() {
        return TextUtils.isEmpty(mImageRotationPath) ? mImageSourcePath : mImageRotationPath;
    }

    private void rotationImage(float angle) {
        isRotation = true;
        // Subtracts the angle already in the filtered file: cover at -90, filter applied (filter
        // rotation -90), then another left turn gives -180 - (-90) = -90 more.
        getImageEdit().rotationImage(getColorFilterImagePath(), angle - (mImageColorFilterPath == null ? 0 : mColorFilterRotation), new ImageEdit.CallBack() {
            @Override
            public void imageEditResult(String path) {
                refreshCover(path);
                // A failed rotation gives null here, which makes later edits fall back to the
                // source copy.
                mImageRotationPath = path;
            }
        });
    }

    @Override
    public void onEditObjSelect(int position) {
        ImageEditObj editObj = mCurrentEffectObjs.get(position);
        final int effect = editObj.getEffect();
        boolean jump = false;
        switch (effect) {
            // rotate counter-clockwise
            case ImageEditFactory.Tools.LEFT_ROTATE:
                // The compound assignment updates the running total first and passes the new
                // value.
                rotationImage(mCoverRotation -= 90);
                break;
            // rotate clockwise
            case ImageEditFactory.Tools.RIGHT_ROTATE:
                rotationImage(mCoverRotation += 90);
                break;
            // clip
            case ImageEditFactory.Tools.CLIP:
                // Clip gets the current result, which already holds the rotation and the filter.
                ImageEditClipActivity.open(this, getResultPath(), mCoverRotation);
                break;
            case ImageEditFactory.Tools.BRIGHTNESS:
                jump = true;
                break;
            case ImageEditFactory.Tools.CONTRAST:
                jump = true;
                break;
            case ImageEditFactory.Tools.SATURABILITY:
                jump = true;
                break;
            case ImageEditFactory.Tools.ACUTANCE:
                jump = true;
                break;
            case ImageEditFactory.Tools.EXPOSURE:
                jump = true;
                break;
            case ImageEditFactory.Tools.CHROMA:
                jump = true;
                break;
            case ImageEditFactory.Effect.BLUR:
                jump = true;
                break;
            case ImageEditFactory.Effect.CARTOON:
                jump = true;
                break;
            case ImageEditFactory.Effect.RELIEF:
                jump = true;
                break;
            case ImageEditFactory.Effect.WHITE_BALANCE:
                jump = true;
                break;
            case ImageEditFactory.Effect.THE_SKETCH:
                jump = true;
                break;
            // color filter
            case ImageEditFactory.Effect.FILTER:
                // The filter is applied to the latest rotated file, so a rotation made earlier is
                // kept.
                getImageEdit().setColorFilter(getRotationImagePath(), editObj.getFilter(), new ImageEdit.CallBack() {
                    @Override
                    public void imageEditResult(String path) {
                        refreshCover(path);
                        // An empty filter returns the input unchanged; if that is the source copy,
                        // no filtered file is recorded and rotation works from the source again.
                        mImageColorFilterPath = TextUtils.equals(mImageSourcePath, path) ? null : path;
                        // Records how much rotation is already inside the filtered file, for the
                        // subtraction in rotationImage.
                        mColorFilterRotation = mCoverRotation;
                    }
                });
                break;
        }
        // Each tool or effect that needs its own screen gets the current result, including any
        // rotation and filter.
        if (jump) {
            String sourcePath = getResultPath();
            ImageEditEffectActivity.open(this, sourcePath, effect);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A static flag set elsewhere asks for a reload once this screen is visible again;
        // clearing it first makes the reload happen only once.
        if (ImageEditEffectActivity.refreshImage) {
            ImageEditEffectActivity.refreshImage = false;
            String resultPath = getResultPath();
            refreshCover(resultPath);
        }
    }

    private String getResultPath() {
        return TextUtils.isEmpty(mImageResultPath) ? mImageSourcePath : mImageResultPath;
    }

    @Override
    public void onPreviewImageCallback(int position, String previewImagePath) {
        // The position comes from the preview task's counter, which follows the order of
        // mFilterObjs.
        mFilterObjs.get(position).setPreviewImagePath(previewImagePath);
        // Only redraws when the filter list is the one on screen; other lists keep their view.
        if (mCurrentEffectObjs != null && mCurrentEffectObjs == mFilterObjs) {
            mEditObjAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartEdit() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so the user waits until the edit reports it is done.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void onFinishEdit() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Names the saved file by the current time and keeps the result's file suffix.
            String path = FileUtils.getMediaPath()+File.separator+"hei_" + System.currentTimeMillis()
                    + ImageEditFactory.getFileSuff(getResultPath());
            Log.d("8526521116666", "onMenuItemClick:  ----------------------    "+path);
            // The result file is moved, not copied, so it no longer exists at its cache path. Where
            // the cache and the media folder are on different volumes the rename fails, and the
            // file is copied across instead.
            File result = new File(getResultPath());
            if (!result.renameTo(new File(path)) && !moveByCopy(result, new File(path))) {
                ToastUtils.show(this, R.string.operation_failed);
                return false;
            }
            // The scan broadcast lets gallery apps see the new file without a full rescan.
            Uri uri = Uri.parse("file://" + path);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            this.sendBroadcast(scanIntent);
            Log.d("8526521116666", "setResultUri:  -----111------   " + uri.toString());
            MesageEvent event = new MesageEvent();
            event.setClip(true);
            // Tells other subscribers the saved image is done; this screen's own handler reacts
            // only to its update flag.
            EventBus.getDefault().post(event);
            ToastUtils.show(this,path);
            finish();
        }
        // Returns false for every item, saved or not.
        return false;
    }

    /**
     * Used when renaming fails; returns false and deletes the partial copy if any read or write
     * fails.
     */
    private static boolean moveByCopy(File from, File to) {
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buff = new byte[8192];
            int size;
            // A read of -1 at end of file ends the loop.
            while ((size = in.read(buff)) > 0) {
                out.write(buff, 0, size);
            }
        } catch (IOException e) {
            to.delete();
            return false;
        }
        // The source is deleted only after both streams are closed; the result is true even if
        // that delete fails.
        from.delete();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageEdit != null) {
            // Clears the edit cache and stops pending edit callbacks from reaching this closing
            // screen.
            mImageEdit.release(this);
        }
        // Matches the registration in onCreate, so events no longer arrive after the screen is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the views and fields can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent mesageEvent) {
        if(mesageEvent.isUpdateImageEditActivity()) {
            mImageSourcePath = mesageEvent.getPath();
            // The crop was made from the result, which already holds the turns and the filter.
            mImageRotationPath = null;
            mImageColorFilterPath = null;
            // The crop result becomes the new source with no turns, so rotation starts again from
            // zero.
            mCoverRotation = 0;
            refreshCover(mesageEvent.getPath());
        }
    }


}
