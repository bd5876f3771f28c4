/*
 * Stand-in for the platform's jettison helper (com.zk.base.util.JSONObjectUtil): put a value into a
 * JSONObject without a checked exception, and JSON text to a bean.
 */
package com.zk.base.util;

import java.beans.PropertyDescriptor;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public final class JSONObjectUtil {

    private static final Logger logger = Logger.getLogger(JSONObjectUtil.class);

    private JSONObjectUtil() {
    }

    /** json.put(key, value)（与 put 相同：null 值去掉该键） */
    public static void setToJson(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            logger.error("put " + key + " into json failed", e);
        }
    }

    /**
     * JSON 文本（或 JSONObject）转为 bean：同名属性按类型转换后设置，其余忽略
     */
    @SuppressWarnings("rawtypes")
    public static Object jsonToBean(Class clazz, Object json) throws JSONException {
        if (clazz == null || json == null) {
            return null;
        }
        JSONObject obj = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
        Object bean = BeanUtils.instantiateClass(clazz);
        BeanWrapper bw = new BeanWrapperImpl(bean);
        for (Iterator it = obj.keys(); it.hasNext();) {
            String key = String.valueOf(it.next());
            if (!bw.isWritableProperty(key)) {
                continue;
            }
            Object value = obj.isNull(key) ? null : obj.get(key);
            PropertyDescriptor pd = bw.getPropertyDescriptor(key);
            if (value != null && !pd.getPropertyType().isInstance(value) && !(value instanceof String)) {
                value = value.toString();
            }
            try {
                bw.setPropertyValue(key, value);
            } catch (RuntimeException e) {
                logger.warn("property " + key + " of " + clazz.getSimpleName() + " not set: " + e.getMessage());
            }
        }
        return bean;
    }
}
