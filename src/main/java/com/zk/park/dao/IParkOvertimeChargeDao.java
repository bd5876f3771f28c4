/*
 * Typed DAO of ParkOvertimeCharge (超时计费); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkOvertimeCharge;

public interface IParkOvertimeChargeDao extends IBaseDao<ParkOvertimeCharge> {
}
