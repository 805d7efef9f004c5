/*
 * Binds UserCenterItem entries to rows inflated from one layout that holds both a title view and
 * an icon-and-name row; binding shows one of the two and hides the other, depending on isTitle. A
 * listener set on the adapter receives the row's position as it is when the tap happens, not when
 * the row was bound, so taps stay correct after items move.
 */
package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.ui.model.UserCenterItem;

import java.util.ArrayList;

/**
 * The user-center list: title rows show their title (an empty one is a gap), link rows their icon
 * and name. Every row reports its position when tapped.
 */
public class UserCenterRecyAdapter extends RecyclerView.Adapter<UserCenterRecyAdapter.MyViewHolder> {

    private ArrayList<UserCenterItem> ItemList;
    private Context mContext;
    public OnItemClickListener mOnItemClickListener;

    /**
     * The list is kept, not copied, so the caller must call the adapter's notify methods after
     * changing it.
     */
    public UserCenterRecyAdapter(Context mContext, ArrayList<UserCenterItem> ItemList) {
        this.mContext = mContext;
        this.ItemList = ItemList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_user_center_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        UserCenterItem item = ItemList.get(position);
        // Both branches set the visibility of both views because a recycled holder may last have
        // shown the other kind of row.
        if (item.isTitle()) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
            holder.row.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.row.setVisibility(View.VISIBLE);
            holder.name.setText(item.getItemName());
            holder.icon.setImageResource(item.getDrawableID());
        }
        // A new click listener is set on every bind. It reads mOnItemClickListener at tap time, so
        // a listener set after binding still gets taps, and nothing is reported while it is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the row was removed
                    // before the tap is handled; the listener receives that value unchanged.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data and
        // onBindViewHolder is never called on it.
        return ItemList == null ? 0 : ItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View row;
        ImageView icon;
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            row = itemView.findViewById(R.id.item_row);
            icon = itemView.findViewById(R.id.item_icon);
            name = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
