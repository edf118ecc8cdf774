/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.misc;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtil {
    private DateTimeUtil() {
    }

    /**
     * @return the time as "yyyy-MM-dd HH:mm:ss.SSS", or "Never" for 0
     */
    public static String toString(long millis) {
        if (millis == 0) {
            return "Never";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }
}
