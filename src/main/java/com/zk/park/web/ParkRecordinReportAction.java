/*
 * Serves a paged, filtered report of parking entry records and an export of the same records.
 * getAll starts from the HQL base query stored under one shared key and appends filters taken from
 * entity fields and request parameters, escaping quoted string values. It then adds a validated or
 * default ordering, runs the page query, and derives a count query from the same text to fill the
 * pager. export reuses that base query and adds a default sort when none is given. It then hands
 * the rows to the export routine with code-to-label maps for channel state and event type.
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
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 日志管理---记录入场报表Action
 * @ClassName: ParkRecordinReportAction
 */
@Controller
@Scope("prototype")
public class ParkRecordinReportAction extends ExportCrudAction<ParkRecordin, IParkRecordinBiz>{
	// 日志管理---记录入场报表展示
	@Override
	public String getAll() {
		try {
			// Copies the paging and sort parameters from the request into pager first, so
			// posStart, pageSize, orderBy and orderType below reflect this request.
			AuthPageUtil.putRequestParamToPager(request, pager);
			StringBuffer hqlBuffer=new StringBuffer(SQLUtil.getHQL("park.ParkRecordinReportAction.getAllAndExport"));
			if(Validator.isNotNull(entity.getUserName())){
				// userName matches as a case-insensitive prefix (value%), carNumber below as a
				// substring (%value%); escapeHql doubles single quotes, so a value like O'Neil
				// stays inside the literal.
				hqlBuffer.append(" and lower(e.userName) like " +"lower('"+escapeHql(entity.getUserName())+"%')");
			}
			if(Validator.isNotNull(entity.getCarNumber())){
				hqlBuffer.append(" and lower(e.carNumber) like " +"lower('%"+escapeHql(entity.getCarNumber())+"%')");
			}
			if(Validator.isNotNull(entity.getParkingLotId())){
				// parkingLotId is appended without quotes, so it is compared as a number.
				hqlBuffer.append(" and e.parkingLotId = " +entity.getParkingLotId());
			}
			if(Validator.isNotNull(request.getParameter("entiy.parkingAreaId"))){
				// The parameter is read under the name shown; Integer.valueOf throws
				// NumberFormatException on non-numeric text, which the catch rethrows as a
				// RuntimeException.
				hqlBuffer.append(" and e.parkingAreaId = " +Integer.valueOf(request.getParameter("entiy.parkingAreaId")));
			}
			// 进场时间范围，按数据库类型拼接
		    if(PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")) {
		    	// Oracle needs to_date to compare the text with the column; the lower bound from
		    	// entity.checkInTime is inclusive (>=) and the upper bound from filter:checkInTime
		    	// is exclusive (<).
		    	if(Validator.isNotNull(request.getParameter("entity.checkInTime"))){
		    		hqlBuffer.append(" and e.checkInTime>=to_date('" + escapeHql(request.getParameter("entity.checkInTime")) + "','yyyy-mm-dd hh24:mi:ss')");
		    	}
		    	if(Validator.isNotNull(request.getParameter("filter:checkInTime"))){
		    		hqlBuffer.append(" and e.checkInTime<" + "to_date('" + escapeHql(request.getParameter("filter:checkInTime")) + "','yyyy-mm-dd hh24:mi:ss')");
		    	}
		    } else {
		    	// Other databases compare the column with the quoted text directly, using the same
		    	// inclusive lower and exclusive upper bounds.
		    	if(Validator.isNotNull(request.getParameter("entity.checkInTime"))){
		    		hqlBuffer.append(" and e.checkInTime>='" + escapeHql(request.getParameter("entity.checkInTime")) + "'");
		    	}
		    	if(Validator.isNotNull(request.getParameter("filter:checkInTime"))){
		    		hqlBuffer.append(" and e.checkInTime<"+"'"+escapeHql(request.getParameter("filter:checkInTime")) + "'");
		    	}
		    }
			// Only a sort that passes isSafeOrder is used; anything else, or no orderBy, falls
			// back to newest check-in first, so an order by clause is always present.
			if(Validator.isNotNull(pager.getOrderBy()) && isSafeOrder(pager.getOrderBy(), String.valueOf(pager.getOrderType()))){
				hqlBuffer.append(" order by e."+pager.getOrderBy()+" "+pager.getOrderType());
			}else{
				hqlBuffer.append(" order by e.checkInTime desc");
			}
			String hql=hqlBuffer.toString();
			// findLimit receives a start and an end position, e.g. posStart 20 with pageSize 10
			// gives 20 and 30.
			List<ParkRecordout> list = biz.findLimit(hql,pager.getPosStart(), pager.getPosStart() + pager.getPageSize());
			// The count query keeps everything from the first "from" onward and then cuts at
			// "order by", which the step above always appended, because ordering is not needed to
			// count.
			hql = "select count(*) " + hql.substring(hql.indexOf("from"));
			hql=hql.substring(0, hql.indexOf("order by"));
			Integer totalCount=biz.countByHql(hql, new Object[0]);
			pager.setTotalCount(totalCount);
			// Ceiling division: 25 rows with pageSize 10 gives (25-1+10)/10 = 3 pages, and 0 rows
			// gives 9/10 = 0.
			pager.setPageCount((pager.getTotalCount() - 1 + pager.getPageSize())/ pager.getPageSize());
			pager.setList(list);
			// The page is written straight to the response, so the method returns null and no view
			// is rendered.
			new AuthPageUtil().putPagerDataToResponse(request, response, pager, null);
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 转义HQL字符串字面量中的单引号
	 */
	private static String escapeHql(String value) {
		// Doubling a single quote is how HQL escapes it inside a string literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 排序字段只允许属性名，排序方式只允许asc/desc
	 */
	private static boolean isSafeOrder(String orderBy, String orderType) {
		// For example "parkingLotId" and "a.b" pass while "id desc" fails; because of (?i),
		// orderType "DESC" passes.
		return orderBy.matches("\\w+(\\.\\w+)*") && orderType.matches("(?i)asc|desc");
	}

	/**
	 * 导出记录入场报表
	 * @return
	 * @throws Exception
	 */
	@LogProp
    public String export() throws Exception{
		// 查询条件
		String queryConditions=request.getParameter("queryConditions");
		String hql=SQLUtil.getHQL("park.ParkRecordinReportAction.getAllAndExport");
		// When no sort key appears anywhere in the conditions, newest check-in first is appended,
		// matching the default in getAll.
		if(!queryConditions.contains("sort")) {
			queryConditions+="&sortName=checkInTime&sortOrder=desc";
		}
		List<String> params=new ArrayList<String>();
		params.add("parkingLotId");
		params.add("parkingAreaId");
		hql=ExportUtil.packageHQL(queryConditions, params,hql);
		List<?> visTransactionList=getDataSource(hql);
		//时间转换
		Map<String,String> map=new HashMap<String,String>();
		map.put("checkInTime", "dateLong");//格式化时间date类型数据，dateLong是转换long类型，date是转换Date类型(和实体类中定义一致),sql类型是date，取数据也要用date
		// The conditions, including any appended sort, also reach exportNew through this map.
		map.put("queryConditions",queryConditions);
		//数据转换
		Map<String, List<String>> conver = new HashMap<String, List<String>>();

		// Each entry has the form "code=label", with the label localized, so channelState codes 1
		// to 6 export as text.
		List<String> converValue = new ArrayList<String>();
		converValue.add("1" + "=" + PageUtil.i18n("${park_channel_stateMaxIn}"));
		converValue.add("2" + "=" + PageUtil.i18n("${park_channel_stateMaxOut}"));
		converValue.add("3" + "=" + PageUtil.i18n("${park_channel_stateMinIn}"));
		converValue.add("4" + "=" + PageUtil.i18n("${park_channel_stateMinOut}"));
		converValue.add("5" + "=" + PageUtil.i18n("${park_channel_stateCentralFeePoint}"));
		converValue.add("6" + "=" + PageUtil.i18n("${park_channel_stateCentralFeeOut}"));
		conver.put("channelState",converValue);

		// Codes 1 to 9, 11 and 12 are mapped; code 10 has no entry here.
		List<String> converEventType = new ArrayList<String>();
		converEventType.add("1" + "=" + PageUtil.i18n("${park_recordin_eventType_normalCard}"));
		converEventType.add("2" + "=" + PageUtil.i18n("${park_recordin_eventType_fixToTemp}"));
		converEventType.add("3" + "=" + PageUtil.i18n("${park_recordin_eventType_lostCard}"));
		converEventType.add("4" + "=" + PageUtil.i18n("${park_recordin_eventType_overtime}"));
		converEventType.add("5" + "=" + PageUtil.i18n("${park_recordin_eventType_manOpen}"));
		converEventType.add("6" + "=" + PageUtil.i18n("${park_recordin_eventType_cancelOpen}"));
		converEventType.add("7" + "=" + PageUtil.i18n("${park_recordin_eventType_monthCard}"));
		converEventType.add("8" + "=" + PageUtil.i18n("${park_recordin_eventType_guest}"));
		converEventType.add("9" + "=" + PageUtil.i18n("${park_recordin_eventType_correct}"));
		converEventType.add("11" + "=" + PageUtil.i18n("${park_recordin_eventType_perPay}"));
		converEventType.add("12" + "=" + PageUtil.i18n("${park_recordin_eventType_payed}"));
		conver.put("eventType",converEventType);

		// The result of exportNew is returned as the action result.
		return exportNew(visTransactionList,map,conver, null);
    }
}
