/*
 * Fills a three-column video grid in SelectVideoActivity from a list of VideoBean entries. setData
 * swaps in the list and redraws every cell. onBindViewHolder sizes each cell from the screen width
 * and the activity's decorationBeanList, loads a preview of the video file through Glide, and
 * shows a resolution label such as "1080P" and the part of the creation time after its first
 * space. A tap on a preview goes to the listener set through setOnItemClickListener, if one
 * exists. The grid stays empty until setData gets a non-null list.
 */
package cn.renlario.aonicardv.module.adpter.plus;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.ui.plus.SelectVideoActivity;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

public class SelectVideoAdapter extends RecyclerView.Adapter {
    /**
     * Kept as the caller's own list, not a copy; null means no items.
     */
    private List<VideoBean> videoBeanList;
    /**
     * Supplies decorationBeanList, the display metrics and the Glide context while binding.
     */
    private SelectVideoActivity activity;

    public SelectVideoAdapter(SelectVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Redraws the whole grid. Passing null empties it.
     */
    public void setData(List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view the RecyclerView's layout
        // params, which the bind step casts to GridLayoutManager.LayoutParams.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        AutoUtils.auto(inflate);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int w = 0;
        // Directions 0 and 2 take a full third of the screen width with no side margins; any other
        // direction takes a third minus 10, plus 5 of margin on each side. For 1440 pixels that is
        // 480, or 470 + 5 + 5, so every cell covers the same total width.
        if (AoniBeanDecorationUtils.getDirectionByItemPosition(activity.decorationBeanList, position) == 0 ||
                AoniBeanDecorationUtils.getDirectionByItemPosition(activity.decorationBeanList, position) == 2) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            w = activity.getResources().getDisplayMetrics().widthPixels/3;
            layoutParams.width = w;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 5;
        }else {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            w = activity.getResources().getDisplayMetrics().widthPixels/3-10;
            layoutParams.width = w;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 5;
        }

        // The Uri is built from the file path, and image_loading shows until Glide has a frame.
        GlideApp.with(activity).load(Uri.fromFile(new File(videoBeanList.get(position).getPath())))
                .placeholder(R.mipmap.image_loading)
                .into(viewHolder.videoIv);

        String res = videoBeanList.get(position).getResolution();
        LogUtil.e("llcTest1102", "----------resolution:" + res);
        // A null or empty resolution, or one beginning with "null" in any case, hides the label so
        // reused cells show no old text.
        if (StringUtils.isEmptyOrNull(res) || res.toLowerCase().startsWith("null")) {
            viewHolder.resolutionTv.setVisibility(View.GONE);
        } else {
            // The part after the last "x" gets "P" added: "1280x720" gives "720P". With no "x",
            // lastIndexOf gives -1 and the whole string is used.
            String sub_res = res.substring(res.toLowerCase().lastIndexOf("x") + 1, res.length()) + "P";
            LogUtil.e("llcTest1102", "----------sub_res:" + sub_res);
            viewHolder.resolutionTv.setVisibility(View.VISIBLE);
            viewHolder.resolutionTv.setText(sub_res);
        }

        String time = videoBeanList.get(position).getFileCreateTime();
        // Only a null time hides the label. Any other value is cut at its first space below.
        if (time == null) {
            viewHolder.timeTv.setVisibility(View.GONE);
        } else {
            // The shown text starts at the first space, space included.
            String sub_time = time.substring(time.indexOf(" "), time.length());
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setText(sub_time);
        }


        // A new listener is set on each bind, so it reports the position from that bind.
        viewHolder.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the bound position, with null and false as the other two arguments.
                    onItemClickListener.onItemClick(null, position, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as no items.
        return videoBeanList == null ? 0 : videoBeanList.size();
    }

    /**
     * ButterKnife fills the annotated views from item_video when the holder is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.iv_video)
        public ImageView videoIv;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.tv_time)
        public TextView timeTv;

    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnAlbumItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
