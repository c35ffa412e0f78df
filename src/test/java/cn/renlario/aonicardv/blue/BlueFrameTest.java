package cn.renlario.aonicardv.blue;

import cn.renlario.aonicardv.bean.BlueSettingItem;
import cn.renlario.aonicardv.blue.utils.ByteUtils;
import cn.renlario.aonicardv.manager.BlueCommand;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.devices.ble.BleRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Building and parsing the recorder's AA55 ... BB66 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueFrameTest {

    private static String reply(BleRecorder recorder, String written, int index) {
        return BleRecorder.hex(recorder.answer(BleRecorder.frame(ByteUtils.hexStr2Bytes(written))).get(index));
    }

    @Test
    public void framesMatchBlueCommandAndCarryAWideSum() {
        assertEquals(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT.toLowerCase(), BlueUtils.SplicingInstruction(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT_TAG));
        assertEquals("13", BlueUtils.getNotifyName(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT_FAIL));
        // sum 0x0a+0x00+0x0f+0xff+0xff = 0x217, little-endian
        assertEquals("aa5505000a000fffff1702bb66", BlueUtils.SplicingInstruction("0a", "00", "0f", "ff", "ff"));
    }

    @Test
    public void malformedRepliesHaveNoTag() {
        assertNull(BlueUtils.getNotifyName("aa5502000d010f00bb66"));   // wrong sum
        assertNull(BlueUtils.getNotifyName("aa5503000d010e00bb66"));   // wrong length
        assertNull(BlueUtils.getNotifyName("aa5502000d010e00bb"));     // cut off
        assertEquals("", BlueUtils.getRtspDataOfNotify("aa550100121200bb66"));
    }

    @Test
    public void currentValuesAreNamedFromTheDefaults() {
        BleRecorder recorder = new BleRecorder("C0:FF:EE:00:00:01", "x");
        List<BlueSettingItem> defaults = new ArrayList<>();
        defaults.add(BlueUtils.getAllDefaultSettings(reply(recorder, "080000", 3)));
        BlueSettingItem gsensor = BlueUtils.getAllSettings(reply(recorder, "070000", 3), defaults);
        assertEquals("G-sensor", gsensor.getName());
        assertEquals(4, gsensor.getValueIds().size());
        assertEquals("Medium", gsensor.getValueName());
        // a setting without defaults stays a plain text row
        BlueSettingItem unknown = BlueUtils.getAllSettings(reply(recorder, "070000", 0), defaults);
        assertEquals(BlueUtils.ITEM_TYPE_TEXT, unknown.getItemType());
        assertEquals("0001", unknown.getNameId());
        assertEquals("12.0 GB free / 29.8 GB", BlueUtils.getSdCardInfo(reply(recorder, "12", 0)).getValueName());
    }
}
