/*
 * Stand-in for the platform's generic Hibernate DAO (com.zk.common.dao.generic.BaseDao). T comes from the
 * subclass's generic superclass; every call works on sessionFactory.getCurrentSession(), so it needs a
 * Spring transaction (BaseBiz is @Transactional). Legacy JDBC-style `?` parameters are numbered ?1..?n
 * (outside quotes) before the query is created and bound 1-based.
 */
package com.zk.common.dao.generic;

import com.zk.common.dao.generic.support.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.query.Query;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ClassUtils;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public abstract class BaseDao<T> implements IBaseDao<T> {

    private static final Pattern PROPERTY_PATH = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");
    private static final Pattern ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");

    /** 实体类型, 取自子类的泛型父类 */
    protected final Class<T> entityClass;

    @Autowired
    private SessionFactory sessionFactory;

    protected BaseDao() {
        this.entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(ClassUtils.getUserClass(getClass()), BaseDao.class);
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    protected Session getCurrentSession() {
        return sessionFactory.getCurrentSession();
    }

    // ------------------------------------------------------------------ 旧式 ? 参数

    /** 把引号外的 ? 改写为 ?1..?n (已带序号的保持不变) */
    static String numberParams(String hql) {
        StringBuilder sb = new StringBuilder(hql.length() + 16);
        int n = 0;
        char quote = 0;
        for (int i = 0; i < hql.length(); i++) {
            char c = hql.charAt(i);
            if (quote != 0) {
                sb.append(c);
                if (c == quote) {
                    if (i + 1 < hql.length() && hql.charAt(i + 1) == quote) {
                        sb.append(quote);
                        i++;
                    } else {
                        quote = 0;
                    }
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                sb.append(c);
            } else if (c == '?') {
                sb.append('?');
                if (i + 1 < hql.length() && Character.isDigit(hql.charAt(i + 1))) {
                    continue;
                }
                sb.append(++n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 建 HQL 查询并按位置 (1 起) 绑定参数; 集合/数组参数用于 in (?) */
    protected Query createQuery(String hql, Object... values) {
        Query query = getCurrentSession().createQuery(numberParams(hql));
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                Object v = values[i];
                if (v instanceof Collection) {
                    query.setParameterList(i + 1, (Collection) v);
                } else if (v instanceof Object[]) {
                    query.setParameterList(i + 1, (Object[]) v);
                } else {
                    query.setParameter(i + 1, v);
                }
            }
        }
        return query;
    }

    // ------------------------------------------------------------------ 主键与校验

    private String entityName() {
        return entityClass.getName();
    }

    private static String checkPath(String path) {
        if (path == null || !PROPERTY_PATH.matcher(path.trim()).matches()) {
            throw new IllegalArgumentException("invalid property path: " + path);
        }
        return path.trim();
    }

    /** 把 String/Number 主键转换为实体的主键类型 */
    protected Serializable toId(Serializable id) {
        if (id == null) {
            return null;
        }
        Class<?> idType = sessionFactory.getClassMetadata(entityClass).getIdentifierType().getReturnedClass();
        if (idType.isInstance(id)) {
            return id;
        }
        String s = id.toString().trim();
        if (idType == Integer.class) {
            return id instanceof Number ? Integer.valueOf(((Number) id).intValue()) : Integer.valueOf(s);
        }
        if (idType == Long.class) {
            return id instanceof Number ? Long.valueOf(((Number) id).longValue()) : Long.valueOf(s);
        }
        if (idType == String.class) {
            return s;
        }
        return id;
    }

    private Serializable idOf(Object entity) {
        return (Serializable) sessionFactory.getPersistenceUnitUtil().getIdentifier(entity);
    }

    // ------------------------------------------------------------------ 增删改

    @Override
    public T get(Serializable id) {
        if (id == null) {
            return null;
        }
        return getCurrentSession().get(entityClass, toId(id));
    }

    @Override
    public T merge(T entity) {
        return (T) getCurrentSession().merge(entity);
    }

    @Override
    public void save(T entity) {
        getCurrentSession().save(entity);
    }

    @Override
    public void save(Collection<T> entities) {
        if (entities != null) {
            for (T e : entities) {
                save(e);
            }
        }
    }

    /** 删除; 游离对象按主键重新取出再删 (级联与中间表照常处理) */
    @Override
    public void delete(T entity) {
        if (entity == null) {
            return;
        }
        Session session = getCurrentSession();
        if (session.contains(entity)) {
            session.delete(entity);
            return;
        }
        Serializable id = idOf(entity);
        T persistent = id == null ? null : session.get(entityClass, id);
        if (persistent != null) {
            session.delete(persistent);
        }
    }

    @Override
    public void delete(Collection<T> entities) {
        if (entities != null) {
            for (T e : new ArrayList<T>(entities)) {
                delete(e);
            }
        }
    }

    @Override
    public void deleteById(Serializable id) {
        T persistent = get(id);
        if (persistent != null) {
            getCurrentSession().delete(persistent);
        }
    }

    @Override
    public void deleteByIds(Serializable[] ids) {
        if (ids != null) {
            for (Serializable id : ids) {
                if (id != null && id.toString().trim().length() > 0) {
                    deleteById(id);
                }
            }
        }
    }

    @Override
    public void deleteAll() {
        Session session = getCurrentSession();
        for (T e : getAll()) {
            session.delete(e);
        }
    }

    @Override
    public void addBatchTransaction(List<T> entities) {
        save(entities);
        flush();
    }

    @Override
    public void flush() {
        getCurrentSession().flush();
    }

    // ------------------------------------------------------------------ 按属性查询

    /** from T e where e.p1 = ? and ... [order by e.x asc|desc] */
    private String byPropsHql(String select, String[] props, Object[] values, List<Object> params) {
        StringBuilder hql = new StringBuilder(select).append("from ").append(entityName()).append(" e where 1=1");
        for (int i = 0; i < props.length; i++) {
            Object v = values == null || i >= values.length ? null : values[i];
            hql.append(" and e.").append(checkPath(props[i]));
            if (v == null) {
                hql.append(" is null");
            } else {
                hql.append(" = ?");
                params.add(v);
            }
        }
        return hql.toString();
    }

    private List<T> findByProps(String[] props, Object[] values, String orderBy, Boolean isAsc, int max) {
        List<Object> params = new ArrayList<Object>();
        String hql = byPropsHql("", props, values, params);
        if (orderBy != null && orderBy.trim().length() > 0) {
            hql += " order by e." + checkPath(orderBy) + (Boolean.FALSE.equals(isAsc) ? " desc" : " asc");
        }
        Query query = createQuery(hql, params.toArray());
        if (max > 0) {
            query.setMaxResults(max);
        }
        return query.list();
    }

    @Override
    public List<T> getAll() {
        return createQuery("from " + entityName()).list();
    }

    @Override
    public List<T> getAll(String orderBy, boolean isAsc) {
        return findByProps(new String[0], new Object[0], orderBy, isAsc, 0);
    }

    @Override
    public List<T> findBy(String prop, Object value) {
        return findByProps(new String[] {prop}, new Object[] {value}, null, null, 0);
    }

    @Override
    public List<T> findBy(String prop, Object value, String orderBy, boolean isAsc) {
        return findByProps(new String[] {prop}, new Object[] {value}, orderBy, isAsc, 0);
    }

    @Override
    public List<T> findBy(String[] props, Object[] values) {
        return findByProps(props, values, null, null, 0);
    }

    @Override
    public List<T> findBy(String[] props, Object[] values, String orderBy, boolean isAsc) {
        return findByProps(props, values, orderBy, isAsc, 0);
    }

    @Override
    public T findUniqueBy(String prop, Object value) {
        return findUniqueByProperties(new String[] {prop}, new Object[] {value});
    }

    @Override
    public T findUniqueByProperty(String prop, Object value) {
        return findUniqueByProperties(new String[] {prop}, new Object[] {value});
    }

    @Override
    public T findUniqueByProperties(String[] props, Object[] values) {
        List<T> list = findByProps(props, values, null, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<T> findIn(String prop, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<T>();
        }
        return createQuery("from " + entityName() + " e where e." + checkPath(prop) + " in (?)", values).list();
    }

    @Override
    public List<T> findIn(String prop, Object[] values) {
        return findIn(prop, values == null ? null : java.util.Arrays.asList(values));
    }

    @Override
    public Integer countByProperties(String[] props, Object[] values) {
        List<Object> params = new ArrayList<Object>();
        String hql = byPropsHql("select count(*) ", props, values, params);
        return countByHql(hql, params.toArray());
    }

    /** 示例实体中非空 (字符串非空白) 的属性全部相等; 主键与关联不参与 */
    @Override
    public boolean isExist(T example) {
        Example ex = Example.create(example).setPropertySelector(new Example.PropertySelector() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean include(Object value, String propertyName, Type type) {
                return value != null && !(value instanceof String && ((String) value).trim().isEmpty());
            }
        });
        return !createCriteria(ex).setMaxResults(1).list().isEmpty();
    }

    @Override
    public Criteria createCriteria(Criterion... criterions) {
        Criteria criteria = getCurrentSession().createCriteria(entityClass);
        if (criterions != null) {
            for (Criterion c : criterions) {
                criteria.add(c);
            }
        }
        return criteria;
    }

    // ------------------------------------------------------------------ HQL / SQL

    @Override
    public List find(String hql, Object... values) {
        return createQuery(hql, values).list();
    }

    @Override
    public List findLimit(String hql, int first, int pageSize, Object... values) {
        Query query = createQuery(hql, values);
        query.setFirstResult(Math.max(first, 0));
        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        return query.list();
    }

    @Override
    public Page pagedQuery(String hql, int pageNo, int pageSize, Object... values) {
        int size = pageSize > 0 ? pageSize : Page.DEFAULT_PAGE_SIZE;
        int first = (Math.max(pageNo, 1) - 1) * size;
        Integer total = countByHql(toCountHql(hql), values);
        List rows = findLimit(hql, first, size, values);
        return new Page(first, size, total, rows);
    }

    /** "select count(*) " + from 部分, 去掉末尾 (括号外) 的 order by */
    public static String toCountHql(String hql) {
        Matcher from = FROM.matcher(hql);
        String body = from.find() ? hql.substring(from.start()) : hql;
        Matcher order = ORDER_BY.matcher(body);
        int cut = -1;
        while (order.find()) {
            int depth = 0;
            for (int i = order.end(); i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                }
            }
            if (depth == 0) {
                cut = order.start();
            }
        }
        if (cut >= 0) {
            body = body.substring(0, cut);
        }
        return "select count(*) " + body;
    }

    @Override
    public Integer countByHql(String hql, Object... values) {
        List list = createQuery(hql, values).list();
        if (list.isEmpty() || !(list.get(0) instanceof Number)) {
            return 0;
        }
        return ((Number) list.get(0)).intValue();
    }

    @Override
    public int excuteSQL(String sql) {
        return getCurrentSession().createNativeQuery(sql).executeUpdate();
    }

    @Override
    public int excuteHql(String hql) {
        return createQuery(hql).executeUpdate();
    }

    @Override
    public List findBySQL(String sql) {
        return getCurrentSession().createNativeQuery(sql).list();
    }
}
