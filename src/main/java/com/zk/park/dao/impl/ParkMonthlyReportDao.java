/*
 * Typed BaseDao for ParkMonthlyReport, exposed to Spring as a repository bean; it adds no queries.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkMonthlyReportDao;
import com.zk.park.entity.ParkMonthlyReport;

import org.springframework.stereotype.Repository;

@Repository
public class ParkMonthlyReportDao extends BaseDao<ParkMonthlyReport> implements IParkMonthlyReportDao {

}
