/*
 * Typed DAO of ParkShop (商家); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkShop;

public interface IParkShopDao extends IBaseDao<ParkShop> {
}
