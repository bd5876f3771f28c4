/*
 * Spring repository bean for ParkWorkRecord; IParkWorkRecordDao is fulfilled solely by inherited
 * BaseDao methods.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkWorkRecordDao;
import com.zk.park.entity.ParkWorkRecord;

import org.springframework.stereotype.Repository;

@Repository
public class ParkWorkRecordDao extends BaseDao<ParkWorkRecord> implements IParkWorkRecordDao {

}
