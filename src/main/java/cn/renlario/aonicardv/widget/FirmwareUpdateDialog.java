/*
 * Dialog that drives a firmware update for a connected device: it downloads the firmware file,
 * checks its MD5 against the expected value, optionally has the device verify the MD5, uploads the
 * file to the device, and then waits for a device notification that reports the result. Control
 * moves through callbacks in order: the update button starts DownLoadManager,
 * FirmwareDownloadCallback.onCompleted checks the file and starts verification or upload, the
 * upload listeners report progress and success, and OnNotication ends the flow. mHandler runs
 * per-second timeout counters for the verification and final-notification stages, and callbacks
 * that advance a stage remove the pending timer. The dismiss listener stops timers and transfers
 * and restores network routing.
 */
package cn.renlario.aonicardv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.net.ApiManager;
import cn.renlario.aonicardv.net.NetRequestClient;
import cn.renlario.aonicardv.net.download.DownLoadCallBack;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.net.upload.CustomFileUpload;
import cn.renlario.aonicardv.net.upload.UploadSubscriber;
import cn.renlario.aonicardv.param.ParamManager;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.EncrytUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.ui.IpUtil;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.HttpFirmwareUpload;
import cn.renlario.httpcontrolutil.SocketUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Subscription;

public class FirmwareUpdateDialog extends Dialog implements CarControl.OnNotificationHandler {
    private String TAG = FirmwareUpdateDialog.class.getSimpleName();

    private NetRequestClient netRequestClient;
    private ApiManager apiManager;

    private Context context;

    private TextView updateStatusTv;
    private TextView updateContentTv;
    private TextView updateRocketTv;
    private TextView versionCodeTv;

    private CircleProgressView circleProgressView;
    private TextView progressTv;
    private TextView updateTv;
    private TextView cancelTv;

    private DialogUtils dialogUtils;

    private FirmwareDownloadCallback firmwareDownloadCallback;
    private String model;
    private String firmwareName;
    private String serverMd5;
    private String upgradeLog;
    /**
     * Local path of the downloaded firmware, set in onCompleted and read by both upload methods;
     * it stays null until the download finishes.
     */
    private String path;
    private String version;
    /**
     * Handle of the running download; unsubscribed on dismiss so the transfer stops with the
     * dialog.
     */
    private Subscription subscription;
    private CustomFileUpload customFileUploadThread;

    /**
     * Set to true only after an upload succeeds; until then OnNotication ignores non-ok
     * notifications instead of treating them as a failed update.
     */
    private boolean isSendNotification = false;
    private final int MSG_MD5_NOTIFICATION_TIME_OUT = 100;
    private final int MSG_UPDATE_NOTIFICATION_TIME_OUT = 101;
    private final int MSG_DEFULT_UPDATE_FAILED = 102;

    /**
     * Tick counters for the two timeouts; each handled message adds one, and the handler gives up
     * at 10 and 45 ticks.
     */
    private int md5NotificationTimeOut = 0;
    private int updateNotificationTimeOut = 0;
    /**
     * Each timeout message re-posts itself one second later until its counter reaches the limit.
     * The first message raises the counter to 1 at once, so the tenth MD5 tick arrives about nine
     * seconds later and shows a timeout toast and dismisses; the update stage allows about 45
     * seconds the same way.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MD5_NOTIFICATION_TIME_OUT:
                    md5NotificationTimeOut++;
                    if (md5NotificationTimeOut >= 10) {
                        mHandler.removeMessages(MSG_MD5_NOTIFICATION_TIME_OUT);
                        if (isShowing()) {
                            Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_MD5_NOTIFICATION_TIME_OUT, 1000);
                    }
                    break;
                case MSG_UPDATE_NOTIFICATION_TIME_OUT:
                    updateNotificationTimeOut++;
                    if (updateNotificationTimeOut >= 45) {
                        mHandler.removeMessages(MSG_UPDATE_NOTIFICATION_TIME_OUT);
                        if (isShowing()) {
                            Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_UPDATE_NOTIFICATION_TIME_OUT, 1000);
                    }
                    break;
                // Posted by upLoadSubscriber.onError, so the failure toast and dismiss run on the
                // handler's thread rather than on the caller's.
                case MSG_DEFULT_UPDATE_FAILED:
                    LogUtil.e("llcTest0704", "---------------MSG_DEFULT_UPDATE_FAILED:");
                    if (isShowing()) {
                        Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Receives the device's reply to doVerifyMd5; only a reply with msg_id 22 and rval 0 continues
     * to the upload, and any other reply ends the dialog with an MD5 failure.
     */
    class CarControlCallback implements CarControl.OnCarControlCallback {

        @Override
        public void OnCommandCallback(int ret, CarControl.CommandResponseInfo info) {
            // A reply has arrived, so the MD5 timeout must not fire afterwards.
            mHandler.removeMessages(MSG_MD5_NOTIFICATION_TIME_OUT);
            if (info.msg_id == 22) {
                if (info.rval == 0) {
                    // md5 success , start upload firmware.
                    uploadMstarFirmware();
                } else {
                    Toast.makeText(context, context.getString(R.string.fw_firmware_md5_failed), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.fw_firmware_md5_failed), Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
    }

    private CarControlCallback carControlCallback = new CarControlCallback();

    HttpFirmwareUpload.HttpFileUploadListener mHttpFileUploadListener = new HttpFirmwareUpload.HttpFileUploadListener() {
        @Override
        public void onStart() {
            mHandler.removeMessages(MSG_MD5_NOTIFICATION_TIME_OUT);
        }

        @Override
        public void onError(String error) {
            LogUtil.e("llcTest0704", "---------------mHttpFileUploadListener onError:" + error);
            Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onUploadProgress(float progress) {
            // progress is a fraction: 0.25 shows 25% and sets the circle to 90 of 360.
            progressTv.setText((int) (progress * 100) + "%");
            circleProgressView.setProgress((int) (progress * 360.0));
        }

        @Override
        public void onSuccess() {
            LogUtil.e("llcTest0707", "---------------HttpFirmwareUpload onSuccess:");
            // Both buttons are disabled so the update can no longer be cancelled while the device
            // result is awaited.
            cancelTv.setEnabled(false);
            updateTv.setEnabled(false);
            updateStatusTv.setText(R.string.upload_firmware_success);
            // After a one-second pause that keeps the success text visible, the circle switches to
            // auto progress and the status reads checking.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressTv.setText(" ");
                    circleProgressView.setAutoProgress();
                    updateStatusTv.setText(R.string.checking_firmware);
                }
            }, 1000);
            updateTv.setTextColor(context.getResources().getColor(R.color.btn_com_disable_background));
            // Re-registers this dialog for notifications and sets isSendNotification, so from now
            // on a non-ok notification counts as failure; resetting the counter gives the device a
            // fresh 45 ticks.
            CarControl.setGuiNotificationHandler(FirmwareUpdateDialog.this);
            isSendNotification = true;
            updateNotificationTimeOut = 0;
            mHandler.sendEmptyMessage(MSG_UPDATE_NOTIFICATION_TIME_OUT);
        }
    };

    /**
     * The context is later cast to Activity for the HTTP upload, so it must be an Activity.
     */
    public FirmwareUpdateDialog(Context context, int themeResId, String model, String firmwareName, String serverMd5, String upgradeLog, String version) {
        super(context, themeResId);
        this.context = context;
        this.model = model;
        this.firmwareName = firmwareName;
        this.serverMd5 = serverMd5;
        this.upgradeLog = upgradeLog;
        this.version = version;
        init();
    }

    private void init() {
        // Builds a Retrofit client with a scalars converter against the device's HTTP base URL,
        // and apiManager is created from it.
        netRequestClient = new NetRequestClient.Builder().
                addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(ParamManager.CarServerParam.http_base_url).build();
        apiManager = netRequestClient.getRetrofit().create(ApiManager.class);

        isSendNotification = false;
        this.setContentView(R.layout.dialog_firmware_update);
        // Outside taps never close the dialog; the back key closes it only until the download
        // starts, when setCancelable(false) is applied.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);

        updateStatusTv = (TextView) findViewById(R.id.tv_update_status);
        updateContentTv = (TextView) findViewById(R.id.tv_update_content);
        updateRocketTv = (TextView) findViewById(R.id.tv_update_rocket);
        versionCodeTv = (TextView) findViewById(R.id.tv_version_code);
        circleProgressView = (CircleProgressView) findViewById(R.id.circleProgressView);
        progressTv = (TextView) findViewById(R.id.tv_progress);
        updateTv = (TextView) findViewById(R.id.tv_update);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        // Concatenating with "" shows the text "null" instead of failing when upgradeLog or
        // version is null.
        updateContentTv.setText("" + upgradeLog);
        versionCodeTv.setText("" + version);

        dialogUtils = new DialogUtils();

        // Registered from the start so device notifications reach OnNotication before the upload
        // too; isSendNotification keeps early non-ok ones from ending the dialog.
        CarControl.setGuiNotificationHandler(this);

        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts the update while its text equals the update string, and
                // acts as a cancel button once the text is changed below.
                if (updateTv.getText().toString().equals(v.getContext().getString(R.string.update))) {
                    setCancelable(false);
                    updateRocketTv.setVisibility(View.GONE);
                    updateTv.setText(R.string.update_cancel);
                    updateStatusTv.setText(R.string.downloading_firmware);
                    progressTv.setText("0%");
                    firmwareDownloadCallback = new FirmwareDownloadCallback();

                    // On Android M and later the download is routed over
                    // SocketUtils.mobileNetwork; the dismiss listener switches DownLoadManager
                    // back to wifiNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        DownLoadManager.getInstance().setNetwork(SocketUtils.mobileNetwork).settingOk();
                    }
                    // The download URL is built from model and firmwareName, and the file is saved
                    // under DOWNLOAD_PATH_ROOT with the same name; progress and completion go to
                    // firmwareDownloadCallback.
                    subscription = DownLoadManager.getInstance().download("https://api.ota-host.example/cardv/static/default/ota/" + model + "/" + firmwareName, DownLoadManager.DOWNLOAD_PATH_ROOT + "/" + firmwareName, firmwareDownloadCallback);
                } else {
                    updateCancelAlert();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCancelAlert();
            }
        });

        // Every error path ends in dismiss(), so this listener is where both timeout timers, the
        // socket upload thread and the download subscription are stopped.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeMessages(MSG_MD5_NOTIFICATION_TIME_OUT);
                mHandler.removeMessages(MSG_UPDATE_NOTIFICATION_TIME_OUT);
                isSendNotification = false;
                if (customFileUploadThread != null) {
                    customFileUploadThread.stopThread(true);
                    customFileUploadThread = null;
                }
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                upLoadSubscriber.unsubscribe();
                firmwareDownloadCallback = null;
                subscription = null;
                upLoadSubscriber = null;
                // On M and later this restores wifi routing for DownLoadManager; below M it
                // unregisters this dialog from the default EventBus instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DownLoadManager.getInstance().setNetwork(SocketUtils.wifiNetwork).settingOk();
                } else {
                    EventBus.getDefault().unregister(FirmwareUpdateDialog.this);
                }
            }
        });
    }

    /**
     * The negative button closes only the alert, while the positive one dismisses this dialog and,
     * through its dismiss listener, stops any running transfer.
     */
    private void updateCancelAlert() {
        dialogUtils.getAlertDialog(context)
                .setMessage(R.string.update_cancel_alert)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }).show();
    }

    /**
     * Asks the device to check serverMd5 and starts the MD5 timeout; the answer comes back through
     * carControlCallback.
     */
    private void VerifyMd5() {
        CarControl.doVerifyMd5(serverMd5, carControlCallback);
        mHandler.sendEmptyMessage(MSG_MD5_NOTIFICATION_TIME_OUT);
    }

    /**
     * Sends the file at path over HTTP to the device's ota_path, or, when that is empty, to port
     * 80 of MyApplication.IP with the upload query; the Activity cast throws ClassCastException
     * for a non-Activity context.
     */
    private void uploadMstarFirmware() {
        String ota_path = CarControl.DeviceInfo.ota_path;
        if (TextUtils.isEmpty(ota_path)) {
            ota_path = "http://" + MyApplication.IP + ":80/?custom=1&file_upload&md5=";
        }
        HttpFirmwareUpload httpFirmwareUpload = new HttpFirmwareUpload((Activity) context, ota_path, "upload_key", path, mHttpFileUploadListener);
        httpFirmwareUpload.start();
    }

    /**
     * Socket-based upload: host, port and URI are parsed from ota_path, and if the hostname or URI
     * is null it falls back to MyApplication.IP, CarControlHttpPort and a fixed upload path.
     * Results go to upLoadSubscriber.
     */
    private void uploadFirmware() {
        File file = new File(path);
        String ota_path = CarControl.DeviceInfo.ota_path;
        String hostname = IpUtil.getOtaIp(ota_path);
        int port = IpUtil.getOtaPort(ota_path);
        String url = IpUtil.getOtaUploadUri(ota_path);
        if (hostname == null || url == null) {
            customFileUploadThread = new CustomFileUpload(MyApplication.IP, ParamManager.CarServerParam.CarControlHttpPort, "/?custom=1&file_upload&md5=", file);
        } else {
            customFileUploadThread = new CustomFileUpload(hostname, port, url, file);
        }
        customFileUploadThread.setUploadCallback(upLoadSubscriber);
        customFileUploadThread.start();
    }

    /**
     * onSuccess here repeats the success handling of the HTTP listener, while onError goes through
     * MSG_DEFULT_UPDATE_FAILED.
     */
    UploadSubscriber upLoadSubscriber = new UploadSubscriber() {
        @Override
        public void onProgress(long current, long total) {
            // Float division: 3 of 4 bytes gives 0.75, which shows 75% and sets the circle to 270.
            float fraction = (float) current / total;
            progressTv.setText((int) (fraction * 100) + "%");
            int curProgress = (int) (fraction * 360.0);
            Log.e("CustomFileUpload", "-------------setProgress: " + curProgress);
            circleProgressView.setProgress(curProgress);
        }

        @Override
        public void onSuccess() {
            cancelTv.setEnabled(false);
            updateTv.setEnabled(false);
            updateStatusTv.setText(R.string.upload_firmware_success);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressTv.setText(" ");
                    circleProgressView.setAutoProgress();
                    updateStatusTv.setText(R.string.checking_firmware);
                }
            }, 1000);
            updateTv.setTextColor(context.getResources().getColor(R.color.btn_com_disable_background));
            CarControl.setGuiNotificationHandler(FirmwareUpdateDialog.this);
            isSendNotification = true;
            mHandler.sendEmptyMessage(MSG_UPDATE_NOTIFICATION_TIME_OUT);
        }

        @Override
        public void onNext(String t) {
            // Any item emitted by the upload clears the MD5 timeout.
            mHandler.removeMessages(MSG_MD5_NOTIFICATION_TIME_OUT);
        }

        @Override
        public void onError(Throwable e) {
            LogUtil.e("llcTest0704", "---------------MSG_DEFULT_UPDATE_FAILED:");
            mHandler.sendEmptyMessage(MSG_DEFULT_UPDATE_FAILED);
        }
    };

    public class FirmwareDownloadCallback extends DownLoadCallBack {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onError(String errMsg, String localFullPath) {
            Toast.makeText(context, context.getString(R.string.my_download_failed), Toast.LENGTH_SHORT).show();
            dismiss();
        }

        @Override
        public void onProgress(long current, long total) {
            float fraction = (float) current / total;
            progressTv.setText((int) (fraction * 100) + "%");
            circleProgressView.setProgress((int) (fraction * 360.0));
        }

        @Override
        public void onCompleted(String localPath, Uri uri) {
            path = localPath;
            // The whole-file MD5 is compared to serverMd5 ignoring case, so the letter case of
            // serverMd5 does not matter; a mismatch shows an MD5 error and dismisses.
            String md5 = EncrytUtils.getMd5ByFile(new File(localPath));
            if (md5.equalsIgnoreCase(serverMd5)) {
                //file is complete
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and later the process is bound to the wifi network before the device is
                    // contacted.
                    ConnectivityManager.setProcessDefaultNetwork(SocketUtils.wifiNetwork);
                }
                // Only chip MSTAR gets the extra device-side MD5 check before uploading. Other
                // chips upload at once, with the MD5 timeout started here and cleared when the
                // HTTP upload calls onStart.
                if (CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR")) {
                    VerifyMd5();
                } else {
                    mHandler.sendEmptyMessage(MSG_MD5_NOTIFICATION_TIME_OUT);
                    uploadMstarFirmware();
                }
                // Text and status are reset to 0% for the upload phase.
                progressTv.setText("0%");
                updateStatusTv.setText(R.string.updating_firmware);
            } else {
                Toast.makeText(context, context.getString(R.string.fw_firmware_md5_failed), Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
    }

    /**
     * Any notification ends the 45-tick wait. "ok" stops the heartbeat, opens MainActivity and
     * closes the dialog; any other value counts as failure only after an upload success has set
     * isSendNotification. info.param must not be null.
     */
    @Override
    public void OnNotication(CarControl.NotificationInfo info) {
        mHandler.removeMessages(MSG_UPDATE_NOTIFICATION_TIME_OUT);
        if (info.param.equals("ok")) {
            Toast.makeText(context, context.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
            CarControl.HeartBeatStop();
            context.startActivity(new Intent(context, MainActivity.class));
            dismiss();
        } else {
            if (isSendNotification) {
                Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    }
}
