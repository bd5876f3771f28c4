/*
 * Exposes a parking app's POST endpoints under /v1. Each endpoint reads a JSON body bound to a Map
 * and returns a JSON string built by ParkMessageUtils as data, a page, success or an error.
 * Settings are read from and written to park.* properties through PropertiesUtil. Entity work (car
 * types, charge and entry records, channels, pavilions, entrance areas, authorizations, owners)
 * goes to the injected biz services, and each response is filled one key at a time. List endpoints
 * share one pattern: pageNo and pageSize default to 1 and 20, and parkAppBiz supplies the page
 * and, in a separate call, the total count. Channel reads, edits and deletes branch on
 * park.runningMode: "accReader" works with access doors and video channels, and any other value
 * works with master and slave devices.
 */
package com.zk.park.app.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.zk.auth.entity.AuthUser;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.app.biz.IParkAppBiz;
import com.zk.park.app.biz.impl.ParkAppBiz;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarDelayBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkFixedChargeBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkFixedCharge;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkMessageUtils;
import com.zk.park.util.ParkRedisUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 计费APP对外接口
 * 
 */
@Controller
@ApiIgnore
@RequestMapping(value = "/v1")
public class ParkAppController {

	/**
	 * Spring injects these services by type. The controller keeps no per-request state of its own,
	 * so every handler works only through these services and static utilities.
	 */
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	/**
	 * Builds the paged JSON arrays and their matching counts for the list endpoints, and also the
	 * full response strings for the token-scoped lists.
	 */
	@Autowired
	private IParkAppBiz parkAppBiz;
	@Autowired
	private IParkParkingMeterBiz parkParkingMeterBiz;
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	@Autowired
	private IParkChannelBiz parkChannelBiz;
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;	
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	@Autowired
	private IParkEntranceAreaBiz parkEntranceAreaBiz;
	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;
	@Autowired
	private IParkCarDelayBiz parkCarDelayBiz;
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired
	private IParkLevelRecordBiz parkLevelRecordBiz;
	@Autowired
	private IParkParkingLotBiz parkParkingLotBiz;
	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;
	@Autowired
	private IParkFixedChargeBiz parkFixedChargeBiz;
	@Autowired
	private IParkParkingSpaceBiz parkParkingSpaceBiz;
	@Autowired
	private IParkPersonBiz parkPersonBiz;
	
	@Autowired
	private IParkAccDoorBiz parkAccDoorBiz;
	@Autowired
	private IParkVidChannelBiz parkVidChannelBiz;
	
	/**
	 * The logger is registered under ParkAppBiz's class, so errors logged here appear under that
	 * category name.
	 */
	private static Logger logger = Logger.getLogger(ParkAppBiz.class);
	/**
	 * Priority written back onto every device that delParkChannel detaches from a deleted channel.
	 */
	public static final Short DEV_PRIORITIES = (short)0;// 设备优先级  备用

	/**
	 * Parsed with Short.parseShort into the avoption that delParkChannel resets on detached
	 * devices.
	 */
	public static final String DEV_AVOPTION = "0";// 设备选项  不设置
	
	
	
	/******************* [Params] *******************/
	
	/**
	 * 获取停车参数
	 * @return
	 */
	@RequestMapping(value = "/getParkParams", method = RequestMethod.POST)
	public @ResponseBody String getParams() {
		JSONObject retJson = new JSONObject();
		// Each key in the response is the property name without its "park." prefix. A property
		// that is missing arrives at setToJson as null.
		Properties appConfig = PropertiesUtil.getProperties();
		
		JSONObjectUtil.setToJson(retJson, "companyName", appConfig.getProperty("park.companyName"));
		JSONObjectUtil.setToJson(retJson, "fixedCarWarningDay", appConfig.getProperty("park.fixedCarWarningDay"));
		JSONObjectUtil.setToJson(retJson, "entryPrecision", appConfig.getProperty("park.entryPrecision"));
		JSONObjectUtil.setToJson(retJson, "defaultPlate", appConfig.getProperty("park.defaultPlate"));
		
		// Reported as a text flag that is "true" only when the property is exactly "tempA".
		// setParams writes that property back as "tempA" or an empty value from the same flag. The
		// property must exist, or equals throws NullPointerException.
		JSONObjectUtil.setToJson(retJson, "parkCarTypeIds", appConfig.getProperty("park.parkCarTypeIds").equals("tempA")?"true":"false");
		// The same property, split on commas, is used as a list of car-type codes. For example,
		// "tempA" gives one code, and the names of the matching types are joined below.
		String[] parkCarTypeIds = appConfig.getProperty("park.parkCarTypeIds").split(",");
		List<ParkCarType> parkCarTypes = parkCarTypeBiz.findIn("code",parkCarTypeIds);
		if (Validator.isNotNull(parkCarTypes)) {
			// Each name gets a trailing comma, and the last one is cut off. Types named A and B
			// give "A,B". This branch runs only when types were found, so the buffer ends with a
			// comma.
			StringBuffer sb = new StringBuffer();
			for (ParkCarType carType : parkCarTypes) {
				sb.append(carType.getName() + ",");
			}
			JSONObjectUtil.setToJson(retJson, "parkCarTypeName", sb.substring(0, sb.length() - 1));
		}else {
			// No matching type leaves the name as an empty string, never null.
			JSONObjectUtil.setToJson(retJson, "parkCarTypeName", "");
		}

		JSONObjectUtil.setToJson(retJson, "consumptionDiscount", appConfig.getProperty("park.consumptionDiscount"));
		JSONObjectUtil.setToJson(retJson, "fixedCarGoMore", appConfig.getProperty("park.fixedCarGoMore"));
		JSONObjectUtil.setToJson(retJson, "temporaryCarGoMore", appConfig.getProperty("park.temporaryCarGoMore"));
		JSONObjectUtil.setToJson(retJson, "printReceipts", appConfig.getProperty("park.printReceipts"));
		JSONObjectUtil.setToJson(retJson, "fixedIntoTemporary", appConfig.getProperty("park.fixedIntoTemporary"));
		
		JSONObjectUtil.setToJson(retJson, "fixedFeeScale", appConfig.getProperty("park.fixedFeeScale"));
		JSONObjectUtil.setToJson(retJson, "shift", appConfig.getProperty("park.shift"));
		JSONObjectUtil.setToJson(retJson, "manualProcess", appConfig.getProperty("park.manualProcess"));
		JSONObjectUtil.setToJson(retJson, "chargeOpen", appConfig.getProperty("park.chargeOpen"));
		
		JSONObjectUtil.setToJson(retJson, "parkingLotModel", appConfig.getProperty("park.parkingLotModel"));
		JSONObjectUtil.setToJson(retJson, "displayParkingSpace", appConfig.getProperty("park.displayParkingSpace"));
		JSONObjectUtil.setToJson(retJson, "customCurrency", appConfig.getProperty("park.customCurrency"));
		
		JSONObjectUtil.setToJson(retJson, "runningMode", appConfig.getProperty("park.runningMode"));
		return ParkMessageUtils.dataObject(retJson);
	}
	
	/**
	 * 设置停车参数
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/setParkParams", method = RequestMethod.POST)
	public @ResponseBody String setParams(@RequestBody Map<String, String> message) {
		
		/* 判断车场配置是否可以修改 */
		String parkingLotModel = message.get("parkingLotModel");
		// The model-change check runs before any property is written, so a rejected model leaves
		// every setting as it was.
		boolean isAllowChange = parkAuthorizeBiz.parkingModelChange(parkingLotModel);	
		if(!isAllowChange){
			return ParkMessageUtils.error(PageUtil.i18n("${park_parkingLotSet_modelNoChange!}"));
		}
		
		/* 设置停车参数 */
		PropertiesUtil.setProperty("park.parkingLotModel", parkingLotModel);
		// Plain values are copied as sent. A missing key passes null to
		// PropertiesUtil.setProperty.
		PropertiesUtil.setProperty("park.companyName", message.get("companyName"));
		PropertiesUtil.setProperty("park.fixedCarWarningDay", message.get("fixedCarWarningDay"));
		PropertiesUtil.setProperty("park.entryPrecision", message.get("entryPrecision"));
		String defaultPlate = message.get("defaultPlate");	
		// The default plate is overwritten only when one is supplied; otherwise the stored value
		// is kept.
		if(Validator.isNotNull(defaultPlate)){PropertiesUtil.setProperty("park.defaultPlate", message.get("defaultPlate"));};
		
		// Inverse of the getParams mapping: "true" stores "tempA" and any other value stores an
		// empty value. The parkCarTypeIds key must be present, or equals throws
		// NullPointerException.
		PropertiesUtil.setProperty("park.parkCarTypeIds", message.get("parkCarTypeIds").equals("true")?"tempA":"");
		// defaultIfEmpty turns null or "" into the fallback. These flags fall back to "false",
		// manualProcess to "free" and chargeOpen to "0".
		PropertiesUtil.setProperty("park.consumptionDiscount", StringUtils.defaultIfEmpty(message.get("consumptionDiscount"), "false"));
		PropertiesUtil.setProperty("park.fixedCarGoMore", StringUtils.defaultIfEmpty(message.get("fixedCarGoMore"), "false"));
		PropertiesUtil.setProperty("park.temporaryCarGoMore", StringUtils.defaultIfEmpty(message.get("temporaryCarGoMore"), "false"));
		PropertiesUtil.setProperty("park.printReceipts", StringUtils.defaultIfEmpty(message.get("printReceipts"), "false"));
		PropertiesUtil.setProperty("park.fixedIntoTemporary", StringUtils.defaultIfEmpty(message.get("fixedIntoTemporary"), "false"));
		
		PropertiesUtil.setProperty("park.fixedFeeScale", StringUtils.defaultIfEmpty(message.get("fixedFeeScale"), "false"));
		// fixedStatistical is written here but is not part of the getParams response.
		PropertiesUtil.setProperty("park.fixedStatistical", StringUtils.defaultIfEmpty(message.get("fixedStatistical"), "false"));

		PropertiesUtil.setProperty("park.shift", StringUtils.defaultIfEmpty(message.get("shift"), "false"));
		PropertiesUtil.setProperty("park.manualProcess", StringUtils.defaultIfEmpty(message.get("manualProcess"), "free"));
		PropertiesUtil.setProperty("park.chargeOpen", StringUtils.defaultIfEmpty(message.get("chargeOpen"), "0"));
		
		return ParkMessageUtils.success();
	}
	
	
	
	
	/****************** [CarTypeInfo] ******************/
	
	/**
	 * 获取固定车类型信息
	 * 
	 */
	@RequestMapping(value = "/getParkCarType", method = RequestMethod.POST)
	public @ResponseBody String getParkCarType(@RequestBody Map<String, String> message) {
		
		JSONArray jsonArray = new JSONArray();
		// Only car types of the fixed category are loaded. The loop then keeps only those whose
		// status equals ParkConstUtil.ENABLED.
		List<ParkCarType> fixParkCarTypes = parkCarTypeBiz.findBy("type", ParkConstUtil.CAR_TYPE_FIX);
		for (ParkCarType parkCarType: fixParkCarTypes){
			if (parkCarType.getStatus()==ParkConstUtil.ENABLED) {
				JSONObject retJson = new JSONObject();
				JSONObjectUtil.setToJson(retJson,"Id", parkCarType.getId());
				// "carTypeId" carries the type category from getType(), while "Id" carries the
				// entity id.
				JSONObjectUtil.setToJson(retJson,"carTypeId", parkCarType.getType());
				JSONObjectUtil.setToJson(retJson,"carTypeName", parkCarType.getName());
				JSONObjectUtil.setToJson(retJson,"carTypeCode", parkCarType.getCode());
				JSONObjectUtil.setToJson(retJson,"carTypeStatus", parkCarType.getStatus());
				jsonArray.put(retJson);	
			}
		}
		return ParkMessageUtils.dataArray(jsonArray);
	}
	
	
	/**
	* @Description: 获取车牌所有省简称
	* @return
	 */
	@RequestMapping(value = "/getParkCarLicensePlate", method = RequestMethod.POST)
	public @ResponseBody String getParkCarLicensePlate() {
			
		JSONArray retJsonArr = new JSONArray();
		// The park.province property is stored as list-like text. Each comma-separated item has
		// "[", "'" and "]" stripped, so ['A','B'] yields "A" and "B". The property must exist, or
		// split throws NullPointerException.
		String carLicensePlate = PropertiesUtil.getProperties().getProperty("park.province");	
		String [] carLicensePlates = carLicensePlate.split("," );
		for (String c : carLicensePlates) {
			JSONObject jsonObject = new JSONObject();
			JSONObjectUtil.setToJson(jsonObject, "licensePlate", c.replace("[", "").replace("'", "").replace("]", ""));
			retJsonArr.put(jsonObject);
		}
		return ParkMessageUtils.dataArray(retJsonArr);
	}
	
	
	
	/****************** [ParkMeter] ******************/
	
	/**
	 * 车辆缴费明细查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkChargeDetail", method = RequestMethod.POST)
	public @ResponseBody String getParkChargeDetail(@RequestBody Map<String, Object> message) {
		// The search text defaults to "" and paging to page 1 of 20 rows.
		String carNoOrOperator = ParkMessageUtils.getString(message, "carNoOrOperator", "");
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1); 
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20); 
		
		Timestamp startTime = null;
		Timestamp endTime = null;
		// The time filter applies only when both bounds are given; with one or none, both stay
		// null. Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss[.f] text and throws
		// IllegalArgumentException otherwise.
		if (Validator.isNotNull(message.get("startTime")) && Validator.isNotNull(message.get("endTime"))) {
			startTime = Timestamp.valueOf(message.get("startTime").toString());
			endTime = Timestamp.valueOf(message.get("endTime").toString()); 
		}
		
		// The page and the total come from two queries with the same filter, and dataPage combines
		// them into one response.
		JSONArray retJsonArr = parkAppBiz.getParkChargeDetail(carNoOrOperator, startTime, endTime, pageNo, pageSize); 
		
		int totalCount = parkAppBiz.getDetailCountBycarNoOrOperator(carNoOrOperator, startTime, endTime);
		return ParkMessageUtils.dataPage(totalCount, retJsonArr);
	}

		
	/**
	 * 车辆缴费明细编辑时查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkChargeDetailById", method = RequestMethod.POST)
	public @ResponseBody String getParkChargeDetailById(@RequestBody Map<String, Object> message) {
		JSONObject retJson = new JSONObject();
		// A missing id becomes null, and Integer.valueOf then throws NumberFormatException, so the
		// id is required.
		String id = (message.containsKey("id"))?message.get("id").toString() : null;
		
		// The meter must exist and must have a linked exit record, because every field below reads
		// through getParkRecordout().
		ParkParkingMeter parkingMeter = parkParkingMeterBiz.get(Integer.valueOf(id));
		
		JSONObjectUtil.setToJson(retJson, "id", id);
		
		// The stored plate "Empty" is treated like a missing plate and returned as "".
		if (!Validator.isNull(parkingMeter.getParkRecordout().getCarNumber())&&!parkingMeter.getParkRecordout().getCarNumber().equals("Empty")) {
			JSONObjectUtil.setToJson(retJson, "carNumber", parkingMeter.getParkRecordout().getCarNumber());
		}else {
			JSONObjectUtil.setToJson(retJson, "carNumber", "");
		}
		String username = parkingMeter.getParkRecordout().getUserName();
		JSONObjectUtil.setToJson(retJson, "userName", Validator.isNotNull(username)?username:"");
		JSONObjectUtil.setToJson(retJson, "cardTypeid", parkingMeter.getCarType());
		// The car type name comes from a second lookup by the meter's car type id, so that type
		// must still exist.
		JSONObjectUtil.setToJson(retJson, "cardTypeName", parkCarTypeBiz.get(parkingMeter.getCarType()).getName());
		JSONObjectUtil.setToJson(retJson, "checkOutTime", ParkCommonUtil.formatTime(parkingMeter.getParkRecordout().getCheckOutTime()));
		
		Timestamp checkInTime = null;
		// The entry time is read only when the meter references an entry record. Otherwise the
		// localized no-check-in text is returned in place of a time.
		if ( Validator.isNotNull( parkingMeter.getRecordinId()) ) {
			checkInTime = parkRecordinBiz.get(parkingMeter.getRecordinId()).getCheckInTime();
		}		
		JSONObjectUtil.setToJson(retJson, "checkInTime", Validator.isNotNull(checkInTime)? ParkCommonUtil.formatTime(checkInTime):PageUtil.i18n("${park_ChargeDetail_NoCheckInTime}"));
		
		JSONObjectUtil.setToJson(retJson, "chargingType", parkingMeter.getChargingType());
		JSONObjectUtil.setToJson(retJson, "amountReceivable", parkingMeter.getAmountReceivable());
		JSONObjectUtil.setToJson(retJson, "discountAmount", parkingMeter.getDiscountAmount());
		JSONObjectUtil.setToJson(retJson, "reliefAmount", parkingMeter.getReliefAmount());
		JSONObjectUtil.setToJson(retJson, "receiveAmount", parkingMeter.getReceiveAmount());
		JSONObjectUtil.setToJson(retJson, "paymentMethod", parkingMeter.getPaymentMethod());
		JSONObjectUtil.setToJson(retJson, "dutyName", parkingMeter.getParkRecordout().getDutyName());
		
		return ParkMessageUtils.dataObject(retJson);
	}
	
	
	
	
	/****************** [RecordIn] ******************/
	
	/**
	 * 入场记录查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkRecordin", method = RequestMethod.POST)
	public @ResponseBody String getParkRecordin(@RequestBody Map<String, Object> message) {
		// Same paging defaults and plate filter as the charge detail query, but matched against
		// entry records.
		String carNumber = ParkMessageUtils.getString(message, "carNumber", "");
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1); 
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20); 
		
		Timestamp startTime = null;
		Timestamp endTime = null;
		// Both bounds are required for the time filter, and both must be in Timestamp.valueOf
		// format.
		if (Validator.isNotNull(message.get("startTime")) && Validator.isNotNull(message.get("endTime"))) {
			startTime = Timestamp.valueOf(message.get("startTime").toString());
			endTime = Timestamp.valueOf(message.get("endTime").toString()); 
		}

		JSONArray retJsonArr = parkAppBiz.getParkRecordin(carNumber, startTime, endTime, pageNo, pageSize); 
		
		// The count uses the same plate and time filter as the page so that dataPage's total
		// matches.
		int totalCount = parkAppBiz.getRecordinCountByCarNumber(carNumber, startTime, endTime);
		return ParkMessageUtils.dataPage(totalCount, retJsonArr);
	}

		
/**
	 * 进场明细编辑时查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkRecordinById", method = RequestMethod.POST)
	public @ResponseBody String getParkRecordinById(@RequestBody Map<String, Object> message) {
		
		JSONObject retJson = new JSONObject();
		// A missing id becomes null, and Integer.valueOf throws NumberFormatException.
		String id = (message.containsKey("id"))?message.get("id").toString() : null;
		
		ParkRecordin parkRecordin = parkRecordinBiz.get(Integer.valueOf(id));
		
		JSONObjectUtil.setToJson(retJson, "id", id);
		JSONObjectUtil.setToJson(retJson, "parkingLotId", parkRecordin.getParkingLotId());
		// The parking lot name needs the lot referenced by the record to exist.
		JSONObjectUtil.setToJson(retJson, "parkingLotName", parkParkingLotBiz.get(parkRecordin.getParkingLotId()).getName());
		
		//图片
		if (Validator.isNotNull(parkRecordin.getPhotoPathIn())) {
			
			// The full path is the save root, the fixed sub-path and the stored relative path
			// joined with no separator added, so the configured values must supply any slashes.
			String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
			String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
			String filePath = parkRecordin.getPhotoPathIn();
			String fullPath = firPath + secPath + filePath;
			
			File file = new File(fullPath);
			// An existing image is returned inline as Base64 text, and a missing file gives "".
			// When the record has no photo path at all, the photoPathIn key is left out.
			if (file.exists()) {
				String imgBase64Str = BaseImgEncodeUtil.encodeBase64(fullPath);
				JSONObjectUtil.setToJson(retJson, "photoPathIn", imgBase64Str);
			}else {
				JSONObjectUtil.setToJson(retJson, "photoPathIn", "");
			}
		}
		
		// The "Empty" placeholder plate is returned as "", the same as in the charge detail.
		if (!Validator.isNull(parkRecordin.getCarNumber())&&!parkRecordin.getCarNumber().equals("Empty")) {
			JSONObjectUtil.setToJson(retJson, "carNumber", parkRecordin.getCarNumber());
		}else {
			JSONObjectUtil.setToJson(retJson, "carNumber", "");
		}
			
		// The record must have a car type and an entry channel, because both are looked up without
		// a null check.
		JSONObjectUtil.setToJson(retJson, "parkCarTypeId", parkRecordin.getParkCarType().getId());
		JSONObjectUtil.setToJson(retJson, "parkCarType", parkRecordin.getParkCarType().getName());
		JSONObjectUtil.setToJson(retJson, "checkInTime", ParkCommonUtil.formatTime(parkRecordin.getCheckInTime()));
		JSONObjectUtil.setToJson(retJson, "channelInId", parkRecordin.getChannelInId());
		JSONObjectUtil.setToJson(retJson, "channelName", parkChannelBiz.get(parkRecordin.getChannelInId()).getName());
		JSONObjectUtil.setToJson(retJson, "channelState", parkRecordin.getChannelState());
		JSONObjectUtil.setToJson(retJson, "eventType", parkRecordin.getEventType());

		return ParkMessageUtils.dataObject(retJson);
	}
	
	
	/****************** [ParkChannel] ******************/
	
	/**
	 * 通道查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkChannel", method = RequestMethod.POST)
	public @ResponseBody String getParkChannel(@RequestBody Map<String, Object> message) {
		
		// Channels are listed unfiltered, with default paging of page 1 and 20 rows.
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1); 
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20); 
		
		JSONArray retJsonArr = parkAppBiz.getParkChannel(pageNo, pageSize); 
		
		int totalCount = parkAppBiz.getParkChannelCount();
		return ParkMessageUtils.dataPage(totalCount, retJsonArr);
	}

	
	/**
	 * 通道编辑查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkChannelById", method = RequestMethod.POST)
	public @ResponseBody String getParkChannelById(@RequestBody Map<String, Object> message) {
		
		JSONObject retJson = new JSONObject();
		// The id is required: calling toString on a missing value throws NullPointerException.
		String id = message.get("id").toString();
		ParkChannel parkChannel = parkChannelBiz.get(Integer.valueOf(id));
		
		JSONObjectUtil.setToJson(retJson, "id", id);
		JSONObjectUtil.setToJson(retJson, "name", parkChannel.getName());
		JSONObjectUtil.setToJson(retJson, "state", parkChannel.getState());

		// What is returned depends on the running mode. "accReader" returns the linked access door
		// and video channels, and any other mode returns the master and slave devices.
		if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
			
			// A channel has at most one linked access door, looked up uniquely. When there is
			// none, both door keys are left out.
			ParkAccDoor parkAccDoor = parkAccDoorBiz.findUniqueBy("parkChannel.id", Integer.valueOf(id));
			if(Validator.isNotNull(parkAccDoor)) {
				JSONObjectUtil.setToJson(retJson, "parkAccDoorId", parkAccDoor.getId());
				JSONObjectUtil.setToJson(retJson, "parkAccDoorName", parkAccDoor.getName());				
			}
						
			// Every video channel on this channel is listed. "channelId" is the entity id and
			// "vidChannelId" is the id on the video side.
			List<ParkVidChannel> parkVidChannelList = parkVidChannelBiz.findBy("parkChannel.id", Integer.valueOf(id));
			JSONArray array = new JSONArray();
			for(ParkVidChannel parkVidChannel : parkVidChannelList) {
				JSONObject object3 = new JSONObject();
				JSONObjectUtil.setToJson(object3, "channelId", parkVidChannel.getId());
				JSONObjectUtil.setToJson(object3, "vidChannelId", parkVidChannel.getVidChannelId());   
				JSONObjectUtil.setToJson(object3, "channelName", parkVidChannel.getChannelName());
				JSONObjectUtil.setToJson(object3, "ipAddress", parkVidChannel.getIpAddress());
				JSONObjectUtil.setToJson(object3, "port", parkVidChannel.getPort());
				JSONObjectUtil.setToJson(object3, "loginName", parkVidChannel.getLoginName());
				JSONObjectUtil.setToJson(object3, "loginPwd", parkVidChannel.getLoginPwd());
				JSONObjectUtil.setToJson(object3, "avoption", parkVidChannel.getAvoption());
				array.put(object3);
			}
			JSONObjectUtil.setToJson(retJson, "parkVidChannelList", array);
			
		}else {
			// Devices are told apart by priority, DEVICE_MASTER or DEVICE_SLAVE. Each absent
			// device yields "" for all four of its keys, so the client always sees the keys.
			ParkDevice parkDevice1 = parkDeviceBiz.findUniqueByProperties(
					new String[]{"parkChannel.id","priorities"},new Object[]{Integer.valueOf(id),ParkConstUtil.DEVICE_MASTER});	
			ParkDevice parkDevice2 = parkDeviceBiz.findUniqueByProperties(
					new String[]{"parkChannel.id","priorities"},new Object[]{Integer.valueOf(id),ParkConstUtil.DEVICE_SLAVE});
			
			JSONObjectUtil.setToJson(retJson, "parkDevice1Id", Validator.isNotNull(parkDevice1)? parkDevice1.getId():"");
			JSONObjectUtil.setToJson(retJson, "IPC1_IP", Validator.isNotNull(parkDevice1)? parkDevice1.getIpAddress():"");
			JSONObjectUtil.setToJson(retJson, "avoption1", Validator.isNotNull(parkDevice1)? parkDevice1.getAvoption() : "");
			JSONObjectUtil.setToJson(retJson, "priorities1", Validator.isNotNull(parkDevice1)? parkDevice1.getPriorities() : "");
			
			JSONObjectUtil.setToJson(retJson, "parkDevice2Id", Validator.isNotNull(parkDevice2)? parkDevice2.getId():"");
			JSONObjectUtil.setToJson(retJson, "IPC2_IP", Validator.isNotNull(parkDevice2)? parkDevice2.getIpAddress():"");
			JSONObjectUtil.setToJson(retJson, "avoption2", Validator.isNotNull(parkDevice2)? parkDevice2.getAvoption() : "");
			JSONObjectUtil.setToJson(retJson, "priorities2", Validator.isNotNull(parkDevice2)? parkDevice2.getPriorities() : "");
			
		}
	
	
		
		// Open types apply only to channels whose state is not central pay; central-pay channels
		// get "" for both.
		if ( parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CENT_PAY) {
			JSONObjectUtil.setToJson(retJson, "monthCarOpenType", parkChannel.getMonthCarOpenType());
			JSONObjectUtil.setToJson(retJson, "tempCarOpenType", parkChannel.getTempCarOpenType());
		}else {
			JSONObjectUtil.setToJson(retJson, "monthCarOpenType", "");
			JSONObjectUtil.setToJson(retJson, "tempCarOpenType", "");
		}
		
		// The pavilion, its entrance area and its parking area must all be set, because this chain
		// is followed without null checks.
		JSONObjectUtil.setToJson(retJson, "parkPavilioId", parkChannel.getParkPavilio().getId());
		JSONObjectUtil.setToJson(retJson, "parkPavilioName", parkChannel.getParkPavilio().getName());
		JSONObjectUtil.setToJson(retJson, "parkParkingAreaType", parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea().getAreaType());

		// 门禁模式 ：accReader  加录
		JSONObjectUtil.setToJson(retJson, "runningMode",PropertiesUtil.getValue("park.runningMode"));
		return ParkMessageUtils.dataObject(retJson);
	}


	/**
	 * 通道删除
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/delParkChannel", method = RequestMethod.POST)
	public @ResponseBody String delParkChannel(@RequestBody Map<String, Object> message) {
		String dataMSg = "";
		// The id is required; a missing value throws NullPointerException.
		String id = message.get("id").toString();
		// Deletion is refused while any entry record with status 1 names this channel as its entry
		// channel.
		List<ParkRecordin> parkRecordinList = parkRecordinBiz.findBy(
																		new String[]{"channelInId","status"},
																		new Object[]{Integer.valueOf(id),(short)1}
												     	    		);
		if (Validator.isNotNull(parkRecordinList)) {
			dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_channel_notDelCheckin!}"));
		}else {
            /****************** [加录] ******************/
			if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
				
				// In access-door mode the channel's video channels are deleted outright. Its
				// access doors are kept but unlinked through merge, and only then is the channel
				// row deleted.
				List<ParkVidChannel> ParkVidChannels = parkVidChannelBiz.findBy("parkChannel.id", Integer.valueOf(id));
				for(ParkVidChannel parkVidChannel : ParkVidChannels) {
					parkVidChannelBiz.delete(parkVidChannel);  
				}
				
				List<ParkAccDoor> parkAccDoors = parkAccDoorBiz.findBy("parkChannel.id", Integer.valueOf(id));
				for(ParkAccDoor parkAccDoor : parkAccDoors) {
					parkAccDoor.setParkChannel(null);
					parkAccDoorBiz.merge(parkAccDoor);
				}
				parkChannelBiz.deleteById(Integer.valueOf(id));
				dataMSg = ParkMessageUtils.success();
			}else {
				// The first loop checks every device before any change is made. One device still
				// used in attendance aborts the delete, with an error naming it, and nothing is
				// modified.
				List<ParkDevice> parkDevices = parkDeviceBiz.findBy("parkChannel.id", Integer.valueOf(id));
				for(ParkDevice parkDevice : parkDevices) {
					  if(parkChannelBiz.lprExistInAtt(parkDevice.getId())) {
                          return ParkMessageUtils.error(parkDevice.getName() + PageUtil.i18n("${park_channel_attCheck}"));  
                      }	 
				}
				// The devices survive the channel and become unassigned, with priority reset to 0
				// and avoption reset to 0 from DEV_AVOPTION.
				for(ParkDevice parkDevice : parkDevices) {
					parkDevice.setParkChannel(null);
					parkDevice.setPriorities(DEV_PRIORITIES);
					parkDevice.setAvoption(Short.parseShort(DEV_AVOPTION));
					parkDeviceBiz.merge(parkDevice);
				}
				// The cached entry under "PARK_CHANNEL_" plus the id is removed before the row is
				// deleted.
				ParkRedisUtil.del("PARK_CHANNEL_"+id);
				parkChannelBiz.deleteById(Integer.valueOf(id));
				dataMSg = ParkMessageUtils.success();
			}
            
		}
		return dataMSg;
	}

	/**
	 * 手动开闸
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/ManualChannelOpening", method = RequestMethod.POST)
	public @ResponseBody String ManualChannelOpening (@RequestBody Map<String, Object> message) {
		
		String dataMSg = "";
		String id = message.get("id").toString();
		// Only the channel's master device is used to open the gate.
		ParkDevice parkDevice = parkDeviceBiz.findUniqueByProperties(
				new String[]{"parkChannel.id","priorities"},new Object[]{Integer.valueOf(id),ParkConstUtil.DEVICE_MASTER});
		JSONObject devObj = null;
		if(Validator.isNotNull(parkDevice)) {
			// The live device entry is found by IP in ControllerHolderInit.allDeviceMap. The entry
			// is a JSON object whose "handle" field identifies the connection.
			devObj = ControllerHolderInit.allDeviceMap.get(parkDevice.getIpAddress());	
			if(Validator.isNotNull(devObj)) {
				try{
					
					// The handle text is parsed as a long. A return value of 0 counts as success,
					// and any other value gives the localized barrier-open-failed error.
					long ret = ControllerHolderInit.openChannelGate(Long.valueOf(devObj.getString("handle")),0);
					if(ret == 0){
                        dataMSg = ParkMessageUtils.success();
					}else{
						dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_terminal_barrierOpenFailed}"));
					}
					
				}catch(NumberFormatException|JSONException e){
					dataMSg = ParkMessageUtils.error();
					logger.error("openChannelGate Exception : " ,e);
				}
				
			}else {
				// The device exists in the database but has no live entry in the map, so opening
				// is reported as failed.
				dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_terminal_barrierOpenFailed}"));
			}
		}else {
			// No master device is linked to the channel, so the not-found message is returned.
			dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_blackWhite_NoExistOrDel}"));
		}
		return dataMSg ;
	}

	
	
	/**
	 * 修改通道信息
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/editParkChannel", method = RequestMethod.POST)
	public @ResponseBody String editParkChannel(@RequestBody Map<String, Object> message) {
		String dataMSg = "";
		// A new channel is created unless an id is supplied, in which case the stored channel is
		// loaded and changed in place.
		ParkChannel parkChannel = new ParkChannel();
		List<ParkDevice> parkDevices = null;
		Integer oldPavilioId = null;

		// The name is required; calling toString on a missing value throws NullPointerException.
		String name = message.get("name").toString();
		if (Validator.isNotNull(message.get("id"))) {
			Integer id =  Integer.valueOf(message.get("id").toString());
			// The old pavilion id is kept so that the device avoption checks below can tell a
			// pavilion move from a change within the same pavilion.
			parkChannel = parkChannelBiz.get(id);
			oldPavilioId = parkChannel.getParkPavilio().getId();
			// Uniqueness is checked only when the name changes, so saving an unchanged name never
			// clashes with the channel itself.
			if (!parkChannel.getName().equals(name)) {
				if (null!=parkChannelBiz.findUniqueBy("name", name)) {
					dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelName}"));
					return dataMSg;
				}
			}
		}else {
			// On create, any existing channel with this name rejects the request.
			if (null!=parkChannelBiz.findUniqueBy("name", name)) {
				dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelName}"));
				return dataMSg;
			}
		}

		
		//通道是否允许加入到中央缴费
		short state = Short.parseShort(message.get("state").toString());
		// The state and pavilion are set on the entity before allowAddCentpay runs, so the check
		// sees the requested values rather than the stored ones.
		Integer parkPavilioId = Integer.valueOf(message.get("parkPavilioId").toString());
		ParkPavilio parkPavilio = parkPavilioBiz.findUniqueBy("id", parkPavilioId);
		parkChannel.setState(state);
		parkChannel.setParkPavilio(parkPavilio);
	    boolean flag = parkChannelBiz.allowAddCentpay(parkChannel);
		if (!flag) {
			dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_channel_notAllowAddCentpay}"));
			return dataMSg;
		}
		
		// Open types are read only when the state is not central pay, and in that case both keys
		// must be present.
		if ( Short.valueOf(message.get("state").toString()) != ParkConstUtil.CHANNEL_STATE_CENT_PAY) {
			parkChannel.setMonthCarOpenType(Short.parseShort(message.get("monthCarOpenType").toString()));
			parkChannel.setTempCarOpenType(Short.parseShort(message.get("tempCarOpenType").toString()));	
		}
		
		
		// The state is set again from the same message value, so the entity still ends with the
		// requested state.
		parkChannel.setState(Short.parseShort(message.get("state").toString()));
		// Concatenating with "" turns a missing avoption into the text "null" instead of a null
		// reference. Any later parseShort of that text throws NumberFormatException.
		String parkDeviceIpc1Avoption = message.get("avoption1")+"";
		String parkDeviceIpc2Avoption = message.get("avoption2")+"";
		
		/**
		 * 门禁模式使用
		 */
		if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
			
			// In access-door mode the checks and device handling below are skipped. The channel,
			// door id, both video entries and both avoption texts all go to
			// editRunningModeAccDoor.
			parkChannel.setName(name);
			
			String parkAccDoorId = message.get("parkAccDoorId") +"";
			
			// Both entries are always added to the list, even when left blank because no video
			// channel id was sent.
			ParkVidChannel parkVidChannel1 = new ParkVidChannel();
			ParkVidChannel parkVidChannel2 = new ParkVidChannel();
			List<ParkVidChannel> parkVidChannelList = new ArrayList<>();
			
			if (Validator.isNotNull(message.get("vidChannelId1"))) {
				
				// The first entry is a fresh object whose id is set to the submitted
				// vidChannelId1. The second is loaded by vidChannelId2 and falls back to a new
				// object when none is found.
				parkVidChannel1.setId(Integer.parseInt(message.get("vidChannelId1")+""));
				parkVidChannel1.setIpAddress(message.get("ipAddress1")+"");
				parkVidChannel1.setPort(Integer.parseInt(message.get("port1")+""));
				parkVidChannel1.setLoginName(message.get("loginName1")+"");
				parkVidChannel1.setLoginPwd(message.get("loginPwd1")+"");
				parkVidChannel1.setVidChannelId(Integer.parseInt(message.get("vidChannelId1")+""));
				parkVidChannel1.setAvoption(Short.parseShort(parkDeviceIpc1Avoption));
			}
			
			if (Validator.isNotNull(message.get("vidChannelId2"))) {
				
				parkVidChannel2 = (ParkVidChannel) parkVidChannelBiz.findUniqueBy("id", Integer.valueOf(message.get("vidChannelId2")+""));
				parkVidChannel2 = (parkVidChannel2 == null ) ?  new ParkVidChannel() : parkVidChannel2;
				parkVidChannel2.setIpAddress(message.get("ipAddress2")+"");
				parkVidChannel2.setPort(Integer.parseInt(message.get("port2")+""));
				parkVidChannel2.setLoginName(message.get("loginName2")+"");
				parkVidChannel2.setLoginPwd(message.get("loginPwd2")+"");
				parkVidChannel2.setVidChannelId(Integer.parseInt(message.get("vidChannelId2")+""));
				parkVidChannel2.setAvoption(Short.parseShort(parkDeviceIpc2Avoption));
			}
			
			parkVidChannelList.add(parkVidChannel1);
			parkVidChannelList.add(parkVidChannel2);
			parkChannelBiz.editRunningModeAccDoor(parkChannel, parkAccDoorId, parkVidChannelList,parkDeviceIpc1Avoption,parkDeviceIpc2Avoption);
			
		}else {
			
			List<ParkPavilio> parkPavilio1 = null;
			List<ParkPavilio> parkPavilio2 = null;
			
			// Editing: the channel's current devices are collected now and unlinked only after
			// every avoption check has passed.
			if(Validator.isNotNull(message.get("id"))) {
				Integer id = Integer.valueOf(message.get("id").toString());
				parkDevices = parkDeviceBiz.findBy("parkChannel.id", parkChannel.getId());
				ParkDevice parkDevice1 = parkDeviceBiz.findUniqueByProperties(
					new String[]{"parkChannel.id","priorities"},new Object[]{id,ParkConstUtil.DEVICE_MASTER});	
				ParkDevice parkDevice2 = parkDeviceBiz.findUniqueByProperties(
					new String[]{"parkChannel.id","priorities"},new Object[]{id,ParkConstUtil.DEVICE_SLAVE});	
				
				//分IPC1_IP还是IPC2_IP
				if(Validator.isNotNull(parkDevice1)&&Validator.isNotNull(message.get("avoption1"))) {
					Short avoption1 = Short.valueOf(message.get("avoption1").toString());
					List<ParkDevice> parkDevice = parkDeviceBiz.findBy(
							new String[]{"parkChannel.parkPavilio.id","avoption"}, new Object[]{parkPavilioId,avoption1});
					if (oldPavilioId.equals(parkPavilioId)) {
						if (!parkDevice1.getAvoption().equals(avoption1)&&Validator.isNotNull(parkDevice)) {
							dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC1_IP}"));
							return dataMSg;	
						}
					}else {
						List<ParkPavilio> pp1 = parkPavilioBiz.getPavilioByIdAndAvoption(parkPavilioId, avoption1.toString());
						if (Validator.isNotNull(pp1)) {
							dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC1_IP}"));
							return dataMSg;	
						}
					}
				}
				
				// The same rule applies to the slave device and avoption2.
				if(Validator.isNotNull(parkDevice2)&&Validator.isNotNull(message.get("avoption2"))) {
					Short avoption2 = Short.valueOf(message.get("avoption2").toString());
					List<ParkDevice> parkDevice = parkDeviceBiz.findBy(
							new String[]{"parkChannel.parkPavilio.id","avoption"}, new Object[]{parkPavilioId,avoption2});
					if (oldPavilioId.equals(parkPavilioId)) {
						if (!parkDevice2.getAvoption().equals(avoption2)&&Validator.isNotNull(parkDevice)) {
							dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC2_IP}"));
							return dataMSg;	
						}
					}else {
						List<ParkPavilio> pp2 = parkPavilioBiz.getPavilioByIdAndAvoption(parkPavilioId, avoption2.toString());
						if (Validator.isNotNull(pp2)) {
							dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC2_IP}"));
							return dataMSg;	
						}
					}	
						
				} else if(Validator.isNotNull(message.get("avoption2"))) {
					List<ParkPavilio> pp2 = parkPavilioBiz.getPavilioByIdAndAvoption(parkPavilioId, message.get("avoption2").toString());
					if (Validator.isNotNull(pp2)) {
						dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC2_IP}"));
						return dataMSg;	
					}
				}
				// All current devices are unlinked before the submitted ones are relinked, so a
				// device dropped from the form ends up unassigned.
				for(ParkDevice p : parkDevices) {
					p.setParkChannel(null);
					parkDeviceBiz.merge(p);
				}
			}else {	
				
				// Creating: conflicts are looked up per avoption in the chosen pavilion. Each one
				// rejects the request only when the matching device id was also submitted.
				if(Validator.isNotNull(message.get("avoption1"))) {
					parkPavilio1 = parkPavilioBiz.getPavilioByIdAndAvoption(
							Integer.valueOf(message.get("parkPavilioId").toString()),message.get("avoption1").toString());
				}
				
				if(Validator.isNotNull(message.get("avoption2"))) {
					parkPavilio2 = parkPavilioBiz.getPavilioByIdAndAvoption(
							Integer.valueOf(message.get("parkPavilioId").toString()),message.get("avoption2").toString());
				}
				
				if(Validator.isNotNull(message.get("parkDevice1Id")) && Validator.isNotNull(parkPavilio1)) {
					dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC1_IP}"));
					return dataMSg;	
				}
				if(Validator.isNotNull(message.get("parkDevice2Id")) && Validator.isNotNull(parkPavilio2)) {
					dataMSg = ParkMessageUtils.error(PageUtil.i18n("${park_exitChannelIPC2_IP}"));
					return dataMSg;	
				}
			}
		
			
			// The limit mode is always 0 for channels saved here. merge returns the persisted
			// channel that the devices are then linked to.
			parkChannel.setLimitMode(Short.parseShort("0"));
			parkChannel.setName(name);
			
			ParkChannel parkChannelTemp = parkChannelBiz.merge(parkChannel);
			
			// When a master device id is sent, that device is linked as DEVICE_MASTER with
			// avoption1, which must then be present.
			if (Validator.isNotNull(message.get("parkDevice1Id"))) {
				String parkDevice1Id = message.get("parkDevice1Id").toString();
				ParkDevice parkDevice1 = parkDeviceBiz.get(Integer.valueOf(parkDevice1Id));
                if (null != parkDevice1) {
                	String avoption1 = message.get("avoption1").toString();
                	parkDevice1.setAvoption(Short.valueOf(avoption1));
                	parkDevice1.setParkChannel(parkChannelTemp);
                	parkDevice1.setPriorities(ParkConstUtil.DEVICE_MASTER);
                	parkDeviceBiz.merge(parkDevice1);
				}
			}
            if (Validator.isNotNull(message.get("parkDevice2Id"))) {
            	String parkDevice2Id = message.get("parkDevice2Id").toString();
                ParkDevice parkDevice2 = parkDeviceBiz.get(Integer.valueOf(parkDevice2Id));
                if (null != parkDevice2) {
                	// The slave avoption is optional and defaults to 1 when absent.
                	String avoption2 = Validator.isNotNull(message.get("avoption2")) ? message.get("avoption2").toString() : null;
                	parkDevice2.setAvoption(Validator.isNotNull(avoption2)?Short.valueOf(avoption2):1);
                	parkDevice2.setParkChannel(parkChannelTemp);
                	parkDevice2.setPriorities(ParkConstUtil.DEVICE_SLAVE);
                	parkDeviceBiz.merge(parkDevice2);
				}
			}
		}

		return ParkMessageUtils.success();
	}
	
	
	
	
	
	/**
	 * 设备IP选项中查询
	 * @param message
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/getParkDeviceIps", method = RequestMethod.POST)
	public @ResponseBody String getParkDeviceIps(@RequestBody Map<String, Object> message) {
		
		// The optional id names the channel being edited.
		String id = null;
		if (Validator.isNotNull(message.get("id"))) {
			id = message.get("id").toString();
		}
		
		JSONArray jsonArray = new JSONArray();

		// Unassigned devices are always offered. With an id, devices already on that channel are
		// added through a bound positional parameter, so the edit form can show its current
		// devices.
		String hql = "from ParkDevice pd where pd.parkChannel is null";
		Object[] params = new Object[]{};
		if (id != null) {
			hql += " or pd.parkChannel.id = ?";
			params = new Object[]{Integer.valueOf(id)};
		}
		List<ParkDevice> parkDevices = parkDeviceBiz.find(hql, params);
		for (ParkDevice parkDevice: parkDevices){
			JSONObject retJson = new JSONObject();
			JSONObjectUtil.setToJson(retJson, "parkDeviceId", parkDevice.getId());
			JSONObjectUtil.setToJson(retJson, "ipAddress", parkDevice.getIpAddress());
			jsonArray.put(retJson);	
		}
		
		return ParkMessageUtils.dataArray(jsonArray);
	}
	
	
	
	
	/****************** [ParkPavilio] ******************/
	
	
	
	
	/**
	 * 道闸查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkPavilio", method = RequestMethod.POST)
	public @ResponseBody String getParkPavilio(@RequestBody Map<String, Object> message) {
		// Pavilions are listed unfiltered, with default paging of page 1 and 20 rows.
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1); 
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20); 
		
		JSONArray retJsonArr = parkAppBiz.getParkPavilio(pageNo, pageSize); 
		
		int totalCount = parkAppBiz.getParkPavilioCount();
		return ParkMessageUtils.dataPage(totalCount, retJsonArr);
	}
	
	
	
	/**
	 * 道闸编辑查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkPavilioById", method = RequestMethod.POST)
	public @ResponseBody String getParkPavilioById(@RequestBody Map<String, Object> message) {
		
		JSONObject retJson = new JSONObject();
		// The id is required; a missing value throws NullPointerException.
		String id = message.get("id").toString();
		ParkPavilio parkPavilio = (ParkPavilio) parkPavilioBiz.get(Integer.valueOf(id));
		
		JSONObjectUtil.setToJson(retJson, "id", id);
		JSONObjectUtil.setToJson(retJson, "name", parkPavilio.getName());
		JSONObjectUtil.setToJson(retJson, "ipAddress", parkPavilio.getIpAddress());
		
		JSONObjectUtil.setToJson(retJson, "parkEntranceAreaId", parkPavilio.getParkEntranceArea().getId());
		JSONObjectUtil.setToJson(retJson, "parkEntranceAreaName", parkPavilio.getParkEntranceArea().getName());
		
		// The lot id comes from the pavilion, entrance area, parking area and lot chain, and the
		// lot is then reloaded by id. A null reload gives an empty name.
		Integer parkParkingLotId = parkPavilio.getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		JSONObjectUtil.setToJson(retJson, "parkParkingLotId", parkParkingLotId);
		ParkParkingLot parkParkingLot = parkParkingLotBiz.get(parkParkingLotId);
		JSONObjectUtil.setToJson(retJson, "parkParkingLotName", Validator.isNotNull(parkParkingLot)?parkParkingLot.getName():"");
		
		JSONObjectUtil.setToJson(retJson, "parkParkingAreaId", parkPavilio.getParkEntranceArea().getParkParkingArea().getId());
		JSONObjectUtil.setToJson(retJson, "parkParkingAreaName", parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
		JSONObjectUtil.setToJson(retJson, "parkParkingAreaType", parkPavilio.getParkEntranceArea().getParkParkingArea().getAreaType());

		// The stored Short flags become "true" only when they equal 1, otherwise "false". Each
		// flag must be non-null, or shortValue throws NullPointerException.
		JSONObjectUtil.setToJson(retJson, "temporaryCarFree", parkPavilio.getTemporaryCarFree().shortValue()==1? "true":"false");
		JSONObjectUtil.setToJson(retJson, "replacement", parkPavilio.getReplacement().shortValue()==1? "true":"false");
		JSONObjectUtil.setToJson(retJson, "opengagebyhandFlag", parkPavilio.getOpengagebyhandFlag().shortValue()==1? "true":"false");
		
		JSONObjectUtil.setToJson(retJson, "tempcarQuickoutFlag", parkPavilio.getTempcarQuickoutFlag().shortValue()==1? "true":"false");
		JSONObjectUtil.setToJson(retJson, "onechannelFlag", parkPavilio.getOnechannelFlag().shortValue()==1? "true":"false");

		return ParkMessageUtils.dataObject(retJson);
	}
	
	
	
	/**
	 * 道闸删除
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/delParkPavilio", method = RequestMethod.POST)
	public @ResponseBody String delParkPavilio(@RequestBody Map<String, Object> message) {
		
		// Deletion is refused while any channel references the pavilion, and the error starts with
		// the pavilion's name.
		List<ParkChannel> parkChannel = parkChannelBiz.findBy("parkPavilio.id", Integer.valueOf(message.get("id").toString()));
		if (Validator.isNotNull(parkChannel)) {
			ParkPavilio parkPavilio = parkPavilioBiz.get(Integer.valueOf(message.get("id").toString()));
			return ParkMessageUtils.error(parkPavilio.getName() + PageUtil.i18n("${park_pavilio_isChannelNotDel}"));
		}else {
			parkPavilioBiz.deleteById(Integer.valueOf(message.get("id").toString()));
		}
		return ParkMessageUtils.success();
	}
	


	/**
	 * 修改道闸信息
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/editParkPavilio", method = RequestMethod.POST)
	public @ResponseBody String editParkPavilio(@RequestBody Map<String, String> message) {
		
		// A new pavilion is created unless an id is supplied.
		ParkPavilio parkPavilio = new ParkPavilio();
		String dataMsg = "";
		
		if (Validator.isNotNull(message.get("id"))) {
			parkPavilio = (ParkPavilio) parkPavilioBiz.get(Integer.parseInt(message.get("id")));
			// On edit, isExistNameAndIp returns a ready error message on a name or IP clash and an
			// empty value otherwise.
			dataMsg = parkAppBiz.isExistNameAndIp(message.get("id"),message.get("name"),message.get("ipAddress"));
			if (Validator.isNotNull(dataMsg)) {
				return dataMsg;
			}
		}else {
			// On create, the name is checked before the IP address, so a request clashing on both
			// reports only the name.
			if(Validator.isNotNull((Object) parkPavilioBiz.findUniqueBy("name", message.get("name")))) {
				return	ParkMessageUtils.error(PageUtil.i18n("${park_exitPavilioName}"));
			}else if(Validator.isNotNull((Object) parkPavilioBiz.findUniqueBy("ipAddress", message.get("ipAddress")))) {
				return	ParkMessageUtils.error(PageUtil.i18n("${park_exitPavilioIpAddress}"));
			}
		}
		
		parkPavilio.setName(message.get("name"));
		parkPavilio.setIpAddress(message.get("ipAddress"));
		
		// The entrance area id is required and is parsed with Integer.parseInt.
		ParkEntranceArea parkEntranceArea = parkEntranceAreaBiz.get(Integer.parseInt(message.get("parkEntranceAreaId")));
		parkPavilio.setParkEntranceArea(parkEntranceArea);
		
		// Each flag becomes 1 only for the text "true", otherwise 0. All these keys must be
		// present, or equals throws NullPointerException.
		parkPavilio.setTemporaryCarFree(message.get("temporaryCarFree").equals("true")? Short.parseShort("1"):0);
		parkPavilio.setReplacement(message.get("replacement").equals("true")? Short.parseShort("1"):0);
		parkPavilio.setOpengagebyhandFlag(message.get("opengagebyhandFlag").equals("true")? Short.parseShort("1"):0);
		
		parkPavilio.setTempcarQuickoutFlag(message.get("tempcarQuickoutFlag").equals("true")? Short.parseShort("1"):0);
		// The wide-channel flag is always stored as 0 and is not taken from the request.
		parkPavilio.setWidechannelFlag((short) 0);
		parkPavilio.setOnechannelFlag(message.get("onechannelFlag").equals("true")? Short.parseShort("1"):0);

		// merge inserts the new pavilion or updates the loaded one.
		parkPavilioBiz.merge(parkPavilio);
		return ParkMessageUtils.success();
	}
	
	
	

	/****************** [ParkEntrance] ******************/
	
	/**
	 * 出入口管理查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkEntranceArea", method = RequestMethod.POST)
	public @ResponseBody String getParkEntranceArea(@RequestBody Map<String, Object> message) {
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1); 
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20); 
		// A missing name filter becomes "". Missing area type and space filters become "-1", and
		// the biz passes these on unchanged.
		String  parkEntranceAreaName = (Validator.isNotNull(message.get("parkEntranceAreaName"))) ? message.get("parkEntranceAreaName").toString() : "";
		String  parkParkingAreaType = (Validator.isNotNull(message.get("parkParkingAreaType"))) ? message.get("parkParkingAreaType").toString() : "-1";
		String  parkSpaceId = (Validator.isNotNull(message.get("parkSpaceId"))) ? message.get("parkSpaceId").toString() : "-1";
		
		JSONArray retJsonArr = parkAppBiz.getParkEntranceArea(pageNo, pageSize, parkEntranceAreaName, parkParkingAreaType, parkSpaceId); 
		
		// The total count is filtered by name only, while the page also receives the area type and
		// space filters.
		int totalCount = parkAppBiz.getParkEntranceAreaCount(parkEntranceAreaName);
		return ParkMessageUtils.dataPage(totalCount, retJsonArr);
	}

	
	/**
	 * 获取停车区域与车场
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkLotandAreaById", method = RequestMethod.POST)
	public @ResponseBody String getParkLotandAreaById(@RequestBody Map<String, Object> message) {
		
		JSONObject retJson = new JSONObject();
		// The entrance area id is required, and the area must have a parking area that has a lot.
		ParkEntranceArea parkEntranceArea = (ParkEntranceArea) parkEntranceAreaBiz.get(Integer.valueOf(message.get("parkEntranceAreaId").toString()));
		ParkParkingArea parkingArea = parkParkingAreaBiz.get(parkEntranceArea.getParkParkingArea().getId()); 
		
		JSONObjectUtil.setToJson(retJson, "parkingAreaId", parkingArea.getId());
		JSONObjectUtil.setToJson(retJson, "parkingAreaName", parkingArea.getName());
		JSONObjectUtil.setToJson(retJson, "parkParkingLotId", parkingArea.getParkParkingLot().getId());
		JSONObjectUtil.setToJson(retJson, "parkParkingLotName", parkingArea.getParkParkingLot().getName());
		
		return ParkMessageUtils.dataObject(retJson);
	}

	
	/****************** [CarDelay] ******************/

	/**
	 * 延期缴费查询
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkCarDelay", method = RequestMethod.POST)
	public @ResponseBody
	String getParkCarDelay(@RequestBody Map<String, Object> message) {
        int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1);
        int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20);
       // The biz builds the complete response string itself, scoped by the caller's token.
       String dataMsg = parkAppBiz.getParkCarDelay(pageNo, pageSize, message.get("token").toString());
        return dataMsg;
    }


	/**
	 * 延期缴费编辑
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkCarDelayById", method = RequestMethod.POST)
	public @ResponseBody String getParkCarDelayById(@RequestBody Map<String, Object> message) {
		JSONObject retJson = new JSONObject();
		// The delay biz returns the authorization record itself, keyed by the submitted id.
		ParkAuthorize parkAuthorize = parkCarDelayBiz.get(Integer.valueOf(message.get("id").toString()));
		JSONObjectUtil.setToJson(retJson, "parkAuthorizeId", parkAuthorize.getId());
		ParkCarNumber parkCarNumber = parkAuthorize.getParkCarNumber();
		JSONObjectUtil.setToJson(retJson, "parkCarNumber", Validator.isNotNull(parkCarNumber)?parkCarNumber.getCarNumber():"");		
		JSONObjectUtil.setToJson(retJson, "parkCarTypeId", parkAuthorize.getParkCarType().getId());
		JSONObjectUtil.setToJson(retJson, "parkCarTypeName", parkAuthorize.getParkCarType().getName());
		// The end time is returned as a date only, in YYYY_MM_DD style.
		JSONObjectUtil.setToJson(retJson, "endTime", DateUtils.dateToString(parkAuthorize.getEndTime(), DateUtils.DateStyle.YYYY_MM_DD));
		// Parking space keys are added only when the authorization has a space assigned.
		if (parkAuthorize.getParkParkingSpace() != null) {
			JSONObjectUtil.setToJson(retJson, "parkSpaceId", parkAuthorize.getParkParkingSpace().getId());
			JSONObjectUtil.setToJson(retJson, "parkSpaceName", parkAuthorize.getParkParkingSpace().getSpaceName());
		}
		
		return ParkMessageUtils.dataObject(retJson);
	}

	
	/**
	 * 延期缴费编辑
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/editParkCarDelay", method = RequestMethod.POST)
	public @ResponseBody String editParkCarDelay(@RequestBody Map<String, Object> message) {
		Integer authorizeId = Integer.valueOf(message.get("id").toString());
		// The operator is resolved from the token and recorded by name with the delay. Money and
		// time are passed on as text.
		AuthUser authUser =ParkMessageUtils.getParkAuthUser(message.get("token").toString());
		parkCarDelayBiz.FixCarDelay(authorizeId, message.get("delayMoney").toString(), message.get("delayTime").toString(),authUser.getUsername());
		return ParkMessageUtils.success();
	}
	

	/**
	 * 取消固定车延期缴费信息
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/FixCarCancel", method = RequestMethod.POST)
	public @ResponseBody String FixCarCancel(@RequestBody Map<String, Object> message) {
		String id = message.get("id").toString();
		// The id is trimmed before parsing, so surrounding spaces are accepted.
		ParkAuthorize parkAuthorize = parkAuthorizeBiz.get(Integer.parseInt(id.trim())); 
		AuthUser authUser =ParkMessageUtils.getParkAuthUser(message.get("token").toString());
        // The level record is merged with flag 0 and add set to true before the authorization is
        // logged out.
        parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorize, (short)0, true,authUser.getUsername());
        // logout returns a message on failure, and any non-empty message becomes the error
        // response.
        String result = parkAuthorizeBiz.logout(new Integer[]{parkAuthorize.getId()},authUser.getUsername());
        if (Validator.isNotNull(result)) {
			return ParkMessageUtils.error(result);
		}
        return ParkMessageUtils.success();
	}
	

	/****************** [parkAuthorize] ******************/
	
	/**
	 * 授权查询
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkAuthorize", method = RequestMethod.POST)
	public @ResponseBody String getParkAuthorize(@RequestBody Map<String, Object> message) {
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1);
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20);
		// Like the delay list, the biz returns the whole response, scoped by token.
		String dataMsg = parkAppBiz.getParkAuthorize(pageNo, pageSize, message.get("token").toString());
		return dataMsg;
	}

	

	
	/**
	 * 授权编辑查询
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkAuthorizeById", method = RequestMethod.POST)
	public @ResponseBody String getParkAuthorizeById(@RequestBody Map<String, Object> message) {
		JSONObject retJson = new JSONObject();
		String id = message.get("id").toString();
		ParkAuthorize parkAuthorize = parkAuthorizeBiz.get(Integer.valueOf(id));
		JSONObjectUtil.setToJson(retJson, "id", parkAuthorize.getId());

		ParkPerson parkPerson = parkAuthorize.getParkPerson();
		// Without a linked owner, both person keys are returned as "".
		if (Validator.isNotNull(parkPerson)) {
			JSONObjectUtil.setToJson(retJson, "personId", parkPerson.getPerson().getId());
			String name = ParkMessageUtils.getParkPersonName(parkPerson);
			JSONObjectUtil.setToJson(retJson, "personName", name);
		}else {
			JSONObjectUtil.setToJson(retJson, "personId", "");
			JSONObjectUtil.setToJson(retJson, "personName", "");
		}
		
		ParkCarNumber parkCarNumber = parkAuthorize.getParkCarNumber();
		JSONObjectUtil.setToJson(retJson, "carNumberId",Validator.isNotNull(parkCarNumber)? parkCarNumber.getId() :"");
		JSONObjectUtil.setToJson(retJson, "carNumber", Validator.isNotNull(parkCarNumber)?parkCarNumber.getCarNumber() : "");
		
		ParkParkingSpace parkingSpace = parkAuthorize.getParkParkingSpace();
		JSONObjectUtil.setToJson(retJson, "parkSpaceId", Validator.isNotNull(parkingSpace) ? parkingSpace.getId() : "");
		JSONObjectUtil.setToJson(retJson, "parkSpaceName", Validator.isNotNull(parkingSpace) ? parkingSpace.getSpaceName() : "");
		
		// Area ids and names are joined with commas and the trailing comma is removed. Areas 3 and
		// 5 give "3,5" in set iteration order, and an empty set gives "".
		Set<ParkEntranceArea> entranceAreas = parkAuthorize.getParkEntranceAreaSet();
		StringBuffer entranceIdSb = new StringBuffer();
		StringBuffer entranceNameSb = new StringBuffer();
		for (ParkEntranceArea entranceArea : entranceAreas) {
			entranceIdSb.append(entranceArea.getId()).append(",");
			entranceNameSb.append(entranceArea.getName()).append(",");
		}
		JSONObjectUtil.setToJson(retJson, "entranceAreaId", entranceIdSb.length() > 0 ? entranceIdSb.substring(0, entranceIdSb.length() - 1) : "");
		JSONObjectUtil.setToJson(retJson, "entranceAreaName", entranceNameSb.length() > 0 ? entranceNameSb.substring(0, entranceNameSb.length() - 1) : "");
		
		JSONObjectUtil.setToJson(retJson, "parkCarTypeId", parkAuthorize.getParkCarType().getId());
		JSONObjectUtil.setToJson(retJson, "parkCarTypeName", parkAuthorize.getParkCarType().getName());
		
		// Both dates are formatted YYYY_MM_DD, and a missing one gives "".
		Timestamp startTime = parkAuthorize.getStratTime();
		JSONObjectUtil.setToJson(retJson, "stratTime", Validator.isNotNull(startTime)?DateUtils.dateToString(startTime, DateUtils.DateStyle.YYYY_MM_DD):"");
		Timestamp endTime = parkAuthorize.getEndTime();
		JSONObjectUtil.setToJson(retJson, "endTime", Validator.isNotNull(endTime) ? DateUtils.dateToString(endTime, DateUtils.DateStyle.YYYY_MM_DD) : "");
		// A null debt is returned as "".
		JSONObjectUtil.setToJson(retJson, "debt", Validator.isNotNull(parkAuthorize.getDebt())?parkAuthorize.getDebt():"");

		return ParkMessageUtils.dataObject(retJson);
	}
	
	

	/**
	 * 固定车牌编辑
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/editFixCarLience", method = RequestMethod.POST)
	public @ResponseBody String editFixCarLience(@RequestBody Map<String, Object> message) {
		// With an id the stored authorization is edited; without one a new one is created.
		String id = message.get("id") != null ? message.get("id").toString() : null;
		ParkAuthorize parkAuthorize = new ParkAuthorize();
		ParkParkingSpace oldSpace = null;
		if (Validator.isNotNull(message.get("id"))) {
			parkAuthorize = parkAuthorizeBiz.get(Integer.valueOf(id));
			// The old space is kept so that updateCarNumberAndSpace can release it when the space
			// changes.
			oldSpace = parkAuthorize.getParkParkingSpace();
		}

		// The space is replaced only when a new one is submitted; otherwise an edit keeps the
		// existing space.
		if (Validator.isNotNull(message.get("parkSpaceId"))) {
			ParkParkingSpace parkParkingSpace = (ParkParkingSpace) parkParkingSpaceBiz.get(Integer.valueOf(message.get("parkSpaceId").toString()));
			parkAuthorize.setParkParkingSpace(parkParkingSpace);
		}

		// The owner is required on every save.
		ParkPerson parkPerson = (ParkPerson) parkPersonBiz.get(Integer.valueOf(message.get("personId").toString()));
		parkAuthorize.setParkPerson(parkPerson);
		
		if (Validator.isNotNull(message.get("carNumberId"))) {
			ParkCarNumber parkCarNumber = (ParkCarNumber) parkCarNumberBiz.get(Integer.valueOf(message.get("carNumberId").toString()));
			parkAuthorize.setParkCarNumber(parkCarNumber);
		}

		Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
		// Entrance areas arrive as a comma list such as "3,5". The set built from them replaces
		// the previous areas entirely.
		String[] parkEntZoneIds = message.get("entranceAreaId").toString().split(",");
	    for (String ids : parkEntZoneIds) {
			ParkEntranceArea parkEntranceArea = (ParkEntranceArea) parkEntranceAreaBiz.get(Integer.valueOf(ids));
			parkEntranceAreaSet.add(parkEntranceArea);
		}
		parkAuthorize.setParkEntranceAreaSet(parkEntranceAreaSet);

		// The register time is reset to the current time on every save, edits included.
		Timestamp nousedate = new Timestamp(System.currentTimeMillis());
		parkAuthorize.setRegisterTime(nousedate);
		
		// The operator id and name recorded are those of the user behind the token.
		AuthUser authUser =ParkMessageUtils.getParkAuthUser(message.get("token").toString());
		parkAuthorize.setOperatorId(authUser.getId());
		parkAuthorize.setOperatorName(authUser.getUsername());
		
		ParkCarType parkCarType = (ParkCarType) parkCarTypeBiz.get(Integer.valueOf(message.get("parkCarTypeId").toString()));
		parkAuthorize.setParkCarType(parkCarType);

		// The start time is set to 00:00:00 of the start day and the end time to 23:59:59 of the
		// end day, so the whole end day is covered. Both must be yyyy-mm-dd text.
		parkAuthorize.setStratTime(Timestamp.valueOf(message.get("stratTime").toString() + " 00:00:00"));
		parkAuthorize.setEndTime(Timestamp.valueOf(message.get("endTime").toString() + " 23:59:59"));

		// The debt is required and parsed as a Double.
		parkAuthorize.setDebt(Double.valueOf(message.get("debt").toString()));

		// The returned merged instance is used from here on, so the follow-up calls see the
		// persisted record.
		parkAuthorize = (ParkAuthorize) parkAuthorizeBiz.merge(parkAuthorize);
		// Car number and space links are updated only when a space was submitted.
		if (Validator.isNotNull(message.get("parkSpaceId"))) {
			parkAuthorizeBiz.updateCarNumberAndSpace(parkAuthorize, oldSpace);
		}

		// A level record is added only for new authorizations, and edits pass false. The flag 1
		// here compares with 0 in FixCarCancel.
		boolean isAddLevelRecord = true;
		if (Validator.isNotNull(id)) {
			isAddLevelRecord = false;
		}
		parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorize, (short)1, isAddLevelRecord,authUser.getUsername());
		return ParkMessageUtils.success();
	}
	
	
	/**
	 * 临时车授权编辑
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/editTempCarLience", method = RequestMethod.POST)
	public @ResponseBody String editTempCarLience(@RequestBody Map<String, Object> message) {
		// The entrance area ids are required, as a comma list.
		String[] parkEntZoneIds = message.get("entranceAreaId").toString().split(",");
		// Only one temporary authorization exists, keyed by car type code "tempA". It is reused
		// when found and created otherwise.
		ParkAuthorize parkAuthorize =(ParkAuthorize) parkAuthorizeBiz.findUniqueBy("parkCarType.code", "tempA");
		if (Validator.isNull(parkAuthorize)) {
			parkAuthorize = new ParkAuthorize();
		}
		ParkCarType carType = (ParkCarType) parkCarTypeBiz.findUniqueBy("code", "tempA");
		parkAuthorize.setParkCarType(carType);
		
		// The new entrance area set replaces the previous one.
		Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
	    for (String ids : parkEntZoneIds) {
			ParkEntranceArea parkEntranceArea = (ParkEntranceArea) parkEntranceAreaBiz.get(Integer.valueOf(ids));
			parkEntranceAreaSet.add(parkEntranceArea);
		}
		parkAuthorize.setParkEntranceAreaSet(parkEntranceAreaSet);
		parkAuthorize.setRegisterTime(new Timestamp(System.currentTimeMillis()));
		
		AuthUser authUser =ParkMessageUtils.getParkAuthUser(message.get("token").toString());
		parkAuthorize.setOperatorId(authUser.getId());
		parkAuthorize.setOperatorName(authUser.getUsername());
		parkAuthorizeBiz.merge(parkAuthorize);
		return ParkMessageUtils.success();
	}
	
	
	/**
	 * 判断临时车是否存在
	 * 
	 * @return
	 */
	@RequestMapping(value = "/isTempCarExist", method = RequestMethod.POST)
	public @ResponseBody String isTempCarExist() {
		String dataMsg = "";
		// An error here means a temporary-type authorization already exists. The message key is
		// passed as is, without PageUtil.i18n.
		ParkAuthorize parkAuthorize =(ParkAuthorize) parkAuthorizeBiz.findUniqueBy("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP);
		if (Validator.isNotNull(parkAuthorize)) {
			
			dataMsg = ParkMessageUtils.error("PARK_CARDNUM_MSG13");
			
		} else {
			
			dataMsg = ParkMessageUtils.success();
		}
		return dataMsg;
	}
	
	
	/**
	 * 根据车类型获取车费标准
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getFixCarChargeByCarTypeId", method = RequestMethod.POST)
	public @ResponseBody String getFixCarChargeByCarTypeId(@RequestBody Map<String, String> message) {
		
		JSONArray retJsonArr = new JSONArray();
		String carTypeName = message.get("carTypeName");
		
		// The car type is found by name and must exist, because getId is called on the result.
		ParkCarType parkCarType = (ParkCarType) parkCarTypeBiz.findUniqueBy("name", carTypeName);
		List<ParkFixedCharge> parkFixedCharges = parkFixedChargeBiz.findBy("parkCarType.id", parkCarType.getId());
		if ( Validator.isNotNull(parkFixedCharges) ) {
			
			for (ParkFixedCharge fixedCharge : parkFixedCharges) {
				JSONObject retJson = new JSONObject();
				JSONObjectUtil.setToJson(retJson, "id", fixedCharge.getId());
				JSONObjectUtil.setToJson(retJson, "name", fixedCharge.getName());
				JSONObjectUtil.setToJson(retJson, "parkCarTypeId", fixedCharge.getParkCarType().getId());
				JSONObjectUtil.setToJson(retJson, "parkCarTypeName", fixedCharge.getParkCarType().getName());
				JSONObjectUtil.setToJson(retJson, "billingMethod", fixedCharge.getBillingMethod());
				JSONObjectUtil.setToJson(retJson, "hourLong", fixedCharge.getHourLong());
				JSONObjectUtil.setToJson(retJson, "amount", fixedCharge.getAmount());

				retJsonArr.put(retJson);
			}
			return ParkMessageUtils.dataArray(retJsonArr);
		}else {	
			// No charge standards for the type gives an error that starts with the type name.
			return ParkMessageUtils.error(carTypeName + PageUtil.i18n("${park_authorize_noParkFree}"));
		}	
	}
	
	
	
	
	
	/****************** [ParkPerson] ******************/
	
	/**
	 * 车主信息管理查询
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkPerson", method = RequestMethod.POST)
	public @ResponseBody
	String getParkPerson(@RequestBody Map<String, Object> message) {
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1);
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20);
		// The name filter defaults to "", and the biz builds the whole response, scoped by token.
		String name = ParkMessageUtils.getString(message, "name", "");
		String dataMsg = parkAppBiz.getParkPerson(pageNo, pageSize, name, message.get("token").toString());
		return dataMsg;
	}
	
	/**
	 * 根据人员PIN查询车牌
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getCarNumberByPersonPin", method = RequestMethod.POST)
    public @ResponseBody
   String  getCarNumberByPersonPin(@RequestBody Map<String, Object> message) {
		String dataMsg = "";
		// First the person's plates are checked at all. Then the biz list is checked, and an empty
		// list gives the editAuthorized message, while no plates gives noCarnumber.
		List<ParkCarNumber> parkCarNumberList =parkCarNumberBiz.findBy("parkPerson.person.pin", message.get("personPin").toString());
		if (Validator.isNotNull(parkCarNumberList)) {
			JSONArray retJsonArr = parkAppBiz.getCarNumberByPersonPin(message.get("personPin").toString());
			if (retJsonArr.length()>0) {
				dataMsg   = ParkMessageUtils.dataArray(retJsonArr);
			}else {
				dataMsg = ParkMessageUtils.error(PageUtil.i18n("${park_authorize_editAuthorized}"));
			}
			
		}else {
			dataMsg = ParkMessageUtils.error(PageUtil.i18n("${park_authorize_noCarnumber}"));
		}
		return dataMsg;
	}
	

	
	
	/**
	 * 固定车牌注消
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/parkAuthorizeLogout", method = RequestMethod.POST)
	public @ResponseBody String parkAuthorizeLogout(@RequestBody Map<String, Object> message) {
		// The operator from the token is recorded by name with the logout, and any non-empty
		// result is returned as an error.
		AuthUser authUser =ParkMessageUtils.getParkAuthUser(message.get("token").toString());
		String result = parkAuthorizeBiz.logout(new Integer[] { Integer.valueOf(message.get("id").toString()) },authUser.getUsername());
		if (Validator.isNotNull(result)) {
			return ParkMessageUtils.error(result);
		} 
		return ParkMessageUtils.success();
	}
	
	/**
	 * 获取泊位信息
	 * 
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkParkingSpace", method = RequestMethod.POST)
	public @ResponseBody String getParkParkingSpace(@RequestBody Map<String, Object> message) {
		int pageNo = ParkMessageUtils.getIntger(message, "pageNo", 1);
		int pageSize = ParkMessageUtils.getIntger(message, "pageSize", 20);
		// The search condition defaults to "".
		String condition = Validator.isNotNull(message.get("condition"))?message.get("condition").toString():"";
		ParkAuthorize parkAuthorize = null;
		// The authorization is optional; when given, it lets the biz take the record's current
		// space into account.
		if (Validator.isNotNull(message.get("id"))) {
			parkAuthorize =parkAuthorizeBiz.get(Integer.valueOf(message.get("id").toString()));
		}
		String dataMsg = parkAppBiz.getParkParkingSpace(pageNo, pageSize, condition,parkAuthorize);
		return dataMsg;
	}
	
	
	
	
	/****************** [ParkingLot] ******************/
	
	/**
	 * 获取停车场管理
	 * @return
	 */
	@RequestMapping(value = "/getParkingLotModel", method = RequestMethod.POST)
	public @ResponseBody String getParkingLotModel() {
		JSONObject retJson = new JSONObject();
		// Returns the raw stored model, or null when the property is unset.
		JSONObjectUtil.setToJson(retJson, "parkingLotModel", PropertiesUtil.getProperties().getProperty("park.parkingLotModel"));
		return ParkMessageUtils.dataObject(retJson);
	}


	/**
	 * 判断停车场是否设置
	 * @return
	 */
	@RequestMapping(value = "/isModelExist", method = RequestMethod.POST)
	public @ResponseBody String isModelExist() {
		String dataMsg = "";
		// The model counts as set whenever Validator reports the property as not null; otherwise
		// the localized setup tip is returned as an error.
		boolean isModelExist = Validator.isNotNull(PropertiesUtil.getValue("park.parkingLotModel"));
		if (!isModelExist) {
			
			dataMsg = ParkMessageUtils.error(PageUtil.i18n("${park_parkingLotModel_tip}"));
			
		}else {
			
			dataMsg = ParkMessageUtils.success();
		}
		return dataMsg;
	}



	/**
	 * 设置停车场管理
	 * @param message
	 * @return
	 */
	public String setParkingLotModel(@RequestBody Map<String, Object> message) {
		// Writes the model property directly from the required parkingLotModel key.
		PropertiesUtil.setProperty("park.parkingLotModel", message.get("parkingLotModel").toString());
		return ParkMessageUtils.success();
	}



	
	/**
	 * 获取供选择的门禁点信息
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getParkDoorFilterByChannel", method = RequestMethod.POST)
	public @ResponseBody String getParkDoorFilterByChannel(@RequestBody Map<String, Object> message) {

		JSONObject retJson = new JSONObject();
		
		// A missing door id becomes "-1".
		String parkAccDoorId = (Validator.isNotNull(message.get("parkAccDoorId"))) ? message.get("parkAccDoorId").toString() : "-1";
		
		JSONArray fieldJsonArray = parkAccDoorBiz.getParkDoorFilterByChannel(parkAccDoorId);
		
		// The envelope is built by hand with "data" and ret "OK" instead of through
		// ParkMessageUtils.
		JSONObjectUtil.setToJson(retJson, "data", fieldJsonArray);
		JSONObjectUtil.setToJson(retJson, "ret", "OK");
		
		return retJson.toString();
	}
	
	
	
	
	/**
	 * 获取供选择的视频通道信息
	 * @param message
	 * @return
	 */
	@RequestMapping(value = "/getChannelInfo", method = RequestMethod.POST)
	public @ResponseBody String getChannelInfo(@RequestBody Map<String, Object> message) {
		
		try {
			String url = "vid_channel/getChannelInfo";
			JSONObject params = new JSONObject();
			// The video service is called at this relative path with empty parameters. Its JSON
			// response is keyed by video channel id.
			JSONObject response = PropertiesUtil.sendWebRequest(url, params);
			
			String parkChannelId = (Validator.isNotNull(message.get("channelId"))) ? (message.get("channelId")+"") : "-1";
			// Each id that getVidChannelIdByChannelId returns for the channel is removed from the
			// response keys. A missing channel id uses -1.
			List<Integer> vidChannelIdList = parkAppBiz.getVidChannelIdByChannelId(Integer.parseInt(parkChannelId));
			for(Integer vidChannelId : vidChannelIdList) {
				if(response.has(vidChannelId + "")) {
					 
					response.remove(vidChannelId + "");
				}
			}
			return ParkMessageUtils.dataObject(response);
			
		} catch (Exception e) {
			logger.error("parkAppController getChannelInfo error",e);
			return ParkMessageUtils.error();	
		}
	}
	
}
