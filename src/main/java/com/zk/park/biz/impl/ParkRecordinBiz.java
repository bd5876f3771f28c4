/*
 * Decides whether a vehicle may enter at a parking channel, records the entry, and keeps per-area
 * remaining-space counters in Redis. checkinProcess resolves the channel, reads fullness with
 * judgeParkingLot, looks up an authorization with getAuthByLicense, then sends the car to a
 * blacklist refusal, a whitelist admission, tempCarProcess or fixedCarProcess (the last through
 * verifyValidTime). Those flows end in checkoutModle. It either pushes a "direct" message to the
 * charging websocket and returns false until the call is repeated with confirmFlag set, or opens
 * the gate and queues voice and display text in Redis. saveEntity writes ParkRecordin rows,
 * reusing an open row for the same plate and lot. totalParkingLot recomputes the PARK_AREAID_<id>
 * keys that judgeParkingLot reads, and the remaining methods clean up photos, update stale rows,
 * archive tables and run queries.
 */
package com.zk.park.biz.impl;

import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.dao.IParkRecordinDao;
import com.zk.park.dev.Park485Protocol;
import com.zk.park.dev.ParkSendCmd;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkWorkRecord;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.sdk.ParkWebSocketWechatFun;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.park.web.ParkChargingWebSocket;
import com.zk.pers.entity.PersPerson;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.mortbay.log.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkRecordinBiz extends BaseBiz<ParkRecordin, IParkRecordinDao>
		implements IParkRecordinBiz {

	private static Logger logger = Logger.getLogger(ParkRecordinBiz.class);

	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired
	private IParkBlackWhiteBiz parkBlackWhiteBiz;
	@Autowired
	private IParkChannelBiz parkChannelBiz;
	@Autowired
	private IParkParkingAreaBiz parkingAreaBiz;
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkWorkRecordBiz parkWorkRecordBiz;
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;
	@Autowired
	private IParkAccDoorBiz parkAccDoorBiz;
	@Autowired
	private IParkParkingSpaceBiz parkParkingSpaceBiz;
	@Autowired
	private IParkEntranceAreaBiz parkEntranceAreaBiz;
	@Autowired
	private IParkParkingLotBiz parkingLotBiz;
	@Autowired
	private IParkRecordoutBiz parkRecordoutBiz;

	/**
	 * Returns false when the car is refused or when checkoutModle asks for operator confirmation.
	 * The whitelist branch returns true even when the gate fails to open. On entry the parameter
	 * must carry the license, channel id (or device in lprCamera mode), photo path and check-in
	 * data; this method fills in fullness and the pavilio IP, which saveEntity and returnFrontTip
	 * read later.
	 */
	@Override
	public boolean checkinProcess(ParkProcessParameter parameter) {
		boolean ret = true;
		String license = parameter.getLicense();
		boolean isEmpty = StringUtils.isBlank(license);
		ParkDevice parkDevice = null;

		Integer parkChannelId = parameter.getParkChannelId();
		// In lprCamera mode the channel comes from the camera device and overrides the parameter's
		// channel id. In any other mode parkDevice stays null, so every voice and display call in
		// this method receives a null device.
		if ("lprCamera".equals(PropertiesUtil.getValue("park.runningMode"))) {
			parkDevice = parameter.getDevice();
			parkChannelId = parkDevice.getParkChannel().getId();
		}

		ParkChannel parkChannel = parkChannelBiz.get(parkChannelId);
		ParkParkingArea parkingArea = parkChannel.getParkPavilio()
				.getParkEntranceArea().getParkParkingArea();
		// 停车场是否已满
		boolean isFull = judgeParkingLot(parkingArea);
		// Stored on the parameter so tempCarProcess and fixedCarProcess can read fullness without
		// querying Redis again.
		parameter.setFull(isFull);

		ParkPavilio parkPavilio = parkChannel.getParkPavilio();
		parameter.setPavilioIP(parkPavilio.getIpAddress());

		// getAuthByLicense may overwrite the parameter's license and card number with the
		// registered plate. The local license variable still holds the raw plate read before this
		// call.
		ParkAuthorize auth = getAuthByLicense(parameter,
				parkPavilio.getParkEntranceArea(), "checkin");

		// With limitMode 1, a car is refused if it has no authorization and the restricted list
		// contains "tempA", or if it has one and the list contains its car type code. The test is
		// a substring match, so a list "tempA,monthA" blocks both kinds, and a code "month" would
		// also match inside "monthA".
		if (parkChannel.getLimitMode() == 1
				&& ((auth == null
						&& Validator.isNotNull(parkChannel
								.getRestrictVehicleType()) && parkChannel
							.getRestrictVehicleType().contains("tempA")) ||
				// 固定车
						(auth != null && Validator.isNotNull(parkChannel
								.getRestrictVehicleType()) && parkChannel.getRestrictVehicleType()
								.contains(auth.getParkCarType().getCode())))) {
			returnFrontTip("warning", ApplicationContextUtil
					.getValue("park_terminalManagement_limitIn"), null, null,
					parameter, null);
			// A blank plate is shown as the park_cmd_unknow text rather than as an empty string.
			String carNum = isEmpty ? ApplicationContextUtil
					.getValue("park_cmd_unknow") : license;
			String content = ParkCommonUtil
					.getViewContentByKey("limitCarType");
			String voiceCode = ParkCommonUtil
					.getVoiceCodeByKey("limitCarType");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, carNum, content,
					voiceCode, "f", true);
			return false;
		}

		// The blacklist is checked before the whitelist, so a plate on both lists is refused.
		if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_BLACK, parameter)) {
			ret = false;
			returnFrontTip("warning", ApplicationContextUtil
					.getValue("park_recordin_blacklist_notInto"), null, null,
					parameter, null);
			String content = ParkCommonUtil.getViewContentByKey("blackCar");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("blackCar");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					voiceCode, "f", true);
		} else if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_WHITE, parameter)
				|| ParkCommonUtil.specialLicense(license)) {
			// Re-read because checkBlackWhite may have replaced the license with the plate of a
			// fuzzy-matched whitelist entry.
			license = parameter.getLicense();
			ParkCarType regType = (ParkCarType) ParkCommonUtil
					.getRedisToObject("tempA", ParkCarType.class);
			// Whitelisted and special plates are saved under the tempA car type with
			// EVENT_VISITOR_VIP. This skips the area, fullness, validity and confirmation checks,
			// so the gate opens whatever the channel's open types are.
			Integer recordinId = saveEntity(parkChannel, regType,
					ParkConstUtil.EVENT_VISITOR_VIP, parameter, null, null);
			ParkRecordin parkRecordin = get(recordinId);
			returnFrontTip("carInfo", "VIP Car", "", "tempA", parameter,
					ParkConstUtil.EVENT_VISITOR_VIP.toString());
			// A result of 0 means the gate opened. Any other value is only logged and shown as a
			// warning, and ret stays true.
			int openRet = openChannelGate(parkDevice, null);
			if (0 != openRet) {
				logger.info("Open Gate failure --- ");
				returnFrontTip("warning", ApplicationContextUtil
						.getValue("park_terminal_barrierOpenFailed"), null,
						null, parameter, null);
			}
			String content = ParkCommonUtil.getViewContentByKey("welcome");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("welcome");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					voiceCode, "H", true);
			// 是否开启微信或者信号扫码
			String weChatPay = PropertiesUtil.getValue("park.weChatPay");
			// The WeChat entry notice is sent only when park.weChatPay is "1" and the channel
			// state differs from CHANNEL_STATE_CAR_IN. Without the websocket holder it only logs.
			if ("1".equals(weChatPay)
					&& parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_IN) {
				ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
				if (Validator.isNotNull(webSocketWeChatFun)) {
					ParkParkingLot parkingLot = parkingLotBiz.get(parkRecordin
							.getParkingLotId());
					webSocketWeChatFun.sendRecordinMsgs(parkRecordin, parkingLot.getName());
				} else {
					Log.info("Warn:ParkRecordinBiz---->Websocket service not start!");
				}
			}
		} else {
			if (isEmpty) { // 临时车
				// A blank plate is stored as "Empty". saveEntity never reuses an open record for
				// "Empty", so every unrecognised car gets its own row.
				parameter.setLicense("Empty");
				ret = tempCarProcess(parkChannel, parameter);
			} else {
				if (Validator.isNotNull(auth)) {// 固定车
					ParkCommonUtil.photoRename(parameter);
					// The attendance notice goes out only on the first pass; the confirmed re-run
					// that follows an operator action skips it.
					if (!parameter.isConfirmFlag())
						parkDeviceBiz.sendCarInfoToAtt(
								auth.getParkPerson().getPerson().getPin(),
								parameter.getCheckinTime(), parkDevice);
					ret = fixedCarProcess(auth, parkChannel, parameter);
				} else { // 临时车
					ret = tempCarProcess(parkChannel, parameter);
				}
			}
		}
		return ret;
	}

	/**
	 * 临时车处理
	 * 
	 * @param parkChannel
	 * @param parameter
	 * @return
	 */
	private boolean tempCarProcess(ParkChannel parkChannel,
			ParkProcessParameter parameter) {
		// Returns false when the car is refused or when checkoutModle requests confirmation.
		// Otherwise it returns checkoutModle's result after the entry is saved.
		boolean retTemp = true;
		String license = parameter.getLicense();
		ParkDevice parkDevice = parameter.getDevice();
		// Area permission is checked for the car type on the parameter, which may be null for cars
		// with no recognised type.
		if (!checkTempAuthArea(parameter.getCarType(), parkChannel)) {
			retTemp = false;
			returnFrontTip("warning", ApplicationContextUtil
					.getValue("park_recordin_tempCar_noPermissions"), null,
					null, parameter, null);
			if (StringUtils.isBlank(license) || license.equals("Empty"))
				license = ApplicationContextUtil
						.getValue("park_cmd_unknow");
			String content = ParkCommonUtil
					.getViewContentByKey("noPermission");
			String voiceCode = ParkCommonUtil
					.getVoiceCodeByKey("noPermission");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					voiceCode, "f", true);
		} else {
			// When the lot is full, only car types accepted by checkFullLot continue; all others
			// are refused with the parkingFull prompt and voice mode "I".
			if (parameter.isFull()) {
				// 停车场已满
				if (ParkCommonUtil.checkFullLot(parameter.getCarType())) {// 允许停车场满的车型通过
					// In confirm mode without confirmation no record is saved yet: recordinId is
					// null and checkoutModle only sends the direct request. The operator's
					// confirmed call comes back through here and takes the saving branch.
					if (parkChannel.getTempCarOpenType() == ParkConstUtil.OPEN_TYPE_CONFIRM
							&& !parameter.isConfirmFlag()) {// 管理员操作
						String carTypeCode = Validator.isNotNull(parameter
								.getCarType()) ? parameter.getCarType() : "tempA";
						retTemp = checkoutModle(carTypeCode, parameter, null, null);
					} else {
						// The event is a general card unless verifyValidTime turned an expired
						// fixed car into a temporary one by setting fixToTemp.
						Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
						if (parameter.isFixToTemp()) { // 固定车转临时
							eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
						}
						String carTypeCode = Validator.isNotNull(parameter
								.getCarType()) ? parameter.getCarType() : "tempA";
						// The car type entity is read from Redis by its code, falling back to
						// tempA when the parameter carries no car type.
						ParkCarType regType = (ParkCarType) ParkCommonUtil
								.getRedisToObject(carTypeCode, ParkCarType.class);
						// 保存过车
						Integer recordinId = saveEntity(parkChannel, regType,
								eventType, parameter, null, null);
						// saveEntity must run first because checkoutModle's admission branch loads
						// the record by this id to read its event type.
						retTemp = checkoutModle(carTypeCode, parameter, null,
								recordinId);
					}
				} else {
					retTemp = false;
					returnFrontTip("warning", ApplicationContextUtil
							.getValue("park_recordin_lotFull_notAllowTempCar"),
							null, null, parameter, null);
					String content = ParkCommonUtil
							.getViewContentByKey("parkingFull");
					String voiceCode = ParkCommonUtil
							.getVoiceCodeByKey("parkingFull");
					ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license,
							content, voiceCode, "I", true);
				}
			} else {
				// Here the confirmation request always uses the tempA type, while the confirmed
				// path below uses the parameter's actual car type code.
				if (parkChannel.getTempCarOpenType() == ParkConstUtil.OPEN_TYPE_CONFIRM
						&& !parameter.isConfirmFlag()) {// 管理员操作
					retTemp = checkoutModle("tempA", parameter, null, null);
				} else {
					Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
					if (parameter.isFixToTemp()) { // 固定车转临时
						eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
					}
					String carTypeCode = Validator.isNotNull(parameter
							.getCarType()) ? parameter.getCarType() : "tempA";
					ParkCarType regType = (ParkCarType) ParkCommonUtil.getRedisToObject(
							carTypeCode, ParkCarType.class);
					// 保存过车
					Integer recordinId = saveEntity(parkChannel, regType,
							eventType, parameter, null, null);
					retTemp = checkoutModle(carTypeCode, parameter, null,
							recordinId);
				}
			}
		}
		return retTemp;
	}

	/**
	 * 固定车处理
	 * 
	 * @param auth
	 * @param parkChannel
	 * @param parameter
	 * @return
	 */
	private boolean fixedCarProcess(ParkAuthorize auth,
			ParkChannel parkChannel, ParkProcessParameter parameter) {
		// Returns false when the fixed car is refused or when confirmation is requested; otherwise
		// it returns verifyValidTime's result.
		boolean retFixed = true;
		StringBuffer contentBuf = new StringBuffer();
		String license = parameter.getLicense();
		ParkDevice parkDevice = parameter.getDevice();
		String fixedCarType = auth.getParkCarType().getCode();
		// The area check uses every authorization of the person, not only the one found for this
		// plate, so any authorized entrance area admits the car.
		if (!checkFixedAuthArea(auth.getParkPerson(), parkChannel)) {
			retFixed = false;
			// Builds a warning such as plate(car type name) followed by the no-permission text.
			contentBuf.append(license).append("(");
			contentBuf.append(auth.getParkCarType().getName()).append(")");
			contentBuf.append(ApplicationContextUtil
					.getValue("park_recordin_noEntersPermission"));
			returnFrontTip("warning", contentBuf.toString(), null, null,
					parameter, null);
			String content = ParkCommonUtil
					.getViewContentByKey("noPermission");
			String voiceCode = ParkCommonUtil
					.getVoiceCodeByKey("noPermission");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					voiceCode, "f", true);
		} else {
			// The full-lot rule applies to fixed cars only when park.fixedStatistical is "true".
			// Otherwise fixed cars go straight to the validity check even in a full lot.
			if (parameter.isFull()) {
				if ("true".equalsIgnoreCase(PropertiesUtil
						.getValue("park.fixedStatistical"))) {
					// 停车场已满
					if (ParkCommonUtil.checkFullLot(fixedCarType)) {// 允许停车场满的车型通过
						retFixed = verifyValidTime(auth, parkChannel, parameter);
					} else {
						retFixed = false;
						// The message joins the lot-full text, the car type name and the
						// not-allowed text, in that order.
						contentBuf.append(ApplicationContextUtil
								.getValue("park_recordin_lotFull"));
						contentBuf.append(auth.getParkCarType().getName());
						contentBuf.append(ApplicationContextUtil
								.getValue("park_recordin_notAllowedInto"));
						returnFrontTip("warning", contentBuf.toString(), null,
								null, parameter, null);
						String content = ParkCommonUtil
								.getViewContentByKey("contactAdmin");
						String voiceCode = ParkCommonUtil
								.getVoiceCodeByKey("contactAdmin");
						ParkCommonUtil.setVoiceAndViewToRedis(parkDevice,
								license, content, voiceCode, "f", true);
					}
				} else {
					retFixed = verifyValidTime(auth, parkChannel, parameter);
				}
			} else {
				retFixed = verifyValidTime(auth, parkChannel, parameter);
			}
		}
		return retFixed;
	}

	/**
	 * 流程管控 ,是否直接抬起道闸
	 * 
	 * @return
	 */
	private boolean checkoutModle(String authType, ParkProcessParameter parameter,
			ParkAuthorize auth, Integer recordinId) {
		// Returns false only when a confirmation request is sent; gate-open failures on the
		// admission path still return true. authType is compared only with "tempA" and "fixed".
		boolean checkoutModle = true;
		String license = parameter.getLicense();
		String pavilioIP = parameter.getPavilioIP();
		ParkDevice parkDevice = null; 
		ParkChannel channel = null;
		ParkAccDoor accDoor = null;
		String runMode = PropertiesUtil.getValue("park.runningMode");
		// In lprCamera mode the gate belongs to the camera device. In other modes the
		// access-control door bound to the channel is used and parkDevice stays null.
		if (runMode.equals("lprCamera")) {
			parkDevice = parameter.getDevice();
			channel = parkChannelBiz.get(parkDevice.getParkChannel().getId());
		} else {
			channel = parkChannelBiz.get(parameter.getParkChannelId());
			accDoor = parkAccDoorBiz.findUniqueBy("parkChannel.id",
					channel.getId());
		}
		// Confirmation is needed when a tempA car meets a channel whose temporary open type is
		// confirm, or a fixed car meets one whose monthly open type is confirm, and the parameter
		// is not yet confirmed.
		if ((authType.equals("tempA") && channel.getTempCarOpenType() == ParkConstUtil.OPEN_TYPE_CONFIRM && !parameter
				.isConfirmFlag())
				|| (authType.equals("fixed")
						&& channel.getMonthCarOpenType() == ParkConstUtil.OPEN_TYPE_CONFIRM && !parameter
						.isConfirmFlag())) {
			checkoutModle = false;
			// The car type name shown to the operator comes from Redis by code, defaulting to
			// tempA. For fixed cars it is replaced by the authorization's type below.
			String carTypeCode = Validator.isNotNull(parameter.getCarType()) ? parameter
					.getCarType() : "tempA";
			CheckOutInfo cheOutInfo = new CheckOutInfo();
			if (Validator.isNotNull(carTypeCode)) {
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject(
						carTypeCode, ParkCarType.class);
				cheOutInfo.setCarType(parkCarType.getId());
				cheOutInfo.setCarTypeName(parkCarType.getName());
			} else {
				cheOutInfo.setCarType(0);
				cheOutInfo.setCarTypeName("");
			}
			// The direct message carries what the operator screen needs to decide: plate, car
			// type, pavilio and area names, photo, device IP in lprCamera mode, the record id
			// (null before saving) and the door id in access mode.
			cheOutInfo.setMsgType("direct");
			cheOutInfo.setPavilioIP(pavilioIP);
			cheOutInfo.setLicenses(license);
			cheOutInfo.setIpAddress(runMode.equals("lprCamera") ? parkDevice
					.getIpAddress() : "");
			cheOutInfo.setPhotoPath(parameter.getPhotoPath());
			List<ParkPavilio> parkPavilioList = parkPavilioBiz
					.findBy("ipAddress", pavilioIP);
			if (Validator.isNotNull(parkPavilioList)) {
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea()
						.getParkParkingArea().getName());
			}
			if (Validator.isNotNull(auth)) {
				cheOutInfo.setCarType(auth.getParkCarType().getId());
				cheOutInfo.setCarTypeName(auth.getParkCarType().getName());
			}
			cheOutInfo.setRecordinId(recordinId);
			if (Validator.isNotNull(accDoor)) {
				cheOutInfo.setAccDoorId(accDoor.getId());
			}
			// After the request is pushed, the device shows the sysProcess prompt with voice mode
			// "K". A blank or "Empty" plate is replaced by the unknown text first.
			ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
			if (StringUtils.isBlank(license) || license.equals("Empty"))
				license = ApplicationContextUtil
						.getValue("park_cmd_unknow");
			String content = ParkCommonUtil.getViewContentByKey("sysProcess");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("sysProcess");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					voiceCode, "K", true);
		} else {
			String userName = getUserNameByCarNumber(license);
			String carTypeCode = Validator.isNotNull(parameter.getCarType()) ? parameter
					.getCarType() : "tempA";
			String content = ParkCommonUtil.getViewContentByKey("welcome");
			String voiceBuf = "H"; 
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("welcome");
			// For fixed cars the welcome prompt is replaced when the remaining validity is at or
			// below park.fixedCarWarningDay. With a warning limit of 7 and 5 days left, the
			// content is the validity text formatted with 5, voiceBuf becomes "T" + ToCH(5) + "V",
			// and the number codes for 5 are appended to the validity voice code.
			if (Validator.isNotNull(auth)) {
				carTypeCode = auth.getParkCarType().getCode();
				int validityDay = ParkCommonUtil.getActiveTime(auth);
				String fixedCarWarningDay = PropertiesUtil.getValue("park.fixedCarWarningDay");
				if (Validator.isNotNull(fixedCarWarningDay) && validityDay <= Integer.valueOf(fixedCarWarningDay)) {
					String viewContent = ParkCommonUtil.getViewContentByKey("validity");
					content = String.format(viewContent, validityDay); 
					String validityDays = ParkSendCmd.ToCH(validityDay);
					// If ToCH yields nothing, "0" is used so voiceBuf still has a value between
					// the "T" and "V" markers.
					if (Validator.isNull(validityDays)) {
						validityDays = "0";
					}
					voiceBuf = "T" + validityDays + "V"; 
					voiceCode = ParkCommonUtil.getVoiceCodeByKey("validity") + "," + Park485Protocol.getNumberCodeByUnit(new BigDecimal(validityDay), 1);
				}
			}
			// This branch needs a saved recordinId. The event type comes from the stored row, so a
			// manual-release override applied in saveEntity is what the front end sees.
			ParkRecordin parkRecordin = get(recordinId);
			String eventType = parkRecordin.getEventType().toString();
			returnFrontTip("carInfo", "", userName, carTypeCode, parameter,
					eventType);
			// The gate is skipped only in accReader mode for a fixed car that is not yet
			// confirmed. Every other combination opens it.
			if(!"accReader".equals(runMode) || !"fixed".equals(authType) || parameter.isConfirmFlag()){
				int openRet = openChannelGate(parkDevice, accDoor);
				if (0 != openRet) {
					logger.info("Open Gate failure --- ");
					returnFrontTip("warning", ApplicationContextUtil
							.getValue("park_terminal_barrierOpenFailed"), null,
							null, parameter, null);
				}
			}
			if (StringUtils.isBlank(license) || license.equals("Empty"))
				license = ApplicationContextUtil
						.getValue("park_cmd_unknow");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content,
					ParkCommonUtil.replaceExComma(voiceCode), voiceBuf, true);
			// 是否开启微信或者信号扫码
			String weChatPay = PropertiesUtil.getValue("park.weChatPay");
			if ("1".equals(weChatPay)
					&& channel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_IN) {
				ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
				if (Validator.isNotNull(webSocketWeChatFun)) {
					ParkParkingLot parkingLot = parkingLotBiz.get(parkRecordin
							.getParkingLotId());
					webSocketWeChatFun.sendRecordinMsgs(parkRecordin, parkingLot.getName());
				} else {
					Log.info("Warn:ParkRecordinBiz---->Websocket service not start!");
				}
			}
		}
		return checkoutModle;
	}

	@Override
	public int openChannelGate(ParkDevice parkDevice, ParkAccDoor accDoor) {
		// Returns -1 when the lprCamera handle lookup fails to parse; the exception is logged, not
		// thrown. In other modes, having no door counts as success (0).
		int ret = -1;
		try {
			if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
				// The device handle is looked up by IP in the controller's device map and its
				// "handle" string is parsed as a long; channel index 0 is opened.
				JSONObject devObj = ControllerHolderInit.allDeviceMap
						.get(parkDevice.getIpAddress());
				ret = ControllerHolderInit.openChannelGate(
						Long.valueOf(devObj.getString("handle")), 0);
			} else {
				ret = 0;
				if (Validator.isNotNull(accDoor)) {
					ret = ParkCommonUtil
							.openDoor(String.valueOf(accDoor.getDoorId()));
				}
			}
		} catch (NumberFormatException | JSONException e) {
			logger.error("openChannelGate Exception : ", e);
		}
		return ret;
	}

	/**
	 * 验证固定车的有效期
	 * 
	 * @param auth
	 * @param parkChannel
	 * @param parameter
	 * @return
	 */
	private boolean verifyValidTime(ParkAuthorize auth,
			ParkChannel parkChannel, ParkProcessParameter parameter) {
		boolean isValid = true;
		String license = parameter.getLicense();
		ParkDevice parkDevice = parameter.getDevice();
		if (ParkCommonUtil.compareDate(new Timestamp(System
				.currentTimeMillis()), auth.getEndTime())) {// 如果当前时间在有效期内
			// In confirm mode nothing is saved and checkoutModle only sends the request. The
			// confirmed re-run reaches the saving branch.
			if (parkChannel.getMonthCarOpenType() == ParkConstUtil.OPEN_TYPE_CONFIRM
					&& !parameter.isConfirmFlag()) {
				isValid = checkoutModle("fixed", parameter, auth, null);
			} else {
				Integer carTypeId = auth.getParkCarType().getId();
				// Unlike the temporary flow, the car type is loaded from the database by the
				// authorization's type id, not from Redis.
				ParkCarType regType = parkCarTypeBiz.get(carTypeId);
				Integer recordinId = saveEntity(parkChannel, regType,
						ParkConstUtil.EVENT_MONTHLY_FEE, parameter, null, null);
				isValid = checkoutModle("fixed", parameter, auth, recordinId);
			}
		} else {
			// 固定车转临时车
			if (ParkCommonUtil.fixedChangeTemp()) {
				// The expired fixed car is processed as a temporary car with fixToTemp set, so its
				// record gets EVENT_FIXED_TO_TEMP_CARD. isValid stays false whatever
				// tempCarProcess returns.
				parameter.setFixToTemp(true);
				isValid = false;
				tempCarProcess(parkChannel, parameter);
			} else {
				isValid = false;
				returnFrontTip("warning", ApplicationContextUtil
						.getValue("park_recordin_expired_notAllowedInto"),
						null, null, parameter, null);
				String content = ParkCommonUtil.getViewContentByKey("outOfDate");
				String voiceCode = ParkCommonUtil.getVoiceCodeByKey("outOfDate");
				ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "N", true);
			}
		}
		return isValid;
	}

	/**
	 * 是否在黑名单中
	 * 
	 * @param openType
	 * @return
	 */
	private boolean checkBlackWhite(Short openType,
			ParkProcessParameter parameter) {
		// Returns true on an exact list match. For the whitelist only, a blank or "Empty" plate
		// skips the second lookup, which matches by the precision in park.entryPrecision.
		boolean isBlack = false;
		String license = parameter.getLicense();
		List<ParkBlackWhite> blackWhite = parkBlackWhiteBiz.getBlackList(
				license, openType);
		if (blackWhite.size() > 0) {
			isBlack = true;
		} else if (ParkConstUtil.OPEN_TYPE_WHITE.equals(openType)
				&& Validator.isNotNull(license) && !"Empty".equalsIgnoreCase(license)) {
			String entryPrec = PropertiesUtil.getValue("park.entryPrecision");
			blackWhite = parkBlackWhiteBiz.getBlackWhiteListByPrec(openType,
					license, Short.valueOf(entryPrec));
			if (blackWhite.size() > 0) {
				// On a precision match the parameter's license becomes the listed plate and the
				// photo is renamed to match. checkinProcess relies on this when it re-reads the
				// license.
				parameter.setLicense(blackWhite.get(0).getCarNumber());
				ParkCommonUtil.photoRename(parameter);
				isBlack = true;
			}
		}
		return isBlack;
	}

	@Override
	public Integer saveRecordin(ParkProcessParameter parameter,
			ParkChannel parkChannel, Integer carTypeId, Short eventType,
			Short channelState, ParkParkingArea parkingArea) {
		// Loads the car type by id and delegates to saveEntity, which handles reuse of open
		// records and manual-release events.
		ParkCarType carType = parkCarTypeBiz.get(carTypeId);
		return saveEntity(parkChannel, carType, eventType, parameter,
				channelState, parkingArea);
	}

	/**
	 * 
	 * 1、入场检测是否有未出场的记录，若有，更新入场记录（管理员操作）
	 * 
	 * 2、若无，创建新的入场记录（正常入场、管理员操作）
	 * 
	 * @return
	 */
	private Integer saveEntity(ParkChannel parkChannel, ParkCarType parkCarType,
			Short eventType, ParkProcessParameter parameter, Short state,
			ParkParkingArea parkingAreaParam) {
		// Returns the id of the merged row. parameter.getPavilioIP() must match a pavilio with a
		// handed-over work record, because both lookups below take their first or unique result
		// directly.
		ParkRecordin recordin = null;
		String license = parameter.getLicense();
		List<Short> channelStates = new ArrayList<Short>();
		if (Validator.isNotNull(parkChannel)) {
			channelStates.add(parkChannel.getState());
			Integer parkLotId = parkChannel.getParkPavilio()
					.getParkEntranceArea().getParkParkingArea()
					.getParkParkingLot().getId();
			// Looks for open records with exactly this plate, the channel's current state and the
			// same parking lot. A match is updated in place instead of creating a second entry.
			List<ParkRecordin> recordinList = getRecordinInfo(license,
					ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
			// "Empty" plates never reuse a record, because every unreadable plate would otherwise
			// collapse into one row.
			if (recordinList.size() > 0 && !license.equals("Empty"))
				recordin = recordinList.get(0);
			else {
				recordin = new ParkRecordin();
				recordin.setCarNumber(license);
				recordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
			}

			recordin.setChannelInId(parkChannel.getId());
		} else {
			recordin = new ParkRecordin();
			recordin.setCarNumber(license);
			recordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
		}
		if (StringUtils.isNotBlank(parameter.getRemark()))
			recordin.setRemark(parameter.getRemark());
		recordin.setParkCarType(parkCarType);
		// 值班人员
		ParkPavilio parkPavilioTemp = (ParkPavilio) parkPavilioBiz.findBy(
				"ipAddress", parameter.getPavilioIP()).get(0);
		ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz
				.findUniqueByProperties(new String[] { "handoverState",
						"pavilioId" }, new Object[] {
						ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES,
						parkPavilioTemp.getId() });
		recordin.setDutyId(parkWorkRecord.getAuthUserId());
		recordin.setDutyName(parkWorkRecord.getAuthUserName());
		String userName = getUserNameByCarNumber(license);
		recordin.setUserName(userName);
		// An explicit check-in time, such as one supplied by an operator, wins over the current
		// time.
		if (Validator.isNotNull(parameter.getCheckinTime())) {
			recordin.setCheckInTime(parameter.getCheckinTime());
		} else {
			recordin.setCheckInTime(new Timestamp(System.currentTimeMillis()));
		}
		recordin.setPhotoPathIn(parameter.getPhotoPath());
		ParkParkingArea parkingArea = null;
		// A caller-supplied parking area overrides the channel's own area; the lot id is derived
		// from whichever area is used.
		if (Validator.isNotNull(parkingAreaParam)) {
			parkingArea = parkingAreaParam;
		} else {
			parkingArea = parkChannel.getParkPavilio().getParkEntranceArea()
					.getParkParkingArea();
		}
		// An explicit state overrides the channel's current state for the stored channelState.
		recordin.setChannelState(state == null ? parkChannel.getState() : state);
		recordin.setParkingAreaId(parkingArea.getId());
		recordin.setParkingAreaName(parkingArea.getName());
		recordin.setParkingLotId(parkingArea.getParkParkingLot().getId());
		// A manual release always records EVENT_ARTIFICIAL_GATE, whatever event type the caller
		// passed.
		if (parameter.isManualRelease()) {
			// 人工放行
			recordin.setEventType(ParkConstUtil.EVENT_ARTIFICIAL_GATE);
		} else {
			recordin.setEventType(eventType);
		}
		recordin.setCardNumber(parameter.getCardNumber());
		recordin.setCheckinId(parameter.getRecordinId());
		// merge returns the persisted copy, so its id is read from the result and not from the
		// local object.
		return ((ParkRecordin) dao.merge(recordin)).getId();
	}

	@Override
	public boolean checkTempAuthArea(String carType,
			ParkChannel parkChannel) {
		// Only the first authorization row for the car type is used. The result is true when one
		// of its entrance areas has the same id as the channel's entrance area, and false when the
		// car type has no authorization.
		boolean isAuth = false;
		ParkAuthorize auth = null;
		Set<ParkEntranceArea> entranceAreaSet = null;
		List<ParkAuthorize> authList = parkAuthorizeBiz
				.getAuthorByCarType(carType);
		if (authList.size() > 0) {
			// 查询结果的每一行实际是 Object[]，首列为授权
			Object obj = authList.get(0);
			Object[] objAry = (Object[]) obj;
			auth = (ParkAuthorize) objAry[0];
			entranceAreaSet = auth.getParkEntranceAreaSet();
		}
		if (Validator.isNotNull(entranceAreaSet)) {
			for (ParkEntranceArea area : entranceAreaSet) {
				if (Objects.equals(area.getId(), parkChannel.getParkPavilio()
						.getParkEntranceArea().getId()))
					isAuth = true;
			}
		}
		return isAuth;
	}

	@Override
	public boolean checkFixedAuthArea(ParkPerson parkPers,
			ParkChannel parkChannel) {
		// Joins the person's authorization ids into a comma list, e.g. ids 3 and 7 give "3,7". The
		// trailing comma is dropped, and an empty set gives an empty string. The car is authorized
		// if any returned entrance area id equals the channel's.
		boolean isAuth = false;
		StringBuffer authBuf = new StringBuffer();
		Iterator<ParkAuthorize> authSet = parkPers.getParkAuthorizeSet()
				.iterator();
		while (authSet.hasNext()) {
			ParkAuthorize auth = authSet.next();
			authBuf.append(auth.getId()).append(",");
		}
		if (authBuf.length() > 0) {
			authBuf.deleteCharAt(authBuf.length() - 1);
		}
		List<Integer> entrAreaIdAry = parkEntranceAreaBiz
				.getEntrAreaIdByAuth(authBuf.toString());
		for (Integer id : entrAreaIdAry) {
			if (Objects.equals(id, parkChannel.getParkPavilio().getParkEntranceArea()
					.getId()))
				isAuth = true;
		}
		return isAuth;
	}

	@Override
	public List<ParkRecordin> getRecordinInfo(String carNumber,
			int entryPrecision, List<Short> channelStates, Integer parkLotId) {
		return dao.getRecordinInfo(carNumber, entryPrecision, channelStates,
				parkLotId);
	}

	@Override
	public boolean updateRecordinState(ParkRecordin recordin) {
		// A null record is ignored, but the method still returns true.
		if (Validator.isNotNull(recordin)) {
			recordin.setStatus(ParkConstUtil.CAR_STATUS_OUT);
			dao.merge(recordin);
		}
		return true;
	}

	/**
	 * Synchronized so concurrent check-ins read the counter one at a time. A value of "0" or below
	 * means full; a missing key means not full. For example "0" returns true and "3" returns
	 * false.
	 */
	public synchronized boolean judgeParkingLot(ParkParkingArea parkingArea) {
		boolean ret = false;
		// 从缓存中获取剩余车位数
		if (Validator.isNotNull(ParkRedisUtil.get("PARK_AREAID_"
				+ parkingArea.getId()))
				&& Integer
						.valueOf(ParkRedisUtil.get("PARK_AREAID_"
								+ parkingArea.getId())) <= 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 提前返回的信息处理
	 * 
	 * @param msgType
	 * @param info
	 * @param carUser
	 * @param carType
	 * @param parameter
	 * @param eventType
	 */
	private void returnFrontTip(String msgType, String info, String carUser,
			String carType, ParkProcessParameter parameter, String eventType) {
		// Every tip is tagged with state "in" and sent on the charging websocket. Only carInfo
		// messages gain the check-in time, user, car type (from Redis by code), pavilio and area
		// names and card number; other types carry just the text and plate.
		CheckOutInfo cheOutInfo = new CheckOutInfo();
		cheOutInfo.setMsgType(msgType);
		cheOutInfo.setPavilioIP(parameter.getPavilioIP());
		cheOutInfo.setMsgInfo(info);
		cheOutInfo.setLicenses(parameter.getLicense());
		cheOutInfo.setEventType(eventType);
		if (msgType.equals("carInfo")) {
			if (Validator.isNotNull(parameter.getCheckinTime())) {
				cheOutInfo.setRecordinTime(parameter.getCheckinTime());
			} else {
				cheOutInfo.setRecordinTime(new Timestamp(System
						.currentTimeMillis()));
			}
			cheOutInfo.setCarUser(carUser);
			if (Validator.isNotNull(carType)) {
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject(
						carType, ParkCarType.class);
				cheOutInfo.setCarType(parkCarType.getId());
				cheOutInfo.setCarTypeName(parkCarType.getName());
			} else {
				cheOutInfo.setCarType(0);
				cheOutInfo.setCarTypeName("");
			}
			List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy(
					"ipAddress", parameter.getPavilioIP());
			if (Validator.isNotNull(parkPavilioList)) {
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea()
						.getParkParkingArea().getName());
			}
			cheOutInfo.setCardNumber(parameter.getCardNumber());
		}
		if (Validator.isNotNull(parameter.getDevice()))
			cheOutInfo.setIpAddress(parameter.getDevice().getIpAddress());
		cheOutInfo.setState("in");
		ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
	}

	@Override
	public void totalParkingLot() {
		// The query differs with park.fixedStatistical. Each row holds an area id and its count of
		// entered cars, which is subtracted from capacity below.
		String sql = "park.parkRecordinBiz.totalParkingLotTemp";
		if ("true".equalsIgnoreCase(PropertiesUtil.getValue("park.fixedStatistical"))) {
			sql = "park.parkRecordinBiz.totalParkingLot";
		}
		List<Object[]> fieldList = findBySQL(SQLUtil.getSQL(sql));
		if (Validator.isNotNull(fieldList) && fieldList.size() > 0) {
			for (Object[] field : fieldList) {
				String areaId = field[0].toString();
				ParkParkingArea parkingArea = parkingAreaBiz.get(Integer.valueOf(areaId));
				int authCount = 0; // 固定车使用车位数
				int smallSurplusCount = 0;
				String recordinCount = field[1].toString(); // 查询停车表入停车场车辆数,停车场的入车辆数
				// When fixed cars are not counted in the query, their spaces are subtracted
				// separately: used parking spaces if spaces are displayed, otherwise the number of
				// valid authorizations in the area.
				if ("false".equalsIgnoreCase(PropertiesUtil.getValue("park.fixedStatistical"))) {
					if (ParkCommonUtil.displayParkingSpace()) {
						authCount = parkParkingSpaceBiz.getCountByAreaIdAndStatus(Integer.valueOf(areaId), ParkConstUtil.PARKINGSPACE_USED);
					} else {
						List<ParkAuthorize> bigAuthorAry = parkAuthorizeBiz.getValidAuthByAreaId(areaId);
						authCount = bigAuthorAry.size();
					}
				}
				// For big areas the free spaces of each small sub-area are added. Each small
				// area's free count is clamped to 0 first, so an overfilled small area cannot
				// reduce the big area's total.
				if ("true".equals(ApplicationContextUtil.getValue("park.showSmallParkingLot"))) { // 如果显示小停车场
					if (parkingArea.getAreaType().equals(ParkConstUtil.PARKAREA_BIG)) {
						Set<ParkParkingArea> parkParkingAreaSet = parkingArea.getParkParkingAreaSet();
						for (ParkParkingArea parkParkingArea : parkParkingAreaSet) {
							int authCountSmall = 0;
							int recordinCountSmall = getTempCountByAreaId(parkParkingArea.getId());
							if ("false".equalsIgnoreCase(PropertiesUtil.getValue("park.fixedStatistical"))) {
								if (ParkCommonUtil.displayParkingSpace()) {
									authCountSmall = parkParkingSpaceBiz.getCountByAreaIdAndStatus(parkParkingArea.getId(), ParkConstUtil.PARKINGSPACE_USED);
								}
							}
							int surplusCountSmall = parkParkingArea.getParkingLot() - recordinCountSmall - authCountSmall;
							smallSurplusCount += surplusCountSmall < 0 ? 0: surplusCountSmall;
						}
					}
				}
				// For example, capacity 100, small-area surplus 10, 60 entered cars and 20 fixed
				// spaces give 100 + 10 - 60 - 20 = 30. A negative result is stored as 0.
				int surplusCount = parkingArea.getParkingLot() + smallSurplusCount
						- Integer.valueOf(recordinCount) - authCount; // 获取停车场余位数量
				surplusCount = surplusCount < 0 ? 0 : surplusCount;
				ParkRedisUtil.set("PARK_AREAID_" + areaId, surplusCount + "");
				// 发送通信消息
				sendMsgForRemainParking(areaId, String.format("%04d", surplusCount));
			}
		} else { // 说明车场没有车辆入场记录
			// With no entry rows, every area's counter is reset to its full capacity.
			List<ParkParkingArea> areaList = parkingAreaBiz.getAll();
			for (ParkParkingArea area : areaList) {
				String areaId = area.getId().toString();
				ParkRedisUtil.set("PARK_AREAID_" + areaId, area.getParkingLot().toString() + "");
				// 发送通信消息
				sendMsgForRemainParking(areaId, String.format("%04d", area.getParkingLot()));
			}
		}
	}

	private int getTempCountByAreaId(Integer areaId) {
		// Counts records still in the given area. When park.fixedStatistical is "false" only
		// temporary car types are counted, matching the separate fixed-space subtraction in
		// totalParkingLot.
		Criteria criteria = createCriteria();
		criteria.setProjection(Projections.rowCount());
		criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
		if ("false".equalsIgnoreCase(PropertiesUtil
				.getValue("park.fixedStatistical"))) {
			criteria.createAlias("parkCarType", "parkCarType");
			criteria.add(Restrictions.eq("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP));
		}
		criteria.add(Restrictions.eq("parkingAreaId", areaId));
		return Integer.valueOf(criteria.uniqueResult().toString());
	}

	private void sendMsgForRemainParking(String areaId, String parkLot) {
		// Sends a parkLot message with the area id and the padded remaining-space string.
		CheckOutInfo cheOutInfo = new CheckOutInfo();
		cheOutInfo.setMsgType("parkLot");
		cheOutInfo.setAreaId(Integer.parseInt(areaId));
		cheOutInfo.setParkLot(parkLot);
		ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
	}

	@Override
	public void statisticsRecord() {
		// Updates overdue records first, then removes old photo folders.
		changeStatusByNoOut();
		delOldPhotos();
	}

	/**
	 * 删除图片
	 */
	public void delOldPhotos() {
		// Only photo folders whose names parse as yyyy-MM-dd are considered; other names are
		// logged and skipped. The cutoff keeps the current time of day, so with 30 days a folder
		// dated exactly 30 days back (at midnight) is deleted. Without park.photoSaveDays nothing
		// is deleted.
		String photoSaveCode = PropertiesUtil.getValue("park.photoSaveDays");
		String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
		String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
		if (Validator.isNotNull(photoSaveCode)) {
			int photoSaveDay = Integer.parseInt(photoSaveCode);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - photoSaveDay);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			java.io.File root = new java.io.File(firPath + secPath);
			if (root.exists()) {
				java.io.File[] files = root.listFiles();
				for (java.io.File file : files) {
					if (file.isDirectory()) {
						Date date = null;
						try {
							String dirName = file.getName();
							date = sdf.parse(dirName);
						} catch (Exception e) {
							logger.error("DATEException:", e);
						}
						// 判断目录日期是否超出保存天数
						if (date != null && date.getTime() <= (cal.getTime()).getTime()) {
							String fullPath = firPath + secPath
									+ file.getName();
							java.io.File dir = new java.io.File(fullPath);
							if (dir.exists())
								ParkCommonUtil.deleteAllFilesOfDir(dir);
						}
					}
				}

			}
		}
	}

	/**
	 * 修改未出场记录时间
	 */
	public void changeStatusByNoOut() {
		// 获取未出场的有效时间
		int notAppearDay = Integer.parseInt(PropertiesUtil
				.getValue("park.notAppearDay"));
		// 设置查询条件
		Calendar cal = Calendar.getInstance();
		// Calendar leniently rolls the date back across month and year boundaries when the day
		// number becomes zero or negative.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - notAppearDay);
		SimpleDateFormat sdf = new SimpleDateFormat(
				EnvironmentUtil.getSysLongDataFmt());
		
		// The cutoff is formatted in the system long date format and inserted into the
		// statisticsRecord HQL template.
		excuteHql(String.format(SQLUtil.getSQL("park.parkRecordinBiz.statisticsRecord"), sdf.format(cal.getTime())));
	}

	/**
	 * 将过车record减到指定的数据库表 parkMeter 停车计费表 parkRecordin 过车表 parkRecordout 出车表
	 * 
	 */
	public void moveRecordToSide() {
		// 将多余的过车记录放到协助表，在清除主表部分内容
		excuteSQL(SQLUtil.getSQL("park.parkRecordinBiz.parkRecordinIntoSide"));
		excuteSQL(SQLUtil.getSQL("park.parkRecordinBiz.parkRecordoutIntoSide"));
		excuteSQL(SQLUtil
				.getSQL("park.parkRecordinBiz.parkParkingMeterIntoSide"));

		// The deletes run only after all three copies, so each row is copied to its side table
		// before it is removed from the main table.
		excuteSQL(SQLUtil.getSQL("park.parkRecordinBiz.delParkRecordin"));
		excuteSQL(SQLUtil.getSQL("park.parkRecordinBiz.delParkParkingMeter"));
		excuteSQL(SQLUtil.getSQL("park.parkRecordinBiz.delParkRecordout"));
	}

	@Override
	public Integer totalCarToday(Integer parkingAreaId) {
		return dao.totalCarToday(parkingAreaId);
	}

	@Override
	public Integer getHandNumInByDuty(Integer userId, Timestamp dutyStartTime,
			String parkChannelIds) {
		return dao.getHandNumInByDuty(userId, dutyStartTime, parkChannelIds);
	}

	@Override
	public List<ParkRecordin> getRecordinByChannelAndLicense(Integer channelId,
			String license, Timestamp outTime) {
		// outTime is passed through ParkCommonUtil.pastTime with the park.validTime setting before
		// the query uses it.
		outTime = ParkCommonUtil.pastTime(outTime,
				Integer.valueOf(PropertiesUtil.getValue("park.validTime")), 0);
		return dao.getRecordinByChannelAndLicense(channelId, license, outTime);
	}

	@Override
	public List<ParkRecordin> getSearchNumber(String carNum) {
		return dao.getSearchNumber(carNum);
	}

	/**
	 * 根据时间段和车场ID查询过车数量
	 * 
	 * @param beginTime
	 * @param endTime
	 * @param parkingAreaId
	 * @return
	 */
	@Override
	public Integer getCountByTimeAndLotId(Date beginTime, Date endTime,
			Integer parkingAreaId) {
		// Counts entries in the given parking area (not lot) with check-in times between the two
		// bounds, both included. The long row count is converted to Integer through a string.
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("parkingAreaId", parkingAreaId));
		criteria.add(Restrictions.between("checkInTime", beginTime, endTime));
		long totalCount = (Long) criteria
				.setProjection(Projections.rowCount()).uniqueResult();
		return Integer.valueOf(totalCount + "");
	}

	@Override
	public Long getRecordinCount(Timestamp startTime, Timestamp endTime,
			Integer devId) {
		// Returns null when the device or its channel is missing; otherwise it counts that
		// channel's entries in the time range.
		logger.info("getRecordinCount in devId = " + devId);
		ParkDevice parkDevice = (ParkDevice) parkDeviceBiz.get(devId);
		if (Validator.isNotNull(parkDevice) && Validator.isNotNull(parkDevice.getParkChannel())) {
			logger.info("getRecordinCount in channelId = " + parkDevice.getParkChannel().getId());
			return dao.getRecordinCountByChannelId(startTime, endTime,
					parkDevice.getParkChannel().getId());
		}
		return null;
	}

	@Override
	public List<JSONObject> getRecordinJsonList(Timestamp startTime,
			Timestamp endTime, Integer devId, Integer pageNo, Integer pageSize) {
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		ParkDevice parkDevice = (ParkDevice) parkDeviceBiz.get(devId);
		if (Validator.isNotNull(parkDevice) && Validator.isNotNull(parkDevice.getParkChannel())) {
			JSONObject json = null;
			// Each paged row is an Object[] whose first three positions are plate, park time and
			// person id. The device id is added to every JSON object, and a device without a
			// channel yields an empty list.
			Page page = dao.getRecordinByChannelId(startTime, endTime,
					parkDevice.getParkChannel().getId(), pageNo, pageSize);
			List<Object> objList = (List<Object>) page.getResult();
			for (Object obj : objList) {
				json = new JSONObject();
				Object[] ary = (Object[]) obj;
				JSONObjectUtil.setToJson(json, "carNumber", ary[0]);
				JSONObjectUtil.setToJson(json, "parkTime", ary[1]);
				JSONObjectUtil.setToJson(json, "personId", ary[2]);
				JSONObjectUtil.setToJson(json, "devId", devId);
				jsonObjects.add(json);
			}
		}
		return jsonObjects;
	}

	@Override
	public boolean updatePhotoPath(String msgId, String pathStr) {
		boolean flag = true;
		// The HQL template takes the path first and the message id second. The result is false
		// when no row was updated.
		String hql = SQLUtil.getHQL("park.parkRecordinBiz.updatePhotoPath");
		int ret = dao.excuteHql(String.format(hql, pathStr, msgId));
		if (ret <= 0) {
			flag = false;
		}
		return flag;
	}

	@Override
	public ParkAuthorize getAuthByLicense(
			ParkProcessParameter parameter,
			ParkEntranceArea entrArea, String flag) {
		// Returns the authorization to apply, or null so the car is treated as temporary. It may
		// rewrite the parameter's license and card number to the registered values. In "one" lot
		// mode a precision match is used; otherwise the exact car number is looked up and checked
		// against spare-space counts.
		ParkAuthorize auth = null;
		List<ParkAuthorize> authAry;
		String license = parameter.getLicense();
		String mode = PropertiesUtil.getValue("park.parkingLotModel");
		if ("one".equalsIgnoreCase(mode)) { // 单停车场
			auth = parkAuthorizeBiz.getAuthorByPrec(license);
			if (Validator.isNotNull(auth)) {
				parameter.setLicense(auth.getParkCarNumber().getCarNumber());
				parameter.setCardNumber(auth.getParkCarNumber().getCardNo());
				// Without parking-space display the authorization must list this entrance area.
				// With it, the entrance must belong to the authorized space's area or, for a small
				// area, to its parent area.
				if (!ParkCommonUtil.displayParkingSpace()) {
					Set<ParkEntranceArea> entrAreaSet = auth.getParkEntranceAreaSet();
					if (!entrAreaSet.contains(entrArea)) {
						auth = null;
					}
				} else {
					ParkParkingArea parkArea = auth.getParkParkingSpace().getParkParkingArea();
					boolean isInclude = includeEntrAreaId(parkArea, entrArea.getId());
					if (!isInclude) {
						auth = null;
					}
				}
			}
		} else {
			ParkCarNumber carNumber = parkCarNumberBiz.getCarNumberByLicense(license);
			if (Validator.isNotNull(carNumber) && Validator.isNotNull(carNumber.getParkPerson().getParkAuthorizeSet())) {
				parameter.setLicense(carNumber.getCarNumber());
				parameter.setCardNumber(carNumber.getCardNo());
				int pId = carNumber.getParkPerson().getId();
				List<String> licenseAry = null;
				ParkParkingArea parkingArea = entrArea.getParkParkingArea();// 岗亭所在的停车场
				List<ParkRecordin> recordinAry;
				StringBuffer areaIdsBuf = new StringBuffer();
				areaIdsBuf.append(parkingArea.getId());
				// With parking-space display in a big area, its small sub-areas are added to the
				// id list, e.g. "5,8,9", so records and authorizations in sub-areas count too.
				if (ParkCommonUtil.displayParkingSpace() && parkingArea.getAreaType() == ParkConstUtil.PARKAREA_BIG) {
					if (Validator.isNotNull(parkingArea.getParkParkingAreaSet())) {
						for (ParkParkingArea smallArea : parkingArea.getParkParkingAreaSet()) {
							areaIdsBuf.append(",").append(smallArea.getId());
						}
					}
				}
				// On check-in a fixed authorization is granted only while the person's valid
				// authorizations outnumber their month-type plates already inside. With 2
				// authorizations and 1 plate inside the first is returned; with 2 inside the car
				// enters as temporary.
				if (flag.equals("checkin")) {
					authAry = parkAuthorizeBiz.getValidAuthByPIdAndAreaId(pId, areaIdsBuf.toString());
					if (authAry.size() > 0) { // 配置车位
						licenseAry = parkCarNumberBiz.getAllLicenseByPers(carNumber.getParkPerson().getId(), carNumber.getCarNumber());
						recordinAry = getAllRecordin(licenseAry, areaIdsBuf.toString());
						if (authAry.size() > recordinAry.size()) { // 车位余量
							auth = authAry.get(0);
						}
					}
				} else {
					// On exit the plate's open record in this area decides. With spare
					// authorizations, a car that entered as tempA under this exact plate stays
					// temporary. Without spare ones, a car that entered under another type gets
					// the first invalid authorization, if any.
					String[] fieldName = new String[] { "carNumber", "status", "parkingAreaId" };
					Object[] objValue = new Object[] { carNumber.getCarNumber(), ParkConstUtil.CAR_STATUS_IN, parkingArea.getId() };
					ParkRecordin recordin = (ParkRecordin) dao.findUniqueByProperties(fieldName, objValue);
					authAry = parkAuthorizeBiz.getValidAuthByPIdAndAreaId(
							pId, areaIdsBuf.toString());
					licenseAry = parkCarNumberBiz.getAllLicenseByPers(carNumber.getParkPerson().getId(), carNumber.getCarNumber());
					recordinAry = getAllRecordin(licenseAry, areaIdsBuf.toString());
					if (authAry.size() > recordinAry.size()) { // 车位余量
						if (Validator.isNotNull(recordin) 
								&& license.equals(carNumber.getCarNumber()) 
								&& "tempA".equals(recordin.getParkCarType().getCode())) {
						} else {
							auth = authAry.get(0);
						}
					} else {
						if (Validator.isNotNull(recordin) && !"tempA"
								.equals(recordin.getParkCarType().getCode())) {
							List<ParkAuthorize> invalidAuthAry = parkAuthorizeBiz.getInvalidAuthByPIdAndAreaId(
									pId, areaIdsBuf.toString());
							if (Validator.isNotNull(invalidAuthAry)) {
								auth = invalidAuthAry.get(0);
							}
						}
					}
				}
			}
		}
		return auth;
	}
	
	private boolean includeEntrAreaId(ParkParkingArea parkArea, Integer entrAreaId) {
		// True when the area itself has the entrance. For a small area its parent's entrances are
		// checked too.
		boolean flag = false;
		for (ParkEntranceArea e : parkArea.getParkEntranceAreaSet()) {
			if (Objects.equals(e.getId(), entrAreaId)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			if (parkArea.getAreaType() == ParkConstUtil.PARKAREA_SMALL) {
				for (ParkEntranceArea e : parkArea.getParkParkingArea().getParkEntranceAreaSet()) {
					if (Objects.equals(e.getId(), entrAreaId)) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	@Override
	public List<ParkRecordin> getAllRecordin(List<String> licenseAry,
			String parkingAreaIds) {
		// Projects distinct plate numbers, so the list holds strings rather than entities; the
		// callers here only compare its size. Only month-prefixed car type codes in the given
		// areas that are still in are counted, and an empty plate list returns an empty list
		// without a query.
		List<ParkRecordin> parkRecordinList = new ArrayList<ParkRecordin>();
		if (licenseAry.size() > 0) {
			Criteria criteria = createCriteria();
			criteria.setProjection(Projections.distinct(Projections
					.property("carNumber")));
			criteria.createAlias("parkCarType", "carType");
			criteria.add(Restrictions.like("carType.code", "month",
					MatchMode.START));
			criteria.add(Restrictions.in("carNumber", licenseAry));
			criteria.add(Restrictions.in("parkingAreaId", BaseStringUtil
					.stringToList(parkingAreaIds)));
			criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
			parkRecordinList = criteria.list();
		}
		return parkRecordinList;
	}

	@Override
	public List<ParkRecordin> getAllRecordin(List<String> licenseAry) {
		// Returns full records for the plates that are still in and whose channel state is
		// CHANNEL_STATE_CART_IN or CHANNEL_STATE_CENT_PAY. An empty plate list skips the query.
		List<ParkRecordin> parkRecordinList = new ArrayList<ParkRecordin>();
		if (licenseAry.size() > 0) {
			Criteria criteria = createCriteria();
			criteria.add(Restrictions.in("carNumber", licenseAry));
			criteria.add(Restrictions.in("channelState", Arrays.asList(
					ParkConstUtil.CHANNEL_STATE_CART_IN,
					ParkConstUtil.CHANNEL_STATE_CENT_PAY)));
			criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
			parkRecordinList = criteria.list();
		}
		return parkRecordinList;
	}

	@Override
	public void saveRecordinByLog(String dataBuf) {
		// The log line is comma separated. Position 0 is the log id, 1 the check-in timestamp in
		// Timestamp.valueOf format, 2 the plate, 5 the device IP, 6 the device event code, and 9
		// the physical status, where "0" means in. At least ten fields are needed.
		String[] values = dataBuf.split(",");
		ParkChannel parkChannel = parkChannelBiz.getChannelByDevIp(values[5]);
		if (Validator.isNotNull(parkChannel)) {
			ParkRecordin parkRecordin = new ParkRecordin();
			List<Short> channelStates = new ArrayList<Short>();
			channelStates.add(parkChannel.getState());
			ParkParkingArea parkingArea = parkChannel.getParkPavilio()
					.getParkEntranceArea().getParkParkingArea();
			List<ParkRecordin> recordinList = getRecordinInfo(values[2],
					ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkingArea
							.getParkParkingLot().getId());
			// An open record for the same plate, channel state and lot is updated instead of
			// creating a new one.
			if (Validator.isNotNull(recordinList))
				parkRecordin = recordinList.get(0);
			parkRecordin.setChannelInId(parkChannel.getId());
			parkRecordin.setChannelState(parkChannel.getState());
			// 值班人员
			ParkPavilio parkPavilioTemp = parkChannel.getParkPavilio();
			ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz
					.findUniqueByProperties(new String[] { "handoverState",
							"pavilioId" }, new Object[] {
							ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES,
							parkPavilioTemp.getId() });
			parkRecordin.setDutyId(parkWorkRecord.getAuthUserId());
			parkRecordin.setDutyName(parkWorkRecord.getAuthUserName());
			parkRecordin.setParkingLotId(parkingArea.getParkParkingLot().getId());
			parkRecordin.setParkingAreaId(parkingArea.getId());
			parkRecordin.setParkingAreaName(parkingArea.getName());
			parkRecordin.setRecordinLogId(Integer.valueOf(values[0]));
			parkRecordin.setCheckInTime(Timestamp.valueOf(values[1]));
			parkRecordin.setCarNumber(values[2]);
			parkRecordin.setSourceDevIp(values[5]);
			parkRecordin.setStatus("0".equals(values[9]) ? ParkConstUtil.CAR_STATUS_IN : ParkConstUtil.CAR_STATUS_OUT); // 物理状态
			// 图片
			String photoPathIn = ParkCommonUtil.getDate() + "\\" + values[5]
					+ "_"
					+ DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "")
					+ values[2] + ".jpg";
			parkRecordin.setPhotoPathIn(photoPathIn);
			parkRecordin.setParkCarType(parkCarTypeBiz.getCarTypeByDevEvent(values[6], values[2]));
			String userName = getUserNameByCarNumber(values[2]);
			parkRecordin.setUserName(userName);
			parkRecordin.setEventType(ParkCommonUtil.getSoftEventByDevEvent(values[6]));
			ParkRecordout parkRecordout = parkRecordoutBiz
					.getByCarNumberAndRecordinTime(parkRecordin.getCarNumber(),
							parkRecordin.getCheckInTime());
			// If an exit record already exists for this plate and check-in time, the record is
			// marked out whatever field 9 says.
			if (null != parkRecordout) {
				parkRecordin.setStatus(ParkConstUtil.CAR_STATUS_OUT);
			}

			ParkRecordin parkRecordinEx = merge(parkRecordin);
			List<ParkPavilio> parkPavilioList = parkPavilioBiz
					.getPaviliosByDevIp(values[5]);
			// A carInfo message is sent only when a pavilio is bound to the device IP; the first
			// one supplies the names and IP.
			if (Validator.isNotNull(parkPavilioList)) {
				CheckOutInfo cheOutInfo = new CheckOutInfo();
				cheOutInfo.setState("in");
				cheOutInfo.setMsgType("carInfo");
				cheOutInfo.setLicenses(values[2]);
				cheOutInfo.setCarTypeName(parkRecordinEx.getParkCarType().getName());
				cheOutInfo.setCarUser(userName);
				cheOutInfo.setRecordinTime(Timestamp.valueOf(values[1]));
				cheOutInfo.setEventType(parkRecordinEx.getEventType().toString());
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioIP(parkPavilio.getIpAddress());
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
				ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
			}
		}
	}

	@Override
	public Integer getMaxRecordinLogId(String sourceDevIp) {
		Integer max = 0;
		// Returns one more than the highest recordinLogId stored for the device IP, or 0 when that
		// IP has none. The max query runs a second time to read the value.
		Criteria criteria = createCriteria();
		criteria.setProjection(Projections.max("recordinLogId"));
		criteria.add(Restrictions.eq("sourceDevIp", sourceDevIp));
		if (Validator.isNotNull(criteria.uniqueResult()))
			max = ((Integer) criteria.uniqueResult()).intValue() + 1;
		return max;
	}

	@Override
	public List<ParkRecordin> findByCheckinIdAndStatus(Integer checkinId, Short status) {
		// Matches records by checkin id and status; both conditions must hold.
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("checkinId", checkinId));
		criteria.add(Restrictions.eq("status", status));
		return criteria.list();
	}

	@Override
	public String getUserNameByCarNumber(String carNumber) {
		// Uses the person of the first car number with this plate. The result is name plus a space
		// and last name when present, so "A" and "B" give "A B" and a missing last name gives "A".
		// Unknown or null plates give "".
		String userName = "";
		if (Validator.isNotNull(carNumber)) {
			List<ParkCarNumber> parkCarNumberList = parkCarNumberBiz.findBy(
					"carNumber", carNumber);
			if (Validator.isNotNull(parkCarNumberList)) {
				PersPerson persPerson = parkCarNumberList.get(0)
						.getParkPerson().getPerson();
				StringBuffer sb = new StringBuffer();
				sb.append(
						Validator.isNotNull(persPerson.getName()) ? persPerson
								.getName() : "")
						.append(
								Validator.isNotNull(persPerson.getLastName()) ? " "
										+ persPerson.getLastName()
										: "");
				userName = sb.toString();
			}
		}
		return userName;
	}

	@Override
	public Page getParkRecordinList(Integer pageNo, Integer pageSize) {
		// Runs the named report HQL as a paged query.
		return dao.pagedQuery(SQLUtil.getHQL("park.ParkRecordinReportAction.getAllAndExport"), pageNo,pageSize);
	}

}
