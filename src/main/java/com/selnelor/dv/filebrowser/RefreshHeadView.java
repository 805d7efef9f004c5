/*
 * A vertical LinearLayout puts an inflated header above its content (the grid with id
 * ibImgGridView) and hides it with a negative top margin equal to its height. The owner must
 * forward touch events to onTouch, which is not a View override. onTouch works only after the
 * first layout, because onLayout sets headerLayoutParams, hideHeaderHeight and the grid. Dragging
 * down while the grid is at its top moves the header and switches between the pull and release
 * states. On lift, RefreshingTask slides the header to margin 0 and calls the listener, or
 * HideHeaderTask slides it back. finishRefreshing ends a refresh by hiding the header again.
 * currentStatus is written both on the UI thread and in the tasks' background threads.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.alex.R;

public class RefreshHeadView extends LinearLayout {
    private static final String TAG = "RefreshHeadView";
    /**
     * 下拉状态
     */
    public static final int STATUS_PULL_TO_REFRESH = 0;

    /** * 释放状态 */
    public static final int STATUS_RELEASE_TO_REFRESH = 1;

    /** * 正在刷新状态 */
    public static final int STATUS_REFRESHING = 2;

    /** * 刷新完成或未刷新状态 */
    public static final int STATUS_REFRESH_FINISHED = 3;

    /** * current status */
    private int currentStatus = STATUS_REFRESH_FINISHED;

    /** * last status */
    private int lastStatus = currentStatus;

    /** * down y */
    private float yDown = -1;

    /**** scroll speed ****/
    public static final int SCROLL_SPEED = -20;

    /** * touch slop used to determine scrolling */
    private int touchSlop;

    /** * whether the refresh is able to pull , if the item is not at the first item, ignore it */
    private boolean ableToPull;

    /** * 下拉刷新回调接口 */
    private PullToRefreshListener mListener;

    // UI part
    private View header;
    private ProgressBar progressBar;
    private ImageView arrow;
    private TextView headViewMsg;

    // Initialize
    private int hideHeaderHeight;
    /**
     * Null until the first layout, so onTouch must not be called before that.
     */
    private ViewGroup.MarginLayoutParams headerLayoutParams;
    /**
     * Ensures the header height is read and the grid looked up only on the first layout that
     * changes size.
     */
    private boolean loadOnce;
    private HiGridView hiGridView;
    /**
     * Replaced in the constructor by the resources' own metrics, whose density scales the drag
     * distance.
     */
    private DisplayMetrics mDispalyMetrix = new DisplayMetrics();


    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent and added at index 0, so the header sits above the content and
        // its margin pushes the content down.
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        headViewMsg = (TextView) header.findViewById(R.id.tvHeadViewMsg);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOrientation(VERTICAL);
        // The layout params this child receives become headerLayoutParams in onLayout.
        addView(header, 0);

        mDispalyMetrix = context.getResources().getDisplayMetrics();
    }


    /**
     * 设置PullToRefreshListener
     */
    public void setOnRefreshListener(PullToRefreshListener listener) {
        // onRefresh is called from RefreshingTask's background thread. The header stays in the
        // refreshing state until finishRefreshing is called.
        mListener = listener;
    }


    /**
     * update header content
     */
    private void updateHeaderView() {
        // Views change only on a status transition, so repeated MOVE events in one state do not
        // restart the arrow animation. lastStatus is advanced by onTouch.
        if (lastStatus != currentStatus) {
            if (currentStatus == STATUS_PULL_TO_REFRESH) {
                headViewMsg.setText(getResources().getString(R.string.list_header_fresh_down));
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                headViewMsg.setText(getResources().getString(R.string.list_header_fresh_loosen));
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (currentStatus == STATUS_REFRESHING) {
                headViewMsg.setText(getResources().getString(R.string.list_header_loading));
                progressBar.setVisibility(View.VISIBLE);
                arrow.clearAnimation();
                arrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rotates around the arrow's center: 0 to 180 degrees when entering release, 180 to 360 when
     * returning to pull. fillAfter keeps the end angle, so the arrow stays flipped.
     */
    private void rotateArrow() {
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (currentStatus == STATUS_PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }

    /**
     * 刷新结束，隐藏头部
     */
    public void finishRefreshing() {
        // Status is set first, then HideHeaderTask slides the header from its current margin up to
        // hideHeaderHeight.
        currentStatus = STATUS_REFRESH_FINISHED;
        new HideHeaderTask().execute();
    }

    /**
     * sleep a while
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*****
     * set is able to pull
     ****/
    private void setIsAbleToPull(MotionEvent event) {
        // The grid counts as at its top when position 0 is first visible and its top is at most 10
        // px above the edge. Once pulling has started it stays allowed whatever that offset is. An
        // empty grid is always pullable.
        View firstChild = hiGridView.getChildAt(0);
        if (firstChild != null) {
            int firstVisibleItemPosition = hiGridView.getFirstVisiblePosition();
            if (firstVisibleItemPosition == 0 && (-firstChild.getTop() <= 10 || ableToPull)) {
                if (!ableToPull) {
                    // Re-anchored at the moment pulling becomes allowed, so distance is measured
                    // from there and not from the original touch-down.
                    yDown = event.getRawY();
                }

                ableToPull = true;
            } else {
                // When pulling is not allowed, the header is snapped fully hidden.
                if (headerLayoutParams.topMargin != hideHeaderHeight) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                }

                ableToPull = false;
            }
        } else {
            ableToPull = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && !loadOnce) {
            // The height is known only after layout. A 150 px header gives hideHeaderHeight =
            // -150.
            hideHeaderHeight = -header.getHeight();
            headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            headerLayoutParams.topMargin = hideHeaderHeight;
            hiGridView = (HiGridView) findViewById(R.id.ibImgGridView);
            loadOnce = true;
        }
    }

    /**
     * Returns the grid even before the first layout has stored it.
     */
    public HiGridView getScrollView() {
        if (hiGridView == null) {
            hiGridView = (HiGridView) findViewById(R.id.ibImgGridView);
        }

        return hiGridView;
    }

    /**
     * Returns true when the event was used to move the header, so the caller can treat it as
     * consumed.
     */
    public boolean onTouch(MotionEvent event) {
        setIsAbleToPull(event);


        if (ableToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    yDown = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(yDown == -1)
                    {
                        yDown = event.getRawY();
                    }
                    float yMove = event.getRawY();
                    int distance =(int) (yMove - yDown);
                    // Ignores upward drags while the header is hidden and any drag shorter than
                    // touchSlop. For example, with a slop of 24, a 20 px drag returns false.
                    if ((distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) || distance < touchSlop) {
                        return false;
                    }
                    if (currentStatus != STATUS_REFRESHING) {
                        // The drag is divided by the integer part of density, at least 1. For
                        // example, with the header 150 px tall, density 3 and a 600 px drag:
                        // 200 - 150 = 50 > 0, so release. The margin is clamped at the header height.
                        headerLayoutParams.topMargin = (distance / Math.max(1, (int)mDispalyMetrix.density)) + hideHeaderHeight;
                        if (headerLayoutParams.topMargin > 0) {
                            if(headerLayoutParams.topMargin > -hideHeaderHeight)
                                headerLayoutParams.topMargin = - hideHeaderHeight;
                            currentStatus = STATUS_RELEASE_TO_REFRESH;
                        } else {
                            currentStatus = STATUS_PULL_TO_REFRESH;
                        }
                        // During a refresh the margin is left alone, but the status is still
                        // re-evaluated on ACTION_UP.
                        header.setLayoutParams(headerLayoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Release starts a refresh and pull hides the header. Any other state only
                    // logs.
                    if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                        new RefreshingTask().execute();
                    } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                        new HideHeaderTask().execute();
                    } else {
                        Log.d(TAG,"currentStatus:"+currentStatus);
                    }
                    // Cleared so the next gesture re-anchors on its first MOVE if its DOWN was not
                    // seen here.
                    yDown = -1;
                    break;
                default:
                    break;
            }

            // While pulling, the grid is kept unpressed and unfocusable and the event is consumed.
            if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
                updateHeaderView();
                hiGridView.setPressed(false);
                hiGridView.setFocusable(false);
                hiGridView.setFocusableInTouchMode(false);
                lastStatus = currentStatus;
                return true;
            }
        }
        return false;

    }

    /**
     * Steps the margin down by 20 px every 10 ms to 0, publishing each step to the UI thread. From
     * 130 it publishes 110, 90 and so on down to 10, then clamps to 0.
     */
    class RefreshingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= 0) {
                    topMargin = 0;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            // Set before publishing 0, so that update shows the loading text and spinner.
            currentStatus = STATUS_REFRESHING;
            publishProgress(0);
            // Runs on the background thread, not the UI thread.
            if (mListener != null) {
                mListener.onRefresh();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            updateHeaderView();
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }
    }

    /**
     * Same stepping as RefreshingTask, but down to hideHeaderHeight. From 0 with a 150 px header
     * it publishes -20 to -140 and returns -150.
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= hideHeaderHeight) {
                    topMargin = hideHeaderHeight;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);

        }

        /**
         * The clamped final margin is applied here, since the loop does not publish it.
         */
        @Override
        protected void onPostExecute(Integer topMargin) {
            headerLayoutParams.topMargin = topMargin;
            header.setLayoutParams(headerLayoutParams);
            // Marks the refresh as done, so updateHeaderView ignores this state.
            currentStatus = STATUS_REFRESH_FINISHED;
        }
    }

    /**
     * 下拉刷新的监听器，使用下拉刷新的地方应该注册此监听器来获取刷新回调。
     */
    public interface PullToRefreshListener {
        /**
         * 执行刷新
         */
        void onRefresh();

    }
}
