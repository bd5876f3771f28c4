/*
 * Stand-in for the platform's licence-file reader (com.zk.common.guard.license.util.LicFileHelper).
 * There is no licence file and no licence id: both answers are null.
 */
package com.zk.common.guard.license.util;

public final class LicFileHelper {

    private LicFileHelper() {
    }

    /** 没有许可文件 */
    public static String getLicPath() {
        return null;
    }

    /** 没有许可编号 */
    public static String readLicId(String path) {
        return null;
    }
}
