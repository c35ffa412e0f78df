/*
 * Starts a recorder server through RecorderStandIn on a random host and makes that host the Wi-Fi
 * gateway in the DHCP info. It then builds MainActivity and waits until the activity has linked to
 * the recorder. It checks the connection settings written to MyApplication, ParamManager and
 * CarControl, a recorder notification shown as a toast, and the state cleared once the recorder
 * stops. The link runs off the test thread, so each check first waits with RecorderStandIn.await.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.param.ParamManager;
import cn.renlario.devices.recorder.RecorderStandIn;
import cn.renlario.httpcontrolutil.CarControl;

import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity links to the recorder that is the Wi-Fi's gateway. */
@RunWith(RobolectricTestRunner.class)
public class RecorderLinkTest {

    @Test
    public void connectsFromTheWifiGatewayAndReportsTheDisconnect() throws Exception {
        RecorderStandIn recorder = new RecorderStandIn(RecorderStandIn.randomHost(), 80, 3333,
                Files.createTempDirectory("sd").toFile()).start();
        byte[] a = InetAddress.getByName(recorder.host).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        MyApplication.isAutoConnectRecorder = true;
        // The static password is cleared so the await below can only be satisfied by a link made
        // in this test.
        MyApplication.wifiPassword = null;

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until MainActivity has stored the recorder's Wi-Fi password, which this test takes
        // as the sign that the link is set up.
        RecorderStandIn.await(() -> MyApplication.wifiPassword != null);
        assertEquals(recorder.host, MyApplication.IP);
        assertEquals("http://" + recorder.host + ":80/", ParamManager.CarServerParam.http_base_url);
        assertEquals(recorder.model, CarControl.DeviceInfo.model);
        assertEquals("rtsp://" + recorder.host + ":80/live/front", ParamManager.CarServerParam.RtspUrl);
        assertEquals(recorder.wifiPassword, MyApplication.wifiPassword);

        // The recorder pushes a low_battery event with the value 10, which is expected to come
        // back as the toast checked below.
        recorder.notify("low_battery", "10");
        RecorderStandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The recorder's battery is low", ShadowToast.getTextOfLatestToast());

        recorder.stop();
        // Stopping the server must drop the link; the device model and RTSP URL are cleared with
        // it.
        RecorderStandIn.await(() -> !CarControl.IsConnected.get());
        assertNull(CarControl.DeviceInfo.model);
        assertNull(CarControl.DeviceInfo.rtsp_url);
        assertTrue(recorder.commands.contains("1"));
        main.destroy();
    }
}
