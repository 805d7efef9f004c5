/*
 * Builds in code a vertical, centred, clickable LinearLayout holding an ImageView above a
 * TextView. Callers set the icon and label through setImage and setBtnText, or style the two views
 * directly through their getters.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the home screen's bottom bar: an icon above its label.
 */
public class BottomButtomItem extends LinearLayout {
    private ImageView image;
    private TextView textView;

    public BottomButtomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        image = new ImageView(context);
        textView = new TextView(context);
        // Without a unit, TextView takes this as 12 sp, so the label scales with the user's font
        // size.
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        // 28 dp converted to pixels, e.g. 84 × 84 px at density 3.0; the cast drops any fraction.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(int resID) {
        image.setImageResource(resID);
    }

    public void setBtnText(String text) {
        textView.setText(text);
    }
}
