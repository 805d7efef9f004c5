/*
 * Binds album items to RecyclerView rows inflated from one layout. Each row gets a thumbnail
 * loaded by Glide from the item's path, a selection marker and a play icon. The play icon is
 * chosen by the TYPE fixed at construction. A date header shows only when the item's formatted
 * date differs from the previous item's. Taps on the thumbnail go to the public
 * mOnItemClickListener with the holder's adapter position at tap time, so the listener can be set
 * or swapped after construction.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.alex.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference and read on every bind and count, so changes made to it must be followed
     * by a RecyclerView notify call.
     */
    public List<AlbumItemModel> list;
    /**
     * Compared only with AlbumItemModel.TYPE_IMAGE: that value hides the play icon, and every
     * other value shows it.
     */
    private int TYPE ;
    /**
     * Date header text of the item before the one being bound, so an item shows its header only
     * when its date differs from the previous item's, whatever the bind order.
     */
    private  String currentDate="";

    public AlbumAdapter(List<AlbumItemModel> datas, Context mContext ,int type) {
        TYPE = type ;
        this.list = datas;
        this.mContext = mContext;
    }
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    /**
     * May stay null; taps are then ignored rather than failing.
     */
    public OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {

        this.mOnItemClickListener = mOnItemClickLitener;

    }

    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout; attachToRoot is false because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image_1, parent, false);
        return new AlbumAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AlbumItemModel item = list.get(position);
        // This formatted text is both the header caption and the value compared with the previous
        // item to decide whether a header appears.
        String hms = SJCamTools.formatDateForHMS(item.getAddedDate());
        if (hms!=null){
            Log.d("1213231", "onBindViewHolder:  ---------------  "+hms);
        }

        if (TYPE == AlbumItemModel.TYPE_IMAGE){
            holder.VideoPlayBtn.setVisibility(View.INVISIBLE);
        }else {
            holder.VideoPlayBtn.setVisibility(View.VISIBLE);
        }
        //去掉重复时间
        currentDate = position > 0 ? SJCamTools.formatDateForHMS(list.get(position - 1).getAddedDate()) : "";
        // For example, if items 0 and 1 format to the same text, item 0 shows its header and item
        // 1 hides it; if item 2 formats differently, it shows again.
        if(!currentDate.equals(hms)){
            // Reached only when this item's date text differs from the previous item's date text.
            currentDate = hms;
            holder.DateTime.setText(currentDate);
            holder.DateTime.setVisibility(View.VISIBLE);
        } else {
            // A recycled holder may still show the header of the item it held before.
            holder.DateTime.setVisibility(View.GONE);
        }

        // dontAnimate avoids a fade each time a recycled row is rebound, and centerCrop fills the
        // square thumbnail.
        Glide.with(mContext)
                .load(item.getPath())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .centerCrop()
                .into(holder.ItemIcon);
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // when selection mode toggles.
        holder.ItemSelect.setVisibility(item.isNeedShowSelect()?View.VISIBLE:View.INVISIBLE);
        holder.ItemSelect.setImageResource(item.isSelect()? R.drawable.icon_select: R.drawable.icon_un_select);

        //点击缩略图，回调当前位置
        holder.ItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // later inserts and removals; it can be RecyclerView.NO_POSITION while a
                    // change is pending.
                    int pos = holder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ItemIcon;
        private TextView DateTime;
        private ImageView ItemSelect;
        private ImageView VideoPlayBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            DateTime = (TextView) itemView.findViewById(R.id.header);
            ItemIcon = (ImageView) itemView.findViewById(R.id.iv_bg);
            ItemSelect = (ImageView) itemView.findViewById(R.id.select_iv);
            VideoPlayBtn = (ImageView)itemView.findViewById(R.id.iv_play);
            ButterKnife.bind(this, itemView);
            // Lets code that holds only the row view get back to its holder.
            itemView.setTag(this);
        }
    }

}
