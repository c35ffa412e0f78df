/*
 * Puts the Robolectric app into a known state before each share test and gives the steps those
 * tests share. reset() empties the download tree and points external storage at its parent, drops
 * the EventBus default instance and the ShareTypeManager singleton, clears ShareHelper's popup and
 * warning dialog, stores the recorder's SSID and password, grants location and storage permissions
 * and turns location on. onRecorderWifi and setLocation change the shadowed connectivity, Wi-Fi
 * and location services. jpeg writes a small real JPEG. idle runs the main looper once; waitFor
 * keeps running it, with real sleeps between rounds, until a condition holds.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.ShareTypeManager;
import cn.renlario.aonicardv.net.download.DownLoadManager;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the share tests: a fresh state, the phone's radios, files, waiting for workers.
 */
class ShareTestSupport {
    /**
     * The SSID that reset() stores in MyApplication.wifiSSID and that onRecorderWifi reports while
     * connected, so code comparing the two sees a match.
     */
    static final String RECORDER_SSID = "CarDV_5F2A";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() throws Exception {
        // FileUtils.deleteDirectory returns quietly when the folder does not exist yet, so this is
        // fine on the first test.
        FileUtils.deleteDirectory(new File(DownLoadManager.DOWNLOAD_PATH_ROOT));
        // the download folders are fixed when DownLoadManager loads, in the first test's storage
        ShadowEnvironment.setExternalStorageDirectory(new File(DownLoadManager.DOWNLOAD_PATH_ROOT).getParentFile().toPath());
        // With the field null, the next EventBus.getDefault() builds a new bus, so subscribers
        // registered by an earlier test's activities get no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // keeps the last Activity it was given; each test has its own
        ReflectionHelpers.setStaticField(ShareTypeManager.class, "mManager", null);
        // getInstance is called only to reach the singleton's fields; clearing them lets tests
        // wait for a popup simply by checking for non-null.
        ShareHelper.getInstance(null).mSharePopWindow = null;
        ShareHelper.getInstance(null).mShareWarnDialog = null;
        MyApplication.isShare = false;
        // The rejoin test expects these two values back in the WifiConfiguration, wrapped in
        // double quotes.
        MyApplication.wifiSSID = RECORDER_SSID;
        MyApplication.wifiPassword = "12345678";
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setLocation(true);
    }

    /**
     * Both providers are switched together, so a check on either GPS or network location sees the
     * same state.
     */
    static void setLocation(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The phone on the recorder's Wi-Fi (true) or on mobile data only (false). */
    static void onRecorderWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With on false, the Wi-Fi entry is DISCONNECTED and the active network is left as it was;
        // with on true, it is CONNECTED and also made the active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        // When off, the reported SSID matches no real network, so nothing compares equal to
        // RECORDER_SSID.
        shadowOf(info).setSSID(on ? RECORDER_SSID : "<unknown ssid>");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Creates any missing parent folders and writes a 64x48 single-colour bitmap as a JPEG at
     * quality 90; the returned file is a decodable image.
     */
    static File jpeg(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3D8BFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper's clock by 100 ms and sleeps 50 ms of real time so
        // worker threads can progress; after 30 s of real time it fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Taps "System" in the share popup the activity shows. */
    static void tapSystemShare(Activity activity) {
        // Needs mSharePopWindow to be set already; the item at position 0 of the grid is clicked
        // with a null view and id 0.
        GridView grid = ShareHelper.getInstance(activity).mSharePopWindow.getContentView().findViewById(R.id.gv_share);
        grid.performItemClick(null, 0, 0);
    }
}
