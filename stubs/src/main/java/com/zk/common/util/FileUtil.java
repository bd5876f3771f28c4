/*
 * Stand-in for the platform's file helper (com.zk.common.util.FileUtil): delete one file.
 */
package com.zk.common.util;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
