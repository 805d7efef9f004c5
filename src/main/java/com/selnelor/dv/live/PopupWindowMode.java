/*
 * Shows a focusable popup of capture modes, marks the row at index newMode as selected, and on a
 * row tap writes that row's numeric code into G.dv.Nomode and closes itself. One click listener
 * serves all seven rows by switching on the tapped view's id. Two rows appear only when
 * G.dv.deviceAttr reports type "117".
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;

public class PopupWindowMode extends PopupWindow {
	private LinearLayout layoutRowModeVideo, layoutRowModeVideoTimelapse, layoutRowModePhoto;
	private LinearLayout layoutRowModeBurst, layoutRowModeTimelapse, layoutRowModeTimer, layoutRowModeVideoLoop;
	/**
	 * Selection markers indexed by newMode: 0 video, 1 photo, 2 burst, 3 timelapse, 4 timer, 5
	 * video timelapse, 6 video loop; this order differs from the codes the listener writes.
	 */
	private ImageView[] ivSelected = new ImageView[7];

	public PopupWindowMode(Context context, int newMode) {
		// WRAP_CONTENT sizes the popup to its rows, and the final true makes it focusable so it
		// takes key and touch focus while shown.
		super(LayoutInflater.from(context).inflate(R.layout.menu_mode, null),
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		// 设置视图
		View view = getContentView();

		layoutRowModeVideo = (LinearLayout)view.findViewById(R.id.layoutRowModeVideo);
		layoutRowModeVideoTimelapse = (LinearLayout)view.findViewById(R.id.layoutRowModeVideoTimelapse);

		layoutRowModePhoto = (LinearLayout)view.findViewById(R.id.layoutRowModePhoto);
		layoutRowModeBurst = (LinearLayout)view.findViewById(R.id.layoutRowModeBurst);
		layoutRowModeTimelapse = (LinearLayout)view.findViewById(R.id.layoutRowModeTimelapse);
		layoutRowModeTimer = (LinearLayout)view.findViewById(R.id.layoutRowModeTimer);
		layoutRowModeVideoLoop = (LinearLayout)view.findViewById(R.id.layoutRowModeVideoLoop);

		ivSelected[0] = (ImageView)view.findViewById(R.id.ivModeVideoSelected);
		ivSelected[1] = (ImageView)view.findViewById(R.id.ivModePhotoSelected);
		ivSelected[2] = (ImageView)view.findViewById(R.id.ivModeBurstSelected);
		ivSelected[3] = (ImageView)view.findViewById(R.id.ivModeTimelapseSelected);
		ivSelected[4] = (ImageView)view.findViewById(R.id.ivModeTimerSelected);
		ivSelected[5] = (ImageView)view.findViewById(R.id.ivModeVideoTimelapseSelected);
		ivSelected[6] = (ImageView)view.findViewById(R.id.ivModeVideoLoopSelected);

		// 设置弹出窗体可点击
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0));
		
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View view) {
				// An id not listed leaves Nomode unchanged but still dismisses; the popup sends no
				// callback, so the choice is seen only by reading Nomode after it closes.
				switch (view.getId()) {
					case R.id.layoutRowModeVideo:
						G.dv.Nomode = 20;
						break;
					case R.id.layoutRowModePhoto:
						G.dv.Nomode = 0;
						break;
					case R.id.layoutRowModeBurst:
						G.dv.Nomode = 10;
						break;
					case R.id.layoutRowModeTimelapse:
						G.dv.Nomode = 11;
						break;
					case R.id.layoutRowModeTimer:
						G.dv.Nomode = 1;
						break;
					case R.id.layoutRowModeVideoTimelapse:
						G.dv.Nomode = 22;
						break;
					case R.id.layoutRowModeVideoLoop:
						G.dv.Nomode = 21;
						break;
				}

				// 隐藏窗口
				dismiss();
			}
		};
		layoutRowModeVideo.setOnClickListener(listener);
		layoutRowModePhoto.setOnClickListener(listener);

		layoutRowModeVideoLoop.setOnClickListener(listener);
		layoutRowModeTimer.setOnClickListener(listener);
		layoutRowModeVideoTimelapse.setOnClickListener(listener);
		layoutRowModeBurst.setOnClickListener(listener);
		layoutRowModeTimelapse.setOnClickListener(listener);

		// newMode must be 0 to 6, otherwise this throws ArrayIndexOutOfBoundsException before the
		// device check runs.
		ivSelected[newMode].setVisibility(View.VISIBLE);

		//只有117显示 视频残影 和 循环录影
		if (G.dv.deviceAttr != null && G.dv.deviceAttr.type.equals("117")) {
			layoutRowModeVideoLoop.setVisibility(View.VISIBLE);
			layoutRowModeVideoTimelapse.setVisibility(View.VISIBLE);
		} else {
			// A null deviceAttr also reaches this branch and hides both rows.
			layoutRowModeVideoLoop.setVisibility(View.GONE);
			layoutRowModeVideoTimelapse.setVisibility(View.GONE);
		}
	}
}
