/*
 * Formats epoch-millisecond times and Calendars into date and time strings, and parses dd-MM-yyyy
 * or yyyy-MM-dd text back into Calendars. Each method builds a fresh SimpleDateFormat per call, so
 * no formatter state is shared between calls or threads. Output uses the device's default time
 * zone, except in getDateToStringByTimeTone. The String-taking formatters read the input with
 * Long.valueOf, so null or non-numeric text throws NumberFormatException. isTodayNow compares
 * year, month and day fields to decide whether a time falls on the current local date.
 */
package com.telnovel.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Patterns are built without an explicit Locale, so formatting and parsing follow the device's
 * default Locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {
    /**
     * 格式：18/05/2017
     *
     * @param time
     */
    public static String getdd_MM_yyyy(long time) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(new Date(time));
    }

    /**
     * 格式：05/2017
     *
     * @param time
     */
    public static String getMM_yyyy(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");
        return format.format(new Date(time));
    }

    /**
     * The product 86,400,000 is computed in int arithmetic and fits below the int maximum of about
     * 2.147 billion, so there is no overflow before widening to long.
     */
    public static final long ONE_DAY_TIMEINMILLIS = 24 * 60 * 60 * 1000;

    public static Calendar StringDD_MM_YYYY_ToCalendar(String time) {
        // The calendar starts at the current time; on empty or unparseable input it is returned
        // unchanged rather than null, so callers cannot tell a failure from now.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(time)) {
            // 指定格式进行转换
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                // The parsed Date is midnight of that day in the default zone, replacing the
                // current time completely.
                calendar.setTime(simpleDateFormat.parse(time));
            } catch (ParseException e) {
                LogUtils.e("StringToCalendar fail: " + e.toString());
            }

        }

        return calendar;
    }

    public static Calendar StringYYYY_MM_dd_ToCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(time)) {
            // 指定格式进行转换
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(simpleDateFormat.parse(time));
            } catch (ParseException e) {
                LogUtils.e("StringToCalendar fail: " + e.toString());
            }

        }

        return calendar;
    }

    public static String getNowTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so May is 4 and the +1 turns it into 5, giving text such as
        // "2017-05-25".
        return getYYYY_MM_DD_Time(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getDD_MM_YYYY_Time(Calendar calendar) {
        String date = "";
        if (null != calendar) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // %02d pads to at least two digits: day 5 becomes "05" and year 2017 stays "2017"; the
            // dash layout matches what StringDD_MM_YYYY_ToCalendar parses, so output can be read
            // back. A null calendar yields "".
            date = String.format("%02d", day) + "-" + String.format("%02d", month) + "-" + String.format("%02d", year);
        }
        return date;
    }

    public static String getYYYY_MM_DD_Time(Calendar calendar) {
        String date = "";
        if (null != calendar) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Year-month-day order with dashes matches the pattern StringYYYY_MM_dd_ToCalendar
            // parses.
            date = String.format("%02d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
        }
        return date;
    }

    public static String getYYYY_MM_DD_Time(int year, int month, int day) {
        // The month must already be 1-based; passing Calendar.MONTH directly would print a date
        // one month early.
        return String.format("%02d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
    }

    /**
     * 格式：05-18 13:00
     *
     * @param time
     */
    public static String getYYYY_MM_DD_HH_mm_ss(long time) {
        // The pattern has no year and no seconds, whatever the method name says; HH is the 24-hour
        // clock, so 1 pm prints as 13.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式：05-18 13:00
     */
    public static String getMM_DD_HH_mm_ss(String time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // The text must be decimal epoch milliseconds.
        return simpleDateFormat.format(new Date(Long.valueOf(time)));
    }

    /**
     * 格式：2017-05-25
     */
    public static String getYYYY_MM_DD(String time) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(Long.valueOf(time)));
    }

    /**
     * 格式：2017-05-18 13:00
     *
     * @param time
     */
    public static String getDateToString(long time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = new Date(time);
        return sd.format(d);

    }

    /**
     * 格式：2017-05-18 13:00
     *
     * @param time
     */
    public static String getDateToString(String time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long lcc = Long.valueOf(time);
        Date d = new Date(lcc);
        return sd.format(d);

    }

    /**
     * 格式：2017-05-18 13:00
     *
     * @param time
     * @param timeTone
     */

    public static String getDateToStringByTimeTone(String time, String timeTone) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a mistyped zone yields GMT
        // time without any error.
        sd.setTimeZone(TimeZone.getTimeZone(timeTone));
        long lcc = Long.valueOf(time);
        Date d = new Date(lcc);
        return sd.format(d);

    }

    public static String getDD(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        return simpleDateFormat.format(new Date(time));
    }

    public static String getHH_mm(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(time));
    }

    public static String getHH(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        return simpleDateFormat.format(new Date(time));
    }

    public static String getHH_mm_ss(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }

    public static boolean isTodayNow(Calendar lastCalendar, Calendar nowCalendar) {

        // A null on either side counts as not the same day.
        if (null == nowCalendar || null == lastCalendar)
            return false;

        // Each calendar is read in its own zone; both come from Calendar.getInstance in the
        // calling overload, so they share the default zone.
        if (nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH) &&
                nowCalendar.get(Calendar.DAY_OF_MONTH)
                        == lastCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;

        } else {
            // The fields are joined with no separator and a 0-based month, so 5 May 2017 logs as
            // "201745".
            LogUtils.e("isSameDay", "nowCalendar:" + nowCalendar.get(Calendar.YEAR)
                    + nowCalendar.get(Calendar.MONTH) + nowCalendar.get(Calendar.DAY_OF_MONTH));
            LogUtils.e("isSameDay", "lastCalendar:" + lastCalendar.get(Calendar.YEAR)
                    + lastCalendar.get(Calendar.MONTH) + lastCalendar.get(Calendar.DAY_OF_MONTH));
            return false;
        }

    }

    public static boolean isTodayNow(long times) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();
        // True for any time on the current local date, including a later hour today.
        lastCalendar.setTime(new Date(times));
        return isTodayNow(lastCalendar, nowCalendar);
    }

    public static Date getNowDate() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    public static String getNowDate_yyyy_MM_dd_HH_mm_ss(long times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(times));
    }
}
