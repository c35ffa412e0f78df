/*
 * RecyclerView adapter that lists the names of BlueTestBean entries, one row per entry, and
 * reports taps on a row by position to a registered listener. refreshData copies new entries in
 * and redraws every row, onCreateViewHolder inflates an item_blue row, and onBindViewHolder fills
 * in the name and attaches the click handler.
 */
package cn.renlario.aonicardv.module.adpter.blue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.BlueTestBean;
import cn.renlario.aonicardv.module.adpter.listener.OnDevicesItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecorderDevicesAdapter extends RecyclerView.Adapter {
    /**
     * The adapter keeps its own copy of the entries; refreshData copies into this list rather than
     * keeping the caller's list.
     */
    private List<BlueTestBean> mDataList = new ArrayList<>();

    private OnDevicesItemClickListener onItemClickListener;

    /**
     * 刷新数据
     */
    public void refreshData(List<BlueTestBean> pDataList) {
        // A null argument keeps the current rows but still redraws them, while an empty list
        // clears all rows.
        if (pDataList != null) {
            mDataList.clear();
            mDataList.addAll(pDataList);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View recordView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_blue, viewGroup, false);
        return new ViewHolder(recordView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder recordHolder = (ViewHolder) viewHolder;
        recordHolder.deviceSSID.setText(mDataList.get(position).getName());
        // The handler is attached again on every bind and reports the position this row was bound
        // with; taps are ignored while no listener is set.
        recordHolder.deviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 获取条目数据
     */
    public BlueTestBean getItem(int position) {
        // Null is returned only for an empty list; an out-of-range position on a non-empty list
        // throws IndexOutOfBoundsException from List.get.
        return mDataList.size() == 0 ? null : mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 注册监听
     */
    public void setOnItemClickListener(OnDevicesItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 自定义ViewHolder内部类
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deviceView;
        public TextView deviceSSID;

        public ViewHolder(View itemView) {
            super(itemView);
            // These casts expect item_blue to hold a LinearLayout ll_device_root and a TextView
            // tv_device_ssid.
            deviceView = (LinearLayout) itemView.findViewById(R.id.ll_device_root);
            deviceSSID = (TextView) itemView.findViewById(R.id.tv_device_ssid);
        }
    }
}
