/*
 * Builds a list of label and value rows inside a LinearLayout that the layout places under this
 * ScrollView. The constructor saves the display density, and setKeyAndCode then adds a key row and
 * a code row for each pair, converting the dp constants to pixels. A spacer view closes the list.
 */
package com.selnelor.dv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gku.alex.R;

import java.util.ArrayList;

public class HiwifiInfoScrollView extends ScrollView  {
	
	private LinearLayout linLayout;
	
	private DisplayMetrics mDispalyMetrix;
	
	/**
	 * Row heights and margins are in dp and are multiplied by density, so at density 2.0 a key row
	 * is 40 px tall and indented 60 px.
	 */
	private static final int TEXT_SIZE_KEY_HEIGHT = 20;
	private static final int TEXT_SIZE_CODE_HEIGHT = 25;
	private static final int LEFT_MARGIN = 30;
	private static final int TOP_BOTTOM_MARGIN = 20;
	
	

	public  HiwifiInfoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(null == mDispalyMetrix)
		{
			mDispalyMetrix = new DisplayMetrics();
		}
		
		mDispalyMetrix = context.getResources().getDisplayMetrics();
		
	}
	
	
	/**
	 * The container is looked up on the first call and reused after that. Each call appends rows,
	 * so a second call adds its pairs and a second spacer below the first. listCode must hold at
	 * least as many entries as listKey, and nothing is added when either list is null.
	 */
	public void setKeyAndCode(ArrayList<String> listKey, ArrayList<String> listCode)		
	{
		
		if(null == linLayout)
		{
			linLayout = (LinearLayout)findViewById(R.id.device_info_option);
		}
		
		if((null != listKey)
			&&(null != listCode))
		{
			for(int n = 0; n < listKey.size(); n++)
			{
				addWifiDevice(listKey.get(n),listCode.get(n));
			}
			addBottomMargin();
		}
	}
	
	/**
	 * Only the key row gets a top margin, which separates each pair from the previous one while
	 * its code sits directly under its key.
	 */
	private void addWifiDevice(String key, String code)
	{
		LinearLayout.LayoutParams layoutParamkey = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (TEXT_SIZE_KEY_HEIGHT * mDispalyMetrix.density));// 定义布局参数
		
		LinearLayout.LayoutParams layoutParamCode = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (TEXT_SIZE_CODE_HEIGHT * mDispalyMetrix.density));// 定义布局参数
		
		layoutParamkey.leftMargin = (int) (LEFT_MARGIN * mDispalyMetrix.density);
		layoutParamkey.topMargin = (int) (TOP_BOTTOM_MARGIN * mDispalyMetrix.density);
		
		TextView tvKey = new TextView(getContext());
		tvKey.setLayoutParams(layoutParamkey);
		tvKey.setTextSize(16);
		tvKey.setText(key);
		
		
		TextView tvCode = new TextView(getContext());
		layoutParamCode.leftMargin = (int)(LEFT_MARGIN * mDispalyMetrix.density);
		tvCode.setLayoutParams(layoutParamCode);
		tvCode.setTextSize(18);
		tvCode.setText(code);
		
		linLayout.addView(tvKey);
		linLayout.addView(tvCode);
	}

	/**
	 * The spacer height is 40 raw pixels and is not scaled by density like the row sizes.
	 */
	private void addBottomMargin() {
		
		LinearLayout.LayoutParams parmDeviceMargin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40);// 定义布局参数
		ImageView imageMargin = new ImageView(getContext());
		imageMargin.setLayoutParams(parmDeviceMargin);
		
		
		linLayout.addView(imageMargin);
	}
}
