/*
 * Shows a modal message dialog whose text is chosen by an integer passed to newInstance. The
 * integer travels in the fragment's argument Bundle, and onCreateView reads it to pick one of two
 * strings. onCreateDialog builds a dialog with no title that does not close on an outside touch
 * and that passes key presses to an optional listener. setRetainInstance keeps the instance across
 * configuration changes.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gku.alex.R;

public class Internetcheckfrag  extends DialogFragment  {
	private static final String TAG = "Internetcheckfrag";
	
    /**
     * The type goes into the arguments rather than a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static Internetcheckfrag newInstance(int nDataType) {
    	Internetcheckfrag interCheckDlg = new Internetcheckfrag();
        Bundle args = new Bundle();
        args.putInt("dateType", nDataType);//1表示检测网络,2表示链接DV
        interCheckDlg.setArguments(args);
        return interCheckDlg;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.check_internet, container, false);
        TextView tvMsg = (TextView) v.findViewById(R.id.dlgFragMsg);
        // When the argument is missing it falls back to 1, and values other than 1 or 2 leave the
        // layout's own text in place.
        int nDataType = getArguments().getInt("dateType",1);
        switch ((nDataType)) {
		case 1:
			tvMsg.setText(R.string.check_internet);
			break;
		case 2:
			tvMsg.setText(R.string.link_dv);
			break;
		default:
			break;
		}
        Log.d(TAG, "onCreateView");
        return v;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateDialog");
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dlg.setCanceledOnTouchOutside(false);

		// Returning true consumes every key, Back included, so key presses cannot cancel the
		// dialog. The listener sees only ACTION_DOWN events, once per press.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.d(TAG, "keyCode:" + keyCode +"event.getAction():" +event.getAction());
				if ((mOnKeydownlisten != null) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					mOnKeydownlisten.onkeydown(keyCode, event);
				}
				return true;
			}
		});
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

	/**
	 * Optional: when it is null, keys are still consumed but nobody is notified.
	 */
	OnKeydownListener mOnKeydownlisten;
	public void setOnkeydownListen(OnKeydownListener onKeydownlisten) {
		mOnKeydownlisten = onKeydownlisten;
	}
	
	public interface OnKeydownListener {
		public void onkeydown(int keycode, KeyEvent event);
	}
}
