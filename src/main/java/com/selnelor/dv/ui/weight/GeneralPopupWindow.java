/*
 * Fills a popup with one inflated row per given value and marks the row equal to current. A tap
 * closes the popup and sends the raw value to the camera on a new thread. Success writes the
 * shared G.dv.modeConfig and posts on EventBus from that thread; failure is shown as a toast
 * posted to the main looper.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.model.GeneralPopupItemMode;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The capture setting menu of the new path: one row per value of the current mode's setting
 * (G.dv.modeConfig.GeneralPurposeItemName), the current one marked. A pick closes the menu and
 * sends the value; once the camera took it, GeneralPurposeCurrentValue holds it and
 * MessageEventModel(0) asks the live view to show it.
 */
public class GeneralPopupWindow extends PopupWindow {

    private final ArrayList<GeneralPopupItemMode> items = new ArrayList<GeneralPopupItemMode>();

    public GeneralPopupWindow(final Context context, String[] values, String current) {
        super(LayoutInflater.from(context).inflate(R.layout.general_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // With a background drawable set, a touch outside the popup closes it.
        setOutsideTouchable(true);
        setTouchable(true);
        // Colour 0 is fully transparent, so only the row layout's own look shows.
        setBackgroundDrawable(new ColorDrawable(0));

        // The layout's root must be a LinearLayout, or this cast throws.
        LinearLayout rows = (LinearLayout) getContentView();
        for (String value : values) {
            // A null current leaves every row unmarked; a null entry in values would throw here.
            items.add(new GeneralPopupItemMode(value, value.equals(current)));
        }
        for (final GeneralPopupItemMode item : items) {
            // Inflating with rows as parent but not attaching gives each row its layout params; it
            // is added at the end. The label is the value passed through changeStr with the device
            // language, while the unchanged value is what gets sent.
            View row = LayoutInflater.from(context).inflate(R.layout.general_popup_item, rows, false);
            ((TextView) row.findViewById(R.id.tvGeneralItem)).setText(
                    FileUtils.getInstance().changeStr(item.getItemName(), Locale.getDefault().getLanguage()));
            row.findViewById(R.id.ivGeneralItemSelected).setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The application context is passed because the failure toast can come after
                    // this popup is gone.
                    send(context.getApplicationContext(), item.getItemName());
                }
            });
            rows.addView(row);
        }
    }

    /**
     * Static, so the worker thread keeps no reference to the popup.
     */
    private static void send(final Context context, final String value) {
        new Thread() {
            @Override
            public void run() {
                // A blocking call to the camera, which is why it runs off the main thread.
                if (HttpProxy.setModelPamarsStr(value, G.dv.modeConfig.GeneralPurposeItemName, 0)) {
                    // Stored before the event is posted, so subscribers already read the new
                    // value.
                    G.dv.modeConfig.GeneralPurposeCurrentValue = value;
                    EventBus.getDefault().post(new MessageEventModel(0));
                } else {
                    // Toasts must be shown from the main looper, so the failure is posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(context, R.string.operation_failed);
                        }
                    });
                }
            }
        }.start();
    }
}
