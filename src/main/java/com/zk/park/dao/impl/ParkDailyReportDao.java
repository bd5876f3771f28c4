/*
 * Spring repository for ParkDailyReport with no code of its own; every DAO call resolves to
 * BaseDao.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkDailyReportDao;
import com.zk.park.entity.ParkDailyReport;

import org.springframework.stereotype.Repository;

@Repository
public class ParkDailyReportDao extends BaseDao<ParkDailyReport> implements IParkDailyReportDao {

}
