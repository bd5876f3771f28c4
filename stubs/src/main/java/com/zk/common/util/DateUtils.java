/*
 * Stand-in for the platform's date helper (com.zk.common.util.DateUtils): formatting, parsing and
 * calendar arithmetic in the default time zone. getMonth is 0-based (Calendar.MONTH).
 */
package com.zk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    /** 日期格式 */
    public enum DateStyle {
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss");

        private final String value;

        DateStyle(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private DateUtils() {
    }

    public static String dateToString(Date date, DateStyle style) {
        return style == null ? null : dateToString(date, style.getValue());
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 解析失败返回 null */
    public static Date stringToDate(String text, DateStyle style) {
        if (text == null || style == null) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(style.getValue());
            sdf.setLenient(false);
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd */
    public static String getDate(Date date) {
        return dateToString(date, DateStyle.YYYY_MM_DD);
    }

    /** HH:mm:ss */
    public static String getTime(Date date) {
        return dateToString(date, "HH:mm:ss");
    }

    public static Date addMinute(Date date, int minutes) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** 月份，从0开始 */
    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    /** 某年某月（1-12）的最后一天 23:59:59 */
    public static Date getEndMonthDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }
}
