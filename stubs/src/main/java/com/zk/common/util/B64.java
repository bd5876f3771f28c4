/*
 * Stand-in for the platform's Base64 helper (com.zk.common.util.B64): text (UTF-8) and bytes to and
 * from Base64, and writing a Base64 picture to a file.
 */
package com.zk.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.log4j.Logger;

public final class B64 {

    private static final Logger logger = Logger.getLogger(B64.class);

    private B64() {
    }

    public static String getBase64(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 不是合法 Base64 时返回 null */
    public static String getFromBase64(String base64) {
        byte[] bytes = decode(base64);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    /** Base64 图片写入文件 */
    public static boolean GenerateImage(String base64, String filePath) {
        byte[] bytes = decode(base64);
        if (bytes == null || filePath == null) {
            return false;
        }
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            logger.error("write image " + filePath + " failed", e);
            return false;
        }
    }

    private static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        String s = base64;
        int comma = s.indexOf("base64,");
        if (s.startsWith("data:") && comma > 0) {
            s = s.substring(comma + "base64,".length());
        }
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
