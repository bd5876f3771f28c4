/*
 * Exports park work records: query conditions from the request are folded into an HQL query, the
 * matching rows are loaded, and the rows go to the inherited export routine with a format tag for
 * startTime and display text for the handover state.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.entity.ParkWorkRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkWorkRecordAction extends
		ExportCrudAction<ParkWorkRecord, IParkWorkRecordBiz> {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@LogProp
	public String export() throws Exception {
		String queryConditions = request.getParameter("queryConditions");
		//拼HQL语句
		String hql = "from ParkWorkRecord e where 1=1 ";
		// Without a sort key, a default sort by id descending is appended, so "a=1" becomes
		// "a=1&sortName=id&sortOrder=desc".
		if(!queryConditions.contains("sort")){
			queryConditions+="&sortName=id&sortOrder=desc";
		}
		// These parameter names are given to packageHQL together with the conditions.
		List<String> params=new ArrayList<String>();
		params.add("pavilioName");
		params.add("shiftDefinitionName");
		hql = ExportUtil.packageHQL(queryConditions, params, hql);
		List<?> parkWorkRecordList = getDataSource(hql);
		Map<String,String> map = new HashMap<String,String>();
		// Passes the startTime column's format tag and the final conditions string to exportNew.
		map.put("startTime", "dateLong");
		map.put("queryConditions", queryConditions);
		//将交接状态的字典值0、1转换成显示文本
		Map<String,List<String>> conver = new HashMap<String,List<String>>();
		List<String> converValue = new ArrayList<String>();
		// Each entry has the form value=label, with the label resolved through i18n.
		converValue.add("0=" + PageUtil.i18n("${park_changeShifts_isShiftYes}"));
		converValue.add("1=" + PageUtil.i18n("${park_changeShifts_isShiftNo}"));
		conver.put("handoverState", converValue);
		return exportNew(parkWorkRecordList, map,conver ,null);
	}
}
