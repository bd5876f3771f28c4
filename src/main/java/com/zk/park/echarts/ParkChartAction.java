/*
 * Builds JSON datasets for ECharts line and bar charts about the parking areas of one lot, driven
 * by request parameters. Each public method looks up the areas of the lotId parameter through
 * Spring beans fetched from the application context. It then queries entry or exit counts, meter
 * charges or cached free-space values per area and per time bucket. All three send one object with
 * xAxisData, legendData and seriesData arrays through printWriter, and nothing is written when
 * lotId is absent or the lot has no areas.
 */
package com.zk.park.echarts;

import com.zk.base.util.BaseTimeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.BaseAction;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkRedisUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container create a new instance each time the bean is requested, and
 * the request field used below comes from BaseAction.
 */
@Controller
@Scope("prototype")
public class ParkChartAction extends BaseAction {

	/**
	 * Twelve placeholder keys, one per calendar month in order, used as x-axis labels for the
	 * per-month view of both line charts.
	 */
	private final String[] monthsLocal = { "${common_full_januar}", "${common_full_februar}", "${common_full_march}",
			"${common_full_april}", "${common_full_may}", "${common_full_june}", "${common_full_jul}",
			"${common_full_aug}", "${common_full_sep}", "${common_full_oct}", "${common_full_nov}",
			"${common_full_dec}" };

	/**
	 * Thirty-one placeholder keys for day 1 to day 31; the daily views emit the first ones, one per
	 * day of the current month, as x-axis labels.
	 */
	private final String[] daysLocal = { "${common_day_first}", "${common_day_second}", "${common_day_third}",
			"${common_day_fourth}", "${common_day_fifth}", "${common_day_sixth}", "${common_day_seventh}",
			"${common_day_eighth}", "${common_day_ninth}", "${common_day_tenth}", "${common_day_eleventh}",
			"${common_day_twelfth}", "${common_day_thirteenth}", "${common_day_fourteenth}", "${common_day_fifteenth}",
			"${common_day_sixteenth}", "${common_day_seventeenth}", "${common_day_eighteenth}", "${common_day_nineteenth}",
			"${common_day_twentieth}", "${common_day_twentyFirst}", "${common_day_twentySecond}",
			"${common_day_twentyThird}", "${common_day_twentyFourth}", "${common_day_twentyFifth}",
			"${common_day_twentySixth}", "${common_day_twentySeventh}", "${common_day_twentyEighth}",
			"${common_day_twentyNinth}", "${common_day_thirtieth}", "${common_day_thirtyFirst}" };

	/**
	 * 获取各个停车区流量
	 * 
	 * @throws IOException
	 */
	public void getFlowForEchart() throws IOException {
		// When Validator.isNotNull rejects lotId the method returns without writing a response; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		String requestLotId = request.getParameter("lotId");
		if (Validator.isNotNull(requestLotId)) {
			Integer lotId = Integer.valueOf(requestLotId);
			// 查出所有停车区
			IParkParkingAreaBiz parkParkingAreaBiz = (IParkParkingAreaBiz) ApplicationContextUtil.getContext().getBean("parkParkingAreaBiz");
			// Areas are matched on the lot id through the parkParkingLot association path, and
			// their list order fixes the order of series and legend entries.
			List<ParkParkingArea> parkParkingAreaList = parkParkingAreaBiz.findBy("parkParkingLot.id", lotId);
			if (Validator.isNotNull(parkParkingAreaList)) {
				// flowTimeType picks the buckets: todayFlow gives 24 hours, dayFlow each day of
				// the current month, and any other value, even a missing one, 12 months. flowType
				// "in" counts entry records and every other value counts exit records.
				String flowTimeType = request.getParameter("flowTimeType");
				String flowType = request.getParameter("flowType");// 流量类型
				IParkRecordoutBiz parkRecordoutBiz = (IParkRecordoutBiz) ApplicationContextUtil.getContext().getBean("parkRecordoutBiz");
				IParkRecordinBiz parkRecordinBiz = (IParkRecordinBiz) ApplicationContextUtil.getContext().getBean("parkRecordinBiz");
				// 统计结果
				JSONArray legendData = new JSONArray();
				JSONArray seriesData = new JSONArray();
				JSONObject series = null;
				JSONArray totals = null;
				// One line series per area, with the same name pushed to legendData so the chart
				// can toggle each line.
				for (ParkParkingArea parkParkingArea : parkParkingAreaList) {
					series = new JSONObject();
					JSONObjectUtil.setToJson(series, "name", parkParkingArea.getName());
					JSONObjectUtil.setToJson(series, "type", "line");// 折线
					totals = new JSONArray();
					Date beginTime = null;
					Date endTime = null;
					// 流量
					if ("todayFlow".equals(flowTimeType)) {// 今日流量按小时
						// 获取当日开始结束时间
						beginTime = BaseTimeUtil.getTodayBeginTime();
						endTime = BaseTimeUtil.getTodayEndTime();
						for (int j = 0; j < 24; j++) {
							// setHours changes the same two Date objects in place and keeps their
							// minutes and seconds, so if the helpers return the day's start and
							// end, j = 9 queries 09:00:00 to 09:59:59.
							beginTime.setHours(j);
							endTime.setHours(j);
							Integer count = 0;
							if ("in".equals(flowType)) {
								count = parkRecordinBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							} else {
								count = parkRecordoutBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							}
							totals.put(count);
						}
					} else if ("dayFlow".equals(flowTimeType)) {// 本月流量按天
						int year = DateUtils.getYear(new Date());
						// DateUtils.getMonth is treated as zero-based, hence the +1, and the month
						// is not zero-padded, so the fourth month builds strings like "<year>-4-7
						// 00:00:00" that stringToDate has to parse.
						int month = DateUtils.getMonth(new Date()) + 1;
						String monthStr = year + "-" + month;
						// The day count is fetched again on every pass; j + 1 is the day of the
						// month, and each bucket spans that whole day up to 23:59:59.
						for (int j = 0; j < ParkCommonUtil.getCurrentMonthDayCount(); j++) {
							beginTime = DateUtils.stringToDate(monthStr + "-" + (j + 1) + " 00:00:00", DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS);
							endTime = DateUtils.stringToDate(monthStr + "-" + (j + 1) + " 23:59:59", DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS);
							Integer count = 0;
							if ("in".equals(flowType)) {
								count = parkRecordinBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							} else {
								count = parkRecordoutBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							}
							totals.put(count);
						}
					} else {// 本年流量按月
						// Any unrecognised time type lands here; month numbers 1 to 12 go to
						// ParkCommonUtil for each month's first and last day.
						for (int j = 1; j <= 12; j++) {
							beginTime = ParkCommonUtil.getFirstDayOfMonth(j);
							endTime = ParkCommonUtil.getLastDayOfMonth(j);
							Integer count = 0;
							if ("in".equals(flowType)) {
								count = parkRecordinBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							} else {
								count = parkRecordoutBiz.getCountByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							}
							totals.put(count);
						}
					}
					// Data is attached after the bucket loop, so it holds one count per bucket in
					// bucket order.
					JSONObjectUtil.setToJson(series, "data", totals);
					seriesData.put(series);
					legendData.put(parkParkingArea.getName());
				}

				// The labels are built once, after all areas, from the same time-type test, so
				// they line up by index with every series' data.
				JSONArray xAxisData = new JSONArray();
				if ("todayFlow".equals(flowTimeType)) {
					// Hour labels are a plain number plus a placeholder key, e.g. "13:00
					// ${common_hour!}".
					String suffix = ":00 ${common_hour!}";
					for (int i = 0; i < 24; i++) {
						xAxisData.put(i + suffix);
					}
				} else if ("dayFlow".equals(flowTimeType)) {
					for (int i = 0; i < ParkCommonUtil.getCurrentMonthDayCount(); i++) {
						xAxisData.put(daysLocal[i]);
					}
				} else {
					for (int i = 0; i < monthsLocal.length; i++) {
						xAxisData.put(monthsLocal[i]);
					}
				}

				// The response groups the labels, the area names and one object per area holding
				// name, type and data.
				JSONObject data = new JSONObject();
				JSONObjectUtil.setToJson(data, "xAxisData", xAxisData);
				JSONObjectUtil.setToJson(data, "legendData", legendData);
				JSONObjectUtil.setToJson(data, "seriesData", seriesData);
				printWriter(data);
			}
		}
	}

	/**
	 * 获取各个停车区收费
	 * 
	 * @throws IOException
	 */
	public void getChargeForEchart() throws IOException {
		// The early return rules are the same as in the flow chart: nothing is written when lotId
		// fails Validator or the lot has no areas.
		String requestLotId = request.getParameter("lotId");
		if (Validator.isNotNull(requestLotId)) {
			Integer lotId = Integer.valueOf(requestLotId);

			IParkParkingAreaBiz parkParkingAreaBiz = (IParkParkingAreaBiz) ApplicationContextUtil.getContext().getBean("parkParkingAreaBiz");
			List<ParkParkingArea> parkParkingAreaList = parkParkingAreaBiz.findBy("parkParkingLot.id", lotId);
			if (Validator.isNotNull(parkParkingAreaList)) {
				// todayCharge and dayCharge act like the flow chart's time types, and anything
				// else falls back to 12 monthly buckets. There is no entry or exit switch because
				// every sum comes from the meter biz.
				String chargeTimeType = request.getParameter("chargeTimeType");
				IParkParkingMeterBiz parkParkingMeterBiz = (IParkParkingMeterBiz) ApplicationContextUtil.getContext().getBean("parkParkingMeterBiz");
				// 统计结果
				JSONArray legendData = new JSONArray();
				JSONArray seriesData = new JSONArray();
				JSONObject series = null;
				JSONArray totals = null;
				// Each charge is rounded to one decimal place and stored as a string, so 12.34
				// becomes "12.3" and 5 becomes "5.0"; the # signs add no padding.
				DecimalFormat df = new DecimalFormat("######0.0");
				for (ParkParkingArea parkParkingArea : parkParkingAreaList) {
					series = new JSONObject();
					JSONObjectUtil.setToJson(series, "name", parkParkingArea.getName());
					JSONObjectUtil.setToJson(series, "type", "line");// 折线
					totals = new JSONArray();
					Date beginTime = null;
					Date endTime = null;
					if ("todayCharge".equals(chargeTimeType)) {// 今日收费按小时
						// 获取当日开始结束时间
						beginTime = BaseTimeUtil.getTodayBeginTime();
						endTime = BaseTimeUtil.getTodayEndTime();
						for (int j = 0; j < 24; j++) {
							// This is the same in-place hour shift as the flow chart, with both
							// Date objects reused across the 24 passes.
							beginTime.setHours(j);
							endTime.setHours(j);
							Double total = parkParkingMeterBiz.getChargeByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							totals.put(df.format(total));
						}
					} else if ("dayCharge".equals(chargeTimeType)) {// 本月收费按天
						// This builds the same non-padded year-month prefix as the daily flow
						// view.
						int year = DateUtils.getYear(new Date());
						int month = DateUtils.getMonth(new Date()) + 1;
						String monthStr = year + "-" + month;
						for (int j = 0; j < ParkCommonUtil.getCurrentMonthDayCount(); j++) {
							beginTime = DateUtils.stringToDate(monthStr + "-" + (j + 1) + " 00:00:00", DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS);
							endTime = DateUtils.stringToDate(monthStr + "-" + (j + 1) + " 23:59:59", DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS);
							Double total = parkParkingMeterBiz.getChargeByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							totals.put(df.format(total));
						}
					} else {// 本年收费按月
						for (int j = 1; j <= 12; j++) {
							beginTime = ParkCommonUtil.getFirstDayOfMonth(j);
							endTime = ParkCommonUtil.getLastDayOfMonth(j);
							Double total = parkParkingMeterBiz.getChargeByTimeAndLotId(beginTime, endTime, parkParkingArea.getId());
							totals.put(df.format(total));
						}
					}
					JSONObjectUtil.setToJson(series, "data", totals);
					seriesData.put(series);
					legendData.put(parkParkingArea.getName());
				}
				// The axis labels follow the flow chart's rules, keyed on chargeTimeType.
				JSONArray xAxisData = new JSONArray();
				if ("todayCharge".equals(chargeTimeType)) {
					String suffix = ":00 ${common_hour!}";
					for (int i = 0; i < 24; i++) {
						xAxisData.put(i + suffix);
					}
				} else if ("dayCharge".equals(chargeTimeType)) {
					for (int i = 0; i < ParkCommonUtil.getCurrentMonthDayCount(); i++) {
						xAxisData.put(daysLocal[i]);
					}
				} else {
					for (int i = 0; i < monthsLocal.length; i++) {
						xAxisData.put(monthsLocal[i]);
					}
				}
				JSONObject data = new JSONObject();
				JSONObjectUtil.setToJson(data, "xAxisData", xAxisData);
				JSONObjectUtil.setToJson(data, "legendData", legendData);
				JSONObjectUtil.setToJson(data, "seriesData", seriesData);
				printWriter(data);
			}

		}

	}

	/**
	 * 获取各个停车区车位占用情况
	 * 
	 * @throws IOException
	 */
	public void getSpaceForEchart() throws IOException {
		// Like the other two charts, this returns without a response when lotId is missing or the
		// lot has no areas.
		String requestLotId = request.getParameter("lotId");
		if (Validator.isNotNull(requestLotId)) {
			Integer lotId = Integer.valueOf(requestLotId);
			// 查出所有停车区
			IParkParkingAreaBiz parkParkingAreaBiz = (IParkParkingAreaBiz) ApplicationContextUtil.getContext().getBean("parkParkingAreaBiz");
			List<ParkParkingArea> parkParkingAreaList = parkParkingAreaBiz.findBy("parkParkingLot.id", lotId);
			if (Validator.isNotNull(parkParkingAreaList)) {
				// 统计结果
				JSONArray legendData = new JSONArray();
				JSONArray seriesData = new JSONArray();
				JSONObject series = null;
				JSONArray totals = null;

				// A single bar series covers all areas, not one series per area, and its name is
				// translated here through PageUtil.i18n.
				series = new JSONObject();
				JSONObjectUtil.setToJson(series, "name", PageUtil.i18n("${park_common_remainPark}"));
				JSONObjectUtil.setToJson(series, "type", "bar");
				JSONObjectUtil.setToJson(series, "barWidth", "20");
				JSONArray xAxisData = new JSONArray();
				totals = new JSONArray();
				// An empty label with value 0 goes at both ends, so n areas give n + 2 bars; for
				// three areas the axis reads "", A, B, C, "".
				xAxisData.put("");
				totals.put(0);
				for (ParkParkingArea parkParkingArea : parkParkingAreaList) {
					xAxisData.put(parkParkingArea.getName());
					// The remaining-space value is read from Redis under PARK_AREAID_ followed by
					// the area id, e.g. PARK_AREAID_15, and the stored object is put into the data
					// array as is.
					Object obj = ParkRedisUtil.get("PARK_AREAID_" + String.valueOf(parkParkingArea.getId()));
					totals.put(obj);
				}
				xAxisData.put("");
				totals.put(0);
				JSONObjectUtil.setToJson(series, "data", totals);
				seriesData.put(series);
				JSONObject data = new JSONObject();
				JSONObjectUtil.setToJson(data, "xAxisData", xAxisData);
				// legendData is never filled in this method, so the bar chart gets an empty legend
				// array.
				JSONObjectUtil.setToJson(data, "legendData", legendData);
				JSONObjectUtil.setToJson(data, "seriesData", seriesData);
				printWriter(data);
			}
		}
	}
}
