/*
 * Stand-in for the platform's page helper (com.zk.common.util.PageUtil): i18n of ${key} and
 * ${key!} placeholders from park_messages.properties (a missing key leaves the key's name).
 */
package com.zk.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageUtil {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}!]+)!?\\}");

    private PageUtil() {
    }

    /** 把文本中的 ${key} / ${key!} 换成国际化文本；普通文本原样返回 */
    public static String i18n(String text) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1).trim();
            String value = ResourceText.message(key);
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : key));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
