/*
 * Serves the daily revenue report. getAll lists rows newest first through the inherited paging.
 * export reads the date bounds by position from the posted query string, builds an HQL date-range
 * query, fetches the rows and hands them to the inherited exporter with a date format for each
 * field.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.biz.IParkDailyReportBiz;
import com.zk.park.entity.ParkDailyReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <b>收益日报表Action.</b>
 */
@Controller
@Scope("prototype")
public class ParkDailyReportAction extends
		ExportCrudAction<ParkDailyReport, IParkDailyReportBiz> {

	@Override
	public String getAll() {
		// This fixed order replaces any order the client asked for.
		pager.setOrderBy("recordTime desc");
		super.getAll();
		return null;
	}

	@LogProp
	public String export() throws Exception {
		
		String s = request.getParameter("queryConditions");
		
		// The query string is split on '&', and the second and third pairs are taken as start and
		// end date; e.g. "a=x&start=d1&end=d2" gives t1 "d1" and t2 "d2". The -1 limit keeps an
		// empty value as "" so the index [1] still exists.
		String t1 = s.split("&")[1].split("=", -1)[1];
		String t2 = s.split("&")[2].split("=", -1)[1];
		// 转义单引号，防止HQL注入
		t1 = t1.replace("'", "''");
		t2 = t2.replace("'", "''");
		
		String hql = "from ParkDailyReport e where e.recordTime >='" + t1
				+ "' and e.recordTime <='" + t2 + "'";

		// Both branches replace the query built above. The date column is turned into yyyy-mm-dd
		// text before comparing, so a row matches for its whole day whatever its time: CONVERT
		// style 23 is used on SQL Server and to_char on other databases.
		if (PropertiesUtil.getValue("datasource.driverClassName").contains(
				"sqlserver")) {
			hql = "from ParkDailyReport e where CONVERT(varchar(12) , e.recordTime, 23) >='"
					+ t1 + "' and CONVERT(varchar(12) , e.recordTime, 23) <='" + t2 + "'";
		} else {
			hql = "from ParkDailyReport e where to_char(e.recordTime,'yyyy-mm-dd') >='"
					+ t1 + "' and to_char(e.recordTime,'yyyy-mm-dd') <='" + t2 + "'";

		}

		// With no sort given, a newest-first sort is added so the exported file keeps the list
		// order.
		if (!s.contains("sort")) {
			s += "&sortName=recordTime&sortOrder=desc";
		} else {
			// Otherwise the fourth and fifth pairs are read as sort name and order and appended
			// again.
			s += "&sortName=" + s.split("&")[3].split("=")[1] + "&sortOrder="+ s.split("&")[4].split("=")[1];
		
		}
		
		List<?> parkDailyReportList = getDataSource(hql);

		Map<String, String> map = new HashMap<String, String>();
		map.put("recordTime", "dateShort");
		map.put("startTime", "dateLong");
		map.put("endTime", "dateLong");
		map.put("queryConditions", s);
		return exportNew(parkDailyReportList, map, null, null);
	}
}
