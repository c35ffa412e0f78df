/* Stand-in for the dash cam's BLE side (the peripheral), which no machine here has: it advertises
 * through Robolectric's ShadowBluetoothLeScanner, accepts the app's GATT connection through
 * ShadowBluetoothDevice/ShadowBluetoothGatt (service c46b558b..., write b5e22df7..., notify
 * b5e22df8... with its CCCD), and answers each written AA55...BB66 frame with notify frames. Its 15
 * settings, recording state and SD card are real state: a "0a" write changes them. */
package cn.renlario.devices.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleRecorder {
    public static final UUID SERVICE = UUID.fromString("c46b558b-8dbb-46a8-a991-d0b6ea0ddd60");
    public static final UUID WRITE = UUID.fromString("b5e22df7-31ee-42ab-be6a-9be0837aa344");
    public static final UUID NOTIFY = UUID.fromString("b5e22df8-31ee-42ab-be6a-9be0837aa344");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One setting: id, name, type (0 choice, 1 switch, 2 check list), default, options (id -> name). */
    public static class Setting {
        public final int id;
        public final String name;
        public final int type;
        public final int defaultValue;
        public final Map<Integer, String> options = new LinkedHashMap<>();
        public int value;

        Setting(int id, String name, int type, int defaultValue, Object... options) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
            for (int i = 0; i < options.length; i += 2) {
                this.options.put((Integer) options[i], (String) options[i + 1]);
            }
        }
    }

    public final String address;
    public final String name;
    public final Map<Integer, Setting> settings = new LinkedHashMap<>();
    public boolean recording;
    public boolean sdCard = true;
    public long sdTotalMb = 30528;
    public long sdFreeMb = 12288;
    /** When false the recorder takes writes but sends nothing back. */
    public boolean answering = true;
    /** When false connection attempts are never accepted. */
    public boolean accepting = true;
    public int mtu = 23;
    public final List<String> received = new ArrayList<>();
    public BluetoothGatt gatt;

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCh;

    public BleRecorder(String address, String name) {
        this.address = address;
        this.name = name;
        int on = 0x0100, off = 0x0000;
        add(new Setting(0x0001, "Resolution", 0, 0x0001, 0x0001, "1080P", 0x0002, "720P", 0x0003, "1440P"));
        add(new Setting(0x0002, "Loop recording", 0, 0x0002, 0x0001, "1 min", 0x0002, "3 min", 0x0003, "5 min"));
        add(new Setting(0x0003, "Audio recording", 1, on, on, "On", off, "Off"));
        add(new Setting(0x0004, "G-sensor", 0, 0x0002, 0x0000, "Off", 0x0001, "Low", 0x0002, "Medium", 0x0003, "High"));
        add(new Setting(0x0005, "Parking monitor", 1, off, on, "On", off, "Off"));
        add(new Setting(0x0006, "Exposure", 0, 0x0000, 0x00ff, "-1", 0x0000, "0", 0x0001, "+1"));
        add(new Setting(0x0007, "Date stamp", 1, on, on, "On", off, "Off"));
        add(new Setting(0x0008, "Speed stamp", 1, off, on, "On", off, "Off"));
        add(new Setting(0x0009, "Screen saver", 0, 0x0001, 0x0000, "Off", 0x0001, "1 min", 0x0002, "3 min"));
        add(new Setting(0x000a, "Volume", 0, 0x0002, 0x0000, "Mute", 0x0001, "Low", 0x0002, "Medium", 0x0003, "High"));
        add(new Setting(0x000b, "Motion detection", 1, off, on, "On", off, "Off"));
        add(new Setting(0x000c, "WDR", 1, on, on, "On", off, "Off"));
        add(new Setting(0x000d, "Light frequency", 0, 0x0001, 0x0001, "50Hz", 0x0002, "60Hz"));
        add(new Setting(0x000e, "Language", 0, 0x0001, 0x0001, "English", 0x0002, "Chinese"));
        add(new Setting(0x000f, "Event types", 2, 0x0001, 0x0001, "Collision", 0x0002, "Motion"));

        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeCh = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCh = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCh.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCh);
        service.addCharacteristic(notifyCh);
    }

    private void add(Setting setting) {
        settings.put(setting.id, setting);
    }

    /**
     * Turns the phone's Bluetooth on, advertises (name and service UUID) and waits for connections.
     */
    public BleRecorder advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                onConnection(newGatt);
            }
        });
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement()));
        // Every scan here reports a fixed RSSI of -52 and a timestamp of 0, unlike a real
        // advertiser, whose signal strength changes with distance and whose results carry their
        // receive time.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -52, 0L));
        return this;
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        return out.toByteArray();
    }

    private void onConnection(final BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCh);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
        // With accepting false, the app's callback hears nothing at all, unlike Android, which
        // ends a failed direct connection with onConnectionStateChange carrying an error status
        // after its timeout.
        if (!accepting) {
            return;
        }
        // The link comes up a moment later, as a radio's would, after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    public Setting setting(int id) {
        return settings.get(id);
    }

    /**
     * The app's GATT callback as the recorder sees it: every event passes through, and each
     * written frame is answered with notify frames.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            app.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] frame = ch.getValue();
            app.onCharacteristicWrite(g, ch, status);
            received.add(hex(frame));
            if (!answering) {
                return;
            }
            // Replies reach the app at once, on the calling thread and inside this write callback,
            // and each whole frame goes as one notification whatever mtu holds; a real
            // peripheral's notifications arrive later over the air, and ATT caps each one at mtu
            // minus 3 bytes (20 at the default 23), so long frames such as the 0x08 setting
            // descriptions would have to be split.
            for (byte[] reply : answer(frame)) {
                notifyCh.setValue(reply);
                app.onCharacteristicChanged(g, notifyCh, reply);
            }
        }
    }

    /** The replies to one written frame; none for a malformed one. */
    public List<byte[]> answer(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        byte[] p = payload(frame);
        if (p == null) {
            return replies;
        }
        switch (p[0]) {
            case 0x08:
                if (p.length >= 3) {
                    for (Setting s : settings.values()) {
                        replies.add(frame(defaults(s)));
                    }
                } else {
                    for (Setting s : settings.values()) {
                        s.value = s.defaultValue;
                    }
                    replies.add(frame(new byte[]{0x08, 0x00}));
                }
                break;
            case 0x07:
                int id = p.length >= 3 ? (p[1] & 0xff) << 8 | (p[2] & 0xff) : 0;
                for (Setting s : settings.values()) {
                    if (id == 0 || id == s.id) {
                        replies.add(frame(new byte[]{0x07, (byte) (s.id >> 8), (byte) s.id, (byte) (s.value >> 8), (byte) s.value}));
                    }
                }
                break;
            case 0x0a:
                if (p.length >= 5) {
                    Setting s = settings.get((p[1] & 0xff) << 8 | (p[2] & 0xff));
                    int value = (p[3] & 0xff) << 8 | (p[4] & 0xff);
                    boolean ok = s != null && s.options.containsKey(value);
                    if (ok) {
                        s.value = value;
                    }
                    replies.add(frame(new byte[]{0x0a, p[1], p[2], p[3], p[4], (byte) (ok ? 0 : 1)}));
                }
                break;
            case 0x0d:
                if (p.length >= 2) {
                    recording = p[1] == 1;
                }
                replies.add(frame(new byte[]{0x0d, (byte) (recording ? 1 : 0)}));
                break;
            case 0x12:
                ByteBuffer sd = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
                sd.put((byte) 0x12).put((byte) (sdCard ? 0 : 1)).putInt((int) sdTotalMb).putInt((int) sdFreeMb);
                replies.add(frame(sd.array()));
                break;
            case 0x13:
                if (sdCard) {
                    sdFreeMb = sdTotalMb;
                }
                replies.add(frame(new byte[]{0x13, (byte) (sdCard ? 0 : 1)}));
                break;
            default:
                break;
        }
        return replies;
    }

    private static byte[] defaults(Setting s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        out.write(s.id >> 8);
        out.write(s.id);
        out.write(s.type);
        byte[] nameBytes = s.name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(s.options.size());
        for (Map.Entry<Integer, String> option : s.options.entrySet()) {
            byte[] optionName = option.getValue().getBytes(StandardCharsets.UTF_8);
            out.write(option.getKey() >> 8);
            out.write(option.getKey());
            out.write(optionName.length);
            out.write(optionName, 0, optionName.length);
        }
        return out.toByteArray();
    }

    /** AA 55 | LEN (LE16) | payload | SUM (LE16) | BB 66 */
    public static byte[] frame(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        ByteBuffer buf = ByteBuffer.allocate(payload.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 0xaa).put((byte) 0x55).putShort((short) payload.length).put(payload)
                .putShort((short) sum).put((byte) 0xbb).put((byte) 0x66);
        return buf.array();
    }

    private static byte[] payload(byte[] frame) {
        if (frame == null || frame.length < 9 || (frame[0] & 0xff) != 0xaa || frame[1] != 0x55
                || (frame[frame.length - 2] & 0xff) != 0xbb || frame[frame.length - 1] != 0x66) {
            return null;
        }
        int len = (frame[2] & 0xff) | (frame[3] & 0xff) << 8;
        if (len != frame.length - 8) {
            return null;
        }
        byte[] p = new byte[len];
        System.arraycopy(frame, 4, p, 0, len);
        int sum = 0;
        for (byte b : p) {
            sum += b & 0xff;
        }
        int frameSum = (frame[4 + len] & 0xff) | (frame[5 + len] & 0xff) << 8;
        return (sum & 0xffff) == frameSum ? p : null;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
