/*
 * Drives the firmware update end to end against a local cloud server and a recorder. setUp starts
 * the cloud and sets the two networks the app asks for. Tests then either publish firmware and
 * call CheckUpdatesVersionManager directly (check) or make the recorder the Wi-Fi gateway so
 * MainActivity finds the update itself (mainWithUpdateDialog). Both paths reach a
 * FirmwareUpdateDialog whose buttons the tests click, then poll with waitFor, which keeps the main
 * looper running while background threads work. tearDown stops the recorder, destroys every
 * MainActivity built by startMain and stops the cloud.
 */
package cn.renlario.aonicardv.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.net.upload.CustomFileUpload;
import cn.renlario.aonicardv.net.upload.UploadSubscriber;
import cn.renlario.aonicardv.param.ParamManager.CarServerParam;
import cn.renlario.aonicardv.widget.FirmwareUpdateDialog;
import cn.renlario.devices.cloud.CloudServer;
import cn.renlario.devices.recorder.RecorderStandIn;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.SocketUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update. The cloud stand-in serves config.json and the firmware. The job runs from
 * MainActivity's recorder link; the error paths use the app's own call
 * new CheckUpdatesVersionManager(activity).checkUpdate(model, build_time).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The installed firmware's model and build time; the cloud's build time for MODEL decides
     * whether an update is offered.
     */
    static final String MODEL = "NT_D130";
    static final String BUILD_TIME = "2023-05-01 10:00:00";
    private CloudServer cloud;
    private Activity activity;
    private RecorderStandIn recorder;
    /**
     * Every MainActivity controller built here, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        // What the app requests: mobile data for the cloud, Wi-Fi for the recorder.
        SocketUtils.mobileNetwork = ShadowNetwork.newInstance(1);
        // Two distinct network ids, so the two sides are told apart.
        SocketUtils.wifiNetwork = ShadowNetwork.newInstance(2);
        // A plain Activity is enough for the direct checkUpdate calls, toasts and string lookups.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (recorder != null) {
            recorder.shutdown();
        }
        // Unregisters them from EventBus, which outlives the test.
        for (ActivityController<MainActivity> main : mains) {
            main.destroy();
        }
        cloud.stop();
    }

    private MainActivity startMain(Intent intent) {
        // Appended before get(), so mains.get(0) in the tests is the first MainActivity started.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return mains.get(mains.size() - 1).get();
    }

    /** Runs the main looper until done or the time is up. */
    static boolean waitFor(Callable<Boolean> done, long millis) throws Exception {
        // Returns false on timeout instead of throwing, so callers decide whether to assert; the
        // condition is checked before each idle, so an already-true condition costs no wait.
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Idling runs callbacks that background threads posted to the main looper; the sleep
            // gives those threads real time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    private FirmwareUpdateDialog check(String cloudBuildTime, String md5) throws Exception {
        // 100 KiB of zeros; md5 is the checksum the cloud announces for them, null when none is
        // given.
        cloud.publish(MODEL, cloudBuildTime, "FW_NT_D130.bin", new byte[100 * 1024], md5);
        new CheckUpdatesVersionManager(activity).checkUpdate(MODEL, BUILD_TIME);
        // The results of both waits are ignored: with no dialog after 1 s, null is returned, which
        // is what equalBuildTimeShowsNoDialog expects.
        waitFor(() -> cloud.requests > 0, 10000);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FirmwareUpdateDialog, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof FirmwareUpdateDialog ? (FirmwareUpdateDialog) dialog : null;
    }

    /** MainActivity on the recorder's Wi-Fi, once it shows the dialog for the cloud's newer firmware. */
    private MainActivity mainWithUpdateDialog(byte[] firmware) throws Exception {
        recorder = new RecorderStandIn(RecorderStandIn.randomHost(), CarServerParam.CarControlHttpPort, CarServerParam.CarControlNotifyPort,
                Files.createTempDirectory("sd").toFile()).start();
        // The phone is on the recorder's Wi-Fi: the recorder is its gateway.
        DhcpInfo dhcp = new DhcpInfo();
        for (String part : recorder.host.split("\\.")) {
            dhcp.gateway = (dhcp.gateway >>> 8) | (Integer.parseInt(part) << 24);
        }
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // A build time later than the recorder's, so MainActivity's check offers this firmware.
        cloud.publish(recorder.model, "2024-06-01 08:00:00", "FW_" + recorder.model + ".bin", firmware, null);

        MainActivity main = startMain(null);
        // Up to 15 s for MainActivity to reach the recorder, query the cloud and show the dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FirmwareUpdateDialog, 15000));
        return main;
    }

    @Test
    public void newerFirmwareIsDownloadedVerifiedAndUploadedThenMainRestarts() throws Exception {
        byte[] firmware = new byte[300 * 1024];
        // Seeded random bytes, so a wrong or truncated transfer cannot match by chance.
        new Random(7).nextBytes(firmware);
        MainActivity main = mainWithUpdateDialog(firmware);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView progress = dialog.findViewById(R.id.tv_progress);
        Set<String> shown = new HashSet<>();
        dialog.findViewById(R.id.tv_update).performClick();
        assertTrue(waitFor(() -> {
            // The progress text is sampled at each poll; "100%" must have been on screen at one of
            // them.
            shown.add(progress.getText().toString());
            return !dialog.isShowing();
        }, 20000));

        assertArrayEquals(firmware, recorder.firmware);
        assertTrue(shown.toString(), shown.contains("100%"));
        assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // After the upload the recorder link is dropped and a new MainActivity start is requested.
        assertFalse(CarControl.IsConnected.get());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // singleTask: the running MainActivity gets the Intent and links again
        mains.get(0).newIntent(restart);
        assertTrue(waitFor(() -> CarControl.IsConnected.get(), 15000));
        // the closed dialog's ring, set turning 1 s after the upload, stops instead of ticking on
        View ring = dialog.findViewById(R.id.circleProgressView);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        shadowOf(ring).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(ring).wasInvalidated());
    }

    @Test
    public void equalBuildTimeShowsNoDialog() throws Exception {
        // Equal build time: the cloud is still queried, but no dialog appears within the 1 s wait.
        assertNull(check(BUILD_TIME, null));
    }

    @Test
    public void wrongMd5ShowsFailure() throws Exception {
        // An announced md5 that the downloaded zero bytes do not have, so the download fails its
        // check and the dialog closes with the md5 toast.
        Dialog dialog = check("2024-01-01 08:00:00", "0123456789abcdef0123456789abcdef");
        dialog.findViewById(R.id.tv_update).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing(), 10000));
        assertEquals(activity.getString(R.string.fw_firmware_md5_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAsksFirstAndMainHearsTheRecorderAgain() throws Exception {
        MainActivity main = mainWithUpdateDialog(new byte[1024]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dismissal posted by the positive button before checking the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // What Android does once the dialog is gone: MainActivity's window has the focus again.
        mains.get(0).windowFocusChanged(true);
        // the dialog took the recorder's notifications while it showed; MainActivity has them again
        recorder.notify("low_battery", "10");
        // A low-battery notification now reaches MainActivity, shown as its toast.
        assertTrue(waitFor(() -> main.getString(R.string.recorder_notify_low_battery).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** The socket upload of a firmware under one 32 KiB chunk, on a phone whose language writes Arabic digits. */
    @Test
    public void smallFileIsSentWholeWithAsciiNumbersInItsHeader() throws Exception {
        // 20 KiB is below one 32 KiB chunk, so the whole file goes in a single send.
        byte[] firmware = new byte[20 * 1024];
        new Random(3).nextBytes(firmware);
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), firmware);
        boolean[] success = new boolean[1];
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        int port;
        Locale locale = Locale.getDefault();
        // Arabic, whose default number formatting uses non-ASCII digits; the header checks below
        // accept only ASCII digits. The old locale is restored in finally so later tests are
        // unaffected.
        Locale.setDefault(new Locale("ar"));
        // Port 0 picks a free port; backlog 1 and loopback fit the single upload connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            CustomFileUpload upload = new CustomFileUpload("127.0.0.1", port, "/?custom=1&file_upload&md5=", file);
            upload.setUploadCallback(new UploadSubscriber() {
                public void onProgress(long current, long total) {
                }

                public void onSuccess() {
                    success[0] = true;
                }

                public void onError(Throwable e) {
                }

                public void onNext(String s) {
                }
            });
            upload.start();
            try (Socket socket = server.accept()) {
                // Reads until the upload closes its side, so sent holds the whole request.
                socket.getInputStream().transferTo(sent);
            }
            // Waits at most 5 s for the upload to finish before its callback is checked.
            upload.join(5000);
        } finally {
            Locale.setDefault(locale);
        }
        // Runs any success callback posted to the main looper before success[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // ISO-8859-1 maps each byte to one char, so indexes in text equal byte offsets in sent and
        // length.end() can cut the body.
        String text = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
        Matcher length = Pattern.compile("\r\nContent-Length: ([0-9]+)\r\n\r\n").matcher(text);
        assertTrue(text.substring(0, Math.min(400, text.length())), text.contains("\r\nHost: 127.0.0.1:" + port + "\r\n") && length.find());
        byte[] body = Arrays.copyOfRange(sent.toByteArray(), length.end(), sent.size());
        assertEquals(Integer.parseInt(length.group(1)), body.length);
        // Only the leading bytes are compared with the file, so anything the body carries after it
        // does not fail this check.
        assertArrayEquals(firmware, Arrays.copyOf(body, firmware.length));
        assertTrue(success[0]);
    }
}
