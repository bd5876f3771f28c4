/*
 * Stand-in for the platform's environment settings (com.zk.common.util.EnvironmentUtil): system date
 * formats and the install language (setting system.language).
 */
package com.zk.common.util;

public final class EnvironmentUtil {

    private EnvironmentUtil() {
    }

    public static String getSysLongDataFmt() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    public static String getSysShortDataFmt() {
        return "yyyy-MM-dd";
    }

    public static String getInstallLanguage() {
        String lang = PropertiesUtil.getValue("system.language");
        return Validator.isNull(lang) ? "zh_CN" : lang.trim();
    }
}
