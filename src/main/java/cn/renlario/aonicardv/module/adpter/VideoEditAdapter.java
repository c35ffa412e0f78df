/*
 * Shows a strip of video frame thumbnails. Callers append VideoEditInfo entries one at a time
 * through addItemVideoInfo. Each entry becomes an image cell whose width is a fixed share of the
 * frame strip. Glide loads each image from the entry's path with memory and disk caching turned
 * off.
 */
package cn.renlario.aonicardv.module.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoEditInfo;
import cn.renlario.aonicardv.util.VideoTrimmerUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private double itemW;
    /**
     * This backing list starts empty, and only addItemVideoInfo grows it; getItemCount reports its
     * size.
     */
    private List<VideoEditInfo> lists = new ArrayList<>();
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;

    public VideoEditAdapter(Context con) {
        context = con;
        inflater = LayoutInflater.from(context);
    }

    public VideoEditAdapter(Context con, double itemWidth) {
        context = con;
        inflater = LayoutInflater.from(context);
        itemW = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, and every cell is inflated from video_item.
        return new EditViewHolder(inflater.inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditViewHolder viewHolder = (EditViewHolder) holder;

        // Both caches are off, so each bind decodes the image at the entry's path again instead of
        // reusing a cached bitmap.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(lists.get(position).path).apply(options).into(viewHolder.img);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void addItemVideoInfo(VideoEditInfo videoInfo) {
        lists.add(videoInfo);
        // Only the newly appended last position is announced, so cells already on screen are not
        // rebound.
        notifyItemInserted(lists.size() - 1);
    }


    private final class EditViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;

        EditViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.id_image);
            // The cast requires the image's parent in video_item to be a LinearLayout. The width
            // uses integer division of VIDEO_FRAMES_WIDTH by MAX_COUNT_RANGE, so any remainder is
            // dropped; for example, 100 over 3 gives 33.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) img.getLayoutParams();
            layout.width = VideoTrimmerUtil.VIDEO_FRAMES_WIDTH / VideoTrimmerUtil.MAX_COUNT_RANGE;
            img.setLayoutParams(layout);
        }
    }
}
