/*
 * Lists and exports charge-detail records and clears them. getAll builds an HQL string from a
 * named base query. It adds filters taken from the bound entity and request parameters, a
 * charge-time range whose syntax depends on whether the configured driver is Oracle, and a sort
 * clause. It then fetches one page, derives a count query from the same string and fills the
 * pager. export starts from the same base query, filters it through ExportUtil and maps the
 * numeric chargingType and paymentMethod codes to localized labels.
 */
package com.zk.park.web;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 收费明细
 */
@Controller
@Scope("prototype")
public class ParkChargeDetailAction extends ExportCrudAction<ParkParkingMeter, IParkParkingMeterBiz> {
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;

	@Override
	public String getAll() {

		try {

			// Paging parameters are copied into the pager first, because posStart and pageSize are
			// read from it below.
			AuthPageUtil.putRequestParamToPager(request, pager);
			StringBuffer hqlBuffer = new StringBuffer(SQLUtil.getHQL("park.ParkChargeDetailAction.getAllAndExport"));

			// Presence is tested on the raw request parameter, but the value comes from the bound
			// entity. The name filters are case-insensitive prefix matches, so "ab" becomes like
			// lower('ab%'), and carNumber matches anywhere in the text.
			if (Validator.isNotNull(request.getParameter("entity.parkRecordout.dutyName"))) {
				hqlBuffer.append(" and lower(e.parkRecordout.dutyName) like lower('" + escapeHql(entity.getParkRecordout().getDutyName()) + "%')");

			}
			if (Validator.isNotNull(request.getParameter("entity.parkRecordout.userName"))) {
				hqlBuffer.append(" and lower(e.parkRecordout.userName) like lower('" + escapeHql(entity.getParkRecordout().getUserName()) + "%')");

			}
			if (Validator.isNotNull(request.getParameter("entity.parkRecordout.carNumber"))) {
				hqlBuffer.append(" and lower(e.parkRecordout.carNumber) like lower('%" + escapeHql(entity.getParkRecordout().getCarNumber()) + "%')");

			}
			// 车辆类型
			if (Validator.isNotNull(entity.getCarType())) {
				// The three code fields are added unquoted as exact-match conditions.
				hqlBuffer.append(" and e.carType = " + entity.getCarType());
			}
			// 计费类型
			if (Validator.isNotNull(entity.getChargingType())) {
				hqlBuffer.append(" and e.chargingType = " + entity.getChargingType());
			}
			// 缴费方式
			if (Validator.isNotNull(entity.getPaymentMethod())) {
				hqlBuffer.append(" and e.paymentMethod = " + entity.getPaymentMethod());
			}
			// For Oracle the text bounds are converted with to_date; other databases compare
			// against the string literal. The range runs from entity.chargeTime inclusive to
			// filter:chargeTime exclusive.
			if (PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")) {
				hqlBuffer.append(" and e.chargeTime>=to_date('" + escapeHql(request.getParameter("entity.chargeTime")) + "','yyyy-mm-dd hh24:mi:ss')");
				hqlBuffer.append(" and e.chargeTime<to_date('" + escapeHql(request.getParameter("filter:chargeTime")) + "','yyyy-mm-dd hh24:mi:ss')");

			} else {
				hqlBuffer.append(" and e.chargeTime>='" + escapeHql(request.getParameter("entity.chargeTime")) + "'");
				hqlBuffer.append(" and e.chargeTime<'" + escapeHql(request.getParameter("filter:chargeTime")) + "'");
			}

			// 排序字段只允许属性名，排序方式只允许asc/desc
			if (Validator.isNotNull(pager.getOrderBy()) && pager.getOrderBy().matches("[A-Za-z0-9_.]+")) {
				hqlBuffer.append(" order by e." + pager.getOrderBy() + " " + ("asc".equalsIgnoreCase(pager.getOrderType()) ? "asc" : "desc"));
			} else {
				hqlBuffer.append(" order by e.chargeTime desc");
			}

			String hql = hqlBuffer.toString();
			// The third argument is posStart plus pageSize; for example, posStart 20 and pageSize
			// 10 pass 20 and 30.
			List<ParkRecordout> list = biz.findLimit(hql, pager.getPosStart(), pager.getPosStart() + pager.getPageSize());

			// 获取总数
			String hqlCount = "select count(*) " + hql.substring(hql.indexOf("from"));
			hqlCount = hqlCount.substring(0, hqlCount.indexOf("order by"));

			Integer totalCount = biz.countByHql(hqlCount);

			pager.setTotalCount(totalCount);
			// 总页数
			pager.setPageCount((pager.getTotalCount() - 1 + pager.getPageSize()) / pager.getPageSize());
			// 结果集
			pager.setList(list);
			// 传到页面上
			new AuthPageUtil().putPagerDataToResponse(request, response, pager, null);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown unchecked, so the request fails instead of returning an
			// empty page.
			throw new RuntimeException(e);
		}

		return null;
	}

	/**
	 * 转义HQL字符串常量中的单引号
	 */
	private static String escapeHql(String value) {
		// Single quotes are doubled so a value stays inside its HQL string literal; for example,
		// O'Neil becomes O''Neil. null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 导出收费明细
	 */
	@LogProp
	public String export() throws Exception {
		String queryConditions = request.getParameter("queryConditions");
		String hql = SQLUtil.getHQL("park.ParkChargeDetailAction.getAllAndExport");
		// The localized table title reaches the export through the request parameter map under
		// tableNameParam.
		request.getParameterMap().put("tableNameParam", new String[] { PageUtil.i18n("${park_terminalManagement_chargeDetail}") });
		// When queryConditions has no "sort" text, chargeTime descending is added as the default
		// order.
		if (!queryConditions.contains("sort")) {
			queryConditions += "&sortName=chargeTime&sortOrder=desc";
		}

		List<String> params = new ArrayList<String>();
		params.add("carType");
		params.add("chargingType");
		params.add("paymentMethod");
		// The three field names listed above are handed to packageHQL together with the query
		// conditions and the base HQL.
		hql = ExportUtil.packageHQL(queryConditions, params, hql);

		List<?> parkParkingMeterList = getDataSource(hql);
		Map<String, String> map = new HashMap<String, String>();
		// 收费时间转换类型
		map.put("chargeTime", "dateLong");
		map.put("queryConditions", queryConditions);

		// 转换类型
		Map<String, List<String>> conver = new HashMap<String, List<String>>();
		// 计费类型
		List<String> converValue = new ArrayList<String>();
		// Each entry is a code=label pair: chargingType codes 1 to 5 here, and paymentMethod codes
		// 1 to 4 below.
		converValue.add("1=" + PageUtil.i18n("${park_ChargeDetail_normal}"));
		converValue.add("2=" + PageUtil.i18n("${park_ChargeDetail_freeTime}"));
		converValue.add("3=" + PageUtil.i18n("${park_confirm_free}"));
		converValue.add("4=" + PageUtil.i18n("${park_ChargeDetail_maximum}"));
		converValue.add("5=" + PageUtil.i18n("${park_recordin_eventType_overtime}"));
		conver.put("chargingType", converValue);
		// 缴费方式
		List<String> converPaymentMethod = new ArrayList<String>();
		converPaymentMethod.add("1=" + PageUtil.i18n("${park_parkingLotSet_payMentMethod_cash}"));
		converPaymentMethod.add("2=" + PageUtil.i18n("${park_parkingLotSet_payMentMethod_card}"));
		converPaymentMethod.add("3=" + PageUtil.i18n("${park_recordin_eventType_perPay}"));
		converPaymentMethod.add("4=" + PageUtil.i18n("${park_recordin_eventType_payed}"));
		conver.put("paymentMethod", converPaymentMethod);
		return exportNew(parkParkingMeterList, map, conver, null);

	}

	/**
	 * 清理数据
	 * 
	 * @return
	 */
	@LogProp
	public String clearData() {
		// Every charge-detail row is deleted through the biz with no filter, and then the result
		// is reported.
		biz.deleteAll();
		writerRetResult(retStr, msgStr);
		return null;
	}
}
