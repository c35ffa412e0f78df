/*
 * Backs PhotoFragment's photo grid. setData hands the adapter the PhotoBean list. Each bind sizes
 * the cell to a third of the screen, loads the local file with Glide, and shows resolution, time
 * and selection state. Edit mode and select-all arrive as EventBus events once
 * registerEventBusForAdapter has been called, and they apply only while the fragment is visible to
 * the user. Checkbox taps write the check flag into the shared beans and post a SelectEvent, while
 * image taps and long taps go to the optional listeners.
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
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.AllSelectEvent;
import cn.renlario.aonicardv.event.EditEvent;
import cn.renlario.aonicardv.event.SelectEvent;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemLongClickListener;
import cn.renlario.aonicardv.module.ui.album.PhotoFragment;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAdapter extends RecyclerView.Adapter {


    /**
     * Held by reference from setData, so check flags changed here land on the caller's own beans.
     * The field is null until setData runs.
     */
    private List<PhotoBean> photoBeanList;
    private OnAlbumItemClickListener onItemClickListener;
    private OnAlbumItemLongClickListener onItemLongClickListener;
    /**
     * Changed only by EditEvent. It is read on every bind, and inside the click listeners at the
     * moment of the click.
     */
    private boolean isEditMode;
    private PhotoFragment fragment;

    public PhotoAdapter(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //row layout Resource
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);

        //auto-layout
        AutoUtils.autoSize(view);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;


        //控制左右之间的边距
        if (AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList,position) == 0 || AoniBeanDecorationUtils.getDirectionByItemPosition(fragment.decorationBeanList,position) == 2) {
            // Direction 0 or 2 from getDirectionByItemPosition gets a full third of the screen
            // with no side margins. Any other direction gets a third minus 10 with 5 on each side,
            // so both take the same span; on a 1080 px screen that is 360 against 350 + 5 + 5.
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


        //客户端本地路径
        GlideApp.with(fragment.getContext())
                .load(Uri.fromFile(new File(photoBeanList.get(position).getPath())))
                .placeholder(R.mipmap.image_loading)
                .into(viewHolder.photoIv);

        // Either value may be null, and each label is hidden when its value is missing.
        String resolution = photoBeanList.get(position).getResolution();
        String time = photoBeanList.get(position).getFileCreateTime();
        if (!StringUtils.isEmptyOrNull(resolution) && !resolution.toLowerCase().startsWith("null")) {
            // Keeps the text after the last x, matched in any case, and appends P: "1920x1080"
            // gives "1080P". With no x, lastIndexOf returns -1, so the whole string is kept and
            // "720" gives "720P".
            String reso = resolution.substring(resolution.toLowerCase().lastIndexOf("x") + 1, resolution.length()) + "P";
            viewHolder.resolutionTv.setVisibility(View.VISIBLE);
            viewHolder.resolutionTv.setText(reso);
        } else {
            viewHolder.resolutionTv.setVisibility(View.GONE);
        }


        if (time != null) {
            // The substring starts at the first space and keeps it, so "day 12:30" displays "
            // 12:30".
            String ti = time.substring(time.indexOf(" "), time.length());
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setText(ti);
        } else {
            viewHolder.timeTv.setVisibility(View.GONE);
        }


        // The listener is set before the setChecked calls below, which replaces the listener a
        // recycled holder kept from its previous position. Those programmatic calls still reach it
        // and are dropped by the pressed check.
        viewHolder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //只响应用户点击，忽略代码中的setChecked
                if (viewHolder.selectCb.isPressed()) {
                    photoBeanList.get(position).setCheck(isChecked);
                    // The event carries the new state and the total item count, not the number of
                    // checked items.
                    EventBus.getDefault().post(new SelectEvent(isChecked, photoBeanList.size()));
                }
            }
        });

        // The mask follows the bean's check flag whatever the edit mode.
        if (photoBeanList.get(position).isCheck()) {
            viewHolder.selectCb.setChecked(true);
            viewHolder.mask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectCb.setChecked(false);
            viewHolder.mask.setVisibility(View.GONE);
        }

        if (isEditMode) {
            viewHolder.selectCb.setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode the box is cleared only on screen. The bean's flag stays set
            // because this unpressed change is ignored.
            viewHolder.selectCb.setChecked(false);
            viewHolder.selectCb.setVisibility(View.GONE);
        }

        viewHolder.photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    // In edit mode a tap flips the mask on screen without touching the bean. The
                    // listener then receives the checkbox rather than the tapped image.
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


        viewHolder.photoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, position, isEditMode);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero until setData supplies a list.
        return photoBeanList == null ? 0 : photoBeanList.size();
    }

    public void setData(List<PhotoBean> photoList) {
        photoBeanList = photoList;
        for (int i = 0; i < photoList.size(); i++) {
            LogUtil.e("llcTest0316","--------data:"+ photoList.get(i).toString());
        }
        notifyDataSetChanged();
    }


    public boolean isEditMode() {
        return isEditMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // Each registered adapter receives the broadcast, and this check keeps adapters of pages
        // not shown from reacting.
        if (!fragment.getUserVisibleHint())
            return;
        isEditMode = event.isEdit;
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllSelectEvent event) {
        if (!fragment.getUserVisibleHint())
            return;
        // Overwrites every bean's flag, then rebinds the grid so checkboxes and masks are redrawn
        // from the flags.
        for (PhotoBean bean : photoBeanList) {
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

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        public ImageView photoIv;
        @BindView(R.id.cb_select)
        public CheckBox selectCb;
        @BindView(R.id.tv_time)
        public TextView timeTv;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.mask)
        View mask;


        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from itemView, so they are set only once this
            // call returns.
            ButterKnife.bind(this, itemView);

        }
    }


    public void registerEventBusForAdapter() {
        // Must be called before EditEvent and AllSelectEvent can reach this adapter. Pair it with
        // unregisterEventBusForAdapter so the bus stops holding the adapter.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBusForAdapter() {
        EventBus.getDefault().unregister(this);
    }
}
