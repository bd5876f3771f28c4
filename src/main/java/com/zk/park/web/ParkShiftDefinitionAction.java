/*
 * Manages shift definitions that belong to a booth (ParkPavilio): saving with an overlap check,
 * deleting, loading for the edit page, finding the current shift for the caller's IP, listing
 * shifts as a tree, and checking whether a name is free per booth. edit parses HH:mm:ss times and
 * checks them with biz.isExistTime, splitting a cross-day shift into two same-day ranges. A new
 * cross-day shift is refused when the booth already has one. Results are written through
 * writerRetResult or printWriter, so the handlers return nothing to render except getById, which
 * returns "editPage".
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkShiftDefinitionBiz;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkShiftDefinition;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkGetLocalIpAddrUtil;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkShiftDefinitionAction extends
		CrudAction<ParkShiftDefinition, IParkShiftDefinitionBiz> {
	
	/**
	 * Used by getNowShift to find the booth from the client IP.
	 */
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;
	/**
	 * @描述:修改时，验证时间是否已存在
	 */
	@LogRequest(requestParams="entity.name")
	public String edit() {

		String isExist = "";
		List<ParkShiftDefinition> parkShiftDefinitionList = null;
		String hqlString="";
		Integer id = entity.getId();
		if(Validator.isNotNull(id)){
			// Excludes the shift being edited from the overlap queries; the clause stays empty
			// when adding, and its emptiness later marks the request as an add.
			hqlString = "and psd.id" +" <>"+ id; 
		}
		String startTimeStr = request.getParameter("startTime");
		String endTimeStr= request.getParameter("endTime");
		//时间格式化
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Time startTime = null;
		Time endTime = null;
		try {
			// If either time is missing or cannot be parsed, the check below answers 400 and
			// nothing is saved.
			if (startTimeStr != null && endTimeStr != null) {
				startTime = new Time(sdf.parse(startTimeStr).getTime());
				endTime = new Time(sdf.parse(endTimeStr).getTime());
			}
		} catch (ParseException e) {
			logger.error(e);
		}
		if (startTime == null || endTime == null) {
			retStr = "400";
			writerRetResult(retStr, msgStr);
			return null;
		}

		// entity.getParkPavilio() must not be null here, or this line throws NullPointerException.
		Integer pavilioId = entity.getParkPavilio().getId();
		// 查询数据库中是否存在跨天班次
		ParkShiftDefinition parkShiftDefinition = biz.findUniqueByProperties(
				new String[] { "crossDay", "parkPavilio.id" }, new Object[] {
						ParkConstUtil.SHIFT_CROSSDAY_YES, pavilioId });
		// 前台传递是人为选择的，不是数据库中查询的
		if (entity.getCrossDay().shortValue() == 1) {			
			// An existing cross-day shift blocks this one only when adding, because hqlString is
			// non-empty when editing.
			if(Validator.isNull(parkShiftDefinition)||Validator.isNotNull(hqlString)){			
				Time endTimeTemp = null;
				Time startTimeTemp = null;
				try {
					endTimeTemp = new Time(sdf.parse("23:59:59").getTime());
					startTimeTemp = new Time(sdf.parse("00:00:00").getTime());
				} catch (ParseException e) {
					logger.error(e);
				}
				// A cross-day shift such as 22:00–06:00 is checked as 22:00–23:59:59 and then
				// 00:00:00–06:00; the second check runs only if the first finds nothing.
				parkShiftDefinitionList = biz.isExistTime(startTime,
						endTimeTemp,hqlString,pavilioId);
				if (Validator.isNull(parkShiftDefinitionList)) {
					parkShiftDefinitionList = biz.isExistTime(startTimeTemp,
							endTime,hqlString,pavilioId);
				}
			}else{
				//已经存在跨天班次，不能继续添加
				isExist = "true";
			}
		} else {
			// 跨天班次和不跨天班次都存在的情况，满足条件可以添加
			if(Validator.isNotNull(parkShiftDefinition)){
				// These casts require the stored times to be java.sql.Time instances.
				Time startTimeDB = (Time)parkShiftDefinition.getStartTime();
				Time endTimeDB = (Time)parkShiftDefinition.getEndTime();
				// A same-day shift fits beside a cross-day one of 22:00–06:00 when it starts after
				// 06:00 and ends no later than 22:00, e.g. 08:00–18:00; editing that cross-day
				// record itself also passes.
				if((startTime.compareTo(endTimeDB)==1&&endTime.compareTo(startTimeDB)!=1)||parkShiftDefinition.getId().equals(id)){
					parkShiftDefinitionList = biz.isExistTime(startTime, endTime, hqlString,pavilioId);
				}else{
					//已经存在跨天班次，新增的是不跨天班次，且两班次相交
					isExist = "true";
				}
				
			}else{
				// With no cross-day shift on the booth, a plain overlap check is enough.
				parkShiftDefinitionList = biz.isExistTime(startTime, endTime, hqlString,pavilioId);
			}
		}
		// An overlap found by the query or a conflict with the cross-day rule both reject the
		// request with 400 and a message key.
		if (Validator.isNotNull(parkShiftDefinitionList) || Validator.isNotNull(isExist)) {
			retStr = "400";
			msgStr = "${park_shiftDefinition_isExistTime!}"; 
		} else {
			// The parsed times are set on entity before merge saves it.
			entity.setStartTime(startTime);
			entity.setEndTime(endTime);
			biz.merge(entity);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	/**
	 * @描述:删除班次列表
	 */
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = "name") })
	public String del() {
		biz.deleteByIds(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * @描述根据ID获取班次数据
	 * @return
	 */
	public String getById() {
		// Without an id, the edit page opens with none of these request attributes set.
		if (Validator.isNotNull(id)) {
			entity = biz.get(id);
			request.setAttribute("ParkShiftDefinition", entity);
			request.setAttribute("editPage", true);
			ParkPavilio parkPavilio = entity.getParkPavilio();
			if (Validator.isNotNull(parkPavilio)) {
				StringBuffer parkPavilioData = new StringBuffer();
				// The booth is echoed back as "id^name^,", e.g. "3^Gate A^,".
				parkPavilioData.append(parkPavilio.getId() + "^"
						+ parkPavilio.getName() + "^" + ",");
				
				// 回显岗亭信息
				request.setAttribute("parkPavilioData", parkPavilioData);
			}
		}
		return "editPage";
	}

	/**
	 * @描述 获取系统当前班次，若未获得，则返回未设置班次信息
	 * @return
	 */
	public String getNowShift() {

		// The booth is matched by its ipAddress; with no match, the response is a placeholder
		// carrying shiftId 0 and a localized "not set" name.
		String clientIP = ParkGetLocalIpAddrUtil.getClientIpAddr(request);
		ParkPavilio parkPavilio = parkPavilioBiz.findUniqueByProperty("ipAddress", clientIP);
		JSONObject shiftInfoJson = new JSONObject();

		if (Validator.isNotNull(parkPavilio)) {
			shiftInfoJson = biz.getShiftByNowTime(parkPavilio.getId());
		} else {
			try {
				shiftInfoJson.put("shiftName", PageUtil.i18n("${park_shift_notSettingName}"));
				shiftInfoJson.put("shiftId", 0);// 未设置班次id为0
			} catch (JSONException e) {
				logger.error("JSONException", e);
			}
		}
		printWriter(shiftInfoJson);
		return null;
	}
	
	/**
	 * 获得所有的check树Json
	 * @return
	 */
	public String getFieldTreeJson(){
		// Builds {id:0, item:[{id, text, open:1}, …]} from the shifts sorted by id; nothing is
		// written when there are none.
		List<ParkShiftDefinition> shiftDefinitionList = biz.getAll("id",true);
		if(Validator.isNotNull(shiftDefinitionList)){
			JSONObject fieldsJson = new JSONObject();
			try {
				JSONArray fieldJsonArray=new JSONArray();
				
				for(ParkShiftDefinition psd : shiftDefinitionList){
						JSONObject fieldJson = new JSONObject();
						fieldJson.put("id",psd.getId());
						fieldJson.put("text", psd.getName());
						fieldJson.put("open", 1);
						fieldJsonArray.put(fieldJson);
				}
			
				fieldsJson.put("id", 0);
				fieldsJson.put("item", fieldJsonArray);
				
			} catch (JSONException e) {
				logger.error("JSONException",e);
			} 
			// After a JSONException, whatever was already built is still written.
			printWriter(fieldsJson);
		}
		return null;
		
	}
	
	public void isNotExist(){
		// isExist starts true and turns false only when the booth already has a shift with this
		// name, so true is sent when the name is free or when either parameter is missing; a
		// non-numeric pavilioId throws in Integer.valueOf.
		boolean isExist = true;
		String pavilioId = request.getParameter("pavilioId");
		String shiftDefinitionName = request.getParameter("shiftDefinitionName");
		if(Validator.isNotNull(pavilioId)&&Validator.isNotNull(shiftDefinitionName)){
			List<ParkShiftDefinition> parkShiftDefinitionList = biz.findBy(new String[]{"name","parkPavilio.id"}, new Object[]{shiftDefinitionName,Integer.valueOf(pavilioId)});
			if(Validator.isNotNull(parkShiftDefinitionList)){
				isExist = false;
			}
		}
		writerRetResult(isExist);
	}
}
