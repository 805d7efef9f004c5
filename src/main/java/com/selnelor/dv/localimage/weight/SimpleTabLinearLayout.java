/*
 * Turns the children inflated into this layout into equal-width, selectable tabs. Once inflation
 * ends, init takes each child out, wraps it in its own clickable centered LinearLayout with weight
 * 1, and tags the wrapper with the child's ID. A click on a wrapper reads that tag and calls
 * setSelectTab, which marks the matching child selected, clears the rest and can notify a
 * TabSelectListener. setEnabled stores a flag, and dispatchTouchEvent checks it to block all
 * touches.
 */
package com.selnelor.dv.localimage.weight;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabLinearLayout extends LinearLayout implements View.OnClickListener {
    private List<View> mViews = new ArrayList<>();
    private TabSelectListener mListener;
    private int mIndex;
    /**
     * Checked by dispatchTouchEvent, so disabling blocks touches for the whole tab row.
     */
    private boolean mEnable = true;

    public SimpleTabLinearLayout(Context context) {
        super(context);
    }

    public SimpleTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 禁用或者启用
     *
     * @param enabled
     */

    @Override
    public void setEnabled(boolean enabled) {
        // mViews stays empty until onFinishInflate runs init, so then only this layout changes.
        super.setEnabled(enabled);
        this.mEnable = enabled;
        for (View v : mViews) {
            v.setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, false is returned without dispatching, so no wrapper receives the touch
        // and the event is not consumed.
        if (mEnable) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    private void init() {
        mViews = new ArrayList<>();

        // Children are copied out before removeAllViews because the removal empties getChildCount.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            mViews.add(childAt);
        }

        //remove all view
        this.removeAllViews();

        // Each child can be added to a new wrapper only because removeAllViews detached it first;
        // Android rejects adding a view that still has a parent.
        for (View v : mViews) {
            LinearLayout wrapper = new LinearLayout(getContext());
            // Zero width with weight 1 splits the space equally among wrappers when the layout is
            // horizontal; for example four tabs get a quarter each.
            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            wrapper.setLayoutParams(layoutParams);
            wrapper.addView(v);
            wrapper.setClickable(true);
            wrapper.setOnClickListener(this);
            wrapper.setGravity(Gravity.CENTER);
            // The child's ID is stored as a boxed Integer; onClick casts it back, and
            // setTabVisibility finds the wrapper with it.
            wrapper.setTag(v.getId());
            this.addView(wrapper);
        }
    }

    public void setSelectTab(@IdRes int id) {
        setSelectTab(id, true);
    }

    /**
     * Selects by position in mViews and always notifies the listener; an index outside the range
     * leaves every tab unselected.
     */
    public void setSelectTabForIndex(int index) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            boolean select = false;
            if (index == i) {
                select = true;
                if (mListener != null) {
                    mListener.onTabSelect(view);
                }
            }
            view.setSelected(select);
        }
    }

    public void setTabVisibility(@IdRes int id, boolean visiable) {
        // The tag search returns the wrapper, not the child, so GONE frees its weighted slot;
        // hiding one of four tabs gives the other three a third each.
        View view = this.findViewWithTag(id);
        if (view != null) {
            view.setVisibility(visiable ? VISIBLE : GONE);
        }
    }

    /**
     * Every child whose ID matches is selected and each such match reaches the listener when
     * isListener is true; an ID that matches none clears all selections.
     */
    public void setSelectTab(@IdRes int id, boolean isListener) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            boolean select = false;
            if (view != null && id == view.getId()) {
                select = true;
                if (mListener != null && isListener) {
                    mListener.onTabSelect(view);
                }
            }
            view.setSelected(select);
        }
    }

    public void setTabSelectListener(TabSelectListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public int getIndexForID(@IdRes int id) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            if (view != null && view.getId() == id) {
                return i;
            }
        }
        // An unknown ID also yields 0, which cannot be told apart from the first tab.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The tag was set in init, so every wrapper click maps to its child's ID and notifies the
        // listener.
        int id = (int) v.getTag();
        setSelectTab(id, true);
    }

    public interface TabSelectListener {
        void onTabSelect(View view);
    }
}
