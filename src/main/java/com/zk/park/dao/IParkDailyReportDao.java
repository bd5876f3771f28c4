/*
 * Typed DAO of ParkDailyReport (日报表); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkDailyReport;

public interface IParkDailyReportDao extends IBaseDao<ParkDailyReport> {
}
