/*
 * Checks how the app brings the phone back onto the recorder's Wi-Fi. After a system share sets
 * MyApplication.isShare, pausing and resuming MainActivity must clear the flag, then add and
 * enable a single network config built from the SSID and password that reset() stored. With
 * location off, WiFiHelper.connectWiFi must instead show a ShareWarnDialog that marks location as
 * failing, and it must configure no network. setUp makes the recorder the only network in the scan
 * results.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.widget.ShareWarnDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;
import java.util.List;

import static cn.renlario.aonicardv.module.ui.plus.ShareTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.PHOTO_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share takes the phone off the recorder's Wi-Fi; coming back to the album joins it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiRejoinTest {
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        reset();
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // A WPA2-PSK network with signal level -40 and frequency 2412 MHz, under the SSID the app
        // was told to join.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(RECORDER_SSID, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
    }

    @Test
    public void afterAShareTheAlbumJoinsTheRecorderWifiAgain() throws Exception {
        String photo = jpeg(PHOTO_PATH, "IMG_20240503080000.jpg").getAbsolutePath();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the share popup for the photo; tapping "System" in it must set isShare.
        ShareHelper.getInstance(main.get()).ShowImageShare(null, photo, main.get().findViewById(R.id.fl_main_content));
        tapSystemShare(main.get());
        assertTrue(MyApplication.isShare);

        // The pause and resume is what triggers the rejoin; idle runs the work it posts.
        main.pause().resume();
        idle();

        assertFalse(MyApplication.isShare);
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        assertEquals(1, configs.size());
        // WifiConfiguration keeps the SSID and key inside double quotes, so both are compared
        // quoted.
        assertEquals("\"" + RECORDER_SSID + "\"", configs.get(0).SSID);
        assertEquals("\"12345678\"", configs.get(0).preSharedKey);
        // The network just added must be the one last enabled; getLastEnabledNetwork's first
        // element is its id.
        assertEquals(configs.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void withLocationOffTheAutoConnectWarningShowsLocationOff() throws Exception {
        setLocation(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        WiFiHelper.getInstance(main).connectWiFi(RECORDER_SSID, "12345678");

        ShareWarnDialog warn = (ShareWarnDialog) ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        // The location row of the dialog must show the error icon.
        assertEquals(R.mipmap.selected_circle_error,
                shadowOf(((ImageView) warn.findViewById(R.id.iv_share_location)).getBackground()).getCreatedFromResId());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}
