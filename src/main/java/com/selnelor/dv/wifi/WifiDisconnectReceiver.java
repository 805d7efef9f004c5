package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnelor.dv.biz.HiWifiManager;

/**
 * Watches the phone's Wi-Fi and the keep-alive broadcast for the screen that registers it. Losing
 * the network, or the camera no longer answering (DV_ISALIVE with networkpast false), is reported
 * as DISCONNECTED; a network that is up again, or the camera answering again, as CONNECTED. With no
 * listener set, a disconnect closes the screen.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {
    public static final String DV_ISALIVE_ACTION = "com.gku.xtugo.DV_ISALIVE_ACTION";

    public HiWifiManager mHiWifiManager;
    private Activity mActivity;
    private setNetworkListener mListener;

    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState state);
    }

    public WifiDisconnectReceiver(Activity activity) {
        mActivity = activity;
        mHiWifiManager = new HiWifiManager(activity);
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    /**
     * Drops the screen and the listener, so a broadcast still on its way does nothing.
     */
    public void release() {
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo.DetailedState state = null;
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                state = info.getDetailedState();
            }
        } else if (DV_ISALIVE_ACTION.equals(intent.getAction())) {
            state = intent.getBooleanExtra("networkpast", true)
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        }
        if (state != NetworkInfo.DetailedState.CONNECTED && state != NetworkInfo.DetailedState.DISCONNECTED) {
            return;
        }
        if (mListener != null) {
            mListener.onWifiStateChanged(state);
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED && mActivity != null) {
            mActivity.finish();
        }
    }
}
