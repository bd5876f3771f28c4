/*
 * Stand-in for the platform's converter helper (com.zk.common.util.ConverterUtil): a collection as a
 * comma-joined string ("1,2,3"; empty collection -> "").
 */
package com.zk.common.util;

import java.util.Collection;

public final class ConverterUtil {

    private ConverterUtil() {
    }

    public static String collConvertStr(Collection<?> values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
