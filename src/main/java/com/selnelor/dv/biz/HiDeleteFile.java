/*
 * Starts the two delete screens: a confirmation activity, and DlgForDeleteProcessActivity in
 * delete mode with the chosen paths placed on ActionCamApp and optional task ids in the Intent.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;

import java.util.ArrayList;

public class HiDeleteFile {

	public void confirmDeletefile(Activity context) {
		Intent i = new Intent(context, ConfirmForActivity.class);
		// Both launches use request code 0, so the caller's onActivityResult cannot tell them
		// apart by code alone.
		context.startActivityForResult(i, 0);
	
	}
	/**
	 * The paths go through the application object, not the Intent. If listID is null, no
	 * "nTaskIDArray" extra is added at all.
	 */
	public void startDeleteDlg(ArrayList<String> listPath,ArrayList<Integer> listID,Activity context)
	{
		Intent i = new Intent(context, DlgForDeleteProcessActivity.class);
		i.putExtra("progressType", HiDefine.PROGRESS_DELETE);
		ActionCamApp application = (ActionCamApp) context.getApplication();
		// Replaces whatever path list the application object held.
		application.setPathList(listPath);
		if (listID !=null) {
				for(int a = 0; a < listID.size(); a++){
					Log.d("453412311111", "startDeleteDlg:  ----------选中要删除文件的ID--------- "+"  "+String.valueOf(listID.get(a)));
				}
				i.putIntegerArrayListExtra("nTaskIDArray",listID);
		}
		context.startActivityForResult(i, 0);
	}
}
