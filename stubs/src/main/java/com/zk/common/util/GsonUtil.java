/*
 * Stand-in for the platform's JSON helper (com.zk.common.util.GsonUtil): bean -> JSON text with Gson,
 * dates as yyyy-MM-dd HH:mm:ss.
 */
package com.zk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonUtil {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();

    private GsonUtil() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
