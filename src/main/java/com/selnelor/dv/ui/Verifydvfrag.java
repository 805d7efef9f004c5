/*
 * A title-less Wi-Fi verification dialog that shows an SSID and reports the user's choice to a
 * caller-supplied Handler. newInstance stores the SSID in the fragment arguments, and onCreateView
 * shows it as the title. Both buttons dismiss the dialog first. Undo then sends message 1 and
 * re-verify sends message 4, both with a null obj. If setHandler was never called, a button only
 * dismisses the dialog.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gku.alex.R;

public class Verifydvfrag extends DialogFragment {
    /**
     * Set only through setHandler. It is a plain field, not a fragment argument, so it is not
     * restored when the framework recreates the fragment.
     */
    private Handler mHandler;
    /**
     * The SSID travels as the "SSID" argument, which the framework keeps across fragment
     * recreation.
     */
    public static Verifydvfrag newInstance(String strSSID){
        Verifydvfrag vDV_frag = new Verifydvfrag();
        Bundle argsMent = new Bundle();
        argsMent.putString("SSID", strSSID);
        vDV_frag.setArguments(argsMent);
        return vDV_frag;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked from closing the dialog. Closing it any other way sends
        // no message to the handler.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.wifi_verify_device, container, false);
        Bundle argsMent = getArguments();
        TextView tvtips = (TextView)v.findViewById(R.id.tvDialogTitle);
        // A null SSID shows an empty title.
        tvtips.setText(argsMent.getString("SSID"));

        Button btnUndo = (Button) v.findViewById(R.id.ibUndo);
        Button btnReVerify = (Button)v.findViewById(R.id.ibverify);
        btnUndo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                // The message is obtained from the same handler it is sent to, so it is delivered
                // on that handler's thread.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = null;
                    mHandler.sendMessage(msg);
                }
            }
        });
        btnReVerify.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    // Message 4 marks re-verify, as distinct from undo's message 1.
                    msg.what = 4;
                    msg.obj = null;
                    mHandler.sendMessage(msg);

                }
            }
        });
        return v;
    }


}
