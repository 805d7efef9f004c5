/*
 * Shows a list of NewAppModelItem rows, each with a name, an icon and a selection mark, and
 * reports row taps to one listener. onCreateViewHolder inflates a row, the ViewHolder finds its
 * four views, and onBindViewHolder fills them from the list and puts a click handler on the row
 * layout. The listener sits in a static field, so every adapter instance shares it. The
 * constructor keeps the caller's list object, so later changes to that list show once the adapter
 * is told to rebind.
 */
package com.selnelor.dv.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.live.mode.NewAppModelItem;

import java.util.ArrayList;

public class CameraModelRecAdapter extends RecyclerView.Adapter<CameraModelRecAdapter.ViewHolder>{

    /**
     * Static, so setting it from any place replaces the listener for every instance; while it is
     * null, taps are ignored.
     */
    public static OnItemClickListener mOnItemClickListener;//声明自定义的接口
    public ArrayList<NewAppModelItem> list;

    /**
     * Replaces the shared listener for all adapters, not only this one.
     */
    public static void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {

        CameraModelRecAdapter.mOnItemClickListener = mOnItemClickLitener;

    }

    public CameraModelRecAdapter(ArrayList<NewAppModelItem> list) {
        this.list = list;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView ModelName;
        private ImageView ItemIcon;
        private ImageView ItemSelect;
        private LinearLayout ItemLayout;

        public ViewHolder(View view) {
            super(view);
            ModelName = (TextView) view.findViewById(R.id.item_title);
            ItemIcon = (ImageView) view.findViewById(R.id.item_icon);
            ItemSelect = (ImageView) view.findViewById(R.id.item_select);
            ItemLayout = (LinearLayout) view.findViewById(R.id.item_linear);
            ButterKnife.bind(this,view);
            // Tagging the row with its holder lets code that only has the row view get the holder
            // back through getTag.
            view.setTag(this);
        }

    }


    @Override
    public CameraModelRecAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View Item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_camera_model_item_layout, parent, false);
        return new CameraModelRecAdapter.ViewHolder(Item);
    }

    @Override
    public void onBindViewHolder(CameraModelRecAdapter.ViewHolder holder, int i) {
        final NewAppModelItem poiItem = list.get(i);

        holder.ModelName.setText(poiItem.getModelName());

        holder.ItemIcon.setImageResource(poiItem.getModelIconId());
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows line
        // up.
        holder.ItemSelect.setVisibility(poiItem.isSelect()?View.VISIBLE:View.INVISIBLE);

        // The position is read when the tap happens, not taken from i, so it stays correct if
        // items moved after binding.
        holder.ItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is
                    // pending, and that value is passed on as is.
                    mOnItemClickListener.onItemClick(v,holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    public interface OnItemClickListener {
        //点击实现的接口方法并将当前位置信息传出，在需要时调用
        void onItemClick(View view, int poi);
    }

}
