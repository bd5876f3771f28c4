/*
 * Stand-in for the platform's string helper (com.zk.base.util.BaseStringUtil): "1,2" -> [1, 2].
 */
package com.zk.base.util;

import com.zk.common.util.StringUtil;

import java.util.List;

public final class BaseStringUtil {

    private BaseStringUtil() {
    }

    public static List<Integer> stringToList(String ids) {
        return StringUtil.stringToList(ids);
    }
}
