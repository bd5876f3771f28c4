/*
 * Stand-in for the platform's export helper (com.zk.common.util.ExportUtil).
 * packageHQL appends the filters of an export request (queryConditions "a=b&c=d&sortName=x&sortOrder=desc")
 * to a list HQL whose alias is e: fields in params match by equality, range fields by
 * "entity.x" (>=) / "filter:x" (<), other text fields by a case-insensitive "like"; then the order.
 * The result is run as plain HQL (getDataSource(hql) takes no parameters), so names are checked
 * against a property-path pattern and values are quoted with '' escaping.
 */
package com.zk.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

public final class ExportUtil {

    private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d+)?)?)?");

    private ExportUtil() {
    }

    public static String packageHQL(String queryConditions, List<String> params, String hql) {
        StringBuilder sb = new StringBuilder(hql == null ? "" : hql.trim());
        if (!sb.toString().toLowerCase().contains(" where ")) {
            sb.append(" where 1=1");
        }
        String sortName = null;
        String sortOrder = null;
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
                if (params != null && params.contains(name)) {
                    sb.append(" and ").append(path).append(" = ").append(literal(value));
                } else if (DATE.matcher(value).matches()) {
                    sb.append(" and ").append(path).append(upper ? " < " : " >= ").append(quote(value));
                } else if (!upper) {
                    sb.append(" and lower(").append(path).append(") like lower(").append(quote("%" + escapeLike(value) + "%")).append(")");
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

    private static String literal(String value) {
        return NUMBER.matcher(value).matches() ? value : quote(value);
    }

    private static String quote(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private static String escapeLike(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
