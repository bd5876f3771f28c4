/*
 * Stand-in for the platform's Struts date conversion: form fields bound to java.sql.Timestamp properties
 * (e.g. parkAuthorize.endTime) arrive as "yyyy-MM-dd[ HH:mm[:ss]]", which Struts' own converter only reads
 * in the request locale's short form; java.sql.Time properties (e.g. charge periods) as "HH:mm[:ss]".
 * Registered in struts-conversion.properties.
 */
package com.zk.common.web;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.struts2.conversion.TypeConversionException;
import org.apache.struts2.util.StrutsTypeConverter;

public class TimestampConverter extends StrutsTypeConverter {

    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};

    @Override
    public Object convertFromString(Map context, String[] values, Class toClass) {
        String text = values == null || values.length == 0 || values[0] == null ? "" : values[0].trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String f : FORMATS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                long time = format.parse(text).getTime();
                return toClass == Time.class ? new Time(time) : new Timestamp(time);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        throw new TypeConversionException("not a date: " + text);
    }

    @Override
    public String convertToString(Map context, Object o) {
        return o == null ? "" : new SimpleDateFormat(FORMATS[0]).format(o);
    }
}
