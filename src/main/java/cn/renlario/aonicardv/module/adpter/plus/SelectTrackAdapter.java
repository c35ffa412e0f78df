/*
 * Shows recorded tracks, one row each, from the list set by setData; before that the list is null
 * and there are no rows. The adapter is declared raw, so onBindViewHolder casts to its own
 * ViewHolder, which is the only type onCreateViewHolder makes. A tap passes the row's position to
 * the listener.
 */
package cn.renlario.aonicardv.module.adpter.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.TrackInfoBean;
import cn.renlario.aonicardv.module.adpter.listener.OnCommonRecycleItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per recorded track: start time, duration, mileage and average speed.
 */
public class SelectTrackAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TrackInfoBean> trackInfoBeanList;
    private OnCommonRecycleItemClickListener onItemClickListener;
    /**
     * One formatter serves all rows; the US locale keeps digits from following the device
     * language, and the time zone is the device default.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public SelectTrackAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TrackInfoBean> list) {
        this.trackInfoBeanList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnCommonRecycleItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TrackInfoBean bean = trackInfoBeanList.get(position);
        // The start time is taken as epoch milliseconds and shown to the minute, with seconds
        // dropped.
        viewHolder.timeTv.setText(format.format(new Date(bean.getStartRecordTime())));
        viewHolder.durationTv.setText(bean.getDuration());
        // The US locale keeps a dot as the decimal mark: a mileage of 3.456 shows as "3.46 km" and
        // a speed of 41.27 as "41.3 km/h".
        viewHolder.mileageTv.setText(String.format(Locale.US, "%.2f km", bean.getMileage()));
        viewHolder.speedTv.setText(String.format(Locale.US, "%.1f km/h", bean.getAverageSpeed()));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is the one captured at bind time, not read when tapped.
                    onItemClickListener.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackInfoBeanList == null ? 0 : trackInfoBeanList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv, durationTv, mileageTv, speedTv;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.tv_track_time);
            durationTv = itemView.findViewById(R.id.tv_track_duration);
            mileageTv = itemView.findViewById(R.id.tv_track_mileage);
            speedTv = itemView.findViewById(R.id.tv_track_speed);
        }
    }
}
