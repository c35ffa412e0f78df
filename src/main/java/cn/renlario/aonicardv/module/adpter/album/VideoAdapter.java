/*
 * Shows a grid of local video thumbnails, each with a resolution label, a time label, a selection
 * checkbox and a mask. Rows are drawn from a VideoBean list given through setData, and the
 * checkbox's state is stored back into each bean. Edit mode and select-all arrive as EventBus
 * events, so registerEventBusForAdapter must be called before they take effect and
 * unregisterEventBusForAdapter when done. A checkbox press posts a SelectEvent, and clicks and
 * long clicks go to optional listeners with the position and the current edit mode.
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
import cn.renlario.aonicardv.module.ui.album.VideoFragment;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.StringUtils;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频recyclerview适配器
 */
public class VideoAdapter extends RecyclerView.Adapter {
    /**
     * Both listeners are optional; each is null-checked before use, so a click with no listener
     * set does nothing beyond the mask toggle.
     */
    private OnAlbumItemClickListener onItemClickListener;
    private OnAlbumItemLongClickListener onItemLongClickListener;
    /**
     * Null until setData is called; getItemCount reports 0 in that case, so binding never runs on
     * a null list.
     */
    private List<VideoBean> videoBeanList;
    /**
     * Changed only by EditEvent; while false, every bind unchecks and hides the checkbox.
     */
    private boolean isEditMode = false;//记录当前是否是编辑模式
    /**
     * Supplies the decoration list used for item widths, the screen width, the Glide context and
     * the visibility hint that gates events.
     */
    private VideoFragment fragment;

    public VideoAdapter(VideoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The given list itself is kept, so check flags written here change the caller's beans.
     */
    public void setData(List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        AutoUtils.auto(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Items whose direction is neither 0 nor 2 get 5px side margins and a width reduced by 10.
        // With a 1080px screen that is 1080/3-10 = 350 plus 5+5 = 360, the same total as the
        // 1080/3 = 360 used for the other items.
        if (AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList, position) != 0
                && AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList, position) != 2) {
            //图片之间的分割线为dp
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = fragment.getResources().getDisplayMetrics().widthPixels / 3 - 10;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 5;
        } else {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = fragment.getResources().getDisplayMetrics().widthPixels / 3;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 5;
        }
        // The thumbnail is loaded from the bean's file path as a file Uri, showing the loading
        // image until it is ready.
        GlideApp.with(fragment.getContext()).load(Uri.fromFile(new File(videoBeanList.get(position).getPath())))
                .placeholder(R.mipmap.image_loading).into(viewHolder.videoIv);
        String resolution = videoBeanList.get(position).getResolution();
        String fileCreateTime = videoBeanList.get(position).getFileCreateTime();

        // 分辨率(大小)
        if (StringUtils.isEmptyOrNull(resolution) || resolution.startsWith("null")) {
            viewHolder.resolutionTv.setVisibility(View.GONE);
        } else {
            String resolutionHeight = resolution.substring(
                    resolution.toLowerCase().lastIndexOf("x") + 1, resolution.length()) + "P";
            viewHolder.resolutionTv.setVisibility(View.VISIBLE);

            viewHolder.resolutionTv.setText(resolutionHeight);
        }

        // 时间(日期)
        if (fileCreateTime != null) {
            // The time text runs from the first space to the end and keeps that space, so "day
            // 12:30" shows " 12:30"; the value must contain a space.
            String time = fileCreateTime.substring(
                    fileCreateTime.indexOf(" "), fileCreateTime.length());
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setText(time);
        } else {
            viewHolder.timeTv.setVisibility(View.GONE);
        }
        /**
         * 选择某一项时的监听
         */
        viewHolder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (viewHolder.selectCb.isPressed()) {
                    //记录当前Item的选中状态
                    videoBeanList.get(position).setCheck(isChecked);
                    //发送事件,
                    EventBus.getDefault().post(new SelectEvent(isChecked, videoBeanList.size()));
                }
            }
        });
        // The checkbox and mask follow the bean's stored flag, so a recycled holder shows this
        // row's own state.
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
            // Only the widget is unchecked here; the bean's check flag is left as it is.
            viewHolder.selectCb.setChecked(false);
            viewHolder.selectCb.setVisibility(View.GONE);
        }
        // In edit mode a tap only flips the mask; the bean's flag is not set here, and the
        // listener receives the checkbox to act on.
        viewHolder.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    if (viewHolder.mask.getVisibility() == View.GONE)
                        viewHolder.mask.setVisibility(View.VISIBLE);
                    else
                        viewHolder.mask.setVisibility(View.GONE);
                }
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(viewHolder.selectCb, position, isEditMode);
            }
        });
        // The position and edit mode are passed on, and the event is consumed whether or not a
        // listener is set.
        viewHolder.videoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null)
                    onItemLongClickListener.onItemLongClick(v, position, isEditMode);
                return true;//事件被消费
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoBeanList == null ? 0 : videoBeanList.size();
    }

    /**
     * eventBus，编辑模式
     *
     * @param editEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent editEvent) {
        // Events reach every registered subscriber, so this check keeps a fragment that is not
        // shown from switching modes.
        if (!fragment.getUserVisibleHint())
            return;
        isEditMode = editEvent.isEdit;
        notifyDataSetChanged();
    }

    /**
     * eventBus，全选和反选
     *
     * @param allSelectEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllSelectEvent allSelectEvent) {
        if (!fragment.getUserVisibleHint())
            return;
        // Every bean gets the same flag, and the full rebind then updates each checkbox and mask
        // from it.
        for (VideoBean entity : videoBeanList)       //记录图片选中状态
        {
            entity.setCheck(allSelectEvent.isAllSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * Views are bound from item_video by ButterKnife using the ids in the annotations.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_video)
        public ImageView videoIv;
        @BindView(R.id.cb_select)
        public CheckBox selectCb;
        @BindView(R.id.mask)
        public View mask;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.tv_time)
        public TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickListener(OnAlbumItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnAlbumItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Needed for the two onMessageEvent handlers to receive EditEvent and AllSelectEvent.
     */
    public void registerEventBusForAdapter() {
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with registerEventBusForAdapter so the bus stops delivering to this adapter.
     */
    public void unregisterEventBusForAdapter() {
        EventBus.getDefault().unregister(this);
    }
}
