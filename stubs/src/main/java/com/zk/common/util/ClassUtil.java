/*
 * Stand-in for the platform's reflection helper (com.zk.common.util.ClassUtil): a class's declared
 * fields, and filling a bean from flat map entries named <prefix><sep><property>.
 */
package com.zk.common.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public final class ClassUtil {

    private static final Logger logger = Logger.getLogger(ClassUtil.class);

    private ClassUtil() {
    }

    @SuppressWarnings("rawtypes")
    public static Field[] getDeclaredFields(Class cls) {
        return cls == null ? new Field[0] : cls.getDeclaredFields();
    }

    /**
     * 用 map 中键为 prefix + sep + 属性名 的值填充 bean（按属性类型转换，空串为 null），返回 bean
     */
    public static Object objectToBean(Object bean, Map<String, Object> map, String prefix, String sep) {
        if (bean == null || map == null) {
            return bean;
        }
        String head = (prefix == null ? "" : prefix) + (sep == null ? "" : sep);
        BeanWrapper bw = new BeanWrapperImpl(bean);
        for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
            String name = pd.getName();
            String key = head + name;
            if (!map.containsKey(key) || !bw.isWritableProperty(name)) {
                continue;
            }
            Object value = map.get(key);
            if (value instanceof String && ((String) value).trim().isEmpty() && pd.getPropertyType() != String.class) {
                value = null;
            }
            try {
                bw.setPropertyValue(name, value);
            } catch (RuntimeException e) {
                logger.warn("property " + name + " of " + bean.getClass().getSimpleName() + " not set from " + key + ": " + e.getMessage());
            }
        }
        return bean;
    }
}
