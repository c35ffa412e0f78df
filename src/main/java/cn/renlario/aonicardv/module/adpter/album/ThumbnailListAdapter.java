package cn.renlario.aonicardv.module.adpter.album;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.module.adpter.listener.OnThumbnailListItemClickListener;
import cn.renlario.aonicardv.widget.SlideSelectView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Thumbnail strip of the photo viewer and the players (a video shows its first frame). As
 * SlideSelectView expects, the list is padded by visibleItemCount/2 empty items on each side, and
 * each item is one visible slot wide.
 */
public class ThumbnailListAdapter extends RecyclerView.Adapter {
    private static final int VISIBLE_ITEM_COUNT = 9;
    private Context context;
    private List<? extends FileBean> fileBeanList;
    private SlideSelectView slideSelectView;
    private OnThumbnailListItemClickListener onThumbnailListItemClickListener;

    public ThumbnailListAdapter(Context context, List<? extends FileBean> fileBeanList, SlideSelectView slideSelectView) {
        this.context = context;
        this.fileBeanList = fileBeanList;
        this.slideSelectView = slideSelectView;
    }

    public void setOnThumbnailListItemClickListener(OnThumbnailListItemClickListener listener) {
        this.onThumbnailListItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Same width as SlideSelectView's box: (screen - gaps) / visible slots. The last padding
        // item takes what the slots and their 1-px gaps leave of the screen, so the last real item
        // can still be scrolled under the box.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int slotWidth = (screenWidth - VISIBLE_ITEM_COUNT + 1) / VISIBLE_ITEM_COUNT;
        holder.itemView.getLayoutParams().width = position < getItemCount() - 1 ? slotWidth
                : screenWidth - (VISIBLE_ITEM_COUNT - 1) * (slotWidth + 1) - 1;
        // Padding items stay empty and don't react to taps
        if (!slideSelectView.isUpdateItem(position)) {
            viewHolder.thumbnailIv.setImageDrawable(null);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }
        final int realPosition = position - VISIBLE_ITEM_COUNT / 2;
        Glide.with(context).load(Uri.fromFile(new File(fileBeanList.get(realPosition).getPath())))
                .placeholder(R.mipmap.image_loading)
                .into(viewHolder.thumbnailIv);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThumbnailListItemClickListener != null) {
                    onThumbnailListItemClickListener.onItemClick(realPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileBeanList == null ? 0 : fileBeanList.size() + VISIBLE_ITEM_COUNT - 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailIv;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.iv_thumbnail);
        }
    }
}
