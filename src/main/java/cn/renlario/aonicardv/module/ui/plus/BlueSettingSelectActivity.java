/*
 * Shows the choices for one Bluetooth setting picked in BlueSettingActivity. It reads the index
 * passed as "setting_key", takes that item's name from the static BlueSettingActivity.mDataList as
 * the title, and hands the same index to BlueSettingSelectAdapter.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.adpter.blue.BlueSettingSelectAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogUtils;

public class BlueSettingSelectActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView settingSelectRv;
    TextView titleTv;
    private int position;
    public Dialog progressDialog;
    private DialogUtils dialogUtils;
    private BlueSettingSelectAdapter settingSelectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so views exist by the time initView
        // looks them up.
        setContentView(R.layout.activity_blue_setting_select);
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    private void loadData() {
        // The index written by BlueSettingActivity.OnItemClick; it must be in range for the shared
        // list, since get uses it directly.
        position = getIntent().getIntExtra("setting_key", -1);
        titleTv.setText(BlueSettingActivity.mDataList.get(position).getName());
        // The adapter gets the index, not the item, so it works on the same shared entry.
        settingSelectAdapter = new BlueSettingSelectAdapter(this, position);
        settingSelectRv.setAdapter(settingSelectAdapter);
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        dialogUtils = new DialogUtils();
        progressDialog = dialogUtils.getCustomProgressDialog(this);
        titleTv = findViewById(R.id.tv_title);
        settingSelectRv = findViewById(R.id.rv_blue_setting_select);
        // A vertical list with a divider between choices.
        settingSelectRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        settingSelectRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The back label only closes this screen; it sends no result back.
                finish();
                break;
        }
    }
}
