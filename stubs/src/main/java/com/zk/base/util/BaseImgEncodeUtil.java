/*
 * Stand-in for the platform's image helper (com.zk.base.util.BaseImgEncodeUtil): a picture file as
 * Base64 ("" when the file cannot be read).
 */
package com.zk.base.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.log4j.Logger;

public final class BaseImgEncodeUtil {

    private static final Logger logger = Logger.getLogger(BaseImgEncodeUtil.class);

    private BaseImgEncodeUtil() {
    }

    public static String encodeBase64(String filePath) {
        if (filePath == null) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException | RuntimeException e) {
            logger.warn("read image " + filePath + " failed: " + e.getMessage());
            return "";
        }
    }
}
