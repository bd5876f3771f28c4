/*
 * Serves vehicle-type requests. It edits a type, refusing to disable one that charge settings or
 * authorizations still reference, and it returns type lists as tree JSON or as an XML option list.
 * Each method chooses a biz query from request parameters or from the configured park.runningMode,
 * writes the result straight to the response and returns null, so no view is rendered. edit uses
 * the inherited entity and the retStr and msgStr fields, and writerRetResult sends them back.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.aop.annotation.RequiresShiro;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.entity.ParkCarType;
import com.zk.park.util.ParkConstUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container build a new instance each time this bean is requested, so
 * the inherited entity, retStr and msgStr fields start fresh per instance.
 */
@Controller
@Scope("prototype")
public class ParkCarTypeAction extends CrudAction<ParkCarType, IParkCarTypeBiz> {
	
	/**
	 * 修改车辆类型
	 */
	@LogRequest(requestParams = "entity.name")
	@RequiresShiro
	public String edit() {
		// 禁用时判定车辆类型是否仍被收费设置或授权引用
		if (entity.getStatus() == ParkConstUtil.DISABLE) {
			/** 获取车辆类型信息 */
			ParkCarType parkCarType = biz.get(entity.getId());

			// The checks run in a fixed order: overtime, fixed and temporary charge settings, then
			// authorizations. Only the first non-empty reference is reported, and retStr "400"
			// means nothing is saved; for example, a type with both a fixed charge set and
			// authorizations gets only the fixed-charge message.
			if (Validator.isNotNull(parkCarType.getOvertimeChargeExtendSet())) {
				retStr = "400";
				msgStr = parkCarType.getName() + "${park_carType_notDisableOverTime!}";
			} else if (Validator.isNotNull(parkCarType.getFixedChargeSet())) {
				retStr = "400";
				msgStr = parkCarType.getName() + "${park_carType_notDisableFix!}";
			} else if (Validator.isNotNull(parkCarType.getTemporaryChargeSet())) {
				retStr = "400";
				msgStr = parkCarType.getName() + "${park_carType_notDisableTemporary!}";
			} else if (Validator.isNotNull(parkCarType.getParkAuthorizeSet())) {
				retStr = "400";
				msgStr = parkCarType.getName() + "${park_carType_notDisableAuthorize!}";
			} else {
				// Saving and the Redis update happen only when no reference blocks disabling, and
				// Redis receives the submitted entity rather than the reloaded one.
				biz.merge(entity);
				biz.setTypeToRedis((ParkCarType) entity);
			}
		} else {
			biz.merge(entity);
			biz.setTypeToRedis((ParkCarType) entity);
		}
		// On the saving paths retStr and msgStr are not touched here, so whatever values they
		// already hold are sent.
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 获取车辆类型树JSON数据
	 * 
	 * @return
	 */
	public String getFieldTreeJson() {
		List<ParkCarType> carTypeList = new ArrayList<ParkCarType>();
		// The parameters take precedence in this order: findByType, then parkAuthorizeSearch, then
		// type. Only their presence matters. For example, findByType alone returns every fixed
		// type whatever its status, while type alone returns only enabled fixed types.
		String type = request.getParameter("type");
		// 查询费率中的类型
		String carType = request.getParameter("findByType");
		String parkAuthorizeSearch = request.getParameter("parkAuthorizeSearch");
		if (Validator.isNotNull(carType)) {
			carTypeList = biz.findBy("type", ParkConstUtil.CAR_TYPE_FIX, "id", true);

		} else if (Validator.isNotNull(parkAuthorizeSearch)) {
			carTypeList = biz.getCarTypeAuthorizeSearch();

		} else if (Validator.isNotNull(type)) {
			carTypeList = biz.findBy(new String[] { "type", "status" }, new Object[] { ParkConstUtil.CAR_TYPE_FIX, ParkConstUtil.ENABLED }, "id", true);
		} else {
			carTypeList = biz.getAll("id", true);
		}
		// An empty or null list writes nothing to the response.
		if (Validator.isNotNull(carTypeList)) {
			JSONObject fieldsJson = new JSONObject();
			try {
				JSONArray fieldJsonArray = new JSONArray();
				for (ParkCarType pct : carTypeList) {
					JSONObject fieldJson = new JSONObject();
					fieldJson.put("id", pct.getId());
					fieldJson.put("text", pct.getName());
					fieldJson.put("code", pct.getCode());
					fieldJson.put("open", 1);
					fieldJsonArray.put(fieldJson);
				}
				// The types become the item children of a root node with id 0, giving
				// {"id":0,"item":[{"id":..,"text":..,"code":..,"open":1},...]}.
				fieldsJson.put("id", 0);
				fieldsJson.put("item", fieldJsonArray);
			} catch (JSONException e) {
				// A JSON error is only logged, and the partly built object is still written below.
				logger.error("JSONException", e);
			}
			printWriter(fieldsJson);
		}
		return null;
	}

	/**
	 * 获取车辆类型树JSON数据
	 * 
	 * @return
	 */
	public String getFieldTreeJsonCode() {
		List<ParkCarType> carTypeList = null;
		// In lprCamera mode the authorization-search list is used; otherwise all temporary types
		// are used, with no status filter and no ordering argument.
		if ("lprCamera".equals(PropertiesUtil.getValue("park.runningMode"))) {
			carTypeList = biz.getCarTypeAuthorizeSearch();
		} else {
			carTypeList = biz.findBy("type", ParkConstUtil.CAR_TYPE_TEMP);
		}

		if (Validator.isNotNull(carTypeList)) {

			JSONObject fieldsJson = new JSONObject();
			try {
				JSONArray fieldJsonArray = new JSONArray();
				for (ParkCarType pct : carTypeList) {
					JSONObject fieldJson = new JSONObject();
					// Unlike getFieldTreeJson, the node id here is the type code rather than the
					// database id, and no separate code field is written.
					fieldJson.put("id", pct.getCode());
					fieldJson.put("text", pct.getName());
					fieldJson.put("open", 1);
					fieldJsonArray.put(fieldJson);
				}
				fieldsJson.put("id", 0);
				fieldsJson.put("item", fieldJsonArray);

			} catch (JSONException e) {
				logger.error("JSONException", e);
			}
			printWriter(fieldsJson);
		}
		return null;
	}

	/**
	 * 根据车辆类型获取车类
	 */
	public void getCarTypeByType() {
		List<ParkCarType> parkCarTypeList = new ArrayList<ParkCarType>();
		String type = request.getParameter("carType");
		if (Validator.isNotNull(type)) {
			// Short.parseShort throws NumberFormatException on a non-numeric carType. Results are
			// limited to enabled types of that type, ordered by id ascending.
			parkCarTypeList = biz.findBy(new String[] { "type", "status" }, new Object[] { Short.parseShort(type), ParkConstUtil.ENABLED }, "id", true);
		} else {
			parkCarTypeList = biz.getAll("id", true);
		}
		response.setContentType("text/xml;charset=utf-8");
		response.setHeader("Cache-Control", "no-cache");
		StringBuffer result = new StringBuffer();
		result.append("<complete>");
		for (ParkCarType pct : parkCarTypeList) {
			// Ids go in as written and names are XML-escaped, so a name containing < cannot break
			// the option markup.
			result.append("<option value=\"" + pct.getId() + "\">" + escapeXml(pct.getName()) + "</option>");
		}
		result.append("</complete>");
		// The method returns void, so the XML written here is the whole response.
		this.getPrintWriter().write(result.toString());
	}

	/**
	 * 转义XML文本中的特殊字符
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; for example, "A&B<C" becomes "A&amp;B&lt;C", not "A&amp;B&amp;lt;C".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	/**
	 * 获取车辆类型字段JSON数据
	 * 
	 * @return
	 */
	public String getFieldJson() {
		// The biz builds the whole field array, and this action only writes it out.
		JSONArray fieldJsonArray = biz.getFieldJson();
		printWriter(fieldJsonArray);

		return null;
	}

	/**
	 * 根据客户端IP获取临时车类型JSON数据
	 * 
	 * @return
	 */
	public String getChangeCarType() {
		// clientIp is passed to the biz as received, and it is null when the parameter is absent.
		String clientIp = request.getParameter("clientIp");
		JSONObject fieldsJson = biz.getTempCarJson(clientIp);
		printWriter(fieldsJson);
		return null;
	}
}
