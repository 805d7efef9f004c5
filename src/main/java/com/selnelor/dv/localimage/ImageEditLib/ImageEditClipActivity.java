/*
 * Shows a local image in a uCrop view with a freestyle frame, and as the frame moves a label shows
 * the crop size in image pixels. On done, the frame's area is saved as a JPEG in the media cache
 * folder. onCreate binds the views, and iniView reads the path, gives the crop view its source and
 * output URIs, and sets up the overlay and gestures. Pressing done opens a progress dialog and
 * runs cropAndSaveImage. On success its callback sets the result, asks the media scanner to index
 * the file, posts a MesageEvent with the output path and finishes.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.FileUtils;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.OverlayViewChangeListener;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片裁剪
 */
public class ImageEditClipActivity extends AppCompatActivity {

    @Bind(R.id.iv_cancel)
    ImageView mIvCancel;
    @Bind(R.id.iv_done)
    ImageView mIvDone;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.ucv_cover)
    UCropView mUcvCover;
    @Bind(R.id.tv_size)
    TextView mTvSize;
    private static final String ARG_PATH = "path";
    private static final String ARG_ROTATION = "rotation";
    /**
     * Key of the result extra. mCropAspectRatio is only set where it is declared, so the extra
     * carries 0.0f.
     */
    public static final String CROP_RESULT_ASPECT_RATIO = "cropResultAspectRatio";
    private String mSourceImagePath;
    private float mCropAspectRatio = 0.0f;
    /**
     * Both are taken from mUcvCover in iniView and stay null until then.
     */
    OverlayView mOverlayView;
    GestureCropImageView mGestureCropImageview;
    private ProgressDialog mProgressDialog;



    /**
     * This uses startActivity, so this caller never receives the result set in setResultUri; the
     * posted MesageEvent carries the output path instead.
     */
    public static void open(Context context, String path, float rotation) {
        Intent intent = new Intent(context, ImageEditClipActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.putExtra(ARG_ROTATION, rotation);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_clip);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // After setSupportActionBar the support action bar is the bound toolbar, so this call has
        // a bar to act on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iniView();
    }


    @OnClick({R.id.iv_cancel, R.id.iv_done})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_done:
                // A new dialog is made on each done tap, and the crop callback dismisses it
                // whether the crop succeeds or fails.
                mProgressDialog = new ProgressDialog(ImageEditClipActivity.this);
                mProgressDialog.show();
                saveCropPhoto();
                break;
        }
    }

    private void saveCropPhoto() {
        // The output goes to the destination URI given to setImageUri in iniView, at full JPEG
        // quality, and one of the two callbacks runs once the crop finishes.
        mGestureCropImageview.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                if (mProgressDialog != null&&mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                setResultUri(resultUri);
                Log.d("785453", "onBitmapCropped:  -------resultUri.getPath()----------   " + resultUri.getPath());
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                Log.d("785453", "onCropFailure:  ----------------  " + t.toString());
                // On failure the screen stays open and sets no result, so the user can try again.
                mProgressDialog.dismiss();
            }
        });

    }

    private void setResultUri(Uri uri) {
        Log.d("785453", "setResultUri:  ----------------  " + uri.toString());
        // The data URI is the cropped file, and the aspect-ratio extra goes with it.
        setResult(RESULT_OK, new Intent().setData(uri).putExtra(CROP_RESULT_ASPECT_RATIO, mCropAspectRatio));
        Log.d("8526521116666", "setResultUri:  -----------   " + uri.toString());

        // The scan broadcast makes the new file visible to media and gallery apps.
        Intent mIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(mIntent);
        MesageEvent msg = new MesageEvent();
        msg.setUpdateImageEditActivity(true);
        // For file URIs getPath gives the plain file-system path, which is what the event carries.
        msg.setPath(uri.getPath());
        EventBus.getDefault().post(msg);
        finish();
    }

    //初始化
    private void iniView() {
        //获取图片路径
        Intent intent = getIntent();
        // With no intent, mSourceImagePath stays null, so the split below throws inside the try.
        // The crop view then gets no image, but the overlay and gesture setup below still runs.
        if (intent != null) {
            mSourceImagePath = intent.getStringExtra(ARG_PATH);
            intent.getFloatExtra(ARG_ROTATION, 0.0f);
        }
        mOverlayView = mUcvCover.getOverlayView();
        mGestureCropImageview = mUcvCover.getCropImageView();
        try {
            Log.d("785453", "iniView:  -------22222-----------   " + mSourceImagePath);
            // The output name is built from the last path segment, up to its first dot. For
            // example, "/sdcard/DCIM/a.b.jpg" gives "a", so the output is the media path plus
            // "/cache/a_0.JPG".
            String strarr[] = mSourceImagePath.split("/");
            String mCurrentName = strarr[strarr.length-1].split("\\.")[0];
            String mPath = FileUtils.getMediaPath() + "/cache/" + mCurrentName +  "_"  + mFileIndex  + ".JPG";
            // mFileIndex is an instance field and iniView runs once per screen, so every new
            // screen starts at 0. Cropping the same source again therefore targets the same output
            // name.
            mFileIndex ++;
            //实现裁剪功能
            mGestureCropImageview.setImageUri(Uri.fromFile(new File(mSourceImagePath)), Uri.parse(mPath));

        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置感兴趣区域
        mOverlayView.setShowCropFrame(true);// 是否显示方形虚线
        mOverlayView.setShowCropGrid(true);// 是否显示裁剪网格虚线
        mOverlayView.setupCropBounds();
        mOverlayView.setFreestyleCropEnabled(true);// 可以随意裁剪
        //设置手势操作
        mGestureCropImageview.setRotateEnabled(false);// 设置旋转关闭
        mGestureCropImageview.setScaleEnabled(false);// 设置缩放、滑动等功能关闭
        //设置长宽
        mGestureCropImageview.setTargetAspectRatio(0);
        // This fits the image so that it fills the crop bounds before the user starts dragging.
        mGestureCropImageview.setImageToWrapCropBounds();


        mOverlayView.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                // Passing the frame to the image view keeps the area cropped on save the same as
                // the area shown.
                mGestureCropImageview.setCropRect(cropRect);
                float width = cropRect.width();
                float height = cropRect.height();
                float currentAspectRatio = width / height;
                float currentScale = mGestureCropImageview.getCurrentScale();
                // The frame is measured in view pixels, so dividing by the image scale gives image
                // pixels. For example, a 540x360 frame at scale 0.5 shows "w:1080  h:720".
                width = width / currentScale;
                height = height / currentScale;
                mTvSize.setText(String.format("w:%s  h:%s", Math.round(width), Math.round(height)));
            }
        });
    }

    // 裁剪输出文件名的序号
    int mFileIndex = 0;

}
