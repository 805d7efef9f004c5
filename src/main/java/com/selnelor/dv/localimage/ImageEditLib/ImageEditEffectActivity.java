/*
 * Applies one GPUImage filter, chosen by an effect-type code, to a local image, and lets the seek
 * bar tune its strength. On confirm, the rendered result overwrites the source file. init attaches
 * the seek bar listener, builds the filter and its adjuster, and loads the image. Each seek bar
 * change goes through the adjuster and then triggers a re-render. Done runs saveImage on an
 * AsyncTask behind a non-cancelable dialog. A written file sets the static refreshImage flag; the
 * screen then finishes on success, or shows a toast on failure.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.localimage.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity itself is the seek bar's change listener, so the three callbacks at the end of the
 * class are the seek bar handlers.
 */
public class ImageEditEffectActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.iv_cover)
    GPUImageView mIvCover;
    @Bind(R.id.sb_seekbar)
    SeekBar mSbSeekbar;
    @Bind(R.id.iv_cancel)
    ImageView mIvCancel;
    @Bind(R.id.iv_done)
    ImageView mIvDone;

    // 传进来的图片的路径
    private String mSourceImagePath;
    private static final String ARG_PATH = "path";
    private static final String ARG_EFFECT_TYPE = "effect_type";
    /**
     * This stays null until setGPUImageFilterAdjust runs. The seek bar listener is attached before
     * that, which is why onProgressChanged checks for null.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster = null;
    /**
     * Static, so it outlives the activity. Every save that wrote the file sets it.
     */
    public static boolean refreshImage = false;

    public static void open(Context context, String path, int effectType) {
        Intent intent = new Intent(context, ImageEditEffectActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.putExtra(ARG_EFFECT_TYPE, effectType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_effect);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // With no intent, nothing is loaded, no filter is set and the seek bar listener is never
        // attached.
        if (intent != null) {
            mSbSeekbar.setOnSeekBarChangeListener(this);
            mSourceImagePath = intent.getStringExtra(ARG_PATH);
            int effectType = intent.getIntExtra(ARG_EFFECT_TYPE, 0);
            setGPUImageFilterAdjust(effectType);
            // The filter is set before the image, so the first render already shows the effect.
            mIvCover.setImage(Uri.fromFile(new File(mSourceImagePath)));

        }
    }


    @OnClick({R.id.iv_cancel, R.id.iv_done})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:

                finish();
                break;
            case R.id.iv_done:
                saveImageForBackground();
                break;
        }
    }

    /**
     * Returns false when the capture or the write fails, or memory runs out. The image is written
     * beside the file first, so a failed write leaves the file as it was.
     */
    private boolean saveImage(String path) {
        // This starts as null so that the finally block recycles only a bitmap that capture
        // actually returned.
        Bitmap bitmap = null;
        try {
            // capture renders the filtered output into a bitmap. It is reached only from the
            // worker thread in saveImageForBackground.
            bitmap = mIvCover.capture();// 获取当前图片
            // For example, a source of "/x/a.jpg" is written to "/x/a.jpg.part" first.
            File written = new File(path + ".part");
            try (FileOutputStream out = new FileOutputStream(written)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    return false;
                }
            }
            // The rename's own success becomes the return value, so a failed rename is reported as
            // a failed save.
            return written.renameTo(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {

        } finally {
            // This recycle also runs on the early return and the rename return, so every captured
            // bitmap is freed.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return false;
    }

    private void saveImageForBackground() {
        // A non-cancelable dialog keeps the user on this screen until the background save reports
        // back.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Writes over the source path, replacing the original image. Null on failure.
                return saveImage(mSourceImagePath) ? mSourceImagePath : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    refreshImage = true;
                }
                // Dismiss and finish only while the activity is still active; a written file sets
                // refreshImage either way. A failed save stays on this screen and says so.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    if (s != null) {
                        finish();
                    } else {
                        ToastUtils.show(ImageEditEffectActivity.this, R.string.operation_failed);
                    }
                }
            }
        }.execute();
    }


    /**
     * 获取滤镜调节器
     *
     * @param effectType
     */
    private void setGPUImageFilterAdjust(int effectType) {
        // The same filter instance goes to both the adjuster and the view, so adjusting it changes
        // what the view draws.
        GPUImageFilter filter = getFilterEffectForType(effectType);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        mIvCover.setFilter(filter); //设置相应的滤镜效果
    }

    /**
     * 设置滤镜类型，标题等
     *
     * @param effectType
     * @return
     */
    private GPUImageFilter getFilterEffectForType(int effectType) {
        String title = null;
        GPUImageFilterTools.FilterType filterTye = null;
        // An unmatched code leaves both values null: the title is left as it is, and
        // createFilterForType receives null.
        switch (effectType) {
            case ImageEditFactory.Effect.BLUR:
                filterTye = GPUImageFilterTools.FilterType.GAUSSIAN_BLUR;
                title = getResources().getString(R.string.spec_effect_blur);
                break;
            case ImageEditFactory.Effect.CARTOON:
                filterTye = GPUImageFilterTools.FilterType.TOON;
                title = getResources().getString(R.string.spec_effect_toon);
                break;
            case ImageEditFactory.Effect.RELIEF:
                filterTye = GPUImageFilterTools.FilterType.EMBOSS;
                title = getResources().getString(R.string.spec_effect_emboss);
                break;
            case ImageEditFactory.Effect.WHITE_BALANCE:
                filterTye = GPUImageFilterTools.FilterType.WHITE_BALANCE;
                title = getResources().getString(R.string.spec_effect_white_balance);
                break;
            case ImageEditFactory.Effect.THE_SKETCH:
                filterTye = GPUImageFilterTools.FilterType.SKETCH;
                title = getResources().getString(R.string.spec_effect_sketch);
                break;
            // Effect and Tools codes share one switch, and Java rejects duplicate case labels, so
            // all these constants must be distinct values.
            case ImageEditFactory.Tools.BRIGHTNESS:
                filterTye = GPUImageFilterTools.FilterType.BRIGHTNESS;
                title = getResources().getString(R.string.editor_tools_brightness);
                break;
            case ImageEditFactory.Tools.CONTRAST:
                filterTye = GPUImageFilterTools.FilterType.CONTRAST;
                title = getResources().getString(R.string.editor_tools_contrast);
                break;
            case ImageEditFactory.Tools.ACUTANCE:
                filterTye = GPUImageFilterTools.FilterType.SHARPEN;
                title = getResources().getString(R.string.editor_tools_sharpness);
                break;
            case ImageEditFactory.Tools.SATURABILITY:
                filterTye = GPUImageFilterTools.FilterType.SATURATION;
                title = getResources().getString(R.string.editor_tools_saturation);
                break;
            case ImageEditFactory.Tools.EXPOSURE:
                filterTye = GPUImageFilterTools.FilterType.EXPOSURE;
                title = getResources().getString(R.string.editor_tools_exposure);
                break;
            case ImageEditFactory.Tools.CHROMA:
                filterTye = GPUImageFilterTools.FilterType.HUE;
                title = getResources().getString(R.string.editor_tools_hue);
                break;
        }
        // TextUtils.isEmpty is true for null as well as for "", so the title is set only when a
        // case matched.
        if (!TextUtils.isEmpty(title))
            getSupportActionBar().setTitle(title);

        return GPUImageFilterTools.createFilterForType(this, filterTye);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("7894654", "onProgressChanged:  -------------------   " + progress);
        if (mFilterAdjuster != null) {
            // The raw seek bar progress is passed on, so the range the adjuster sees comes from
            // the seek bar's maximum in the layout.
            mFilterAdjuster.adjust(progress);
        }
        // The view redraws on every change, even when there is no adjuster.
        mIvCover.requestRender();
    }


    /**
     * The interface requires this; touch start and stop need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
