/*
 * Imitates the segmented control with plain TextViews in a horizontal LinearLayout: one
 * equal-width segment per text, with the selected one filled. The colors are fixed, and the
 * constructor reads no attributes of its own.
 */
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the segmented control library, which no repository serves: a row of segments, one
 * per text, of which one is selected (filled) at a time. A tap selects the segment and reports its
 * index to the listener.
 */
public class SegmentControl extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#D84164");

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private OnSegmentControlClickListener mListener;
    private int mSelected = 0;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setText(String... texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(texts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(0, 16, 0, 16);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(Math.min(mSelected, texts.length - 1));
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    private void select(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? SELECTED_COLOR : Color.WHITE);
            segment.setTextColor(i == index ? Color.WHITE : SELECTED_COLOR);
        }
    }
}
