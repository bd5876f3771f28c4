/*
 * Stand-in for the platform's bean mapper (com.zk.common.util.BeanMapper): copy readable properties
 * into a target bean (module beans among the values are copied one level deep, collections are
 * shared), and a bean as a property map.
 */
package com.zk.common.util;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public final class BeanMapper {

    private BeanMapper() {
    }

    public static void copy(Object source, Object target) {
        copy(source, target, true);
    }

    private static void copy(Object source, Object target, boolean deep) {
        if (source == null || target == null) {
            return;
        }
        BeanWrapper src = new BeanWrapperImpl(source);
        BeanWrapper dst = new BeanWrapperImpl(target);
        for (PropertyDescriptor pd : dst.getPropertyDescriptors()) {
            String name = pd.getName();
            if (!dst.isWritableProperty(name) || !src.isReadableProperty(name)) {
                continue;
            }
            Object value = src.getPropertyValue(name);
            if (deep && value != null && isModuleBean(value.getClass())) {
                Class<?> real = realClass(value.getClass());
                Object copyOfValue = BeanUtils.instantiateClass(real);
                copy(value, copyOfValue, false);
                value = copyOfValue;
            }
            if (value == null || pd.getPropertyType().isInstance(value)
                    || (pd.getPropertyType().isPrimitive())) {
                try {
                    dst.setPropertyValue(name, value);
                } catch (RuntimeException e) {
                    // 类型不符的属性跳过
                }
            }
        }
    }

    /** 对象转换为目标类型；目前只有 Map（属性名 -> 值） */
    @SuppressWarnings("unchecked")
    public static <T> T map(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }
        if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            BeanWrapper src = new BeanWrapperImpl(source);
            for (PropertyDescriptor pd : src.getPropertyDescriptors()) {
                if (!"class".equals(pd.getName()) && src.isReadableProperty(pd.getName())) {
                    result.put(pd.getName(), src.getPropertyValue(pd.getName()));
                }
            }
            return (T) result;
        }
        T target = BeanUtils.instantiateClass(type);
        copy(source, target, true);
        return target;
    }

    private static boolean isModuleBean(Class<?> cls) {
        return cls.getName().startsWith("com.zk.") && !cls.isEnum() && !cls.isArray();
    }

    /** Hibernate 代理类取实际实体类 */
    private static Class<?> realClass(Class<?> cls) {
        Class<?> c = cls;
        while (c.getName().contains("$HibernateProxy$") || c.getName().contains("$$")) {
            c = c.getSuperclass();
        }
        return c;
    }
}
