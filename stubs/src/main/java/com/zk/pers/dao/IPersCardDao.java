/*
 * Part of the platform's person-module stand-in (com.zk.pers): DAO of PersCard.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersCard;

public interface IPersCardDao extends IBaseDao<PersCard> {
}
