/*
 * Stand-in for the platform's generic business class (com.zk.common.biz.generic.BaseBiz): delegates to the
 * DAO `dao`, which Spring injects by D's resolved type (two DAOs may share one entity type).
 * Class-level @Transactional (inherited by every subclass), so DAO work always has a current session,
 * also from background threads.
 */
package com.zk.common.biz.generic;

import com.zk.common.dao.generic.IBaseDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@SuppressWarnings("rawtypes")
public abstract class BaseBiz<T, D extends IBaseDao<T>> implements IBaseBiz<T> {

    @Autowired
    protected D dao;

    @Override
    public T get(Serializable id) {
        return dao.get(id);
    }

    @Override
    public T merge(T entity) {
        return dao.merge(entity);
    }

    @Override
    public void save(T entity) {
        dao.save(entity);
    }

    @Override
    public void save(Collection<T> entities) {
        dao.save(entities);
    }

    @Override
    public void delete(T entity) {
        dao.delete(entity);
    }

    @Override
    public void delete(Collection<T> entities) {
        dao.delete(entities);
    }

    @Override
    public void deleteById(Serializable id) {
        dao.deleteById(id);
    }

    @Override
    public void deleteByIds(Serializable[] ids) {
        dao.deleteByIds(ids);
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public List<T> getAll() {
        return dao.getAll();
    }

    @Override
    public List<T> getAll(String orderBy, boolean isAsc) {
        return dao.getAll(orderBy, isAsc);
    }

    @Override
    public List<T> findBy(String prop, Object value) {
        return dao.findBy(prop, value);
    }

    @Override
    public List<T> findBy(String prop, Object value, String orderBy, boolean isAsc) {
        return dao.findBy(prop, value, orderBy, isAsc);
    }

    @Override
    public List<T> findBy(String[] props, Object[] values) {
        return dao.findBy(props, values);
    }

    @Override
    public List<T> findBy(String[] props, Object[] values, String orderBy, boolean isAsc) {
        return dao.findBy(props, values, orderBy, isAsc);
    }

    @Override
    public T findUniqueBy(String prop, Object value) {
        return dao.findUniqueBy(prop, value);
    }

    @Override
    public T findUniqueByProperty(String prop, Object value) {
        return dao.findUniqueByProperty(prop, value);
    }

    @Override
    public T findUniqueByProperties(String[] props, Object[] values) {
        return dao.findUniqueByProperties(props, values);
    }

    @Override
    public List<T> findIn(String prop, Collection<?> values) {
        return dao.findIn(prop, values);
    }

    @Override
    public List<T> findIn(String prop, Object[] values) {
        return dao.findIn(prop, values);
    }

    @Override
    public List find(String hql, Object... values) {
        return dao.find(hql, values);
    }

    /** end 为不含的结束行号: 取 end - first 行 */
    @Override
    public List findLimit(String hql, int first, int end, Object... values) {
        if (end <= first) {
            return new ArrayList();
        }
        return dao.findLimit(hql, first, end - first, values);
    }

    @Override
    public Integer countByHql(String hql, Object... values) {
        return dao.countByHql(hql, values);
    }

    @Override
    public Integer countByProperties(String[] props, Object[] values) {
        return dao.countByProperties(props, values);
    }

    @Override
    public boolean isExist(T example) {
        return dao.isExist(example);
    }

    @Override
    public void addBatchTransaction(List<T> entities) {
        dao.addBatchTransaction(entities);
    }

    @Override
    public void flush() {
        dao.flush();
    }

    public Criteria createCriteria(Criterion... criterions) {
        return dao.createCriteria(criterions);
    }

    public int excuteSQL(String sql) {
        return dao.excuteSQL(sql);
    }

    public int excuteHql(String hql) {
        return dao.excuteHql(hql);
    }

    public List findBySQL(String sql) {
        return dao.findBySQL(sql);
    }
}
