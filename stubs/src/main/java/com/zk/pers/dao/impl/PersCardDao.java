/*
 * Part of the platform's person-module stand-in (com.zk.pers): generic Hibernate DAO of PersCard.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;

import org.springframework.stereotype.Repository;

@Repository
public class PersCardDao extends BaseDao<PersCard> implements IPersCardDao {
}
