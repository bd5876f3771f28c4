/*
 * Stand-in for the platform's file helper (com.zk.base.util.BaseFileUtil): create a folder and its
 * parents.
 */
package com.zk.base.util;

import java.io.File;

public final class BaseFileUtil {

    private BaseFileUtil() {
    }

    public static boolean createDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
