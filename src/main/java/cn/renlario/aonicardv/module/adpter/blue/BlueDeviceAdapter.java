/*
 * Keeps scanned BLE devices and their last signal strengths in two parallel lists, one row per
 * device. addDevice is the only way rows are added: a new device is appended, a known one only has
 * its signal replaced, and clear empties both lists. Each row is bound from the two lists, and a
 * tap hands the row's current position to the listener, which can fetch the device with getItem.
 */
package cn.renlario.aonicardv.module.adpter.blue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.module.adpter.listener.OnDevicesItemClickListener;
import cn.renlario.aonicardv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanned BLE devices: name, address and signal.
 */
public class BlueDeviceAdapter extends RecyclerView.Adapter<BlueDeviceAdapter.ViewHolder> {
    private List<BleDevice> mDataList = new ArrayList<>();
    /**
     * Entry i is the last signal of device i, so both lists must change together.
     */
    private List<Integer> mRssiList = new ArrayList<>();
    private OnDevicesItemClickListener onItemClickListener;

    /**
     * Adds a device, or updates the signal of one already listed.
     */
    public void addDevice(BleDevice device, int rssi) {
        // indexOf matches through BleDevice's equals, so whether a repeat scan counts as the same
        // device rests on that method.
        int index = mDataList.indexOf(device);
        if (index < 0) {
            mDataList.add(device);
            mRssiList.add(rssi);
            // The new row is the last one, e.g. the fourth device goes in at index 3.
            notifyItemInserted(mDataList.size() - 1);
        } else {
            mRssiList.set(index, rssi);
            notifyItemChanged(index);
        }
    }

    public void clear() {
        mDataList.clear();
        mRssiList.clear();
        notifyDataSetChanged();
    }

    public BleDevice getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blue_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BleDevice device = mDataList.get(position);
        // A null or empty name shows the unknown-device text instead.
        holder.nameTv.setText(StringUtils.isEmptyOrNull(device.getBleName())
                ? holder.itemView.getContext().getString(R.string.blue_unknown_device) : device.getBleName());
        holder.addressTv.setText(device.getBleAddress());
        holder.rssiTv.setText(mRssiList.get(position) + " dBm");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it stays right even if rows changed
                    // since this row was bound.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(OnDevicesItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView addressTv;
        TextView rssiTv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_device_name);
            addressTv = itemView.findViewById(R.id.tv_device_address);
            rssiTv = itemView.findViewById(R.id.tv_device_rssi);
        }
    }
}
