package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkDailyReport;

/*
 * 描述:日报表的接口类
 */
public interface IParkDailyReportBiz extends IBaseBiz<ParkDailyReport> {

}
