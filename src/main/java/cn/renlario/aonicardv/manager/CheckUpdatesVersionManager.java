/*
 * Checks whether newer firmware exists for the camera model and, if so, shows an update dialog.
 * checkUpdate stores the model and the current build time, builds a Retrofit client, and makes
 * sure a usable network route exists before any request is made. checkFirmwareUpdate then fetches
 * the model's config JSON. The dialog is shown only when the returned model matches and its build
 * time is later than the current one. Errors and cancellations are ignored without any message.
 */
package cn.renlario.aonicardv.manager;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FirmwareBean;
import cn.renlario.aonicardv.bean.ResponseResultBean;
import cn.renlario.aonicardv.net.ApiManager;
import cn.renlario.aonicardv.net.NetRequestClient;
import cn.renlario.aonicardv.net.ProgressSubscriber;
import cn.renlario.aonicardv.param.ParamManager;
import cn.renlario.aonicardv.util.DateUtils;
import cn.renlario.aonicardv.util.NetUtils;
import cn.renlario.aonicardv.widget.FirmwareUpdateDialog;
import cn.renlario.httpcontrolutil.SocketUtils;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 检测升级管理类
 */
public class CheckUpdatesVersionManager {

    private static String TAG = "llc_CheckUpdatesVersionManager";
    private Activity context = null;
    private int mDialogId = 10000;
    private NetRequestClient netRequestClient;
    private ApiManager apiManager;// 获取接口的对象
    private FirmwareBean firmwareBean;

    private String mTime;// 当前固件编译时间
    private String mModel; // 当前固件型号

    private FirmwareUpdateDialog firmwareUpdateDialog;

    public CheckUpdatesVersionManager(Activity context) {
        this.context = context;
    }

    /**
     * A null model or time returns at once, so no client is built and no request is made.
     */
    public void checkUpdate(String model, String time) {
        if (model == null || time == null) {
            return;
        }
        this.mModel = model;
        this.mTime = time;
        netRequestClient = new NetRequestClient.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ParamManager.CarServerParam.http_base_url)
                .build();
        apiManager = netRequestClient.getRetrofit().create(ApiManager.class);

        // On API 23 and above, binds the whole process to the mobile network recorded in
        // SocketUtils, so the following request goes out through that network.
        if (Build.VERSION.SDK_INT >= 23 && SocketUtils.mobileNetwork != null) {
            ConnectivityManager.setProcessDefaultNetwork(SocketUtils.mobileNetwork);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, the check is skipped unless mobile data is connected and a
            // mobile network has been recorded.
            if (!NetUtils.isMobileConnected(context) || SocketUtils.mobileNetwork == null) {
                return;
            }
        } else {
            // Below API 23, the check is skipped when the Wi-Fi IP address contains
            // MyApplication.IPHeader. If IPHeader is null, the check goes ahead.
            if (MyApplication.IPHeader != null) {
                if (NetUtils.getWifiIpAddress(context).contains(MyApplication.IPHeader)) {
                    return;
                }
            }
        }
        checkFirmwareUpdate();
    }

    private void checkFirmwareUpdate() {
        // Only onNext acts. Errors, cancellation and completion are ignored, so a failed check
        // shows nothing.
        ProgressSubscriber subscriber = new ProgressSubscriber(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ResponseResultBean responseResultBean) {
                firmwareBean = (FirmwareBean) responseResultBean;
                if (firmwareBean != null) {
                    // Both build times are parsed with the same format and compared as epoch
                    // milliseconds. For example, a current value of 1000 and a cloud value of 2000
                    // show the dialog, while equal values do not.
                    long currentBuildTime = DateUtils.getDate(mTime, true, true, true, true, DateUtils.FORMAT_ONE).getTime();
                    long cloudBuildTime = DateUtils.getDate(firmwareBean.getBuild_time(), true, true, true, true, DateUtils.FORMAT_ONE).getTime();
                    // The model string must match exactly, and the cloud build must be strictly
                    // newer.
                    if (firmwareBean.getModel().equals(mModel) && cloudBuildTime > currentBuildTime) {
                        showUpdateDialog();
                    }
                }
            }
        };
        // The model is inserted as a path segment just before config.json, so each model reads its
        // own OTA config.
        netRequestClient.execute(apiManager.checkFirmwareUpdate("https://api.firmware-host.example/cardv/static/default/ota/" + mModel + "/config.json"), subscriber);
    }

    /**
     * Does nothing if no dialog has been created or the dialog is already closed.
     */
    public void dismissUpdateDialog() {
        if (firmwareUpdateDialog != null) {
            if (firmwareUpdateDialog.isShowing()) {
                firmwareUpdateDialog.dismiss();
            }
        }
    }

    /**
     * Builds a new dialog from the last fetched firmwareBean and replaces the stored reference.
     * Any earlier dialog is not dismissed here.
     */
    private void showUpdateDialog() {
        mDialogId = mDialogId + 1;
        firmwareUpdateDialog = new FirmwareUpdateDialog(context, R.style.BaseDialogStyle, mModel,
                firmwareBean.getFirmware_name(), firmwareBean.getFirmware_md5(),
                firmwareBean.getUpgrade_log(),firmwareBean.getVersion());
        firmwareUpdateDialog.show();
    }


}
