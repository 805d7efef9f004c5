package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.gku.alex.R;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;

/**
 * The mode settings list: the same rows as PreferDvRecyAdapter (all of type 2 here), except that a
 * row whose item is not enabled (ImageStabilize at a high frame rate) is dimmed and takes no tap.
 */
public class PreferRecyAdapter extends PreferDvRecyAdapter {

    private ArrayList<SettingItemModel> ItemList;

    public PreferRecyAdapter(Context mContext, ArrayList<SettingItemModel> ItemList) {
        super(mContext, ItemList);
        this.ItemList = ItemList;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        boolean enable = ItemList.get(position).isEnableClick();
        View row = holder.itemView.findViewById(R.id.item_real_dv);
        row.setAlpha(enable ? 1f : 0.4f);
        if (!enable) {
            row.setOnClickListener(null);
        }
    }
}
