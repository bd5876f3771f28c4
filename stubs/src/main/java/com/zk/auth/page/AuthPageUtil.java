/*
 * Stand-in for the platform's list-page helper (com.zk.auth.page.AuthPageUtil): copies the grid's paging
 * and sort parameters into a Page, and writes a Page as the grid JSON
 *   {"total": n, "pageCount": n, "posStart": n, "rows": [row, ...]}
 * where an entity/bean row is an object of its simple properties (String, Number, Boolean, enum name,
 * Date as "yyyy-MM-dd HH:mm:ss") plus, for each associated object, an object of that object's simple
 * properties (one level; an unloaded lazy association gives only its id), and an Object[] row is an array.
 * Request parameters read: posStart, count or pageSize, pageNo (1-based, when no posStart), orderBy or
 * sortName, orderType or sortOrder; cellMethods="method[:path],..." calls the action's grid-cell method
 * `method(Object value, HttpServletRequest)` with the row's value at path (default id) and puts the answer
 * into the row under the method's name.
 */
package com.zk.auth.page;

import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.PageUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.BeanWrapperImpl;

public class AuthPageUtil {
    private static final Logger logger = Logger.getLogger(AuthPageUtil.class);

    public static final String DATE_LONG = "yyyy-MM-dd HH:mm:ss";

    public AuthPageUtil() {
    }

    /** 把分页与排序参数放入 page (缺省或非法的保持原值) */
    public static void putRequestParamToPager(HttpServletRequest request, Page page) {
        Integer size = intParam(request, "count");
        if (size == null) {
            size = intParam(request, "pageSize");
        }
        if (size != null && size > 0) {
            page.setPageSize(size);
        }
        Integer posStart = intParam(request, "posStart");
        if (posStart != null) {
            page.setPosStart(posStart);
        } else {
            Integer pageNo = intParam(request, "pageNo");
            if (pageNo != null && pageNo > 0) {
                page.setPosStart((pageNo - 1) * page.getPageSize());
            }
        }
        String orderBy = firstParam(request, "orderBy", "sortName");
        if (orderBy != null) {
            page.setOrderBy(orderBy);
        }
        String orderType = firstParam(request, "orderType", "sortOrder");
        if (orderType != null) {
            page.setOrderType(orderType);
        }
    }

    /** 把 page 写成表格 JSON; action 非空时按 cellMethods 参数调用其表格列方法 */
    public void putPagerDataToResponse(HttpServletRequest request, HttpServletResponse response, Page page, Object action) {
        try {
            JSONArray rows = new JSONArray();
            String[] cellMethods = action == null ? new String[0] : splitList(request.getParameter("cellMethods"));
            if (page.getList() != null) {
                for (Object row : page.getList()) {
                    Object json = toJsonValue(row, 0);
                    if (json instanceof JSONObject) {
                        putCellValues((JSONObject) json, row, cellMethods, action, request);
                    }
                    rows.put(json);
                }
            }
            JSONObject data = new JSONObject();
            data.put("total", page.getTotalCount());
            data.put("pageCount", page.getPageCount());
            data.put("posStart", page.getPosStart());
            data.put("rows", rows);
            response.setContentType("application/json;charset=UTF-8");
            PrintWriter writer = response.getWriter();
            writer.write(data.toString());
            writer.flush();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void putCellValues(JSONObject json, Object row, String[] cellMethods, Object action,
            HttpServletRequest request) throws JSONException {
        for (String spec : cellMethods) {
            String name = spec;
            String path = "id";
            int colon = spec.indexOf(':');
            if (colon > 0) {
                name = spec.substring(0, colon).trim();
                path = spec.substring(colon + 1).trim();
            }
            Method method = cellMethod(action.getClass(), name);
            if (method == null) {
                continue;
            }
            Object value = readProperty(row, path);
            Object answer;
            try {
                answer = method.invoke(action, value, request);
            } catch (Exception e) {
                logger.error("grid cell method " + name, e);
                answer = null;
            }
            // 列方法的文本可带 ${key} 占位 (如字典里的设备类型名), 与平台渲染一样在此解析
            json.put(name, answer == null ? JSONObject.NULL : PageUtil.i18n(answer.toString()));
        }
    }

    /** 只接受 public xxx(Object, HttpServletRequest) 形的方法 */
    private static Method cellMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name, Object.class, HttpServletRequest.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ 行到 JSON

    /** 简单值原样, 日期格式化, Object[] 为数组, bean 为其简单属性 (depth 0 时含一层关联对象); 不可表示时 null */
    public static Object toJsonValue(Object value, int depth) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_LONG).format((Date) value);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object o : (Object[]) value) {
                Object v = toJsonValue(o, depth);
                array.put(v == null ? JSONObject.NULL : v);
            }
            return array;
        }
        if (value instanceof Collection || value instanceof Map || value.getClass().isArray()) {
            return null;
        }
        if (value instanceof HibernateProxy) {
            LazyInitializer li = ((HibernateProxy) value).getHibernateLazyInitializer();
            if (li.isUninitialized()) {
                return idOnly(li.getIdentifier());
            }
            value = li.getImplementation();
        }
        if (depth > 1) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (PropertyDescriptor pd : properties(value.getClass())) {
            Object v;
            try {
                v = pd.getReadMethod().invoke(value);
            } catch (Exception e) {
                continue;
            }
            Object jv = toJsonValue(v, depth + 1);
            if (jv != null) {
                try {
                    json.put(pd.getName(), jv);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }

    private static JSONObject idOnly(Object id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id == null ? JSONObject.NULL : id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** 可读属性 (不含 class) */
    public static PropertyDescriptor[] properties(Class<?> cls) {
        try {
            BeanInfo info = Introspector.getBeanInfo(cls, Object.class);
            return java.util.Arrays.stream(info.getPropertyDescriptors())
                    .filter(pd -> pd.getReadMethod() != null)
                    .toArray(PropertyDescriptor[]::new);
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    /** 简单 (可直接成为表格单元) 的类型 */
    public static boolean isSimpleType(Class<?> type) {
        return type.isPrimitive() || String.class == type || Number.class.isAssignableFrom(type)
                || Boolean.class == type || Character.class == type || Date.class.isAssignableFrom(type) || type.isEnum();
    }

    /** 行在 path 处的值: Object[] 行用下标, 其他用属性路径; 取不到时 null */
    public static Object readProperty(Object row, String path) {
        if (row == null || path == null || path.isEmpty()) {
            return null;
        }
        try {
            if (row instanceof Object[]) {
                return ((Object[]) row)[Integer.parseInt(path)];
            }
            BeanWrapperImpl bw = new BeanWrapperImpl(row);
            return bw.isReadableProperty(path) ? bw.getPropertyValue(path) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ 参数

    private static Integer intParam(HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String firstParam(HttpServletRequest request, String... names) {
        for (String name : names) {
            String v = request.getParameter(name);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    /** 逗号分隔, 去空白与空项 */
    public static String[] splitList(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new String[0];
        }
        return java.util.Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
