/*
 * Backs UrgentFragment's video grid, the same way the photo grid is backed but with VideoBean
 * items and the item_video layout. setData supplies the list. Each bind sets the cell width from
 * the screen, loads the local video path through Glide, and shows resolution, time and selection.
 * EditEvent and AllSelectEvent reach the adapter over EventBus after registerEventBusForAdapter,
 * and they count only while the fragment is visible to the user. Checkbox taps update the shared
 * beans and post a SelectEvent, while image taps and long taps go to the optional listeners.
 */
package cn.renlario.aonicardv.module.adpter.album;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.event.AllSelectEvent;
import cn.renlario.aonicardv.event.EditEvent;
import cn.renlario.aonicardv.event.SelectEvent;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemLongClickListener;
import cn.renlario.aonicardv.module.ui.album.UrgentFragment;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.StringUtils;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrgentVideoAdapter extends RecyclerView.Adapter {
    /**
     * Stored by reference from setData, so setCheck calls here change the caller's beans. The
     * field is null before setData.
     */
    private List<VideoBean> videoBeanList;
    private OnAlbumItemClickListener onItemClickListener;
    private OnAlbumItemLongClickListener onItemLongClickListener;
    /**
     * Set only from EditEvent. Binds and click listeners read its current value.
     */
    private boolean isEditMode;

    private UrgentFragment fragment;

    public UrgentVideoAdapter(UrgentFragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<VideoBean> videoList) {
        videoBeanList = videoList;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // row Layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);

        // auto-layout
        AutoUtils.auto(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        //控制左右之间的边距
        if (AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList,position) == 0 || AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList,position) == 2) {
            // Direction 0 or 2 from getDirectionByItemPosition uses a full third with no side
            // margins, and any other uses a third minus 10 plus 5 on each side. On a 720 px screen
            // that is 240 against 230 + 5 + 5.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 5;
        } else {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3 - 10;
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.bottomMargin = 5;
        }

        //客户端视频本地路径
        GlideApp.with(fragment.getContext())
                .load(Uri.fromFile(new File(videoBeanList.get(position).getPath())))
                .placeholder(R.mipmap.image_loading)
                .into(viewHolder.videoIv);

        // A null or missing value hides the matching label.
        String resolution = videoBeanList.get(position).getResolution();
        String time = videoBeanList.get(position).getFileCreateTime();
        if (!StringUtils.isEmptyOrNull(resolution) && !resolution.toLowerCase().startsWith("null")) {
            // Takes the text after the last x, matched in any case, and appends P: "1280x720"
            // becomes "720P". With no x the whole string is kept.
            String reso = resolution.substring(resolution.toLowerCase().lastIndexOf("x") + 1, resolution.length()) + "P";
            viewHolder.resolutionTv.setVisibility(View.VISIBLE);
            viewHolder.resolutionTv.setText(reso);
        } else {
            viewHolder.resolutionTv.setVisibility(View.GONE);
        }
        if (time != null) {
            // Cuts from the first space and keeps it, so "day 08:15" shows " 08:15".
            String ti = time.substring(time.indexOf(" "), time.length());
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setText(ti);
        } else {
            viewHolder.timeTv.setVisibility(View.GONE);
        }


        // Only changes made while the box is pressed, that is user taps, update the bean and post
        // a SelectEvent. The setChecked calls below come from code, leave isPressed false, and are
        // ignored.
        viewHolder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (viewHolder.selectCb.isPressed()) {
                    videoBeanList.get(position).setCheck(isChecked);
                    // The event sends the new state and the list's total size, not a count of
                    // checked items.
                    EventBus.getDefault().post(new SelectEvent(isChecked, videoBeanList.size()));
                }
            }
        });


        // The mask mirrors the bean's flag, so a checked item stays masked even outside edit mode.
        if (videoBeanList.get(position).isCheck()) {
            viewHolder.selectCb.setChecked(true);
            viewHolder.mask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectCb.setChecked(false);
            viewHolder.mask.setVisibility(View.GONE);
        }

        if (isEditMode) {
            viewHolder.selectCb.setVisibility(View.VISIBLE);
        } else {
            // Clearing the box here does not clear the bean, because the change is unpressed.
            viewHolder.selectCb.setChecked(false);
            viewHolder.selectCb.setVisibility(View.GONE);
        }

        viewHolder.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    // In edit mode the tap only toggles the mask on screen; the bean is not
                    // changed here. The listener is given the checkbox, not the image view.
                    if (viewHolder.mask.getVisibility() == View.GONE) {
                        viewHolder.mask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mask.setVisibility(View.GONE);
                    }
                }

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(viewHolder.selectCb, position, isEditMode);
                }
            }
        });

        viewHolder.videoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, position, isEditMode);
                }
                // The long press is always consumed, whether or not a listener is set.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero items are shown until setData provides a list.
        return videoBeanList == null ? 0 : videoBeanList.size();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // Adapters of every page may be registered at once, and this check lets only the visible
        // fragment's adapter switch mode.
        if (!fragment.getUserVisibleHint())
            return;
        isEditMode = event.isEdit;
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllSelectEvent event) {
        if (!fragment.getUserVisibleHint())
            return;
        // Sets every bean to the requested state, then a full rebind redraws checkboxes and masks
        // from those flags.
        for (VideoBean bean : videoBeanList) {
            bean.setCheck(event.isAllSelect);
        }
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnAlbumItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Needed before any EditEvent or AllSelectEvent is delivered. Call
     * unregisterEventBusForAdapter later so the bus releases this adapter.
     */
    public void registerEventBusForAdapter() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBusForAdapter() {
        EventBus.getDefault().unregister(this);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_video)
        public ImageView videoIv;
        @BindView(R.id.tv_time)
        public TextView timeTv;
        @BindView(R.id.cb_select)
        public CheckBox selectCb;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.mask)
        public View mask;


        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife assigns the @BindView fields from itemView here.
            ButterKnife.bind(this, itemView);
        }
    }
}
