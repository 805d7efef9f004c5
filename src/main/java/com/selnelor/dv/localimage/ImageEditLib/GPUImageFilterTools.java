/*
 * Builds a GPUImage filter for each effect type and, through FilterAdjuster, sets that filter's
 * one tunable parameter from a 0..100 seek bar. The screen creates a filter with
 * createFilterForType, wraps it in a FilterAdjuster and calls adjust on each seek bar change. The
 * linear mapping in range() puts progress 50 at the midpoint of each range, which matches the
 * starting value passed to that filter's constructor.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The GPUImage filters of the effect screen. Each filter is made with the value that the seek bar's
 * middle (50 of 0..100) stands for, so the screen opens on the image as it is (or, for the
 * effects, at the effect's usual strength); FilterAdjuster then maps the seek bar onto the
 * filter's own parameter.
 */
public class GPUImageFilterTools {

    /**
     * Each constant has its own case in createFilterForType; a new constant falls to the default
     * plain filter until it gets a case.
     */
    public enum FilterType {
        GAUSSIAN_BLUR, TOON, EMBOSS, WHITE_BALANCE, SKETCH, BRIGHTNESS, CONTRAST, SHARPEN, SATURATION, EXPOSURE, HUE
    }

    /**
     * A null or unknown type gives the plain filter, which draws the image unchanged.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        if (type == null) {
            return new GPUImageFilter();
        }
        switch (type) {
            case GAUSSIAN_BLUR:
                // Blur size 1 is the middle of the 0..2 range that adjust uses.
                return new GPUImageGaussianBlurFilter(1f);
            case TOON:
                // Threshold 0.2 is progress 50 of 0..0.4; the second argument, the quantization
                // level, is never changed by adjust.
                return new GPUImageToonFilter(0.2f, 10f);
            case EMBOSS:
                return new GPUImageEmbossFilter(1f);
            case WHITE_BALANCE:
                // 5000 is progress 50 of 3000..7000; the tint stays at 0 because adjust sets only
                // the temperature.
                return new GPUImageWhiteBalanceFilter(5000f, 0f);
            case SKETCH:
                // Has no parameter, so adjust leaves it alone.
                return new GPUImageSketchFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SHARPEN:
                // 0 is the middle of -4..4, so sharpen starts neutral; brightness, exposure and
                // hue likewise start at the 0 centre of their symmetric ranges.
                return new GPUImageSharpenFilter(0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0f);
            case HUE:
                return new GPUImageHueFilter(0f);
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Sets the filter's parameter from a seek bar progress of 0..100. Filters without a parameter
     * (sketch, the plain filter) ignore it.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        /**
         * The first matching instanceof decides; a filter that matches none is left untouched.
         */
        public void adjust(int progress) {
            if (mFilter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) mFilter).setBlurSize(range(progress, 0f, 2f));
            } else if (mFilter instanceof GPUImageToonFilter) {
                ((GPUImageToonFilter) mFilter).setThreshold(range(progress, 0f, 0.4f));
            } else if (mFilter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) mFilter).setIntensity(range(progress, 0f, 2f));
            } else if (mFilter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) mFilter).setTemperature(range(progress, 3000f, 7000f));
            } else if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(progress, -1f, 1f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(range(progress, 0f, 2f));
            } else if (mFilter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) mFilter).setSharpness(range(progress, -4f, 4f));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(range(progress, 0f, 2f));
            } else if (mFilter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) mFilter).setExposure(range(progress, -2f, 2f));
            } else if (mFilter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) mFilter).setHue(range(progress, -180f, 180f));
            }
        }

        private static float range(int progress, float start, float end) {
            // Linear and not clamped: progress 25 on the white balance range gives 3000 + 4000 *
            // 25 / 100 = 4000, and progress 120 would give 7800.
            return start + (end - start) * progress / 100f;
        }
    }
}
