/*
 * Stand-in for the platform's query store (com.zk.common.util.SQLUtil): query text by key from the
 * classpath file sql/park-sql.xml (java.util.Properties XML format). getHQL and getSQL read the
 * same store; keys are case-sensitive.
 */
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class SQLUtil {

    private static final Logger logger = Logger.getLogger(SQLUtil.class);

    public static final String FILE_NAME = "sql/park-sql.xml";

    private static volatile Properties queries;

    private SQLUtil() {
    }

    public static String getHQL(String key) {
        return get(key);
    }

    public static String getSQL(String key) {
        return get(key);
    }

    private static String get(String key) {
        Properties q = queries;
        if (q == null) {
            synchronized (SQLUtil.class) {
                if (queries == null) {
                    queries = load();
                }
                q = queries;
            }
        }
        String text = key == null ? null : q.getProperty(key);
        if (text == null) {
            logger.error("no query under key " + key + " in " + FILE_NAME);
            return null;
        }
        return text.trim();
    }

    private static Properties load() {
        Properties p = new Properties();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = cl == null ? null : cl.getResource(FILE_NAME);
        if (url == null) {
            url = SQLUtil.class.getClassLoader().getResource(FILE_NAME);
        }
        if (url == null) {
            logger.error(FILE_NAME + " not found on the classpath");
            return p;
        }
        try (InputStream in = url.openStream()) {
            p.loadFromXML(in);
        } catch (IOException e) {
            logger.error("read " + url + " failed", e);
        }
        return p;
    }
}
