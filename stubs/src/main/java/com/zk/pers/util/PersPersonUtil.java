/*
 * Stand-in for the platform's person helper (com.zk.pers.util.PersPersonUtil): dispatch a named
 * person operation to a hook object, target.<method>(params) (for edit: edit(params "person", params)).
 * A RuntimeException of the hook (e.g. ZKBusinessException) is passed on unchanged.
 */
package com.zk.pers.util;

import com.zk.pers.entity.PersPerson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class PersPersonUtil {

    private PersPersonUtil() {
    }

    public static void invokeMethod(Object target, String method, Map<String, Object> params) {
        if (target == null || method == null) {
            return;
        }
        try {
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(method)) {
                    continue;
                }
                Class<?>[] pts = m.getParameterTypes();
                if (pts.length == 1 && Map.class.isAssignableFrom(pts[0])) {
                    m.invoke(target, params);
                    return;
                }
                if (pts.length == 2 && pts[0] == PersPerson.class && Map.class.isAssignableFrom(pts[1])) {
                    Object person = params == null ? null : params.get("person");
                    m.invoke(target, person instanceof PersPerson ? person : null, params);
                    return;
                }
            }
            throw new IllegalArgumentException("no person operation " + method + " on " + target.getClass().getName());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
