/*
 * Shows downloaded offline maps, each row with the city name and its size formatted for display.
 * setData swaps in a new list and redraws everything. Each bound row gets a touch listener that
 * records where the finger was, and a click listener that passes that point to the listener
 * together with type 1 and the row's position.
 */
package cn.renlario.aonicardv.module.adpter.my;

import android.annotation.SuppressLint;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.adpter.listener.OnDownloadManagerItemClickListener;
import cn.renlario.aonicardv.module.map.download.OfflineMapCityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the downloaded maps: city and size. A tap reports type 1 with the touch point.
 */
public class OfflineMapDownloadedAdapter extends RecyclerView.Adapter<OfflineMapDownloadedAdapter.ViewHolder> {
    private List<OfflineMapCityInfo> data = new ArrayList<>();
    private OnDownloadManagerItemClickListener listener;

    public void setOnDownloadManagerItemClickListener(OnDownloadManagerItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<OfflineMapCityInfo> data) {
        // The list is kept as passed, so later changes to it show only after another notify.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_map_downloaded, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        OfflineMapCityInfo info = data.get(position);
        holder.cityTv.setText(info.getCity());
        // formatFileSize turns the byte count into a short text with a unit picked for the size
        // and the device locale.
        holder.sizeTv.setText(Formatter.formatFileSize(holder.itemView.getContext(), info.getSize()));
        // Each bind gets its own two-slot array, shared by that row's touch and click listeners:
        // slot 0 is x and slot 1 is y, in the row's own coordinates.
        final float[] touch = new float[2];
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch[0] = event.getX();
                touch[1] = event.getY();
                // Returning false leaves the event unconsumed so the click still fires; the last
                // event before the click, the finger lifting, sets the reported point.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnDownloadManagerItemClick(1, holder.getAdapterPosition(), v, touch[0], touch[1]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cityTv;
        public TextView sizeTv;

        ViewHolder(View itemView) {
            super(itemView);
            cityTv = itemView.findViewById(R.id.tv_city);
            sizeTv = itemView.findViewById(R.id.tv_size);
        }
    }
}
