/*
 * Serves the monthly revenue report. getAll and export both turn a "yyyy-MM" month into the first
 * and last day of that month with ParkCommonUtil, and fall back to the current month when none is
 * given. Each then limits recordTime to that range. getAll adds the range to the pager and lists
 * newest first. export builds a full HQL string, removes the month from the query string, and
 * passes the rest through ExportUtil.packageHQL before exporting.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.biz.IParkMonthlyReportBiz;
import com.zk.park.entity.ParkMonthlyReport;
import com.zk.park.util.ParkCommonUtil;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <b>月收益日报表Action.</b>
 */
@Controller
@Scope("prototype")
public class ParkMonthlyReportAction extends
		ExportCrudAction<ParkMonthlyReport, IParkMonthlyReportBiz> {
	@Override
	public String getAll() {
		Date startSearchDate = null;
		Date endSearchDate = null;

		String searchDateParam = request.getParameter("recordTime");

		if (Validator.isNotNull(searchDateParam)) {

			// Completes the month to a full timestamp, e.g. "yyyy-MM" becomes "yyyy-MM-01
			// 00:00:00", so the system long date format can parse it.
			searchDateParam += "-01 00:00:00";

			SimpleDateFormat sdf = new SimpleDateFormat(
					EnvironmentUtil.getSysLongDataFmt());

			try {

				java.util.Date utilDate = sdf.parse(searchDateParam);

				startSearchDate = ParkCommonUtil
						.getMonthBeginTime(new Date(utilDate.getTime()));

				endSearchDate = ParkCommonUtil.getMonthEndTime(new Date(
						utilDate.getTime()));

			} catch (ParseException e) {
				// If parsing fails the error is only logged, and both bounds stay null.
				logger.error(e.getMessage());
			}
		} else {
			startSearchDate = ParkCommonUtil.getMonthBeginTime(new Date(System
					.currentTimeMillis()));

			endSearchDate = ParkCommonUtil.getMonthEndTime(new Date(System
					.currentTimeMillis()));
		}

		// java.sql.Date prints as yyyy-mm-dd, so adding " 23:59:59" to the end bound takes in the
		// whole last day. On Oracle the column is turned into text of the same shape and compared
		// as a string.
		if (PropertiesUtil.getValue("datasource.driverClassName").contains(
				"oracle")) {
			pager.putConnectHql(" and to_char(e.recordTime,'yyyy-mm-dd hh24:mi:ss') >='"
					+ startSearchDate
					+ "' and to_char(e.recordTime,'yyyy-mm-dd hh24:mi:ss') <='"
					+ endSearchDate + " 23:59:59'");
		} else {

			pager.putConnectHql(" and e.recordTime >='" + startSearchDate
					+ "' and e.recordTime <='" + endSearchDate + " 23:59:59'");
		}

		// The date range above is joined to the pager's query before the inherited listing runs.
		pager.setOrderBy("recordTime desc");
		super.getAll();
		return null;
	}

	@LogProp
	public String export() throws Exception {
		String s = request.getParameter("queryConditions");

		String searchDateParam = "";

		// The month is read as the second '&' pair. That pair and its leading '&' are then cut
		// from the query string so packageHQL does not treat it as another condition.
		if (s.contains("recordTime")) {
			String[] arr = s.split("&");
			String etlDate = "&" + arr[1];

			searchDateParam = arr[1].replace("recordTime=", "");

			s = s.replace(etlDate, "");
		}
		String hql = "";

		Date startSearchDate = null;
		Date endSearchDate = null;

		if (Validator.isNotNull(searchDateParam)) {

			searchDateParam += "-01 00:00:00";

			SimpleDateFormat sdf = new SimpleDateFormat(
					EnvironmentUtil.getSysLongDataFmt());

			try {

				java.util.Date utilDate = sdf.parse(searchDateParam);

				startSearchDate = ParkCommonUtil
						.getMonthBeginTime(new Date(utilDate.getTime()));

				endSearchDate = ParkCommonUtil.getMonthEndTime(new Date(
						utilDate.getTime()));

			} catch (ParseException e) {
				logger.error(e.getMessage());
			}
		} else {
			startSearchDate = ParkCommonUtil.getMonthBeginTime(new Date(System
					.currentTimeMillis()));

			endSearchDate = ParkCommonUtil.getMonthEndTime(new Date(System
					.currentTimeMillis()));
		}

		if (PropertiesUtil.getValue("datasource.driverClassName").contains(
				"oracle")) {
			hql = "from ParkMonthlyReport e where 1=1  and to_char(e.recordTime,'yyyy-mm-dd hh24:mi:ss') >='"
					+ startSearchDate
					+ "' and to_char(e.recordTime,'yyyy-mm-dd hh24:mi:ss') <='"
					+ endSearchDate + " 23:59:59'";
		} else {

			hql = "from ParkMonthlyReport e where 1=1  and e.recordTime >='"
					+ startSearchDate + "' and e.recordTime <='" + endSearchDate
					+ " 23:59:59'";
		}

		// The default sort is appended only when the client sent none.
		if (!s.contains("sort")) {
			s += "&sortName=recordTime&sortOrder=desc";
		}

		// The list is left empty, so no field names are passed to packageHQL.
		List<String> params = new ArrayList<String>();
		hql = ExportUtil.packageHQL(s, params, hql);

		List<?> parkMonthlyReportList = getDataSource(hql);

		Map<String, String> map = new HashMap<String, String>();
		// Only recordTime gets a date format; the query string goes to the exporter too.
		map.put("recordTime", "dateShort");
		map.put("queryConditions", s);

		return exportNew(parkMonthlyReportList, map, null, null);
	}
}
