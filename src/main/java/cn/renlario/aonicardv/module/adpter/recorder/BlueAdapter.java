/*
 * Lists Bluetooth device settings for BlueSettingActivity and lets switch rows change a setting on
 * the device. refreshDataList copies the given items into the adapter's own list. Each bound row
 * then shows either an on/off switch (item type 1) or a text value with an optional "more" marker.
 * Tapping a switch sends the new value through BlueInstructionManager and holds the activity's
 * progressDialog open while it waits. A tap anywhere on the row is passed, by position, to the
 * OnCommonRecycleItemClickListener when one is set.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.BlueSettingItem;
import cn.renlario.aonicardv.manager.BlueInstructionManager;
import cn.renlario.aonicardv.module.adpter.listener.OnCommonRecycleItemClickListener;
import cn.renlario.aonicardv.module.ui.plus.BlueSettingActivity;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;
import cn.renlario.aonicardv.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设置项Adapter
 */
public class BlueAdapter extends RecyclerView.Adapter<BlueAdapter.ViewHolder> {
    /**
     * Public and also set through setOnItemClickListener; when null, row taps do nothing.
     */
    public OnCommonRecycleItemClickListener onItemClickListener;
    /**
     * The adapter's own copy of the rows, so the caller's list can change without affecting what
     * is shown.
     */
    private List<BlueSettingItem> mDataList = new ArrayList<>();
    /**
     * Gives the instruction manager its context and owns the progressDialog used during a switch
     * change.
     */
    private BlueSettingActivity mActivity;

    public BlueAdapter(BlueSettingActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Always clears first, so null or an empty list leaves the adapter empty. Either way the whole
     * list is redrawn.
     */
    public void refreshDataList(List<BlueSettingItem> dataList) {
        LogUtil.e("llcTest0414", "------------dataList:" + (dataList == null ? 0 : dataList.size()));
        mDataList.clear();
        if (dataList != null && dataList.size() > 0) {
            LogUtil.e("llcTest0414", "------------dataList:add");
            mDataList.addAll(dataList);
        }

        notifyDataSetChanged();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public BlueAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blue_setting, parent, false);
        return new BlueAdapter.ViewHolder(view);
    }

    /**
     * 设置item显示内容
     */
    @Override
    public void onBindViewHolder(BlueAdapter.ViewHolder viewHolder, final int position) {
        final BlueSettingItem blueSettingItem = mDataList.get(position);
        if (!StringUtils.isEmptyOrNull(blueSettingItem.getName())) {
            // The display name wins; without one the raw nameId is shown.
            viewHolder.settingNameTv.setText("" + blueSettingItem.getName());
        } else {
            viewHolder.settingNameTv.setText("" + blueSettingItem.getNameId());
        }
        // -1 means no icon, and the drawable is removed so a reused row drops the previous icon.
        if (blueSettingItem.getNameIcon() != -1) {
            Drawable drawableTop = MyApplication.getInstance().getResources().getDrawable(blueSettingItem.getNameIcon());
            // setCompoundDrawables needs bounds, so the drawable's minimum size is used.
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            viewHolder.settingNameTv.setCompoundDrawables(drawableTop, null, null, null);
        } else {
            viewHolder.settingNameTv.setCompoundDrawables(null, null, null, null);
        }
        // Hidden on every bind and shown again below only for value rows that have choices, so
        // reused rows don't keep the marker.
        viewHolder.settingMoreTv.setVisibility(View.GONE);
        if (blueSettingItem.getItemType() == 1) {
            viewHolder.settingValueTv.setVisibility(View.GONE);
            viewHolder.settingSwitchButton.setVisibility(View.VISIBLE);
            // A one-element array lets the click listener flip the state, since a captured local
            // must be effectively final.
            final boolean[] isCheck = {false};
            // Only "0100" counts as on; any other or missing valueId shows the switch as off.
            if (!StringUtils.isEmptyOrNull(blueSettingItem.getValueId()) && "0100".equals(blueSettingItem.getValueId())) {
                isCheck[0] = true;
                viewHolder.settingSwitchButton.setImageDrawable(UIUtil.getDrawable(R.mipmap.switch_btn_open));
            } else {
                isCheck[0] = false;
                viewHolder.settingSwitchButton.setImageDrawable(UIUtil.getDrawable(R.mipmap.switch_btn_close));
            }
            viewHolder.settingSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and isCheck flip before the command is sent, so the switch changes
                    // at once.
                    viewHolder.settingSwitchButton.setImageDrawable(isCheck[0] ? UIUtil.getDrawable(R.mipmap.switch_btn_close) : UIUtil.getDrawable(R.mipmap.switch_btn_open));
                    isCheck[0] = !isCheck[0];
                    String value = isCheck[0] ? "0100" : "0000";
                    // When the new value already matches the stored valueId, no command is sent.
                    if (value.equals(blueSettingItem.getValueId())) {
                        return;
                    }
                    String settingItemNameId = blueSettingItem.getNameId();
                    // The progress dialog is shown in onStart and dismissed on both success and
                    // failure. The item's stored valueId follows once the device reports it took
                    // the value; otherwise the row is bound again and shows the stored state.
                    BlueInstructionManager.getInstance(mActivity).doSetSettingItemValue(settingItemNameId, value, new BlueInstructionManager.InstructionCallback() {
                        @Override
                        public void onStart() {
                            mActivity.progressDialog.show();
                            LogUtil.e("llcTest0414", "--------------onStart:");
                        }

                        @Override
                        public void onSuccess(String data, String msg) {
                            LogUtil.e("llcTest0414", "-------onSuccess-------tag:" + data);
                            LogUtil.e("llcTest0414", "-------onSuccess-------msg:" + msg);
                            mActivity.progressDialog.dismiss();
                            // The reply ends with the device's result, 00 when it took the value.
                            byte[] reply = BlueUtils.getPayload(msg);
                            if (reply != null && reply.length > 5 && reply[5] == 0) {
                                // The stored valueId is updated only here. A later bind therefore
                                // shows the device's accepted state.
                                blueSettingItem.setValueId(value);
                            } else {
                                // Re-binding resets the icon and isCheck from the unchanged
                                // valueId, undoing the early flip.
                                notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onFailed(String e) {
                            LogUtil.e("llcTest0414", "-------onFailed-------e:" + e);
                            mActivity.progressDialog.dismiss();
                            // As with a refused value, re-binding puts the switch back to the
                            // stored state.
                            notifyItemChanged(position);
                        }
                    });
                }
            });
        } else {
            // Non-switch rows show the valueName, or the raw valueId when there is no name.
            viewHolder.settingSwitchButton.setVisibility(View.GONE);
            viewHolder.settingValueTv.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmptyOrNull(blueSettingItem.getValueName())) {
                viewHolder.settingValueTv.setText("" + blueSettingItem.getValueName());
            } else {
                viewHolder.settingValueTv.setText("" + blueSettingItem.getValueId());
            }
            // The "more" marker appears only when there is a non-empty list of valueIds to choose
            // from.
            if (blueSettingItem.getValueIds() != null && blueSettingItem.getValueIds().size() > 0){
                viewHolder.settingMoreTv.setVisibility(View.VISIBLE);
            }
        }

        // The whole row reports its position, for every item type, on top of any switch handling.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns null instead of throwing when the position is at or past the end of the list.
     */
    public BlueSettingItem getItem(int position) {
        if (position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnCommonRecycleItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Views are looked up by id from item_blue_setting once per holder and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView settingNameTv;
        TextView settingValueTv;
        ImageView settingSwitchButton;
        TextView settingMoreTv;
        LinearLayout rootLayout;

        public ViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.layout_root);
            settingNameTv = view.findViewById(R.id.tv_setting_name);
            settingValueTv = view.findViewById(R.id.tv_setting_value);
            settingSwitchButton = view.findViewById(R.id.switch_button);
            settingMoreTv = view.findViewById(R.id.tv_setting_more);
        }
    }
}
