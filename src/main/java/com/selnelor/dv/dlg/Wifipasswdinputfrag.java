/*
 * A dialog fragment that reads the SSID from its arguments for the title, collects a password and,
 * on OK, closes and posts it to a handler that must be supplied through setHandler before the user
 * taps OK.
 */
package com.selnelor.dv.dlg;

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
import android.widget.EditText;
import android.widget.TextView;

import com.gku.alex.R;

/**
 * Asks for the password of a camera's Wi-Fi. OK sends what 2, arg1 2 and the password as obj to
 * the handler given to setHandler, which then joins the network; Cancel only closes.
 */
public class Wifipasswdinputfrag extends DialogFragment {
    /**
     * A plain field, not an argument: if the system recreates the fragment it is null again, and
     * OK then only closes the dialog.
     */
    private Handler mHandler;

    /**
     * The SSID goes into the arguments bundle so it survives the fragment being recreated.
     */
    public static Wifipasswdinputfrag newInstance(String strSSID) {
        Wifipasswdinputfrag frag = new Wifipasswdinputfrag();
        Bundle args = new Bundle();
        args.putString("SSID", strSSID);
        frag.setArguments(args);
        return frag;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested here, before the content view is attached, or the
        // request fails.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the buttons close the dialog; a tap outside it does nothing.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wifi_passwd_input, container, false);
        ((TextView) v.findViewById(R.id.tvDialogTitle)).setText(getArguments().getString("SSID"));
        final EditText etPassword = (EditText) v.findViewById(R.id.etPassword);
        Button btnOk = (Button) v.findViewById(R.id.btnDialogApply);
        Button btnCancel = (Button) v.findViewById(R.id.btnDialogCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mHandler != null) {
                    // what 2, arg1 2, arg2 0 and the password as obj; the text is sent unchecked,
                    // so an empty password is passed on as it is.
                    Message msg = mHandler.obtainMessage(2, 2, 0, etPassword.getText().toString());
                    mHandler.sendMessage(msg);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
