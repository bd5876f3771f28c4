/*
 * Stand-in for the platform's time helper (com.zk.base.util.BaseTimeUtil): today's first and last
 * second, and text (yyyy-MM-dd HH:mm:ss[.fff]) to a Timestamp.
 */
package com.zk.base.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class BaseTimeUtil {

    private BaseTimeUtil() {
    }

    /** 今天 00:00:00 */
    public static Date getTodayBeginTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 今天 23:59:59 */
    public static Date getTodayEndTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 解析失败返回 null */
    public static Timestamp stringToTimestamp(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        try {
            return Timestamp.valueOf(t);
        } catch (IllegalArgumentException e) {
            for (String pattern : new String[] {"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    return new Timestamp(new SimpleDateFormat(pattern).parse(t).getTime());
                } catch (ParseException pe) {
                    // 试下一个格式
                }
            }
            return null;
        }
    }
}
