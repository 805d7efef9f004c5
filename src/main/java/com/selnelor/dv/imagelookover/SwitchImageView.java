/*
 * Draws a three-image strip (back, current, next) that slides with a horizontal finger drag, and
 * turns touches into handler messages. The owner wires the two handlers with setPageChange and
 * supplies images through setImageBitmap and the update methods. It may also attach a play button,
 * which shows only for a video at rest. The gesture fields (mDownX, mOffset, mMoved, mLongClicked)
 * live from ACTION_DOWN to ACTION_UP, and onDraw reads mOffset to shift all three images together.
 */
package com.selnelor.dv.imagelookover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.selnelor.dv.biz.HiDefine;

/**
 * Shows the current image fitted to the view with the back and next images beside it, follows a
 * horizontal drag and reports the outcome: to the page handler BACK_PAGE or NEXT_PAGE for a swipe
 * past a quarter of the width, and 3 once an image is settled (after the first show and after each
 * switch) so that the neighbours and the full image can be loaded; to the click handler
 * SHORT_CLICK, LONG_CLICK and HIDE_TOOLBAR (MENU_SHOW_TIME seconds after openHidetoolbarTime).
 */
public class SwitchImageView extends View {
    /**
     * Sent with no delay when the handlers are wired, and after each switch made with afterSwitch
     * set.
     */
    private static final int PAGE_SETTLED = 3;

    private Bitmap mCur, mNext, mBack;
    private boolean mCurIsVideo;
    private ImageView mPlayBtn;
    private Handler mPageHandler, mClickHandler;
    private float mDownX;
    /**
     * Horizontal drag distance in pixels, negative when the finger moves left; reset to 0 whenever
     * the finger lifts or a new set of images arrives.
     */
    private int mOffset;
    private boolean mMoved, mLongClicked;
    /**
     * Posted on each ACTION_DOWN with the platform long-press timeout, and removed once a drag
     * starts or the finger lifts, so it runs only for a press held still that long; mLongClicked
     * then keeps the later ACTION_UP from also sending a click.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongClicked = true;
            if (mClickHandler != null) {
                mClickHandler.sendEmptyMessage(HiDefine.LONG_CLICK);
            }
        }
    };

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap cur, Bitmap next, Bitmap back, boolean curIsVideo, boolean afterSwitch) {
        mCur = cur;
        mNext = next;
        mBack = back;
        mCurIsVideo = curIsVideo;
        // A new set of images always starts centred, even in the middle of a drag.
        mOffset = 0;
        showPlay();
        invalidate();
        // Only a switch reports settled; a plain refresh with afterSwitch false does not.
        if (afterSwitch && mPageHandler != null) {
            mPageHandler.sendEmptyMessage(PAGE_SETTLED);
        }
    }

    public void setPageChange(Handler page, Handler click) {
        mPageHandler = page;
        mClickHandler = click;
        // Reports settled right away so the first image's neighbours get loaded; the page handler
        // has to be non-null here.
        mPageHandler.sendEmptyMessage(PAGE_SETTLED);
    }

    public void updateImageBack(Bitmap back) {
        mBack = back;
        invalidate();
    }

    public void updateImageNext(Bitmap next) {
        mNext = next;
        invalidate();
    }

    /**
     * Replaces the current image when one is given, and redraws.
     */
    public void updateImageBitmap(Bitmap cur) {
        if (cur != null) {
            mCur = cur;
        }
        invalidate();
    }

    public void setPlayBtn(ImageView playBtn) {
        mPlayBtn = playBtn;
    }

    public void openHidetoolbarTime() {
        if (mClickHandler != null) {
            mClickHandler.removeMessages(HiDefine.HIDE_TOOLBAR);
            // Removing first restarts the countdown, so repeated calls push the hide back instead
            // of queueing several hides; the seconds value is turned into milliseconds, so 5 would
            // become 5000 ms.
            mClickHandler.sendEmptyMessageDelayed(HiDefine.HIDE_TOOLBAR, HiDefine.MENU_SHOW_TIME * 1000);
        }
    }

    public void shutHidetoolbarTime() {
        if (mClickHandler != null) {
            mClickHandler.removeMessages(HiDefine.HIDE_TOOLBAR);
        }
    }

    private void showPlay() {
        if (mPlayBtn != null) {
            // The play button hides as soon as the image moves and comes back once the offset
            // returns to 0.
            mPlayBtn.setVisibility(mCurIsVideo && mOffset == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mMoved = false;
                mLongClicked = false;
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getX() - mDownX);
                // Once the drag passes the ERROR_TOUCH_MOVE slop, mMoved stays true, so the image
                // keeps following the finger even if it comes back within the slop.
                if (mMoved || Math.abs(dx) > HiDefine.ERROR_TOUCH_MOVE) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                    mOffset = dx;
                    showPlay();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // Keeps the final offset for the swipe test before snapping the image back.
                int offset = mOffset;
                mOffset = 0;
                showPlay();
                invalidate();
                // A cancelled gesture, or one already reported as a long press, sends nothing
                // more.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || mLongClicked) {
                    break;
                }
                // With no drag this is a short click; with one, only a swipe past a quarter of the
                // width switches pages. On a 1080 px view the limit is 270 px: offset -300 (finger
                // moved left) sends NEXT_PAGE, +300 sends BACK_PAGE, and ±200 just snaps back.
                if (!mMoved) {
                    if (mClickHandler != null) {
                        mClickHandler.sendEmptyMessage(HiDefine.SHORT_CLICK);
                    }
                } else if (Math.abs(offset) > getWidth() / 4 && mPageHandler != null) {
                    mPageHandler.sendEmptyMessage(offset < 0 ? HiDefine.NEXT_PAGE : HiDefine.BACK_PAGE);
                }
                break;
            default:
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Back sits one view width to the left and next one to the right, so at offset 0 only the
        // current image is visible and a drag slides the neighbour in.
        draw(canvas, mBack, mOffset - getWidth());
        draw(canvas, mCur, mOffset);
        draw(canvas, mNext, mOffset + getWidth());
    }

    private void draw(Canvas canvas, Bitmap bitmap, int left) {
        // Skips missing, recycled or empty bitmaps, which also keeps the scale below from dividing
        // by zero.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Fits the whole bitmap inside the view and centres it: a 1920x1080 bitmap in a 1080x1920
        // view gets scale min(0.5625, 1.78) = 0.5625 and is drawn 1080x607.5 at y = 656.25.
        float scale = Math.min(1f * getWidth() / bitmap.getWidth(), 1f * getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float x = left + (getWidth() - w) / 2, y = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(x, y, x + w, y + h), null);
    }
}
