/*
 * Typed DAO of ParkWorkRecord (交班记录); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkWorkRecord;

public interface IParkWorkRecordDao extends IBaseDao<ParkWorkRecord> {
}
