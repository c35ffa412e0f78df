package cn.renlario.aonicardv.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.renlario.aonicardv.bean.BlueSettingItem;
import cn.renlario.aonicardv.blue.utils.ByteUtils;

/**
 * The recorder's BLE frames, as BlueCommand's fixed frames show them:
 * AA 55 | LEN (2 bytes, little-endian) | TAG DATA... | SUM (2 bytes, little-endian, sum of
 * TAG and DATA) | BB 66. LEN counts TAG and DATA.
 * Replies (DATA after the TAG):
 * 08: nameId(2) type(1) nameLen(1) name(UTF-8) count(1) then count x [valueId(2) len(1) name]
 * 07: nameId(2) valueId(2)
 * 12: state(1, 00 = card in) total(4, MB, little-endian) free(4, MB, little-endian)
 * 0d: state(1, 01 = on); 0a: nameId(2) valueId(2) result(1); 13: result(1, 00 = ok)
 */
public class BlueUtils {

    private static final String HEAD = "aa55";
    private static final String TAIL = "bb66";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Item type of the SD card row: text only.
     */
    public static final int ITEM_TYPE_TEXT = 3;

    /**
     * One frame from the tag and data bytes, each argument one or more hex bytes.
     */
    public static String SplicingInstruction(String... hexBytes) {
        StringBuilder payload = new StringBuilder();
        for (String hex : hexBytes) {
            payload.append(hex.trim());
        }
        byte[] bytes = ByteUtils.hexStr2Bytes(payload.toString());
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        return HEAD + le16(bytes.length) + payload.toString().toLowerCase(Locale.US) + le16(sum) + TAIL;
    }

    /**
     * The payload (tag and data) of a whole, checked frame; null when the frame is malformed.
     */
    public static byte[] getPayload(String hex) {
        if (hex == null) {
            return null;
        }
        hex = hex.trim().toLowerCase(Locale.US);
        if (hex.length() < 16 || hex.length() % 2 != 0 || !hex.startsWith(HEAD) || !hex.endsWith(TAIL)) {
            return null;
        }
        byte[] frame;
        try {
            frame = ByteUtils.hexStr2Bytes(hex);
        } catch (NumberFormatException e) {
            return null;
        }
        int len = (frame[2] & 0xff) | (frame[3] & 0xff) << 8;
        if (len < 1 || len != frame.length - 8) {
            return null;
        }
        byte[] payload = new byte[len];
        System.arraycopy(frame, 4, payload, 0, len);
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        int frameSum = (frame[4 + len] & 0xff) | (frame[5 + len] & 0xff) << 8;
        return (sum & 0xffff) == frameSum ? payload : null;
    }

    /**
     * The tag of a reply ("08", "07", "12", "0d", ...), or null when the frame is malformed.
     */
    public static String getNotifyName(String hex) {
        byte[] payload = getPayload(hex);
        return payload == null ? null : hex2(payload[0]);
    }

    /**
     * The state byte of a "0d" reply: "01" on, "00" off, "" when missing.
     */
    public static String getRtspDataOfNotify(String hex) {
        byte[] payload = getPayload(hex);
        return payload == null || payload.length < 2 ? "" : hex2(payload[1]);
    }

    /**
     * One "08" reply: a setting with its options; null when malformed.
     */
    public static BlueSettingItem getAllDefaultSettings(String hex) {
        byte[] p = getPayload(hex);
        if (p == null || p.length < 6) {
            return null;
        }
        try {
            BlueSettingItem item = new BlueSettingItem();
            item.setNameId(hex2(p[1]) + hex2(p[2]));
            item.setItemType(p[3] & 0xff);
            int pos = 4;
            int nameLen = p[pos++] & 0xff;
            item.setName(new String(p, pos, nameLen, UTF_8));
            pos += nameLen;
            int count = p[pos++] & 0xff;
            List<BlueSettingItem.ValueIdsBean> valueIds = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String valueId = hex2(p[pos]) + hex2(p[pos + 1]);
                int len = p[pos + 2] & 0xff;
                valueIds.add(new BlueSettingItem.ValueIdsBean(valueId, new String(p, pos + 3, len, UTF_8)));
                pos += 3 + len;
            }
            item.setValueIds(valueIds);
            return item;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * One "07" reply: the current value of a setting, named from its default item. Never null.
     */
    public static BlueSettingItem getAllSettings(String hex, List<BlueSettingItem> defaults) {
        BlueSettingItem item = new BlueSettingItem();
        item.setItemType(ITEM_TYPE_TEXT);
        byte[] p = getPayload(hex);
        if (p == null || p.length < 5) {
            item.setNameId("");
            item.setValueId("");
            return item;
        }
        item.setNameId(hex2(p[1]) + hex2(p[2]));
        item.setValueId(hex2(p[3]) + hex2(p[4]));
        if (defaults != null) {
            for (BlueSettingItem def : defaults) {
                if (item.getNameId().equals(def.getNameId())) {
                    item.setName(def.getName());
                    item.setItemType(def.getItemType());
                    item.setValueIds(def.getValueIds());
                    break;
                }
            }
        }
        for (BlueSettingItem.ValueIdsBean value : item.getValueIds()) {
            if (value.getValueItemId().equals(item.getValueId())) {
                item.setValueName(value.getValueItemName());
            }
        }
        return item;
    }

    /**
     * A "12" reply as a text row: "free / total", or "No SD card". Never null.
     */
    public static BlueSettingItem getSdCardInfo(String hex) {
        BlueSettingItem item = new BlueSettingItem();
        item.setItemType(ITEM_TYPE_TEXT);
        item.setName("SD card");
        item.setNameId("0000");
        byte[] p = getPayload(hex);
        if (p == null || p.length < 10 || p[1] != 0) {
            item.setValueName("No SD card");
            return item;
        }
        long total = le32(p, 2);
        long free = le32(p, 6);
        item.setValueName(String.format(Locale.US, "%.1f GB free / %.1f GB", free / 1024f, total / 1024f));
        return item;
    }

    private static long le32(byte[] p, int pos) {
        return (p[pos] & 0xffL) | (p[pos + 1] & 0xffL) << 8 | (p[pos + 2] & 0xffL) << 16 | (p[pos + 3] & 0xffL) << 24;
    }

    private static String le16(int value) {
        return hex2((byte) value) + hex2((byte) (value >> 8));
    }

    private static String hex2(byte b) {
        return String.format(Locale.US, "%02x", b & 0xff);
    }
}
