/*
 * Declares the typed DAO for level records, using only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkLevelRecord;

public interface IParkLevelRecordDao extends IBaseDao<ParkLevelRecord>{
}
