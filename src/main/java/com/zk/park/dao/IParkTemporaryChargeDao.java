/*
 * Typed DAO of ParkTemporaryCharge (临时车计费); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkTemporaryCharge;

public interface IParkTemporaryChargeDao extends IBaseDao<ParkTemporaryCharge> {
}
