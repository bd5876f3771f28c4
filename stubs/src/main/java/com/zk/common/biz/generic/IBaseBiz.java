/*
 * Stand-in for the platform's generic business interface (com.zk.common.biz.generic.IBaseBiz): the CRUD
 * and query members the module calls on every biz. HQL takes legacy JDBC-style `?` parameters.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IBaseBiz<T> {

    /** 按主键取, 不存在时 null */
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

    List<T> findBy(String prop, Object value);

    List<T> findBy(String prop, Object value, String orderBy, boolean isAsc);

    List<T> findBy(String[] props, Object[] values);

    List<T> findBy(String[] props, Object[] values, String orderBy, boolean isAsc);

    T findUniqueBy(String prop, Object value);

    T findUniqueByProperty(String prop, Object value);

    T findUniqueByProperties(String[] props, Object[] values);

    List<T> findIn(String prop, Collection<?> values);

    List<T> findIn(String prop, Object[] values);

    /** HQL 查询, 原始 List */
    List find(String hql, Object... values);

    /** 第 first 行 (含) 到第 end 行 (不含) */
    List findLimit(String hql, int first, int end, Object... values);

    Integer countByHql(String hql, Object... values);

    Integer countByProperties(String[] props, Object[] values);

    /** 示例实体的非空属性全部匹配的行是否存在 */
    boolean isExist(T example);

    void addBatchTransaction(List<T> entities);

    void flush();
}
