/*
 * A list preference that shows its choices in a CustomDialog and keeps the summary equal to the
 * label of the current value. setValue stores the index of the current value in mSelect, and
 * onClick hands that index to the dialog so the current choice is marked.
 */
package com.selnelor.dv.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gku.alex.R;
import com.selnelor.dv.dlg.CustomDialog;

public class HiListPreference extends ListPreference{
    /**
     * Index into getEntries and getEntryValues for the current value; the two arrays must line up
     * by position.
     */
    private int mSelect = 0;		//选中项的索引
    private static final String TAG = "HiListPreference";

    public HiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick(){		//点击后执行
        Log.d("454341324444555","onClick:  -----------------   1231312");
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(getTitle().toString());
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCurSelected(mSelect);
        builder.setEntres(getEntries(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position != mSelect) {			//选中非原来项时，更新用户所选项
                        // Only reports the picked entry value to the change listener; this method
                        // does not call setValue, so mSelect and the summary change only when
                        // setValue runs.
                        callChangeListener(getEntryValues()[position]);
                    }

            }
        });
        builder.create().show();
    }

    @Override
    public void setValue(String value){
        super.setValue(value);			//更新preference的值
        CharSequence[] entryValues = getEntryValues();		//获取key值
        CharSequence[] entries = getEntries();				//获取显示的文本
        Log.d("454341324444555","setValue:  -------------------   " + value);

        // Falls back to index 0 when nothing matches, so the first entry's label becomes the
        // summary; value must be non-null because equals is called on it. Example: values
        // {"0","1","2"} and value "2" give mSelect 2.
        mSelect = 0;
        for(int i = 0, count = entryValues.length; i < count; i++)	//更新选中项，用于显示文本以及目前选项的对话框
            if(value.equals(entryValues[i])){
                mSelect = i;
                break;
            }
        setSummary(entries[mSelect]);
        Log.d(TAG, "Value:" + value + ", Summary:" + entries[mSelect]);
    }
}
