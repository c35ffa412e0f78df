/*
 * Checks the recorder's hex frame helpers: a command tag spliced into a frame must equal the
 * stored command string, a reply maps back to its notify name, and replies broken in one field map
 * to null.
 */
package cn.renlario.aonicardv.blue;

import cn.renlario.aonicardv.manager.BlueCommand;
import cn.renlario.aonicardv.util.BlueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Building and parsing the recorder's AA55 ... BB66 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueFrameTest {

    @Test
    public void framesMatchBlueCommandAndCarryAWideSum() {
        // SplicingInstruction yields lowercase hex, so the stored command is lowered before
        // comparing.
        assertEquals(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT.toLowerCase(), BlueUtils.SplicingInstruction(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT_TAG));
        assertEquals("13", BlueUtils.getNotifyName(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT_FAIL));
        // sum 0x0a+0x00+0x0f+0xff+0xff = 0x217, little-endian
        assertEquals("aa5505000a000fffff1702bb66", BlueUtils.SplicingInstruction("0a", "00", "0f", "ff", "ff"));
    }

    @Test
    public void malformedRepliesHaveNoTag() {
        // These three differ from the well-formed reply aa55 0200 0d01 0e00 bb66 in one field
        // each: sum 0x0f instead of 0x0d+0x01 = 0x0e, length 3 for two data bytes, and the
        // trailing 66 missing.
        assertNull(BlueUtils.getNotifyName("aa5502000d010f00bb66"));   // wrong sum
        assertNull(BlueUtils.getNotifyName("aa5503000d010e00bb66"));   // wrong length
        assertNull(BlueUtils.getNotifyName("aa5502000d010e00bb"));     // cut off
        // A well-formed one-byte frame (data 0x12, sum 0x0012) still yields an empty string rather
        // than null.
        assertEquals("", BlueUtils.getRtspDataOfNotify("aa550100121200bb66"));
    }
}
