/*
 * Stand-in for the platform's generic CRUD action base (com.zk.common.web.CrudAction): `entity` is a new T
 * before the request parameters are bound (entity.x, entity.a.b), `biz` is the bean of B's type, `pager`
 * holds the grid's paging/sort (read from the request) and the HQL fragments subclasses add.
 * getAll() runs
 *   select e from T e <join fragments> where 1=1 <connect fragments> <filters from the bound entity>
 *   order by <pager order | e.id asc>
 * one page at a time and writes the grid JSON (AuthPageUtil.putPagerDataToResponse). Filters: every mapped
 * property of the bound entity that is non-null and differs from a new T's value (strings: case-insensitive
 * "contains"; numbers/booleans: equal; an associated object: its id, or else its own simple properties),
 * and for date properties the range entity.<p> (>=) .. filter:<p> (<) from the request text.
 */
package com.zk.common.web;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.dao.generic.support.Page;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.HibernateProxyHelper;
import org.hibernate.type.Type;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ClassUtils;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public class CrudAction<T, B extends IBaseBiz<T>> extends BaseAction {

    private static final Pattern ORDER_ITEM = Pattern.compile("([A-Za-z_][A-Za-z0-9_.]*)(?:\\s+(?i)(asc|desc))?");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** 表单绑定的实体, 绑定参数前已是 new T() */
    protected T entity;
    @Autowired
    protected B biz;
    /** 分页、排序与 HQL 片段 */
    protected Page pager = new Page();
    protected Integer id;
    /** 逗号分隔的 id */
    protected String ids;
    /** ids 解析出的整数 */
    protected Integer[] idsArr = new Integer[0];
    protected boolean isExist;

    @Autowired(required = false)
    private SessionFactory crudSessionFactory;

    private final Class<T> crudEntityClass;

    public CrudAction() {
        Class<?>[] args = GenericTypeResolver.resolveTypeArguments(ClassUtils.getUserClass(getClass()), CrudAction.class);
        this.crudEntityClass = args == null ? null : (Class<T>) args[0];
        this.entity = newEntity(crudEntityClass);
    }

    private static <X> X newEntity(Class<X> cls) {
        try {
            return cls == null ? null : cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void withServletRequest(HttpServletRequest request) {
        super.withServletRequest(request);
        if (this.request != null) {
            AuthPageUtil.putRequestParamToPager(this.request, pager);
        }
    }

    // ------------------------------------------------------------------ 绑定的属性

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    /** 同时解析 idsArr (非数字项忽略) */
    public void setIds(String ids) {
        this.ids = ids;
        List<Integer> list = new ArrayList<Integer>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                try {
                    list.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException e) {
                    // 跳过
                }
            }
        }
        this.idsArr = list.toArray(new Integer[0]);
    }

    // ------------------------------------------------------------------ 动作

    /** 列表页 (请求参数 type 放入请求属性 type) */
    public String list() {
        request.setAttribute("type", request.getParameter("type"));
        return "list";
    }

    /** 表格数据: 一页 JSON, 返回 null */
    public String getAll() {
        SessionFactory sf = crudSessionFactory;
        ClassMetadata md = sf == null ? null : sf.getClassMetadata(crudEntityClass);
        String entityName = md != null ? md.getEntityName() : crudEntityClass.getName();
        List<Object> params = new ArrayList<Object>();
        StringBuilder where = new StringBuilder(" where 1=1").append(pager.getConnectHql());
        if (md != null && entity != null) {
            appendEntityFilters(sf, md, where, params);
        }
        String from = " from " + entityName + " e" + pager.getJoinTableHql() + where;
        Integer total = biz.countByHql("select count(*)" + from, params.toArray());
        int posStart = pager.getPosStart();
        int size = pager.getPageSize();
        List rows = biz.findLimit("select e" + from + orderClause(md), posStart, posStart + size, params.toArray());
        pager.setTotalCount(total);
        pager.setPageCount((pager.getTotalCount() + size - 1) / size);
        pager.setList(rows);
        new AuthPageUtil().putPagerDataToResponse(request, response, pager, this);
        return null;
    }

    /** 编辑页: 有 id 时载入实体 (请求属性 entity, editPage) */
    public String getById() {
        if (id != null) {
            T loaded = biz.get(id);
            if (loaded != null) {
                entity = loaded;
            }
            request.setAttribute("editPage", true);
        }
        request.setAttribute("entity", entity);
        return "editPage";
    }

    /** 保存 (merge) 绑定的实体 */
    public String edit() {
        entity = biz.merge(entity);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** 删除 ids */
    public String del() {
        biz.deleteByIds(idsArr);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** ids 的 status 置 1 */
    public String enable() {
        setStatus("1");
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** ids 的 status 置 0 */
    public String disable() {
        setStatus("0");
        writerRetResult(retStr, msgStr);
        return null;
    }

    private void setStatus(String value) {
        for (Integer one : idsArr) {
            T e = biz.get(one);
            if (e == null) {
                continue;
            }
            BeanWrapper bw = new BeanWrapperImpl(e);
            if (bw.isWritableProperty("status")) {
                bw.setPropertyValue("status", value);
                biz.merge(e);
            }
        }
    }

    // ------------------------------------------------------------------ 列表查询

    private void appendEntityFilters(SessionFactory sf, ClassMetadata md, StringBuilder where, List<Object> params) {
        BeanWrapper bw = new BeanWrapperImpl(entity);
        T fresh = newEntity(crudEntityClass);
        BeanWrapper fw = fresh == null ? null : new BeanWrapperImpl(fresh);
        String idName = md.getIdentifierPropertyName();
        if (idName != null) {
            Object v = read(bw, idName);
            if (v != null && !Objects.equals(v, read(fw, idName))) {
                where.append(" and e.").append(idName).append(" = ?");
                params.add(v);
            }
        }
        String[] names = md.getPropertyNames();
        Type[] types = md.getPropertyTypes();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Type type = types[i];
            if (type.isCollectionType() || type.isComponentType() || !bw.isReadableProperty(name)) {
                continue;
            }
            Object v = read(bw, name);
            Object freshValue = read(fw, name);
            if (type.isEntityType()) {
                if (v != null && v != freshValue) {
                    appendAssociationFilter(sf, "e." + name, v, freshValue, where, params);
                }
                continue;
            }
            Class<?> javaType = bw.getPropertyType(name);
            if (javaType == null || javaType.isPrimitive()) {
                continue;
            }
            if (Date.class.isAssignableFrom(javaType)) {
                Date low = parseDate(request.getParameter("entity." + name));
                if (low == null && v != null && !Objects.equals(v, freshValue)) {
                    low = (Date) v;
                }
                Date high = parseDate(request.getParameter("filter:" + name));
                if (low != null) {
                    where.append(" and e.").append(name).append(" >= ?");
                    params.add(low);
                }
                if (high != null) {
                    where.append(" and e.").append(name).append(" < ?");
                    params.add(high);
                }
            } else if (v != null && !Objects.equals(v, freshValue)) {
                appendSimpleFilter("e." + name, v, where, params);
            }
        }
    }

    private void appendAssociationFilter(SessionFactory sf, String path, Object value, Object freshValue,
            StringBuilder where, List<Object> params) {
        if (value instanceof HibernateProxy) {
            where.append(" and ").append(path).append(".id = ?");
            params.add(((HibernateProxy) value).getHibernateLazyInitializer().getIdentifier());
            return;
        }
        Class<?> cls = HibernateProxyHelper.getClassWithoutInitializingProxy(value);
        ClassMetadata md = sf.getClassMetadata(cls);
        if (md == null) {
            return;
        }
        BeanWrapper bw = new BeanWrapperImpl(value);
        Object fresh = freshValue != null ? freshValue : newEntity(cls);
        BeanWrapper fw = fresh == null ? null : new BeanWrapperImpl(fresh);
        String idName = md.getIdentifierPropertyName();
        Object idValue = idName == null ? null : read(bw, idName);
        if (idValue != null) {
            where.append(" and ").append(path).append('.').append(idName).append(" = ?");
            params.add(idValue);
            return;
        }
        String[] names = md.getPropertyNames();
        Type[] types = md.getPropertyTypes();
        for (int i = 0; i < names.length; i++) {
            Type type = types[i];
            if (type.isCollectionType() || type.isComponentType() || type.isEntityType()
                    || !bw.isReadableProperty(names[i])) {
                continue;
            }
            Class<?> javaType = bw.getPropertyType(names[i]);
            if (javaType == null || javaType.isPrimitive() || Date.class.isAssignableFrom(javaType)) {
                continue;
            }
            Object v = read(bw, names[i]);
            if (v != null && !Objects.equals(v, read(fw, names[i]))) {
                appendSimpleFilter(path + "." + names[i], v, where, params);
            }
        }
    }

    private static void appendSimpleFilter(String path, Object v, StringBuilder where, List<Object> params) {
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (!s.isEmpty()) {
                where.append(" and lower(").append(path).append(") like ?");
                params.add("%" + s.toLowerCase() + "%");
            }
        } else if (v instanceof Number || v instanceof Boolean || v instanceof Character || v instanceof Enum) {
            where.append(" and ").append(path).append(" = ?");
            params.add(v);
        }
    }

    /** pager 的排序 (orderBy 可带方向, 可逗号分隔; 否则用 orderType); 缺省按主键升序 */
    private String orderClause(ClassMetadata md) {
        String defaultDir = "desc".equalsIgnoreCase(pager.getOrderType()) ? "desc" : "asc";
        StringBuilder sb = new StringBuilder();
        for (String item : pager.getOrderBy().split(",")) {
            Matcher m = ORDER_ITEM.matcher(item.trim());
            if (!m.matches()) {
                continue;
            }
            String path = m.group(1);
            String dir = m.group(2) != null ? m.group(2).toLowerCase() : defaultDir;
            String first = path.split("\\.")[0];
            if (!"e".equals(first)) {
                if (md == null || isProperty(md, first)) {
                    path = "e." + path;
                } else if (!Pattern.compile("\\b" + Pattern.quote(first) + "\\b").matcher(pager.getJoinTableHql()).find()) {
                    continue;
                }
            }
            sb.append(sb.length() == 0 ? " order by " : ", ").append(path).append(' ').append(dir);
        }
        if (sb.length() == 0 && md != null && md.getIdentifierPropertyName() != null) {
            sb.append(" order by e.").append(md.getIdentifierPropertyName()).append(" asc");
        }
        return sb.toString();
    }

    private static boolean isProperty(ClassMetadata md, String name) {
        if (name.equals(md.getIdentifierPropertyName())) {
            return true;
        }
        for (String p : md.getPropertyNames()) {
            if (p.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Object read(BeanWrapper bw, String name) {
        if (bw == null) {
            return null;
        }
        try {
            return bw.isReadableProperty(name) ? bw.getPropertyValue(name) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                return new Timestamp(format.parse(text.trim()).getTime());
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return null;
    }
}
