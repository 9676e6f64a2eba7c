package com.dalralia.plug.common;

import java.util.Calendar;

public final class DateUtils {

    /**
     * Today as one number, e.g. 20240131, so that two calls on the same day compare equal.
     */
    public static int getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
