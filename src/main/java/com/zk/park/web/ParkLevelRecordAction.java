/*
 * Serves parking-space authorization records. getAll sorts newest first by default. export builds
 * HQL from the posted query string with ExportUtil.packageHQL, adds a default sort, fetches the
 * rows, and exports them with date formats and with translated labels for the operateType codes.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.entity.ParkLevelRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <b>车位授权处理信息表Action.</b>
 */
@Controller
@Scope("prototype")
public class ParkLevelRecordAction extends ExportCrudAction<ParkLevelRecord, IParkLevelRecordBiz> {

	@Override
	public String getAll() {
		// The default applies only when orderBy is exactly empty, so an order chosen by the client
		// is kept.
		if("".equals(pager.getOrderBy())){
			pager.setOrderBy("createTime");
			pager.setOrderType("desc");
		}
		
		return super.getAll();
	}
	
	@LogProp
	public String export() throws Exception{
		String s = request.getParameter("queryConditions");		
		String hql = "from ParkLevelRecord e where 1=1 ";
		
		if(!s.contains("sort")){
			// The sort is appended before the query string is stored in the export map, so the
			// file shows this order.
			s += "&sortName=createTime&sortOrder=desc";
		}	
		
		List<String> params = new ArrayList<String>();	
		// operateType is the only field name passed to packageHQL together with the query string.
		params.add("operateType");
		hql = ExportUtil.packageHQL(s, params, hql);
		
		List<?> parkLevelRecordlist = getDataSource(hql);

		Map<String, String> map = new HashMap<String, String>();
		map.put("startTime", "dateLong");
		map.put("endTime", "dateLong");
		map.put("createTime", "dateLong");
		map.put("queryConditions", s);	
		
		Map<String, List<String>> conver = new HashMap<String, List<String>>();
		List<String> converValue = new ArrayList<String>();
		// Stored operateType codes 0, 1 and 2 are shown as translated labels in the exported file.
		converValue.add("0="+PageUtil.i18n("${park_authorize_logout}"));
		converValue.add("1="+PageUtil.i18n("${park_authorize_name}"));
		converValue.add("2="+PageUtil.i18n("${park_carDelay_name}"));
		conver.put("operateType", converValue);

		return exportNew(parkLevelRecordlist, map, conver, null);
	}

}
