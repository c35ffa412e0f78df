package cn.renlario.aonicardv.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** formatDateToHowLongAgo (nothing in the app calls it): hours within a day, the date itself from a day on. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void howLongAgoKeepsTheDateForOldTimes() {
        Context ctx = RuntimeEnvironment.getApplication();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String twoHours = f.format(new Date(System.currentTimeMillis() - 2 * 3600000L - 60000L));
        assertEquals("2" + ctx.getString(cn.renlario.aonicardv.R.string.hour_before), DateUtils.formatDateToHowLongAgo(ctx, twoHours));
        // 30 days in milliseconds is more than an int holds
        String month = f.format(new Date(System.currentTimeMillis() - 30 * 86400000L));
        assertEquals(month, DateUtils.formatDateToHowLongAgo(ctx, month));
    }
}
