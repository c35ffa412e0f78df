/*
 * initVariable builds the two tabs and adds them, hidden, to the container, and initData then
 * shows the album tab; initData needs the views and list that initVariable fills, so initVariable
 * must run first. With auto-connect on, connectRecorder takes the recorder's address from the
 * Wi-Fi gateway and writes it into static fields of MyApplication, ParamManager and SocketUtils
 * that other code reads. It also asks for a cellular network and starts CarControl's heartbeat. A
 * successful heartbeat starts a chain of commands: device info first, then the Wi-Fi password.
 * onDestroy undoes the EventBus registration and the network request.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.event.HideBottomTabEvent;
import cn.renlario.aonicardv.event.RequestMobileNetworkEvent;
import cn.renlario.aonicardv.manager.CheckUpdatesVersionManager;
import cn.renlario.aonicardv.module.ui.album.AlbumFragment;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.module.ui.my.OfflineMapDownloadManagerFragment;
import cn.renlario.aonicardv.param.ParamManager;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.widget.ShareDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlCommand;
import cn.renlario.httpcontrolutil.SocketUtils;

/**
 * The main screen: a fragment container over a bottom bar (album tab, the "+" button, offline-maps
 * tab). Tabs are switched with hide()/show(), so each tab gets onHiddenChanged. The shown tab gets
 * the key presses first, and every tab gets the activity results (screens started with
 * getActivity() answer here, not to the fragment).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each tab index is also the tab's position in fragments and the suffix of its tag "tab" +
     * index, so the adds in initVariable must follow this order.
     */
    public static final int TAB_ALBUM = 0;
    public static final int TAB_OFFLINE_MAP = 1;

    /** The tabs in bar order: TAB_ALBUM, TAB_OFFLINE_MAP. */
    private final List<BaseFragment> fragments = new ArrayList<>();
    private View bottomTabLl;
    private View albumTabTv;
    private View offlineMapTabTv;
    /**
     * -1 means no tab is shown yet; since an index is 0 or 1, the first showTab never takes the
     * early return.
     */
    private int currentTab = -1;
    /**
     * Non-null once the cellular request has been made; it blocks a second request and is
     * unregistered in onDestroy.
     */
    private ConnectivityManager.NetworkCallback mobileNetworkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        bottomTabLl = findViewById(R.id.ll_main_bottom_tab);
        albumTabTv = findViewById(R.id.tv_tab_album);
        offlineMapTabTv = findViewById(R.id.tv_tab_offline_map);
        // Added by index, so the order matters: adding at TAB_OFFLINE_MAP (1) to the empty list
        // first would throw IndexOutOfBoundsException.
        fragments.add(TAB_ALBUM, new AlbumFragment());
        fragments.add(TAB_OFFLINE_MAP, new OfflineMapDownloadManagerFragment());
        initFragments();
    }

    @Override
    public void initData() {
        // EventBus throws if the same subscriber registers twice, so this must run only once per
        // instance; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        showTab(TAB_ALBUM);
        // onNewIntent also calls connectRecorder, so it can run several times for one activity.
        // onRequestMobileNetworkEvent ignores the repeats, but the handlers and the heartbeat are
        // set up again each time.
        if (MyApplication.isAutoConnectRecorder) {
            connectRecorder();
        }
    }

    /**
     * Started again while it runs (singleTask), e.g. by FirmwareUpdateDialog after an update that
     * stopped the heartbeat: the link connects again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (MyApplication.isAutoConnectRecorder) {
            connectRecorder();
        }
    }

    /**
     * The window has the focus again, e.g. after FirmwareUpdateDialog, which takes the recorder's
     * notifications while it shows: they come here again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, even one before connectRecorder has run; it only puts this
            // activity's handler back in CarControl.
            CarControl.setGuiNotificationHandler(notificationHandler);
        }
    }

    @Override
    public void setListener() {
        albumTabTv.setOnClickListener(this);
        findViewById(R.id.tv_tab_plus).setOnClickListener(this);
        offlineMapTabTv.setOnClickListener(this);
    }

    /**
     * Adds every tab to the container, hidden; showTab then shows one. After a restart the
     * fragment manager has them back already, so they are not added twice.
     */
    private void initFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            // The tag "tab" + i is how a fragment restored by the fragment manager is found again,
            // so it must match the tag given in the add below.
            Fragment old = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (old instanceof BaseFragment) {
                // The list now holds the restored instance, so later showTab calls act on the
                // fragments that are really in the container, and the one built in initVariable is
                // dropped.
                fragments.set(i, (BaseFragment) old);
                ft.hide(old);
            } else {
                ft.add(R.id.fl_main_content, fragment, "tab" + i).hide(fragment);
            }
        }
        // Committed at once, so all tabs are attached before the transaction in showTab hides and
        // shows them.
        ft.commitNowAllowingStateLoss();
    }

    private void showTab(int index) {
        // The selected state is set even when the same tab is clicked again, before the early
        // return.
        albumTabTv.setSelected(index == TAB_ALBUM);
        offlineMapTabTv.setSelected(index == TAB_OFFLINE_MAP);
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            // Along with hide/show, each tab learns whether it is now the one the user sees.
            fragment.setUserVisibleHint(i == index);
            if (i == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        // This commit is not immediate: the switch takes effect on a later pass of the main loop,
        // but currentTab changes right away.
        ft.commitAllowingStateLoss();
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_album:
                showTab(TAB_ALBUM);
                break;
            case R.id.tv_tab_offline_map:
                showTab(TAB_OFFLINE_MAP);
                break;
            case R.id.tv_tab_plus:
                showShareDialog();
                break;
        }
    }

    // The "+" panel, over a picture of the current screen
    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this, R.style.ShareDialogStyle);
        View root = getWindow().getDecorView();
        // Before the first layout the decor view has no size, and Bitmap.createBitmap throws on a
        // width or height of 0. In that case the dialog shows without the captured background.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // ARGB_8888 takes four bytes per pixel, so a 1080 × 2340 screen costs about 10 MB each
            // time the panel opens.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            shareDialog.updateDialogBg(bitmap, root.getWidth(), root.getHeight());
        }
        shareDialog.show();
    }

    /**
     * The recorder link: the recorder is the gateway of the Wi-Fi the phone is on. Sets the
     * address values the app reads, registers the handlers and starts the heartbeat on
     * ParamManager's ports; on connect the device info is asked for.
     */
    private void connectRecorder() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // A null WifiManager also leaves dhcpInfo null, so both cases stop here before any shared
        // field is changed.
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            LogUtil.e(TAG, "connectRecorder: not on a Wi-Fi");
            return;
        }
        // The int holds the address in little-endian order.
        int g = dhcpInfo.gateway;
        String ip = (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
        MyApplication.IP = ip;
        MyApplication.IPHeader = ip.substring(0, ip.lastIndexOf('.') + 1);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            // getSSID returns the name in double quotes when it is valid UTF-8, and the quotes are
            // removed here.
            MyApplication.wifiSSID = wifiInfo.getSSID().replace("\"", "");
        }
        ParamManager.CarServerParam.HttpPort = ParamManager.CarServerParam.CarControlHttpPort;
        ParamManager.CarServerParam.http_base_url = "http://" + ip + ":" + ParamManager.CarServerParam.CarControlHttpPort + "/";
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // If several Wi-Fi networks are listed, the last one is kept; if none is listed,
        // SocketUtils.wifiNetwork keeps its earlier value.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                SocketUtils.wifiNetwork = network;
            }
        }
        // The recorder's Wi-Fi has no internet: the firmware check and uploads go over mobile data.
        onRequestMobileNetworkEvent(new RequestMobileNetworkEvent());

        // All three handlers are registered before the heartbeat starts, so its first connect or
        // fail callback already has a listener.
        CarControl.setOnHeartBeatCallBack(heartBeatCallBack);
        CarControl.setGuiNotificationHandler(notificationHandler);
        CarControl.setGuiErrorHandler(errorHandler);
        CarControl.setParam(ip, ParamManager.CarServerParam.CarControlHttpPort);
        CarControl.HeartBeatStart(ip, ParamManager.CarServerParam.CarControlNotifyPort, Build.MODEL, String.valueOf(Build.VERSION.SDK_INT));
    }

    // CarControl holds its listeners weakly, so they are kept here.
    private final CarControl.OnHeartBeatCallBack heartBeatCallBack = new CarControl.OnHeartBeatCallBack() {
        @Override
        public void OnHeartBeatConnectOK() {
            LogUtil.e(TAG, "recorder connected: " + MyApplication.IP);
            // Starts the command chain on each successful connect; deviceInfoCallback continues
            // it.
            CarControl.doGetDeviceInfo(deviceInfoCallback);
        }

        @Override
        public void OnHeartBeatConnectFail() {
            LogUtil.e(TAG, "recorder connect failed");
        }

        @Override
        public void OnHeartBeatDisconnect() {
            LogUtil.e(TAG, "recorder disconnected");
        }
    };

    private final CarControl.OnCarControlCallback deviceInfoCallback = new CarControl.OnCarControlCallback() {
        @Override
        public void OnCommandCallback(int code, CarControl.CommandResponseInfo info) {
            // A failed command, or device info without a model, ends the chain here: the stream
            // URLs are not copied, no update check runs and no password is requested.
            if (code < 0 || CarControl.DeviceInfo.model == null) {
                return;
            }
            // The stream URLs are copied into the shared params on every successful connect,
            // replacing any earlier ones.
            ParamManager.CarServerParam.RtspUrl = CarControl.DeviceInfo.rtsp_url;
            ParamManager.CarServerParam.RearRtspUrl = CarControl.DeviceInfo.rear_rtsp_url;
            // Asks the cloud whether newer firmware exists for this model.
            if (MyApplication.isCheckUpdate) {
                new CheckUpdatesVersionManager(MainActivity.this).checkUpdate(CarControl.DeviceInfo.model, CarControl.DeviceInfo.build_time);
            }
            // The password is requested only after device info has succeeded.
            CarControl.doGetWifiPassword(wifiPasswordCallback);
        }
    };

    private final CarControl.OnCarControlCallback wifiPasswordCallback = new CarControl.OnCarControlCallback() {
        @Override
        public void OnCommandCallback(int code, CarControl.CommandResponseInfo info) {
            // Both the transport code and the recorder's rval must report success; otherwise the
            // stored password stays as it was.
            if (code >= 0 && info.rval == 0 && info.param != null) {
                MyApplication.wifiPassword = info.param;
            }
        }
    };

    private final CarControl.OnNotificationHandler notificationHandler = new CarControl.OnNotificationHandler() {
        @Override
        public void OnNotication(CarControl.NotificationInfo info) {
            LogUtil.e(TAG, "recorder notification: " + info.type + " " + info.param);
            // 0 stands for "no message", so any other notification type is only logged.
            int text = 0;
            if (CarControlCommand.CarNotify.CAR_NOTIFY_SHORT_VIDEO_RECORD_COMPLETE.equals(info.type)) {
                text = R.string.recorder_notify_short_video;
            } else if (CarControlCommand.CarNotify.CAR_NOTIFY_POWER_OFF.equals(info.type)) {
                text = R.string.recorder_notify_power_off;
            } else if (CarControlCommand.CarNotify.CAR_NOTIFY_LOW_BATTERY.equals(info.type)) {
                text = R.string.recorder_notify_low_battery;
            }
            if (text != 0) {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final CarControl.OnCarErrorHandler errorHandler = new CarControl.OnCarErrorHandler() {
        @Override
        public void OnError(int code) {
            LogUtil.e(TAG, "recorder error: " + code);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideBottomTabEvent(HideBottomTabEvent event) {
        // GONE also gives up the bar's space in the layout, unlike INVISIBLE.
        bottomTabLl.setVisibility(event.hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests the cellular network once and keeps it in SocketUtils.mobileNetwork while it is up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestMobileNetworkEvent(RequestMobileNetworkEvent event) {
        // The callback stays registered after the first request, so later events and repeated
        // connectRecorder calls end here.
        if (mobileNetworkCallback != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // These callbacks write a static SocketUtils field; the field holds the newest cellular
        // network until it is lost.
        mobileNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SocketUtils.mobileNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                // Cleared only when the lost network is the one stored, so losing an older network
                // does not drop a newer one.
                if (network.equals(SocketUtils.mobileNetwork)) {
                    SocketUtils.mobileNetwork = null;
                }
            }
        };
        // requestNetwork keeps the cellular link up for as long as the request stays registered,
        // even while Wi-Fi is the default network.
        cm.requestNetwork(request, mobileNetworkCallback);
    }

    /**
     * The shown tab: the fragment in the container that is not hidden.
     */
    private BaseFragment getShownFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The container id limits the search to the tabs. With hide/show only one tab is
            // unhidden at a time, so the first match is the shown one.
            if (fragment instanceof BaseFragment && fragment.getId() == R.id.fl_main_content && !fragment.isHidden()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment shown = getShownFragment();
        // The tab returns true when it used the key, for example back inside the tab; otherwise
        // the activity handles the key as usual.
        if (shown != null && shown.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code with the high bits set was started by a fragment itself and has already gone to it.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // Every tab receives the result, hidden or not, so each tab must ignore request codes it
        // did not send.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.getId() == R.id.fl_main_content) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mobileNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Ends the cellular request together with the activity; setting the field to null ends
            // the guard in onRequestMobileNetworkEvent as well.
            cm.unregisterNetworkCallback(mobileNetworkCallback);
            mobileNetworkCallback = null;
        }
        super.onDestroy();
    }
}
