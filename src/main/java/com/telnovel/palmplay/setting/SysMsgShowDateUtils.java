/*
 * Builds Calendars in an optional named time zone and classifies a message time against now for
 * display. Each method starts from the current instant and applies the zone only when the string
 * is non-empty; otherwise it keeps the device default zone. getSysMsgShowDateType compares the
 * calendar fields of now and of the message in the same zone, from year down to minute.
 */
package com.telnovel.palmplay.setting;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class SysMsgShowDateUtils {

    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        return calendar;
    }

    public static Calendar getCurrentCalendarWithZone(String timeZone) {
        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(timeZone)) {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise rather than
            // failing.
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        return calendar;
    }

    /**
     * 推送服务器的 消息 的时间
     */
    public static Calendar getDesiredCalendar(long time,String timeZone) {
        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Returns the instant that is distance milliseconds before now; a negative distance gives a
     * future time.
     */
    public static Calendar getDistanceCalendar(long distance,String timeZone) {
        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        calendar.setTimeInMillis(calendar.getTimeInMillis() - distance);

        return calendar;
    }

    /**
     * A message later than now in the first field that differs gets the matching ERROR_ value.
     * Otherwise the same day gives HH_mm, exactly one day earlier in the same month gives
     * YESTERDAY, and anything else gives YYYY_MM_DD. With now at 10 March 09:00, a message at 9
     * March 23:00 is YESTERDAY, 8 March is YYYY_MM_DD, and 28 February is YYYY_MM_DD because the
     * months differ. Seconds are ignored, so a later message within the same minute is HH_mm.
     */
    public static SysMsgShowDateType getSysMsgShowDateType(long time, String timeZone) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        int yearServer = calendar.get(Calendar.YEAR);
        int monthServer = calendar.get(Calendar.MONTH);
        int dayServer = calendar.get(Calendar.DAY_OF_MONTH);
        int hourServer = calendar.get(Calendar.HOUR_OF_DAY);
        int munuteServer = calendar.get(Calendar.MINUTE);

        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        calendar.setTimeInMillis(time);
        int yearMessage = calendar.get(Calendar.YEAR);
        int monthMessage = calendar.get(Calendar.MONTH);
        int dayMessage = calendar.get(Calendar.DAY_OF_MONTH);
        int hourMessage = calendar.get(Calendar.HOUR_OF_DAY);
        int munuteMessage = calendar.get(Calendar.MINUTE);


        if (yearMessage > yearServer) {
            return SysMsgShowDateType.ERROR_YYYY;
        } else if (yearMessage == yearServer) {
            if (monthMessage > monthServer) {
                return SysMsgShowDateType.ERROR_MM;
            } else if (monthMessage == monthServer) {
                if (dayMessage > dayServer) {
                    return SysMsgShowDateType.ERROR_DD;
                } else if (dayMessage == dayServer) {
                    if (hourMessage > hourServer) {
                        return SysMsgShowDateType.ERROR_HH;
                    } else if (hourMessage == hourServer) {
                        if (munuteMessage > munuteServer) {
                            return SysMsgShowDateType.ERROR_mm;
                        }
                        return SysMsgShowDateType.HH_mm;
                    } else {
                        return SysMsgShowDateType.HH_mm;
                    }
                } else {
                    if ((dayServer - dayMessage) > 1) {
                        return SysMsgShowDateType.YYYY_MM_DD;
                    }
                    return SysMsgShowDateType.YESTERDAY;
                }
            } else {
                return SysMsgShowDateType.YYYY_MM_DD;
            }
        } else {
            return SysMsgShowDateType.YYYY_MM_DD;
        }
    }

    /**
     * 服务器上的一个时间 转化为 本地的时区
     */
    public static Calendar timeToLocal(long time, String timeZone) {
        // The instant is fixed first. Switching to the device default zone then makes later field
        // reads report that instant in local time.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(zone);
        }
        calendar.setTimeInMillis(time);
        calendar.setTimeZone(TimeZone.getDefault());
        return calendar;
    }
}
