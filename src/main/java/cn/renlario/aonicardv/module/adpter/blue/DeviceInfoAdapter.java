/*
 * Shows one row per GATT service, with the service UUID and the UUIDs of its characteristics, one
 * per line. Rows are read straight from the list passed in, and a null list gives no rows.
 */
package cn.renlario.aonicardv.module.adpter.blue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;

import java.util.ArrayList;

/**
 * GATT services of the connected device, each with its characteristic UUIDs. The list is the
 * caller's own: it adds to it and notifies.
 */
public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<BluetoothGattService> mServices;

    public DeviceInfoAdapter(Context context, ArrayList<BluetoothGattService> services) {
        this.mContext = context;
        this.mServices = services;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_deviceinfo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index the caller's list directly, so any change to it must be followed by a
        // notify before the next bind.
        BluetoothGattService service = mServices.get(position);
        holder.serviceUuidTv.setText(service.getUuid().toString());
        StringBuilder sb = new StringBuilder();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            // A newline goes only between entries, so three characteristics give three lines with
            // no trailing break, and a service with none leaves the text empty.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(characteristic.getUuid().toString());
        }
        holder.characteristicsTv.setText(sb.toString());
    }

    @Override
    public int getItemCount() {
        return mServices == null ? 0 : mServices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceUuidTv;
        TextView characteristicsTv;

        public ViewHolder(View itemView) {
            super(itemView);
            serviceUuidTv = itemView.findViewById(R.id.tv_service_uuid);
            characteristicsTv = itemView.findViewById(R.id.tv_characteristics);
        }
    }
}
