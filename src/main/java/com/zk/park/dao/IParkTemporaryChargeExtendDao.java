/*
 * Typed DAO of ParkTemporaryChargeExtend (临时车计费时段); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkTemporaryChargeExtend;

public interface IParkTemporaryChargeExtendDao extends IBaseDao<ParkTemporaryChargeExtend> {
}
