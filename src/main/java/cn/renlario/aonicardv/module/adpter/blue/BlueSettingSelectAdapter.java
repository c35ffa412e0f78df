/*
 * Lists the value options of one Bluetooth setting, taken from BlueSettingActivity.mDataList at
 * the index given to the constructor. For item type 0 each row shows an option name with a tick on
 * the current value, and tapping another option sends a set command through
 * BlueInstructionManager. Only when the reply's result byte is 0 does the adapter store the new
 * value id and name in its item and in mDataList, then redraw so the tick moves. For item type 2
 * each row shows a checkbox switch with no click handling.
 */
package cn.renlario.aonicardv.module.adpter.blue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.BlueSettingItem;
import cn.renlario.aonicardv.manager.BlueInstructionManager;
import cn.renlario.aonicardv.module.ui.plus.BlueSettingActivity;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BlueSettingSelectAdapter extends RecyclerView.Adapter<BlueSettingSelectAdapter.ViewHolder> {

    /**
     * A copy of the item's options, filled once in the constructor; rows are read from here.
     */
    private List<BlueSettingItem.ValueIdsBean> mBlueItemList = new ArrayList<>();
    private BlueSettingItem mBlueSettingItem;
    private Activity mActivity;
    /**
     * Index into mDataList, used at construction and again when a new value is accepted.
     */
    private int mNumber;
    private int mType;

    public BlueSettingSelectAdapter(Activity activity, int number) {
        mActivity = activity;
        mNumber = number;
        // mDataList must already hold an item at this index; its options are copied only when
        // there is at least one.
        mBlueSettingItem = BlueSettingActivity.mDataList.get(number);
        if (mBlueSettingItem != null && mBlueSettingItem.getValueIds().size() > 0) {
            mBlueItemList.clear();
            mBlueItemList.addAll(mBlueSettingItem.getValueIds());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blue_setting_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows come from the copied list while getItemCount reads the item's own list; both have
        // the same size as long as the item's options are not changed after construction.
        final BlueSettingItem.ValueIdsBean valueIdsBean = mBlueItemList.get(position);

        if (!StringUtils.isEmptyOrNull(valueIdsBean.getValueItemName())) {
            holder.optionValueTv.setText(valueIdsBean.getValueItemName() + "");
        } else {
            holder.optionValueTv.setText("");
        }

        // Both markers are hidden first because holders are recycled and may still show them from
        // another row.
        holder.selectTv.setVisibility(View.GONE);
        holder.settingSwitchButton.setVisibility(View.GONE);

        // Type 0 is a single choice: the tick marks the option whose id equals the item's current
        // value id.
        if (mBlueSettingItem.getItemType() == 0) {
            if (valueIdsBean.getValueItemId().equals(mBlueSettingItem.getValueId())) {
                holder.selectTv.setVisibility(View.VISIBLE);
            }

            holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the option already chosen sends nothing; otherwise the setting's
                    // name id and the option id are sent.
                    if (!valueIdsBean.getValueItemId().equals(mBlueSettingItem.getValueId())) {
                        BlueInstructionManager.getInstance(mActivity).doSetSettingItemValue(mBlueSettingItem.getNameId(), valueIdsBean.getValueItemId(),
                                new BlueInstructionManager.InstructionCallback() {
                                    @Override
                                    public void onStart() {
                                        LogUtil.e("llcTest0414", "-------onFailed-------onStart:");
                                    }

                                    @Override
                                    public void onSuccess(String tag, String msg) {
                                        LogUtil.e("llcTest0414", "-------onSuccess-------tag:" + tag);
                                        LogUtil.e("llcTest0414", "-------onSuccess-------msg:" + msg);
                                        // The reply ends with the device's result, 00 when it took
                                        // the value; only then is the value stored and ticked.
                                        byte[] reply = BlueUtils.getPayload(msg);
                                        // The result is read at index 5, so the payload needs at
                                        // least 6 bytes; a null, shorter or nonzero reply leaves
                                        // the choice unchanged.
                                        if (reply == null || reply.length < 6 || reply[5] != 0) {
                                            return;
                                        }
                                        //修改默认选中值
                                        mBlueSettingItem.setValueId(valueIdsBean.getValueItemId());
                                        mBlueSettingItem.setValueName(valueIdsBean.getValueItemName());
                                        // The rebind compares each option with the updated value
                                        // id, so the tick moves to the tapped row.
                                        notifyDataSetChanged();
                                        // The shared list is updated too, so BlueSettingActivity
                                        // sees the new value id and name.
                                        BlueSettingActivity.mDataList.get(mNumber).setValueId(valueIdsBean.getValueItemId());
                                        BlueSettingActivity.mDataList.get(mNumber).setValueName(valueIdsBean.getValueItemName());
                                    }

                                    @Override
                                    public void onFailed(String e) {
                                        LogUtil.e("llcTest0414", "-------onFailed-------e:" + e);
                                    }
                                });
                    }
                }
            });
        } else if (mBlueSettingItem.getItemType() == 2) {
            // Type 2 rows show the switch without a click listener; other types show only the
            // option name.
            holder.settingSwitchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the item's option list, so the item must be non-null.
        return mBlueSettingItem.getValueIds().size();
    }

    /**
     * Views are looked up by id from item_blue_setting_select.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLayout;
        TextView optionValueTv, selectTv;
        CheckBox settingSwitchButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootLayout = itemView.findViewById(R.id.layout);
            optionValueTv = itemView.findViewById(R.id.tv_option_value);
            selectTv = itemView.findViewById(R.id.tv_select);
            settingSwitchButton = itemView.findViewById(R.id.switch_button);
        }
    }
}
