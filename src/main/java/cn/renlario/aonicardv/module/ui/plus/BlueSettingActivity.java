/*
 * Shows a connected recorder's settings, read over Bluetooth, as a list in two phases. initdefault
 * asks for default values and counts each "08" reply until defaultSettings replies have arrived.
 * loadData then asks for all settings, and the "07" reply is parsed against those defaults into a
 * list item. That reply also triggers a single SD card request whose "12" reply is appended.
 * mDataList is static so BlueSettingSelectActivity can read the tapped item by index, and onResume
 * redraws that row on return.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.BlueSettingItem;
import cn.renlario.aonicardv.blue.Ble;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.manager.BlueInstructionManager;
import cn.renlario.aonicardv.module.adpter.listener.OnCommonRecycleItemClickListener;
import cn.renlario.aonicardv.module.adpter.recorder.BlueAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BlueSettingActivity extends BaseActivity implements View.OnClickListener, OnCommonRecycleItemClickListener {

    public static final String EXTRA_TAG = "device";

    private TextView backTv, titleTv;
    private RecyclerView blueSettingRv;
    public Dialog progressDialog;
    private DialogUtils dialogUtils;
    /**
     * loadData starts only when defaultReceive equals this exactly, so fewer replies leave the
     * load to the timeout; replies that parse to null still count.
     */
    private int defaultSettings = 15;//默认值配置项数量
    private int defaultReceive = 0;

    /**
     * Static and shared with BlueSettingSelectActivity, which indexes it with the tapped position;
     * loadData clears it before each request.
     */
    public static List<BlueSettingItem> mDataList = new ArrayList<>();//界面列表
    private BlueAdapter mBlueAdapter;
    private View mLayoutNoDataView;
    private final int MSG_GET_INFO_TIMEOUT = 0x20a;
    /**
     * position keeps its int default of 0 until the first tap, so onResume can redraw row 0 before
     * any item was opened.
     */
    private int currentTimeOut = 0, position;
    /**
     * Set once the tick count runs out; an "07" reply arriving afterwards is ignored.
     */
    private boolean isTimeOut = false;
    private BleDevice bleDevice;
    private Ble<BleDevice> ble;
    private List<BlueSettingItem> mDefaultList;//默认值列表

    /**
     * One-second tick that bounds the whole load. It stops only on the first accepted "07" reply,
     * a failure or the screen's end, so it covers both phases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_INFO_TIMEOUT) {
                // Dropping any pending tick first keeps a single chain running even if a tick was
                // already queued.
                removeMessages(MSG_GET_INFO_TIMEOUT);
                currentTimeOut++;
                // initdefault posts the first tick at once, counting to 1, and each later tick
                // comes a second apart, so the count reaches 15 about 14 seconds after the load
                // started.
                if (currentTimeOut >= 15) {
                    isTimeOut = true;
                    currentTimeOut = 0;
                    ViewUtil.showContentLayout(2, mLayoutNoDataView, blueSettingRv, "加载超时，点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying restarts from the defaults phase with a fresh mDefaultList,
                            // not from loadData.
                            initdefault();
                        }
                    });
                } else {
                    sendEmptyMessageDelayed(MSG_GET_INFO_TIMEOUT, 1000);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_setting);
        initView();
        initdefault();


    }

    /**
     * Clears the flag too, so after any stop a later "07" reply is no longer blocked.
     */
    private void stopTimeOut() {
        isTimeOut = false;
        currentTimeOut = 0;
        mHandler.removeMessages(MSG_GET_INFO_TIMEOUT);
    }

    private BlueInstructionManager.InstructionCallback myInstructionCallback = new BlueInstructionManager.InstructionCallback() {
        @Override
        public void onStart() {
            LogUtil.e(TAG, "myInstructionCallback onStart");
        }

        @Override
        public void onSuccess(String commandType, String result) {
            LogUtil.e(TAG, "myInstructionCallback onSuccess:" + result);

            // One reply arrives per default item; each is parsed on its own and added only when
            // parsing succeeds.
            if (commandType.equals("08")) {//Get default
                BlueSettingItem mItem = BlueUtils.getAllDefaultSettings(result);
                if (mItem != null) {
                    mDefaultList.add(mItem);
                }
                defaultReceive++;
                LogUtil.e(TAG, "------------defaultReceive:" + defaultReceive + "----mDefaultList:" + mItem);
                // Resetting before loadData keeps a repeated run counting from zero.
                if (defaultReceive == defaultSettings) {
                    defaultReceive = 0;
                    loadData();
                }

            } else if (commandType.equals("07")) {//Get all setting info
                // Only an "07" reply that arrives before the timeout stops the tick, shows the
                // list and is parsed with the collected defaults.
                if (!isTimeOut) {
                    stopTimeOut();
                    ViewUtil.showContentLayout(3, mLayoutNoDataView, blueSettingRv);
                    BlueSettingItem mItem = BlueUtils.getAllSettings(result, mDefaultList);
                    mDataList.add(mItem);
                    mBlueAdapter.refreshDataList(mDataList);
                    // Guarded by sdCardinfo, so the SD card request goes out once per screen, even
                    // after a retry.
                    loadSDCardInfo();

                    LogUtil.e(TAG, "------------getItemCount:" + mBlueAdapter.getItemCount());

                }
            } else if (commandType.equals("12")) {//SD card info(0x0C)
                // The SD card item is appended after the settings item in the same shared list.
                BlueSettingItem mItem = BlueUtils.getSdCardInfo(result);
                mDataList.add(mItem);
                mBlueAdapter.refreshDataList(mDataList);
            }
        }

        @Override
        public void onFailed(String resultDesc) {
            // A failure ends the tick and shows the message, but unlike the timeout view it has no
            // retry handler.
            stopTimeOut();
            ViewUtil.showContentLayout(2, mLayoutNoDataView, blueSettingRv, resultDesc);
            LogUtil.e(TAG, "myInstructionCallback onFailed:" + resultDesc);
        }
    };

    /**
     * Called only after all defaults are in; clearing the shared list keeps a rerun from stacking
     * old items.
     */
    private void loadData() {
        ViewUtil.showContentLayout(0, mLayoutNoDataView, blueSettingRv, "加载中...");
        defaultReceive = 0;
        mDataList.clear();
        BlueInstructionManager.getInstance(BlueSettingActivity.this).doGetAllSettings(myInstructionCallback);
    }

    /**
     * The tick is posted before the request so the defaults phase is timed from the start.
     */
    private void initdefault() {
        mDefaultList = new ArrayList<>();
        defaultReceive = 0;
        ViewUtil.showContentLayout(0, mLayoutNoDataView, blueSettingRv, "初始化...");
        isTimeOut = false;
        currentTimeOut = 0;
        mHandler.sendEmptyMessage(MSG_GET_INFO_TIMEOUT);
        BlueInstructionManager.getInstance(BlueSettingActivity.this).doGetDefaultSettings(myInstructionCallback);

    }

    private boolean sdCardinfo = true;

    private void loadSDCardInfo() {
        if (sdCardinfo) {
            sdCardinfo = false;
            BlueInstructionManager.getInstance(BlueSettingActivity.this).doGetSdCardSpace(myInstructionCallback);
        }
    }

    /**
     * finish() does not end onCreate, so initdefault still runs after it when the device is
     * missing or disconnected.
     */
    private void initView() {
        backTv = findViewById(R.id.tv_back);
        titleTv = findViewById(R.id.tv_title);
        titleTv.setText(getString(R.string.my_recorder_setting));
        backTv.setOnClickListener(this);
        dialogUtils = new DialogUtils();
        progressDialog = dialogUtils.getCustomProgressDialog(this);
        blueSettingRv = findViewById(R.id.rv_blue_setting);
        blueSettingRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        blueSettingRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mLayoutNoDataView = findViewById(R.id.layout_no_data_view);
        mBlueAdapter = new BlueAdapter(this);
        mBlueAdapter.setOnItemClickListener(this);
        blueSettingRv.setAdapter(mBlueAdapter);

        ble = Ble.getInstance();
        Intent intent = getIntent();
        bleDevice = intent.getParcelableExtra(EXTRA_TAG);

        if (bleDevice == null || !bleDevice.isConnected()) {
            finish();
        }

    }


    @Override
    public void initData() {

    }

    @Override
    public void initVariable() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onResume() {
        // Redraws the row last opened so a value changed on the select screen shows; the size
        // check skips the redraw when the list is shorter.
        super.onResume();
        if (position > -1) {
            if (mDataList.size() > position) {
                mBlueAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick so the handler does not update this screen after it is gone.
        stopTimeOut();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void OnItemClick(int pos) {
        // Null means there is nothing to open.
        BlueSettingItem mItem = mBlueAdapter.getItem(pos);
        if (mItem == null) {
            return;
        }
        // Stored for onResume to redraw this row after the select screen closes.
        position = pos;

        // Only item types 0 and 2 open a selection screen, which receives the position as its
        // index into mDataList.
        if (mItem.getItemType() == 0 || mItem.getItemType() == 2) {//选择项
            Intent intent = new Intent(this, BlueSettingSelectActivity.class);
            intent.putExtra("setting_key", pos);
            startActivity(intent);
        }
    }
}
