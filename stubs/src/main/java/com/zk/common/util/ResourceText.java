/*
 * Part of the platform stand-in (com.zk.common.util): reads the module's UTF-8 text resources from
 * the classpath (messages park_messages.properties, dictionaries park_dictionary.properties),
 * keeping the file's order.
 */
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

final class ResourceText {

    private static final Logger logger = Logger.getLogger(ResourceText.class);

    /** i18n 文本 */
    static final String MESSAGES = "park_messages.properties";

    /** 字典 */
    static final String DICTIONARY = "park_dictionary.properties";

    private static volatile Map<String, String> messages;

    private ResourceText() {
    }

    static String message(String key) {
        Map<String, String> m = messages;
        if (m == null) {
            synchronized (ResourceText.class) {
                if (messages == null) {
                    messages = Collections.unmodifiableMap(load(MESSAGES));
                }
                m = messages;
            }
        }
        return key == null ? null : m.get(key);
    }

    /** 读取 UTF-8 的 properties 文件，按文件中的顺序 */
    static Map<String, String> load(String name) {
        final Map<String, String> ordered = new LinkedHashMap<String, String>();
        Properties p = new Properties() {
            private static final long serialVersionUID = 1L;

            @Override
            public synchronized Object put(Object key, Object value) {
                ordered.put(String.valueOf(key), String.valueOf(value));
                return super.put(key, value);
            }
        };
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = cl == null ? null : cl.getResource(name);
        if (url == null) {
            url = ResourceText.class.getClassLoader().getResource(name);
        }
        if (url == null) {
            logger.error(name + " not found on the classpath");
            return ordered;
        }
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(reader);
        } catch (IOException e) {
            logger.error("read " + url + " failed", e);
        }
        return ordered;
    }
}
