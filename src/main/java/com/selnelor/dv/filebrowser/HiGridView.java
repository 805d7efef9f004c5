package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that offers its touches to a listener first (the pull-to-refresh header); a touch the
 * listener takes does not reach the grid.
 */
public class HiGridView extends GridView {

    public interface OnTouchEventListen {
        boolean OnTouchEvent(MotionEvent event);
    }

    private OnTouchEventListen mListener;

    public HiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToulisten(OnTouchEventListen listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null && mListener.OnTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
