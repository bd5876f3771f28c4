/*
 * Stand-in for the platform's string helper (com.zk.common.util.StringUtil): "1,2" -> [1, 2]
 * (blank and non-numeric items are skipped).
 */
package com.zk.common.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

    private StringUtil() {
    }

    public static List<Integer> stringToList(String ids) {
        List<Integer> list = new ArrayList<Integer>();
        if (ids == null) {
            return list;
        }
        for (String s : ids.split(",")) {
            String t = s.trim();
            if (t.matches("-?\\d+")) {
                list.add(Integer.valueOf(t));
            }
        }
        return list;
    }
}
