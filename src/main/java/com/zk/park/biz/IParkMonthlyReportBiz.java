package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkMonthlyReport;

/*
 * 描述:月报表的接口类
 */
public interface IParkMonthlyReportBiz extends IBaseBiz<ParkMonthlyReport> {

}
