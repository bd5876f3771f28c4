/*
 * Part of the platform's person-module stand-in (com.zk.pers): generic Hibernate DAO of PersPerson.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersPerson;

import org.springframework.stereotype.Repository;

@Repository
public class PersPersonDao extends BaseDao<PersPerson> implements IPersPersonDao {
}
