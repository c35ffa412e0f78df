/*
 * Fills a three-column photo grid in ChoosePhotoActivity from a list of PhotoBean entries. setData
 * swaps in the list and redraws every cell. onBindViewHolder then sizes each cell from the screen
 * width and the activity's shared decorationBeanList, loads the image file through Glide, and
 * fills the resolution and time labels. A tap on a photo goes to the listener set through
 * setOnItemClickListener, and is dropped when none is set. The grid shows no cells until setData
 * gets a non-null list.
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
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.ui.plus.ChoosePhotoActivity;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.StringUtils;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

/**
 * 相册item
 */
public class ChoosePhotoAdapter extends RecyclerView.Adapter {
    /**
     * Kept as the caller's own list, not a copy; null means no items.
     */
    private List<PhotoBean> photoBeanList;
    /**
     * Supplies decorationBeanList, the display metrics and the Glide context while binding.
     */
    private ChoosePhotoActivity activity;

    /**
     * Stays null until setOnItemClickListener is called, so taps are ignored until then.
     */
    private OnAlbumItemClickListener onItemClickListener;

    public ChoosePhotoAdapter(ChoosePhotoActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent without attaching lets the inflater build the RecyclerView's layout
        // params, which onBindViewHolder later casts to GridLayoutManager.LayoutParams and edits.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        AutoUtils.autoSize(inflate);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int w = 0;
        // Directions 0 and 2 get a full third of the screen with no side margins; any other
        // direction gets a third minus 10 with 5 on each side. On a 1080-pixel-wide screen that is
        // 360 wide, or 350 plus 5 + 5, so both take 360 in total.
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

        // The file path becomes a file Uri for Glide, and image_loading shows until the image
        // arrives.
        GlideApp.with(activity).load(Uri.fromFile(new File(photoBeanList.get(position).getPath())))
                .placeholder(R.mipmap.image_loading)
                .into(viewHolder.photoIv);

        String res = photoBeanList.get(position).getResolution();
        String time = photoBeanList.get(position).getFileCreateTime();

        // An empty or null resolution, or one starting with "null" in any case, hides the label so
        // a recycled cell shows no stale text.
        if (StringUtils.isEmptyOrNull(res) || res.toLowerCase().startsWith("null")) {
            viewHolder.resolutionTv.setVisibility(View.GONE);
        } else {
            // The text after the last "x" gets a "P" appended: "1920x1080" becomes "1080P". With
            // no "x", lastIndexOf gives -1, so the whole string is kept, as in "720" giving
            // "720P".
            String sub_res = res.substring(res.toLowerCase().lastIndexOf("x") + 1, res.length()) + "P";
            viewHolder.resolutionTv.setVisibility(View.VISIBLE);
            viewHolder.resolutionTv.setText(sub_res);
        }

        // Only null hides the time label. An empty string still goes on to the substring below.
        if (time == null) {
            viewHolder.timeTv.setVisibility(View.GONE);
        } else {
            // Keeps everything from the first space on, including that space, so only the part
            // after the first space is shown.
            String sub_time = time.substring(time.indexOf(" "), time.length());
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setText(sub_time);
        }

        // A new listener is set on every bind, so the position it passes is the one from this
        // bind.
        viewHolder.photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener gets the bound position, with null and false for its other two
                    // arguments.
                    onItemClickListener.onItemClick(null, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setData.
        return photoBeanList == null ? 0 : photoBeanList.size();
    }

    /**
     * ButterKnife fills the three annotated fields from item_photo when the holder is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.iv_photo)
        public ImageView photoIv;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.tv_time)
        public TextView timeTv;


    }

    /**
     * Redraws the whole grid rather than single cells. Passing null empties it.
     */
    public void setData(List<PhotoBean> photoBeanList) {
        this.photoBeanList = photoBeanList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
