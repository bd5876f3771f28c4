/*
 * Typed DAO of ParkFixedCharge (固定车计费); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkFixedCharge;

public interface IParkFixedChargeDao extends IBaseDao<ParkFixedCharge> {
}
