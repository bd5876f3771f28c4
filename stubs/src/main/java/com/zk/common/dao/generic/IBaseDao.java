/*
 * Stand-in for the platform's generic DAO interface (com.zk.common.dao.generic.IBaseDao): Hibernate
 * access to one entity type T. HQL takes legacy JDBC-style `?` parameters.
 */
package com.zk.common.dao.generic;

import com.zk.common.dao.generic.support.Page;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

public interface IBaseDao<T> {

    /** 按主键取, 不存在时 null (字符串/数字主键按实体主键类型转换) */
    T get(Serializable id);

    /** 保存或更新, 返回持久化副本 (带 id) */
    T merge(T entity);

    void save(T entity);

    void save(Collection<T> entities);

    void delete(T entity);

    void delete(Collection<T> entities);

    void deleteById(Serializable id);

    /** ids 可为 String[] 或 Integer[] */
    void deleteByIds(Serializable[] ids);

    void deleteAll();

    List<T> getAll();

    List<T> getAll(String orderBy, boolean isAsc);

    /** prop 可为路径 (如 "parkPerson.person.pin"); value 为 null 时匹配 is null */
    List<T> findBy(String prop, Object value);

    List<T> findBy(String prop, Object value, String orderBy, boolean isAsc);

    List<T> findBy(String[] props, Object[] values);

    List<T> findBy(String[] props, Object[] values, String orderBy, boolean isAsc);

    /** 唯一匹配, 无则 null (多条时取第一条) */
    T findUniqueBy(String prop, Object value);

    T findUniqueByProperty(String prop, Object value);

    T findUniqueByProperties(String[] props, Object[] values);

    List<T> findIn(String prop, Collection<?> values);

    List<T> findIn(String prop, Object[] values);

    /** HQL 查询, 原始 List */
    List find(String hql, Object... values);

    /** 从第 first 行起取 pageSize 行 */
    List findLimit(String hql, int first, int pageSize, Object... values);

    /** 第 pageNo 页 (1 起); 总数由 "select count(*) " + from 部分 计算 */
    Page pagedQuery(String hql, int pageNo, int pageSize, Object... values);

    /** count HQL 的结果 */
    Integer countByHql(String hql, Object... values);

    Integer countByProperties(String[] props, Object[] values);

    /** 示例实体的非空属性全部匹配的行是否存在 */
    boolean isExist(T example);

    void addBatchTransaction(List<T> entities);

    void flush();

    Criteria createCriteria(Criterion... criterions);

    int excuteSQL(String sql);

    int excuteHql(String hql);

    List findBySQL(String sql);
}
