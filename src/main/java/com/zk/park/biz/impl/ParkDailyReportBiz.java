/*
 * Exposes daily reports as a Spring service whose every operation comes from BaseBiz acting on
 * IParkDailyReportDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkDailyReportBiz;
import com.zk.park.dao.IParkDailyReportDao;
import com.zk.park.entity.ParkDailyReport;

import org.springframework.stereotype.Service;

@Service
public class ParkDailyReportBiz extends BaseBiz<ParkDailyReport, IParkDailyReportDao> implements IParkDailyReportBiz {

}
