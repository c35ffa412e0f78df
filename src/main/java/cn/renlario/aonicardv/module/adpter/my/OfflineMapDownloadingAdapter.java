/*
 * Shows offline maps still in progress, each row with the city, a progress bar filled to the
 * percent done, and a state text. setData swaps in the list to show; when that is the list
 * OfflineMapDownloadManager handed out, the manager updates its entries in place and the rows show
 * the new values on the next notify. Taps report type 0 with the row's position and the touch
 * point.
 */
package cn.renlario.aonicardv.module.adpter.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.adpter.listener.OnDownloadManagerItemClickListener;
import cn.renlario.aonicardv.module.map.download.OfflineMapCityInfo;

import com.amap.api.maps.offlinemap.OfflineMapStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the maps being downloaded: city, progress bar and state text. A tap reports type 0
 * with the touch point.
 */
public class OfflineMapDownloadingAdapter extends RecyclerView.Adapter<OfflineMapDownloadingAdapter.ViewHolder> {
    private List<OfflineMapCityInfo> data = new ArrayList<>();
    private OnDownloadManagerItemClickListener listener;

    public void setOnDownloadManagerItemClickListener(OnDownloadManagerItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<OfflineMapCityInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    // The row's state text, e.g. "Downloading 45%"
    public String getState(OfflineMapCityInfo info) {
        // Strings come from the application context, so the method works without a view or
        // activity.
        Context context = MyApplication.getInstance();
        // Paused and stopped share one text, and any code not listed, such as checking for updates
        // or one of the failure codes, falls to the error text.
        switch (info.getState()) {
            case OfflineMapStatus.LOADING:
                return context.getString(R.string.offline_map_state_loading, info.getCompleteCode());
            case OfflineMapStatus.UNZIP:
                return context.getString(R.string.offline_map_state_unzip);
            case OfflineMapStatus.WAITING:
                return context.getString(R.string.offline_map_state_waiting);
            case OfflineMapStatus.PAUSE:
            case OfflineMapStatus.STOP:
                return context.getString(R.string.offline_map_state_pause);
            case OfflineMapStatus.SUCCESS:
                return context.getString(R.string.offline_map_state_success);
            case OfflineMapStatus.NEW_VERSION:
                return context.getString(R.string.offline_map_state_new_version);
            default:
                return context.getString(R.string.offline_map_state_error);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_map_downloading, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        OfflineMapCityInfo info = data.get(position);
        holder.cityTv.setText(info.getCity());
        // The bar gets the percent done directly: 45 sets its progress to 45.
        holder.downloadOfflineMapPb.setProgress(info.getCompleteCode());
        holder.progressTv.setText(getState(info));
        // Per-row array holding the last touch point, slot 0 x and slot 1 y, which the click
        // listener below reads.
        final float[] touch = new float[2];
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch[0] = event.getX();
                touch[1] = event.getY();
                // Not consuming the touch lets the click run, and by then the array holds the
                // point where the finger lifted.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 0 marks the downloading list, and the position is read at tap time.
                    listener.OnDownloadManagerItemClick(0, holder.getAdapterPosition(), v, touch[0], touch[1]);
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
        public ProgressBar downloadOfflineMapPb;
        public TextView progressTv;

        ViewHolder(View itemView) {
            super(itemView);
            cityTv = itemView.findViewById(R.id.tv_city);
            downloadOfflineMapPb = itemView.findViewById(R.id.pb_download_offline_map);
            progressTv = itemView.findViewById(R.id.tv_progress);
        }
    }
}
