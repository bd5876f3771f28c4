/*
 * Stand-in for the platform's settings access (com.zk.common.util.PropertiesUtil).
 * The settings file is park.properties on the classpath. It is read once; setProperty changes the
 * value at once and writes it back to that file (when it is a plain file), keeping the other lines
 * and comments. sendWebRequest answers the video module's requests from the in-process video
 * stand-in (com.zk.stubs.modules.VidChannelStandIn); it opens no network connection.
 */
package com.zk.common.util;

import com.zk.stubs.modules.VidChannelStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

public final class PropertiesUtil {

    private static final Logger logger = Logger.getLogger(PropertiesUtil.class);

    /** 配置文件（classpath） */
    public static final String FILE_NAME = "park.properties";

    private static volatile Properties properties;

    private PropertiesUtil() {
    }

    /** 当前配置（活动视图，setProperty 立即生效） */
    public static Properties getProperties() {
        Properties p = properties;
        if (p == null) {
            synchronized (PropertiesUtil.class) {
                if (properties == null) {
                    properties = load();
                }
                p = properties;
            }
        }
        return p;
    }

    public static String getValue(String key) {
        return key == null ? null : getProperties().getProperty(key);
    }

    /** 设置并写回配置文件 */
    public static void setProperty(String key, String value) {
        if (key == null) {
            return;
        }
        String v = value == null ? "" : value;
        synchronized (PropertiesUtil.class) {
            getProperties().setProperty(key, v);
            store(key, v);
        }
    }

    /**
     * 调用视频模块的接口（此处由进程内的视频替身回答，不访问网络）
     */
    public static JSONObject sendWebRequest(String relativeUrl, JSONObject params) throws Exception {
        return VidChannelStandIn.answer(relativeUrl, params);
    }

    private static URL resource() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = cl == null ? null : cl.getResource(FILE_NAME);
        if (url == null) {
            url = PropertiesUtil.class.getClassLoader().getResource(FILE_NAME);
        }
        return url;
    }

    private static Properties load() {
        Properties p = new Properties();
        URL url = resource();
        if (url == null) {
            logger.error(FILE_NAME + " not found on the classpath");
            return p;
        }
        try (InputStream in = url.openStream()) {
            p.load(new StringReader(decode(in.readAllBytes())));
        } catch (IOException e) {
            logger.error("read " + url + " failed", e);
        }
        return p;
    }

    /** UTF-8，不合法时按 ISO-8859-1（\\uXXXX 转义两者都可） */
    static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** 改写文件中 key 所在的行（没有则追加），其余行原样保留；非 ASCII 写成 \\uXXXX */
    private static void store(String key, String value) {
        URL url = resource();
        if (url == null || !"file".equals(url.getProtocol())) {
            logger.warn("settings file is not a plain file, " + key + " kept in memory only");
            return;
        }
        try {
            File file = new File(url.toURI());
            List<String> lines = new ArrayList<String>(List.of(decode(Files.readAllBytes(file.toPath())).split("\r?\n", -1)));
            if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
                lines.remove(lines.size() - 1);
            }
            String newLine = escape(key, true) + "=" + escape(value, false);
            boolean done = false;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                    continue;
                }
                // 逻辑行（末尾奇数个反斜杠表示续行）
                int end = i;
                while (end < lines.size() - 1 && continues(lines.get(end))) {
                    end++;
                }
                if (key.equals(keyOf(trimmed))) {
                    for (int j = end; j > i; j--) {
                        lines.remove(j);
                    }
                    lines.set(i, newLine);
                    done = true;
                    break;
                }
                i = end;
            }
            if (!done) {
                lines.add(newLine);
            }
            Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            logger.error("write " + url + " failed", e);
        }
    }

    private static boolean continues(String line) {
        int n = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            n++;
        }
        return n % 2 == 1;
    }

    /** 取一行的键（按 Properties 的规则解析） */
    private static String keyOf(String line) {
        Properties one = new Properties();
        try {
            one.load(new StringReader(line));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return one.isEmpty() ? null : (String) one.keys().nextElement();
    }

    private static String escape(String s, boolean isKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                case ' ':
                    sb.append(i == 0 || isKey ? "\\ " : " ");
                    break;
                case '=': case ':': case '#': case '!':
                    if (isKey) {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
