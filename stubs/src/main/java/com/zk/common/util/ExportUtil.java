/*
 * Stand-in for the platform's export helper (com.zk.common.util.ExportUtil).
 * packageHQL appends the filters of an export request (queryConditions "a=b&c=d&sortName=x&sortOrder=desc")
 * to a list HQL whose alias is e: fields in params (matched by the name's last part, e.g. "entity.parkingAreaId")
 * by equality (compared as text, whatever the property's type), range fields by "entity.x" (>=) / "filter:x" (<),
 * other text fields by a case-insensitive "like"; then the order. Names are checked against a property-path
 * pattern; values become ? parameters, kept per thread until ExportCrudAction.getDataSource(hql) takes them.
 */
package com.zk.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ExportUtil {

    private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
    private static final Pattern WHERE = Pattern.compile("(?i)\\bwhere\\b");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d+)?)?)?");

    /** 最近一次 packageHQL 的 ? 参数值 (依次) */
    private static final ThreadLocal<List<Object>> VALUES = new ThreadLocal<List<Object>>();

    private ExportUtil() {
    }

    /** 取走本线程最近一次 packageHQL 的参数值 (没有时为空) */
    public static Object[] takeValues() {
        List<Object> values = VALUES.get();
        VALUES.remove();
        return values == null ? new Object[0] : values.toArray();
    }

    public static String packageHQL(String queryConditions, List<String> params, String hql) {
        StringBuilder sb = new StringBuilder(hql == null ? "" : hql.trim());
        if (!WHERE.matcher(sb).find()) {
            sb.append(" where 1=1");
        }
        String sortName = null;
        String sortOrder = null;
        List<Object> values = new ArrayList<Object>();
        VALUES.set(values);
        if (queryConditions != null) {
            for (String pair : queryConditions.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = decode(pair.substring(0, eq)).trim();
                String value = decode(pair.substring(eq + 1)).trim();
                if ("sortName".equals(name)) {
                    sortName = value;
                    continue;
                }
                if ("sortOrder".equals(name)) {
                    sortOrder = value;
                    continue;
                }
                if (value.isEmpty()) {
                    continue;
                }
                boolean upper = false;
                if (name.startsWith("filter:")) {
                    name = name.substring("filter:".length());
                    upper = true;
                } else if (name.startsWith("entity.")) {
                    name = name.substring("entity.".length());
                }
                if (!PROPERTY.matcher(name).matches()) {
                    continue;
                }
                String path = "e." + name;
                String key = name.substring(name.lastIndexOf('.') + 1);
                if (params != null && params.contains(key)) {
                    sb.append(" and str(e.").append(key).append(") = ?");
                    values.add(value);
                } else if (DATE.matcher(value).matches()) {
                    sb.append(" and ").append(path).append(upper ? " < ?" : " >= ?");
                    values.add(timestamp(value));
                } else if (!upper) {
                    sb.append(" and lower(").append(path).append(") like lower(?)");
                    values.add("%" + escapeLike(value) + "%");
                }
            }
        }
        if (sortName != null && PROPERTY.matcher(sortName).matches()) {
            sb.append(" order by e.").append(sortName).append("desc".equalsIgnoreCase(sortOrder) ? " desc" : " asc");
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** yyyy-M-d[ H:m[:s[.f]]] */
    private static Timestamp timestamp(String value) {
        String v = value.contains(" ") ? value : value + " 00:00";
        return Timestamp.valueOf(v.indexOf(':') == v.lastIndexOf(':') ? v + ":00" : v);
    }

    private static String escapeLike(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
