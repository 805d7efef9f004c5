/*
 * Binds a list of SettingItemModel rows to a RecyclerView and can frame them with one header view
 * and one footer view. Adapter positions count the header first, so with a header, ItemList index
 * i sits at position i+1. Binding and both callbacks undo that shift before they read the list or
 * report a position. A row's type decides its look: 1 shows an arrow, 2 an arrow plus a value
 * text, and any other type a switch. Under a GridLayoutManager, a span lookup makes the header and
 * footer fill a whole row.
 */
package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class PreferDvRecyAdapter extends RecyclerView.Adapter<PreferDvRecyAdapter.MyViewHolder> {

    private ArrayList<SettingItemModel> ItemList;
    private Context mContext;
    public OnItemClickListener mOnItemClickListener;
    public OnItemSwitchChangeListener mOnItemSwitchChangeListener;
    private List<Integer> clickPositionlist;
    private RecyclerView mRecyclerView;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    private int type = 2001;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    public void setOnItemSwitchChangeListener(OnItemSwitchChangeListener mOnItemSwitchChangeLitener) {
        this.mOnItemSwitchChangeListener = mOnItemSwitchChangeLitener;
    }

    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter.
     */
    public PreferDvRecyAdapter(Context mContext, ArrayList<SettingItemModel> ItemList) {
        this.mContext = mContext;
        this.ItemList = ItemList;
        clickPositionlist = new ArrayList<>();
    }

    @NonNull
    @Override
    public PreferDvRecyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders wrap the one stored view. Their fields are null when that view
        // lacks the row ids, which is harmless because onBindViewHolder returns early for them.
        if (viewType == TYPE_FOOTER) {
            return new MyViewHolder(VIEW_FOOTER);
        } else if (viewType == TYPE_HEADER) {
            return new MyViewHolder(VIEW_HEADER);
        }
        return new MyViewHolder(getLayout(R.layout.layout_dv_set_item));
    }

    @Override
    public void onBindViewHolder(@android.support.annotation.NonNull final PreferDvRecyAdapter.MyViewHolder holder, int position) {
        //如果是headview或者footerview,直接返回
        if (isHeaderView(position) || isFooterView(position)) {
            return;
        }
        //不是header或者footer就修改position,用作后续数据的绑定
        if (haveHeaderView()) {
            position--;
        }
        // Example: with a header, adapter position 3 reads ItemList index 2.
        SettingItemModel item = ItemList.get(position);

        // Each branch sets the visibility of every row widget, since a recycled holder may still
        // show another row type's layout.
        if (item.getType() == 1) {
            holder.ItemTitle.setText(item.getItemName());
            holder.textViewValue.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.GONE);
            holder.RightArrow.setVisibility(View.VISIBLE);
        } else if (item.getType() == 2) {
            holder.ItemTitle.setText(item.getItemName());
            holder.switchButton.setVisibility(View.GONE);
            holder.RightArrow.setVisibility(View.VISIBLE);
            holder.textViewValue.setVisibility(View.VISIBLE);
            holder.textViewValue.setText(item.getOutValue());
        } else {
            holder.ItemTitle.setText(item.getItemName());
            holder.RightArrow.setVisibility(View.INVISIBLE);
            holder.textViewValue.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.VISIBLE);

            // Only the exact string "ON" turns the switch on; "on" or any other value shows it
            // off. A null value would throw here.
            if (item.getCurrentValue().equals("ON")) {
                holder.switchButton.setChecked(true);
            } else {
                holder.switchButton.setChecked(false);
            }

            //开关
            holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if (mOnItemSwitchChangeListener != null) {
                        // The position is read when the switch changes, not captured at bind time,
                        // so it follows later moves.
                        mOnItemSwitchChangeListener.onItemClick(haveHeaderView() ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition(), isChecked);
                    }
                }
            });
        }
        // Type 3 rows take no row click. Every other type does, so a type outside 1 to 3 shows a
        // switch and is also clickable.
        if (item.getType() != 3) {
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickPositionlist.contains(holder.ItemTitle.getTag())) {
                        clickPositionlist.remove(new Integer(holder.getAdapterPosition()));
                    } else {
                        clickPositionlist.add(new Integer(holder.getAdapterPosition()));
                    }
                    // With a header, the ItemList index is one less than the adapter position.
                    int index = haveHeaderView() ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();
                    // The type is re-read from the current list entry when the click happens.
                    if (ItemList.get(index).getType() != 3) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(index);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Example: 5 items with a header and a footer give 7
        // positions, with the header at 0 and the footer at 6.
        int itemCount = ItemList == null ? 0 : ItemList.size();
        if (VIEW_FOOTER != null) {
            itemCount++;
        }
        if (VIEW_HEADER != null) {
            itemCount++;
        }
        return itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // The header is checked first. With no header and an empty list, a lone footer sits at
        // position 0.
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        //设置GridLayoutManager的占用情况
        try {
            // Only the first RecyclerView seen is kept. Any exception from the span setup is
            // printed and swallowed.
            if (mRecyclerView == null) {
                if (mRecyclerView != recyclerView) {
                    mRecyclerView = recyclerView;
                }
            }
            // Covers a header or footer added before attach, when ifGridLayoutManager had no
            // RecyclerView yet.
            ifGridLayoutManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //定义的ViewHolder
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView ItemTitle;
        TextView textViewValue;
        private RelativeLayout relativeLayout;
        private SwitchButton switchButton;
        private ImageView RightArrow;

        public MyViewHolder(View itemView) {
            super(itemView);
            ItemTitle = itemView.findViewById(R.id.item_title_dv);
            textViewValue = itemView.findViewById(R.id.item_value_text_dv);
            relativeLayout = itemView.findViewById(R.id.item_real_dv);
            switchButton = itemView.findViewById(R.id.item_wechat_switch_dv);
            RightArrow = itemView.findViewById(R.id.right_arrow_dv);
        }
    }

    private View getLayout(int layout) {
        return LayoutInflater.from(mContext).inflate(layout, null);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemSwitchChangeListener {
        void onItemClick(int position, boolean IsOpen);
    }

    /**
     * 给头部添加view
     */
    public void addHeaderView(View view) {
        if (haveHeaderView()) {
            throw new IllegalStateException("hearview has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            VIEW_HEADER = view;
            ifGridLayoutManager();
            notifyItemInserted(0);
        }
    }

    /**
     * 给底部添加view
     */
    public void addFooterView(View view) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            VIEW_FOOTER = view;
            ifGridLayoutManager();
            // VIEW_FOOTER is set first, so getItemCount already includes the footer, and the last
            // position is the new one: 6 for 5 items plus a header.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * 判断当前布局是否是GridLayoutManager,并设置其占用状态
     */
    private void ifGridLayoutManager() {
        if (mRecyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with span count 3, the header and footer take all 3 cells and each
                    // list row takes 1. The check runs at layout time, so it follows the current
                    // header, footer and item count.
                    return (isHeaderView(position) || isFooterView(position)) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 判断是否有headview
     */
    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    public boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    /**
     * 判断当前position是否是HeaderView
     */
    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    /**
     * 判断当前position是否是FooterView
     */
    private boolean isFooterView(int position) {
        // The footer is always the last position, so this relies on getItemCount counting both
        // extra views.
        return haveFooterView() && position == getItemCount() - 1;
    }
}
