/*
 * Builds a dialog in the Dialog style whose content is the alertdialog_progress layout, with title
 * and message text set from the builder. create only assembles the dialog; the caller must show
 * it.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gku.alex.R;

public class CustomDialog_Progress extends Dialog {

	public CustomDialog_Progress(Context context) {
		super(context);
	}

	public CustomDialog_Progress(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder{
		private Context mContext;
		private String mTitle;
		private String mMessage;

		public Builder(Context context) {
			this.mContext = context;
		}


		public Builder setMessage(int message) {
			// The int overloads look up string resources through getText and cast the result to
			// String.
			this.mMessage = (String) mContext.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.mTitle = (String) mContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public CustomDialog_Progress create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CustomDialog_Progress dialog = new CustomDialog_Progress(mContext, R.style.Dialog);
			// Inflated without a parent because setContentView attaches it to the dialog; a title
			// or message never set stays null and shows as empty text.
			View layout = inflater.inflate(R.layout.alertdialog_progress, null);
			((TextView) layout.findViewById(R.id.tvDialogTitle01)).setText(mTitle);
			TextView tw = (TextView)layout.findViewById(R.id.tvDialogMessage01);
			tw.setText(mMessage);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
