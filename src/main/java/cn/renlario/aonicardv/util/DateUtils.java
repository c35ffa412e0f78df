/*
 * Formats and parses dates, timestamps and durations with java.text.SimpleDateFormat, mostly by
 * assembling a pattern string from boolean flags and one of the FORMAT_* layout constants. The
 * three getDate overloads that take flags share the same layout choice: FORMAT_ONE uses dashes,
 * FORMAT_TWO uses slashes, and any other value drops separators. The overload that parses a String
 * is what formatDateToHowLongAgo uses to turn "yyyy-MM-dd HH:mm:ss" text into an elapsed-time
 * message. convertUsToTime and convertMsToTime write into one static StringBuilder, while the
 * other methods build a new SimpleDateFormat on each call.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.text.TextUtils;

import cn.renlario.aonicardv.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
    public static final String DF_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DF_MM = "MM";
    public static final String DF_dd = "dd";
    public static final String DF_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    public static final String DF_YYYY = "yyyy";
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    // 日期格式
    public static final int FORMAT_ONE = 0;
    public static final int FORMAT_TWO = 1;
    /**
     * Only FORMAT_ONE and FORMAT_TWO are compared directly; every other int, including
     * FORMAT_THREE, takes the compact branch with no date or time separators.
     */
    public static final int FORMAT_THREE = 2;
    /**
     * convertUsToTime and convertMsToTime share this builder, and each call clears it first, so
     * only the returned String keeps the result.
     */
    static StringBuilder mUsDurationText = new StringBuilder();

    /**
     * Turns a duration in microseconds into "HH:mm:ss.SSS". The hours are what is left after whole
     * days are taken out. For example, 3,723,456,000 gives 3,723,456 ms, so hour 1, minute 2,
     * second 3 and millisecond 456, and the result is "01:02:03.456".
     */
    public static String convertUsToTime(long time, boolean omitZeroHour) {
        mUsDurationText.delete(0, mUsDurationText.length());

        // Dividing by 1000 turns microseconds into milliseconds, so every divisor below is in
        // milliseconds; 24*60*60*1000 is 86,400,000, which still fits in an int.
        long totalTime = time / 1000;
        long day = totalTime / (24 * 60 * 60 * 1000);
        long hour = (totalTime - (day * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minute = ((totalTime - (day * 24 * 60 * 60 * 1000)) - (hour * 60 * 60 * 1000)) / (60 * 1000);
        long second = ((totalTime - (day * 24 * 60 * 60 * 1000)) - (hour * 60 * 60 * 1000) - (minute * 60 * 1000)) / 1000;
        long mSecond = totalTime - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000 - second * 1000;

        int dayCount = 1;
        if (day < 10) {
            dayCount = -1;
        } else if (day == 10) {
            dayCount = 0;
        }
        String hourStr = hour < 10 ? "0" + hour : ("" + hour);
        String minuteStr = (minute < 10) ? "0" + minute : ("" + minute);
        String secondStr = (second < 10) ? "0" + second : ("" + second);
        String mSecondStr = (mSecond < 10) ? "0" + mSecond : ("" + mSecond);
        // Pads the milliseconds to three digits in two steps: 5 becomes "05" and then "005", 45
        // becomes "045", and 456 is left as it is.
        mSecondStr = (mSecond < 100) ? "0" + mSecondStr : ("" + mSecondStr);

        // With omitZeroHour the hour field is left out while it is zero, giving "mm:ss.SSS".
        if (omitZeroHour) {
            if (hour > 0) {
                mUsDurationText.append(hourStr).append(":");
            }
        } else {
            mUsDurationText.append(hourStr).append(":");
        }
        mUsDurationText.append(minuteStr).append(":").append(secondStr).append(".").append(mSecondStr);
        return mUsDurationText.toString();
    }

    /**
     * '%02d:%02d:%02d', 'Hours','Minutes','Seconds'. 比如 01:01:01
     *
     * @param time in milliseconds
     */
    public static String convertMsToTime(long time) {
        // Hours are not capped or folded into days. For example, 90,061,000 ms gives hour 25,
        // minute 1 and second 1, which is "25:01:01".
        mUsDurationText.delete(0, mUsDurationText.length());

        long hour = time / (60 * 60 * 1000);//小时转换时间戳  *60分钟 *60秒 *1000毫秒
        long minute = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        long second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

        String hourStr = hour < 10 ? "0" + hour : ("" + hour);
        String minuteStr = (minute < 10) ? "0" + minute : ("" + minute);
        String secondStr = (second < 10) ? "0" + second : ("" + second);

        mUsDurationText.append(hourStr).append(":");

        mUsDurationText.append(minuteStr).append(":").append(secondStr);
        return mUsDurationText.toString();
    }

    /**
     * 获得时间
     *
     * @param date
     * @param year        年
     * @param month       月
     * @param day         日
     * @param second      秒
     * @param format      获取的格式
     * @param is24Hour    是否24小时
     * @return
     */
    public static String getDate(Date date, boolean year, boolean month, boolean day,
                                 boolean second, int format, boolean is24Hour) {
        // The time patterns start as 12-hour "hh" and change to "HH" when is24Hour is set. For
        // example, FORMAT_TWO with every flag true and is24Hour false gives "yyyy/MM/dd hh:mm:ss".
        String hhmm = "hh:mm";
        String hhmmss = "hh:mm:ss";

        String yyyyMM;
        String plusdd;
        if (is24Hour) {
            hhmm = "HH:mm";
            hhmmss = "HH:mm:ss";
        } else {
            hhmm = "hh:mm";
            hhmmss = "hh:mm:ss";
        }
        if (format == FORMAT_ONE) {
            yyyyMM = "yyyy-MM";
            plusdd = "-dd";
        } else if (format == FORMAT_TWO) {
            yyyyMM = "yyyy/MM";
            plusdd = "/dd";
        } else {
            // In the compact layout the time loses its colons as well, so all flags with is24Hour
            // true give "yyyyMMdd HHmmss".
            yyyyMM = "yyyyMM";
            plusdd = "dd";
            if (is24Hour) {
                hhmm = "HHmm";
                hhmmss = "HHmmss";
            } else {
                hhmm = "hhmm";
                hhmmss = "hhmmss";
            }
        }

        // If no branch below matches the flags, no pattern is applied, and the formatter keeps the
        // default pattern that the no-argument SimpleDateFormat constructor sets for the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (year && month && day && second) {
            sdf.applyPattern(yyyyMM + plusdd + " " + hhmmss);
        } else if (year && month && day && !second) {
            sdf.applyPattern(yyyyMM + plusdd + " " + hhmm);
        } else if (year && !month && !day && !second) {
            sdf.applyPattern(yyyyMM);
        } else if (!year && month && !day && !second) {
            sdf.applyPattern(DF_MM);
        } else if (year && month && !day && !second) {
            sdf.applyPattern(yyyyMM + plusdd);
        } else if (!year && !month && day && second) {
            sdf.applyPattern(hhmmss);
        }
        return sdf.format(date);
    }

    /**
     * Keeps only the digits of text and returns the first 14, the length of DF_YYYYMMDDHHMMSS.
     * Fewer than 14 digits, or none, yield null. For example, "a12345678901234567b" gives
     * "12345678901234".
     */
    public static String getDateString(String text) {
        // Everything that is not an ASCII digit is removed, so separators such as "-", ":" and
        // spaces simply disappear before the length check.
        String regEx ="[^0-9]";//提取数字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        String digits = m.replaceAll("").trim();//提取数
        if (StringUtils.isEmptyOrNull(digits)){
            return null;
        }
        if (digits.length() >= 14){
            return  m.replaceAll("").trim().substring(0,14);//提取数
        }
        return null;
    }

    /**
     * 时间戳转时间字符串
     *
     * @param time 时间戳  毫秒级别的long
     * @return
     */
    public static String getDate(long time) {

        // The pattern is built from DF_YYYY, DF_MM, "-dd" and "HHmmss" joined by underscores, and
        // it always uses 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat();

        String yyyyMM = DateUtils.DF_YYYY;
        String plusdd = "-dd";

        sdf.applyPattern(yyyyMM + "_" + DF_MM + "_" + plusdd + "_" + "HHmmss");
        // SimpleDateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so
        // the long is boxed and formatted without building a Date.
        return sdf.format(time);
    }

    /**
     * 时间戳转时间字符串
     *
     * @param time 时间戳  毫秒级别的long
     * @param year        年
     * @param month       月
     * @param day         日
     * @param hhmm        时间（含秒）
     * @param format      获取的格式
     * @return
     */
    public static String getDate(long time, boolean year, boolean month, boolean day,
                                 boolean hhmm, int format ) {
        // Unlike the Date overload, this one has no 12-hour option: the time fields always use
        // "HH", and the hhmm flag chooses whether seconds are included.
        String hhm = "HH:mm";
        String hhmmss = "HH:mm:ss";

        String yyyyMM;
        String plusdd;
        if (format == FORMAT_ONE) {
            yyyyMM = "yyyy-MM";
            plusdd = "-dd";
        } else if (format == FORMAT_TWO) {
            yyyyMM = "yyyy/MM";
            plusdd = "/dd";
        } else {
            yyyyMM = "yyyyMM";
            plusdd = "dd";
            hhm = "HHmm";
            hhmmss = "HHmmss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat();
        if (year && month && day && hhmm) {
            sdf.applyPattern(yyyyMM + plusdd + " " + hhmmss);
        } else if (year && month && day && !hhmm) {
            sdf.applyPattern(yyyyMM + plusdd + " " + hhm);
        } else if (year && !month && !day && !hhmm) {
            sdf.applyPattern(yyyyMM);
        } else if (!year && month && !day && !hhmm) {
            sdf.applyPattern(DF_MM);
        } else if (year && month && !day && !hhmm) {
            sdf.applyPattern(yyyyMM + plusdd);
        } else if (!year && !month && day && hhmm) {
            sdf.applyPattern(hhmmss);
        }
        return sdf.format(time);
    }

    /**
     * @param str
     * @param year
     * @param month
     * @param day
     * @param second
     * @param format 对应日期的格式
     * @return
     */
    public static Date getDate(String str, boolean year, boolean month, boolean day,
                               boolean second, int format) {
        try {
            // Null or empty text returns null before a formatter is created. A ParseException is
            // printed and also ends in null.
            if (TextUtils.isEmpty(str)) return null;
            SimpleDateFormat sdf = new SimpleDateFormat();

            String hhmm = "HH:mm";
            String hhmmss = "HH:mm:ss";

            String yyyyMM;
            String plusdd;
            if (format == FORMAT_ONE) {
                yyyyMM = "yyyy-MM";
                plusdd = "-dd";
            } else if (format == FORMAT_TWO) {
                yyyyMM = "yyyy/MM";
                plusdd = "/dd";
            } else {
                yyyyMM = "yyyyMM";
                plusdd = "dd";
                hhmm = "HHmm";
                hhmmss = "HHmmss";
            }

            // This branch is tested first, so any year-and-month request without day uses the
            // year-month-day pattern, whatever the second flag says.
            if (year && month && !day) {
                sdf.applyPattern(yyyyMM + plusdd);
            } else if (year && month && day && !second) {
                sdf.applyPattern(yyyyMM + plusdd + " " + hhmm);
            } else if (year && month && day && second) {
                sdf.applyPattern(yyyyMM + plusdd + " " + hhmmss);
            } else if (year && !month && !day && !second) {
                sdf.applyPattern(yyyyMM);
            } else if (!year && month && !day && !second) {
                sdf.applyPattern(DF_MM);
            } else if (!year && !month && day && second) {
                sdf.applyPattern(hhmmss);
            }
            // SimpleDateFormat.parse(String) reads from the start of the text and may ignore
            // characters after the pattern, so trailing text does not by itself cause a failure.
            return sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date parseDate(String str, String dateFormat) {
        DateFormat simpleFormat = new SimpleDateFormat(dateFormat);

        Date date = null;
        try {
            // A ParseException is swallowed, so text that does not match gives null instead of an
            // exception.
            date = simpleFormat.parse(str);
        } catch (ParseException e) {
        }
        return date;
    }

    public static int getDaysByDate(String str) {
        // Expects "yyyy-MM" at the start, such as "2024-02" or "2024-02-15". Only the first two
        // dash-separated parts are read, and the month must be numeric.
        String[] parts = str.split("-");
        int month = Integer.valueOf(parts[1]);
        int year = Integer.valueOf(parts[0]);
        switch (month) {
            case 1:
                return 31;
            case 2:
                // February gets 29 days for years divisible by 4 and not by 100, and for years
                // divisible by 400: 2024 and 2000 give 29, 2100 gives 28.
                return year % 400 != 0 && (year % 100 == 0 || year % 4 != 0) ? 28 : 29;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
        }
        // A month number outside 1 to 12 matches no case and gets 30.
        return 30;
    }

    /**
     * 返回两个月份（yyyy-MM）之间按月排列的日期集合，包含首尾
     */
    public static List<Date> getDatesBetweenTwoDate(String startTime, String endTime) {
        try {
            // Lists every month start from startTime to endTime. For "2023-01" to "2023-03",
            // January is added first, then February, because March is after February. The loop
            // stops when the calendar reaches March, and end is added last, giving three dates.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Date start = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            List<Date> lDate = new ArrayList<>();
            lDate.add(start);
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            boolean bContinue = true;
            while (bContinue) {
                cal.add(Calendar.MONTH, 1);
                // The loop adds a month only while it is strictly before end. Because of that, end
                // is added once after the loop, and equal inputs give the same month twice.
                if (end.after(cal.getTime())) {
                    lDate.add(cal.getTime());
                } else {
                    break;
                }
            }
            lDate.add(end);
            return lDate;//返回中间时间集合，如果需要的话
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The sign is the reverse of Comparable order: -1 when d1 is later than d2, 1 when d1 is
     * earlier, and 0 when they are equal. A NullPointerException from a null argument is caught
     * and also gives 0.
     */
    public static int compareDateResult(Date d1, Date d2) {
        try {
            if (d1.getTime() > d2.getTime()) {
                return -1;
            } else if (d1.getTime() < d2.getTime()) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatDateToHowLongAgo(Context context, String time) {
        // Parses time as "yyyy-MM-dd HH:mm:ss" (FORMAT_ONE with every flag set) and measures how
        // long ago it was from the current system clock.
        Date d = getDate(time, true, true, true, true, FORMAT_ONE);

        long after = d.getTime();
        long diff = System.currentTimeMillis() - after;

        String msg = time;
        // Both bounds are exclusive. For example, 5,400,000 ms gives "1" plus hour_before, and
        // 600,000 ms gives "10" plus min_before. A difference of exactly one hour, or of one day
        // or more, falls through and returns the input text unchanged.
        if (diff > 1000 * 60 * 60 && diff < 1000 * 60 * 60 * 24) {
            msg = diff / (1000 * 60 * 60)
                    + context.getResources().getString(R.string.hour_before);
        } else if (diff < 1000 * 60 * 60) {
            msg = diff / (1000 * 60)
                    + context.getResources().getString(R.string.min_before);
        }
        return msg;

    }


    /**
     * 格式化日期
     *
     * @param time
     * @param dateFormat
     * @return
     */
    public static String formatDateTime(Date time, String dateFormat) {
        // A new formatter is created on every call, in the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(time);
    }

    public static String formatDateTime(long time, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(new Date(time));
    }

    public static boolean get24HourMode(Context context) {
        // Reads the device's 24-hour clock setting, which callers can pass as is24Hour to getDate.
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(getCurrentDate(), DF_YYYY_MM_DD_HH_MM_SS);
    }

    //获取当前时间的毫秒
    public static long getCurrentDateTimeMillis() {
        return getCurrentDate().getTime();
    }

    public static Date getCurrentDate() {
        return new Date();
    }


    /**
     * 格式化ANC将video里面的日期转换
     *
     * @param AnYmd ddmmyy
     * @param AnTinm hhmmss
     * @return String类型 2018-04-18 09:44:32形式
     */
    public static String formatDateTime(String AnYmd, String AnTinm) {
        // Returns an empty string unless both parts are exactly six characters long. For example,
        // "180418" and "094432" give "2018-04-18 09:44:32".
        String RetDateTime = "";
        if ((AnYmd.length() == 6) && (AnTinm.length() == 6)) {
            String AtYear, AtMonth, AtDay, AtHour, AtMinute, AtSecond;
            AtDay = AnYmd.substring(0, 2);
            AtMonth = AnYmd.substring(2, 4);
            // The two-digit year is always placed in the 2000s, so "99" becomes 2099.
            AtYear = "20" + AnYmd.substring(4, 6);

            AtHour = AnTinm.substring(0, 2);
            AtMinute = AnTinm.substring(2, 4);
            AtSecond = AnTinm.substring(4, 6);
            RetDateTime = AtYear + "-" + AtMonth + "-" + AtDay + " " + AtHour + ":" + AtMinute + ":" + AtSecond;
        }

        return RetDateTime;
    }

    /**
     * 将秒数转化成时间
     * <p>
     * 格式为 00:00 : 1 小时以内，00:00:00 : 1 小时以上，最多 99:59:59
     *
     * @param seconds
     * @return
     */
    public static String convertSecondsToTime(long seconds) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;


        // Zero and negative counts both come out as "00:00".
        if (seconds <= 0) {
            return "00:00";
        } else {
            // Under one hour only minutes and seconds are shown: 59 gives "00:59" and 3599 gives
            // "59:59".
            minute = (int) seconds / 60;
            if (minute < 60) {
                second = (int) seconds % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Once the hour count passes 99 the output is capped at "99:59:59"; 99 hours
                // itself is still formatted normally.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                // The seconds left after removing whole hours and minutes. For example, 3725 gives
                // hour 1, minute 2 and second 5, so "01:02:05".
                second = (int) (seconds - hour * 3600 - minute * 60);
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Zero-pads only values from 0 to 9, so negative numbers and values of 10 or more are printed
     * as they are.
     */
    private static String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
