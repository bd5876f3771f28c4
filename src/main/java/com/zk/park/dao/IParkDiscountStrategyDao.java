/*
 * Typed DAO of ParkDiscountStrategy (优惠策略); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkDiscountStrategy;

public interface IParkDiscountStrategyDao extends IBaseDao<ParkDiscountStrategy> {
}
