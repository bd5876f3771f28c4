/*
 * Stand-in for the platform's cross-module call helper (com.zk.base.util.InvokeUtil): call a method
 * on another module's Spring bean by bean name (null when the bean is absent or the call fails; no
 * checked exception), and read fields reflectively.
 */
package com.zk.base.util;

import com.zk.common.util.ApplicationContextUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public final class InvokeUtil {

    private static final Logger logger = Logger.getLogger(InvokeUtil.class);

    private InvokeUtil() {
    }

    /**
     * @param beanName 其他模块的 bean 名
     * @param methodName 方法名
     * @param types 参数类型
     * @param args 参数
     * @param flag 平台接口的标志位（此处不用）
     */
    public static Object invokeObjMethod(String beanName, String methodName, Class<?>[] types, Object[] args, boolean flag) {
        Object bean;
        try {
            ApplicationContext ctx = ApplicationContextUtil.getContext();
            if (!ctx.containsBean(beanName)) {
                logger.info("bean " + beanName + " is not present, " + methodName + " not called");
                return null;
            }
            bean = ctx.getBean(beanName);
        } catch (RuntimeException e) {
            logger.warn("bean " + beanName + " not available: " + e.getMessage());
            return null;
        }
        try {
            Method method = findMethod(bean.getClass(), methodName, types == null ? new Class<?>[0] : types);
            if (method == null) {
                logger.warn("no method " + methodName + " on bean " + beanName);
                return null;
            }
            return method.invoke(bean, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            logger.error("call " + beanName + "." + methodName + " failed", e.getTargetException());
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.error("call " + beanName + "." + methodName + " failed", e);
            return null;
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            // 参数类型不完全一致时按可赋值匹配（如 Map 与 HashMap、int 与 Integer）
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != types.length) {
                    continue;
                }
                boolean ok = true;
                Class<?>[] pts = m.getParameterTypes();
                for (int i = 0; i < pts.length && ok; i++) {
                    ok = wrap(pts[i]).isAssignableFrom(wrap(types[i]));
                }
                if (ok) {
                    return m;
                }
            }
            return null;
        }
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == short.class) return Short.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    /** 读取对象（或其父类）中的字段值 */
    public static Object getFieldValue(Object obj, String fieldName) {
        return obj == null ? null : readField(obj, obj.getClass(), fieldName);
    }

    /** 读取父类中声明的字段值 */
    public static Object getPareFieldValue(Object obj, String fieldName) {
        return obj == null ? null : readField(obj, obj.getClass().getSuperclass(), fieldName);
    }

    /** 从 start 起沿父类链查找字段并读取 */
    private static Object readField(Object obj, Class<?> start, String fieldName) {
        if (fieldName == null) {
            return null;
        }
        for (Class<?> c = start; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                // 继续找父类
            } catch (IllegalAccessException | RuntimeException e) {
                logger.warn("read field " + fieldName + " failed: " + e.getMessage());
                return null;
            }
        }
        return null;
    }
}
