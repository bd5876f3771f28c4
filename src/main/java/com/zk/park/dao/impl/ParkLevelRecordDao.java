/*
 * Spring repository for ParkLevelRecord that adds nothing to the generic persistence methods
 * inherited from BaseDao.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkLevelRecordDao;
import com.zk.park.entity.ParkLevelRecord;

import org.springframework.stereotype.Repository;

@Repository
public class ParkLevelRecordDao extends BaseDao<ParkLevelRecord> implements IParkLevelRecordDao {

}
