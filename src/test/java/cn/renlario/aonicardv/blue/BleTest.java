/*
 * Drives the BLE screens under Robolectric against a BleRecorder advertising at ADDRESS. The tests
 * set and read its fields to see what reached it: recording, setting values, SD sizes, answering,
 * accepting, received and gatt. Each test starts from openDevice, which scans in BlueActivity,
 * taps the first row and builds the DeviceInfoActivity it started, and may go on to
 * BlueSettingActivity. Started activities are only recorded by Robolectric, so each next screen is
 * built by hand from its Intent. idle runs main-looper work; waitFor polls for results that need
 * more than one pass.
 */
package cn.renlario.aonicardv.blue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.manager.BlueInstructionManager;
import cn.renlario.aonicardv.module.ui.plus.BlueActivity;
import cn.renlario.aonicardv.module.ui.plus.BlueSettingActivity;
import cn.renlario.aonicardv.module.ui.plus.BlueSettingSelectActivity;
import cn.renlario.aonicardv.module.ui.plus.DeviceInfoActivity;
import cn.renlario.devices.ble.BleRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE screens against the BLE recorder stand-in, from BlueActivity's scan list on.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private static final String ADDRESS = "C0:FF:EE:00:12:34";
    private Application app;
    private BleRecorder recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting scan and connect up front lets the screens' permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        recorder = new BleRecorder(ADDRESS, "DashCam-BLE").advertise(app);
        // mDataList is static, so it is cleared to keep one test's settings out of the next.
        BlueSettingActivity.mDataList.clear();
    }

    private static void idle() {
        // Runs the tasks that are due now on the main looper, including posted callbacks and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of idle plus a 10 ms sleep, at least 3 s in all. The final check then
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static View row(RecyclerView rv, int position, int id) {
        // Measuring and laying out at 1080x4000 creates the view holders; without a layout,
        // findViewHolderForAdapterPosition has nothing to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // id 0 selects the row view itself.
        return id == 0 ? item : item.findViewById(id);
    }

    /** BlueActivity lists the advertising recorder; a tap opens DeviceInfoActivity, which connects. */
    private DeviceInfoActivity openDevice() {
        BlueActivity blue = Robolectric.buildActivity(BlueActivity.class, new Intent(app, BlueActivity.class)).setup().get();
        idle();
        RecyclerView devices = blue.findViewById(R.id.rv_blue_devices);
        // Exactly one device is listed: the one advertised in setUp.
        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals("DashCam-BLE", ((TextView) row(devices, 0, R.id.tv_device_name)).getText().toString());
        row(devices, 0, 0).performClick();
        // The tap's Intent is only recorded, and the next screen is built from it.
        Intent next = shadowOf(blue).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, next).setup().get();
        idle();
        return info;
    }

    private BlueSettingActivity openSettings(DeviceInfoActivity info) {
        info.findViewById(R.id.tv_setting).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        return Robolectric.buildActivity(BlueSettingActivity.class, next).setup().get();
    }

    @Test
    public void scanConnectAndSendGridCommand() {
        DeviceInfoActivity info = openDevice();
        assertEquals("DashCam-BLE 已连接", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView services = info.findViewById(R.id.recyclerView);
        assertEquals(1, services.getAdapter().getItemCount());
        // The recorder side holds an MTU of 200 after the connect.
        assertEquals(200, recorder.mtu);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_setting).getVisibility());

        // "开始录像" = 0d 01
        row(info.findViewById(R.id.rv_devices), 0, 0).performClick();
        idle();
        // The first command row turns recording on in the recorder, and the toast echoes the new
        // state.
        assertTrue(recorder.recording);
        assertEquals("录像:已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadToggleAndSelectSettings() throws Exception {
        BlueSettingActivity settings = openSettings(openDevice());
        // Settings load asynchronously; the test waits until all 16 entries are present.
        waitFor(() -> BlueSettingActivity.mDataList.size() == 16);
        RecyclerView rv = settings.findViewById(R.id.rv_blue_setting);
        assertEquals("Audio recording", ((TextView) row(rv, 2, R.id.tv_setting_name)).getText().toString());

        // the switch of "Audio recording" (on) turns it off on the recorder, a second tap on again
        row(rv, 2, R.id.switch_button).performClick();
        idle();
        // Setting 0x0003 reads 0x0000 after the first tap and 0x0100 after the second.
        assertEquals(0x0000, recorder.setting(0x0003).value);
        row(rv, 2, R.id.switch_button).performClick();
        idle();
        assertEquals(0x0100, recorder.setting(0x0003).value);
        // a refused write leaves the switch showing what the recorder has
        shadowOf(recorder.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        row(rv, 2, R.id.switch_button).performClick();
        idle();
        // The drawable is checked by its resource id, so the switch must still show the open
        // image.
        assertEquals(R.mipmap.switch_btn_open,
                shadowOf(((ImageView) row(rv, 2, R.id.switch_button)).getDrawable()).getCreatedFromResId());

        // "Resolution" opens its choices; a refused write or a value the recorder rejects leaves
        // the tick, picking "720P" then sets it and moves the tick
        row(rv, 0, 0).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        BlueSettingSelectActivity select = Robolectric.buildActivity(BlueSettingSelectActivity.class, next).setup().get();
        RecyclerView options = select.findViewById(R.id.rv_blue_setting_select);
        assertEquals(View.VISIBLE, row(options, 0, R.id.tv_select).getVisibility());
        // The first pick of row 1 happens while writes are still refused, so the tick stays on row
        // 0.
        row(options, 1, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, row(options, 0, R.id.tv_select).getVisibility());
        shadowOf(recorder.gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        // Removing option 0x0002 makes the recorder reject 720P; remove returns its name, which is
        // kept to restore later.
        String p720 = recorder.setting(0x0001).options.remove(0x0002);
        row(options, 1, 0).performClick();
        idle();
        assertEquals(0x0001, recorder.setting(0x0001).value);
        assertEquals(View.VISIBLE, row(options, 0, R.id.tv_select).getVisibility());
        assertEquals("1080P", BlueSettingActivity.mDataList.get(0).getValueName());
        // With the option restored, the same tap succeeds: value 0x0002, the tick on row 1 and the
        // list entry renamed 720P.
        recorder.setting(0x0001).options.put(0x0002, p720);
        row(options, 1, 0).performClick();
        idle();
        assertEquals(0x0002, recorder.setting(0x0001).value);
        assertEquals(View.VISIBLE, row(options, 1, R.id.tv_select).getVisibility());
        assertEquals(View.GONE, row(options, 0, R.id.tv_select).getVisibility());
        assertEquals("720P", BlueSettingActivity.mDataList.get(0).getValueName());
    }

    @Test
    public void openedWithADeviceAlreadyLinkedTheScreenLinksIt() {
        openDevice();
        // The device openDevice left linked is passed in as the extra, so the screen opens with a
        // connection already in place.
        BleDevice linked = Ble.<BleDevice>getInstance().getConnetedDevices().get(0);
        assertTrue(linked.isConnected());
        DeviceInfoActivity again = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(app, DeviceInfoActivity.class).putExtra(DeviceInfoActivity.EXTRA_TAG, linked)).setup().get();
        idle();
        assertEquals("DashCam-BLE 已连接", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_setting).getVisibility());
    }

    @Test
    public void formatAndResetToDefaultsReachTheRecorder() {
        openDevice();
        recorder.sdFreeMb = 100;
        // Free space and setting 0x0003 are moved off their defaults so the format and the reset
        // can be seen to restore them.
        recorder.setting(0x0003).value = 0x0000;
        BlueInstructionManager.getInstance(app).doFormatTFCard(null);
        idle();
        BlueInstructionManager.getInstance(app).doDefaultSetting(null);
        idle();
        // Formatting makes free space equal the total; the reset brings 0x0003 back to 0x0100.
        assertEquals(recorder.sdTotalMb, recorder.sdFreeMb);
        assertEquals(0x0100, recorder.setting(0x0003).value);
    }

    @Test
    public void silentRecorderShowsRetryRowThatReloads() throws Exception {
        // With answering off, the recorder receives the settings request but sends nothing back.
        recorder.answering = false;
        BlueSettingActivity settings = openSettings(openDevice());
        // Waits until the request has arrived before advancing the clock, so the timeout runs from
        // a sent request.
        waitFor(() -> !recorder.received.isEmpty());
        // Advancing 15 s of main-looper time lets the load timeout fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TextView hint = settings.findViewById(R.id.layout_no_data_view_layout_hint_msg);
        assertEquals("加载超时，点击重试", hint.getText().toString());

        recorder.answering = true;
        // Tapping the hint layout reloads; now that the recorder answers, all 16 entries arrive.
        settings.findViewById(R.id.layout_no_data_view_layout_hint).performClick();
        waitFor(() -> BlueSettingActivity.mDataList.size() == 16);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rv_blue_setting).getVisibility());
    }

    @Test
    public void refusedWriteIsReported() {
        DeviceInfoActivity info = openDevice();
        shadowOf(recorder.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        // Row 2's command write is refused, and the screen reports it with a send-failure toast.
        row(info.findViewById(R.id.rv_devices), 2, 0).performClick();
        idle();
        assertEquals("发送指令失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recorderThatNeverAnswersTimesOut() {
        // With accepting off the connection never completes, so after 10 s of looper time the
        // connect-timeout toast and the not-connected title show.
        recorder.accepting = false;
        DeviceInfoActivity info = openDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("连接超时:DashCam-BLE", ShadowToast.getTextOfLatestToast());
        assertEquals("DashCam-BLE 未连接", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
    }
}
