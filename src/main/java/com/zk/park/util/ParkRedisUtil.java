/*
 * Redis 访问工具：整个模块共用一个 Jedis 连接池（线程安全），地址取自设置文件的
 * redis.host / redis.port（缺省 127.0.0.1:6379），第一次使用时建池。
 * 各方法不抛受检异常；get/getJson 在键不存在时返回 null，keys 永不返回 null。
 */
package com.zk.park.util;

import com.zk.common.util.PropertiesUtil;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class ParkRedisUtil {

    private static final Logger logger = Logger.getLogger(ParkRedisUtil.class);

    /**
     * volatile lets the unlocked null check in getPool see a fully built pool created by another
     * thread.
     */
    private static volatile JedisPool pool;

    private ParkRedisUtil() {
    }

    /**
     * 取连接池，第一次调用时按设置文件建立
     */
    private static JedisPool getPool() {
        // Double-checked: the outer test skips the lock once the pool exists, the inner one stops
        // two waiting threads from each building a pool.
        if (pool == null) {
            synchronized (ParkRedisUtil.class) {
                if (pool == null) {
                    String host = PropertiesUtil.getValue("redis.host");
                    String port = PropertiesUtil.getValue("redis.port");
                    host = (host == null || host.trim().isEmpty()) ? "127.0.0.1" : host.trim();
                    // A non-numeric redis.port makes parseInt throw before pool is assigned, so
                    // the next call tries to build the pool again.
                    int portNum = (port == null || port.trim().isEmpty()) ? 6379 : Integer.parseInt(port.trim());
                    JedisPoolConfig config = new JedisPoolConfig();
                    // At most 64 connections are out at once and at most 16 are kept idle.
                    config.setMaxTotal(64);
                    config.setMaxIdle(16);
                    // Each connection is checked before it is handed out, so a dropped connection
                    // is not given to a caller.
                    config.setTestOnBorrow(true);
                    // 与 commons-pool 的 JMX 注册无关，关掉以免重复建池时报名冲突
                    config.setJmxEnabled(false);
                    // 5000 is the connect and read timeout in milliseconds.
                    pool = new JedisPool(config, host, portNum, 5000);
                    logger.info("ParkRedisUtil: redis " + host + ":" + portNum);
                }
            }
        }
        return pool;
    }

    public static String get(String key) {
        // Closing a pooled Jedis returns it to the pool; without try-with-resources every call
        // would keep one connection and the pool would run dry after 64.
        try (Jedis jedis = getPool().getResource()) {
            return jedis.get(key);
        }
    }

    public static void set(String key, String value) {
        try (Jedis jedis = getPool().getResource()) {
            jedis.set(key, value);
        }
    }

    public static boolean exists(String key) {
        try (Jedis jedis = getPool().getResource()) {
            return jedis.exists(key);
        }
    }

    public static void del(String key) {
        try (Jedis jedis = getPool().getResource()) {
            jedis.del(key);
        }
    }

    /**
     * 设置过期时间（秒）
     */
    public static void expire(String key, int seconds) {
        try (Jedis jedis = getPool().getResource()) {
            jedis.expire(key, (long) seconds);
        }
    }

    /**
     * 按通配符取键，无匹配时返回空集合
     */
    public static Set<String> keys(String pattern) {
        try (Jedis jedis = getPool().getResource()) {
            Set<String> keys = jedis.keys(pattern);
            // keys never returns null from here, so callers can iterate the result directly.
            return keys == null ? Collections.<String>emptySet() : keys;
        }
    }

    /**
     * 取 JSON 对象；键不存在（或内容不是 JSON 对象）时返回 null
     */
    public static JSONObject getJson(String key) {
        String text = get(key);
        if (text == null) {
            return null;
        }
        try {
            // A parse failure is logged and reported as null, the same result as a missing key.
            return new JSONObject(text);
        } catch (JSONException e) {
            logger.error("ParkRedisUtil.getJson: not a JSON object under " + key, e);
            return null;
        }
    }

    /**
     * 以 json.toString() 的文本形式保存
     */
    public static void setJson(String key, JSONObject json) {
        set(key, json.toString());
    }
}
