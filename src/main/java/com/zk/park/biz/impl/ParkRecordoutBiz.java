/*
 * Runs a vehicle's exit from the lot and keeps the exit, payment and entry records consistent with
 * it. checkoutProcess picks a path from the run mode, channel restrictions, the black and white
 * lists, the fixed-car authorization and the temporary-car rules. Each path calls saveRecordout
 * and then saveCheckout, because the payment record points at the exit record it was given. It
 * then closes the matching entry records and reports to the front end over ParkChargingWebSocket,
 * and may open the gate and queue voice and display content. Central-pay and online (WeChat)
 * charging create replacement entry records, which restoreData and rollBackCheckoutInfo delete or
 * reset when a charge is undone. The rest of the class imports device exit logs and answers count
 * and lookup queries.
 */
package com.zk.park.biz.impl;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.ChargingResults;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.bean.ParkUnmatched;
import com.zk.park.bean.ParkWeChatCharge;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkOvertimeChargeBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkTempBillingBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.dao.IParkRecordoutDao;
import com.zk.park.dev.Park485Protocol;
import com.zk.park.dev.ParkEngineProcess;
import com.zk.park.dev.ParkSendCmd;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkOvertimeCharge;
import com.zk.park.entity.ParkOvertimeChargeExtend;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTempBilling;
import com.zk.park.entity.ParkWorkRecord;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.sdk.ParkWebSocketWechatFun;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.web.ParkChargingWebSocket;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean for exit records. The inherited dao field and the BaseBiz helpers (merge,
 * createCriteria, findUniqueByProperties) act on ParkRecordout.
 */
@Service
public class ParkRecordoutBiz extends BaseBiz<ParkRecordout, IParkRecordoutDao> implements IParkRecordoutBiz {

	private static Logger logger = Logger.getLogger(ParkRecordoutBiz.class);

	/**
	 * Injected collaborators. Apart from these services and static constants the class holds no
	 * fields, so every step of an exit flow passes its state through the ParkProcessParameter
	 * argument.
	 */
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired
	private IParkBlackWhiteBiz parkBlackWhiteBiz;
	@Autowired
    private IParkRecordinBiz parkRecordinBiz;
	@Autowired
	private ParkEngineProcess parkEngineProcess;
    /**
     * Injected as the concrete ParkParkingMeterBiz, not an interface. It loads, merges and deletes
     * the payment (meter) records that saveCheckout, restoreData and rollBackCheckoutInfo handle.
     */
    @Autowired
	private ParkParkingMeterBiz parkingMeterBiz;
    @Autowired
	private IParkChannelBiz parkChannelBiz;
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    @Autowired
    private IParkOvertimeChargeBiz overtimeChargeBiz;
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    @Autowired
    private IParkCarTypeBiz parkCarTypeBiz;
    @Autowired
	private IParkWorkRecordBiz parkWorkRecordBiz;
    @Autowired
	private IParkAccDoorBiz parkAccDoorBiz;
    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;
    @Autowired
    private IParkCarNumberBiz parkCarNumberBiz;
    @Autowired
	private IParkTempBillingBiz parkTempBillingBiz;
	@Autowired
	private IParkParkingLotBiz parkParkingLotBiz;
	
	/**
	 * Compared with ParkOvertimeChargeExtend.getIncludeRetentionTime() in overTimeProcess and
	 * wechatOverTime. When they match, the free retention minutes are taken off before the
	 * overtime is billed.
	 */
	private static final Short NOINCLUDE=(short) 0;
	
	/**
	 * Re-bills an exit that already has a payment record. It reads the old meter, undoes it with
	 * restoreData, and runs checkoutProcess again with the same entry record and relief amount.
	 */
	@Override
	public void recount(ParkProcessParameter processParameter) {
		// The meter must be read before restoreData deletes it, because its entry ID and relief
		// amount feed the new charge.
		ParkParkingMeter parkingMeter = (ParkParkingMeter) parkingMeterBiz.get(processParameter.getParkParkingMeterId());
		// 再次计费时记录重算的入场记录ID
		processParameter.setRecordinId(parkingMeter.getRecordinId());
		// 再次计费时记录重算减免的金额
		Double reliefAmount = parkingMeter.getReliefAmount();
		// Relief is rounded to one decimal with ParkCommonUtil.oneDecimal before it is stored on
		// the parameter.
		processParameter.setReliefAmount(ParkCommonUtil.oneDecimal(reliefAmount));
		// Deletes the old meter and exit record, returns the entry record to in-lot, and clears
		// any matching temp billing row.
		restoreData(processParameter.getParkParkingMeterId());
		// Clearing the ID matters: saveCheckout reuses a meter whenever the parameter still holds
		// an ID, and that meter has just been deleted.
		processParameter.setParkParkingMeterId(null);
		
		// In camera mode, a missing device means the request came from the central pay station. In
		// any other mode, a missing access door ID means the same, and a present one gives the
		// channel through the door's binding. In camera mode with a device nothing is set here,
		// because checkoutProcess gets the channel from the device.
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera") && Validator.isNull(processParameter.getDevice())) {
			//1.1 视频识别模式下执行中心收费时的处理；
			processParameter.setCentralPay(true);
		} else if (!PropertiesUtil.getValue("park.runningMode").equals("lprCamera")){
			if ((Validator.isNull(processParameter.getAccDoorId()))) {
				// 通道模式执行中心收费时的处理；
				processParameter.setCentralPay(true);
			} else {
				// findUniqueBy returns a single door for the door ID; its channel is what
				// checkoutProcess will use as the exit lane.
				ParkAccDoor parkAccDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("doorId", processParameter.getAccDoorId());
				processParameter.setParkChannelId(parkAccDoor.getParkChannel().getId());
			}
		}
		
		// Runs the full exit decision with the restored entry ID, so centralPayForTemp and
		// tempCarProcess load that record instead of the first match.
		checkoutProcess(processParameter);
	}
	
	/**
	 * 车辆出场流程。
	 * @param processParameter 出场所需参数。
	 * @return 车辆是否释放。
	 */
	@Override
	public boolean checkoutProcess(ParkProcessParameter processParameter) {
		// Result stays true (vehicle released) unless a branch below sets it to false; several
		// branches that only prompt the operator leave it true.
		boolean ret = true;
		// 当前通道
		ParkChannel parkChannel = null;
		// 相机地址
		String pavilioIP = "";
		// 车牌
		String license = processParameter.getLicense();
		// 是否中心收费
		boolean centralPay = processParameter.isCentralPay();
		// 运行模式
		String runMode = PropertiesUtil.getValue("park.runningMode");
		
		// 1. 视频识别出场
		ParkDevice parkDevice = processParameter.getDevice();
		// In camera mode the lane comes from the capturing device. Otherwise it comes from
		// parkChannelId. Either way the lane's pavilion IP overwrites the parameter's, because
		// later lookups (pavilion, operator on duty, front-end routing) key on that IP. With
		// neither source, for example central pay, the caller's IP is kept.
		if (runMode.equals("lprCamera") && Validator.isNotNull(parkDevice)) {
			parkChannel = parkChannelBiz.get(parkDevice.getParkChannel().getId());
			pavilioIP = parkChannel.getParkPavilio().getIpAddress();
			processParameter.setPavilioIP(pavilioIP);
		}

		// 1.1 通道模式
		if (!runMode.equals("lprCamera") && Validator.isNotNull(processParameter.getParkChannelId())) {
			// Only reached outside camera mode; the channel ID was set by the caller or by recount
			// from the access door.
			parkChannel = parkChannelBiz.get(processParameter.getParkChannelId());
			pavilioIP = parkChannel.getParkPavilio().getIpAddress();
			processParameter.setPavilioIP(pavilioIP);
		}	
		
		// 1.2 基本信息
		boolean isTempMultiple = ParkCommonUtil.multipleInOut(ParkConstUtil.CAR_TYPE_TEMP);
		// A blank plate means only the vehicle front was detected. It decides between the
		// plate-based branches (step 4) and the manual or anonymous branch (step 5).
		boolean isEmpty = StringUtils.isBlank(license);
		// The pavilion found by IP supplies the entrance area, which scopes the authorization
		// lookup below.
		ParkPavilio parkPavilio = (ParkPavilio) parkPavilioBiz.findUniqueBy("ipAddress", processParameter.getPavilioIP());
		
		// 1.3 查询非此车道可出车辆类型，检查车辆类型权限
		ParkAuthorize auth = parkRecordinBiz.getAuthByLicense(processParameter,
				parkPavilio.getParkEntranceArea(), "checkout");
		// Lane restriction. When limitMode is 1, the lane's restrictVehicleType string is searched
		// with String.contains: for "tempA" when the car has no authorization, or for the
		// authorized car type code otherwise. Example: restriction "tempA,monthB" and an
		// unauthorized car means the exit is refused with a warning and a "forbidden type" voice
		// prompt. Nothing is saved in that case.
		if (Validator.isNotNull(parkChannel) && parkChannel.getLimitMode() == 1
				&& ((auth == null && Validator.isNotNull(parkChannel.getRestrictVehicleType())
				&& parkChannel.getRestrictVehicleType().contains("tempA"))
				|| (auth != null && Validator.isNotNull(parkChannel.getRestrictVehicleType())
				&& parkChannel.getRestrictVehicleType().contains(auth.getParkCarType().getCode())))) {
			returnFrontTip("warning",
					ApplicationContextUtil.getValue("park_terminalManagement_limitOut"), processParameter);
			// The display shows the localized "unknown" label instead of an empty plate.
			String carNum = (isEmpty ? ApplicationContextUtil.getValue("park_cmd_unknow") : license);
			String content = ParkCommonUtil.getViewContentByKey("limitCarType"); // 禁止类型车辆号牌
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("limitCarType");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, carNum, content, voiceCode, "f", true);

			// Returns before any record is written, so a refused car leaves its entry record
			// untouched.
			return false;
		}
		
		// 2. 出场黑名单车辆
		if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_BLACK, processParameter)) {
			ret = false;
			returnFrontTip("warning", ApplicationContextUtil.getValue("park_blackWhite_tip"), processParameter);
			String content = ParkCommonUtil.getViewContentByKey("blackCar"); // 黑名单或为匹配车辆号牌
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("blackCar");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "f", true);
			
			return ret;
		}
		
		// 3. 白名单车辆
		if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_WHITE, processParameter) || ParkCommonUtil.specialLicense(license)) {
			// White-listed or special plates. At the central station they only get a warning and
			// false, since there is nothing to charge. At a lane, vipProcess records a VIP exit
			// and opens the gate, leaving ret true.
			if (centralPay) {
				ret = false;
				returnFrontTip("warning", ApplicationContextUtil.getValue("park_white_tip"), processParameter);
			} else {
				vipProcess(parkChannel, processParameter, processParameter.getPhotoPath());
			}
			
			return ret;
		}
		
		// 4. 识别的车牌数据不为空的情况
		if (!isEmpty) {
			// A matched authorization means a fixed car. checkBlackWhite may already have replaced
			// the plate with the white-list spelling, but only on the white-list path, which
			// returned above.
			if (Validator.isNotNull(auth)) {
				// 4.1 固定车出场
				ParkCommonUtil.photoRename(processParameter);
				if (centralPay) {
					// 固定车中心收费
					ret = centralPayProcess(ParkConstUtil.CAR_TYPE_FIX, auth, processParameter);
				} else {
					// Attendance data is sent for on-site fixed-car exits only, using the person's
					// pin and the exit time; central-pay exits skip it.
					parkDeviceBiz.sendCarInfoToAtt(auth.getParkPerson().getPerson().getPin(),
							processParameter.getCheckoutTime(), parkDevice);
					// 固定车现场收费
					ret = fixedCarProcess(auth, parkChannel, isTempMultiple, processParameter);
				}
			} else if (centralPay) {
				// 4.2 临时车中心收费
				ret = centralPayProcess(ParkConstUtil.CAR_TYPE_TEMP, null, processParameter);
			} else {
				// 4.3 临时车出场
				ret = tempCarProcess(parkChannel, isTempMultiple, processParameter, null);
			}
		} else {
			// 5. 识别的车牌数据为空的情况（即只识别到车头，未识别到车牌）
			if (!isTempMultiple && (!Validator.isNotNull(parkChannel)
					|| parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_OUT) || centralPay) {
				// 5.1 提示操作员人工处理
				returnFrontResults("check", ApplicationContextUtil.getValue("park_manualCorrection_tip"), "tempA",
						null, processParameter, null);
				if (Validator.isNotNull(parkDevice)) {
					String licenseEx = ApplicationContextUtil.getValue("park_cmd_unknow");
					String content = ParkCommonUtil.getViewContentByKey("sysProcess");
					String voiceCode = ParkCommonUtil.getVoiceCodeByKey("sysProcess");
					ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, licenseEx, content, voiceCode, "K", false);
				}
			} else {
				// 5.2 按临时车出场处理
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
				// Reached for an empty plate when the manual prompt above was not chosen. Because
				// && binds tighter than ||, the prompt is chosen for central pay, or when
				// temporary cars may not pass more than once and there is no lane or the lane is
				// not in the CAR_OUT state. Otherwise the car leaves as an anonymous tempA car
				// with no entry record and a free meter.
				ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType,
						ParkConstUtil.EVENT_GENERAL_CARD);
				// A null entry record makes saveCheckout link the meter to the shared default
				// entry record.
				ParkParkingMeter parkingMeter = saveCheckout(null, null, recordout, "tempA", processParameter);
				// With a null result, checkoutModle takes the free-exit or operator-confirm
				// branch, never the charging one.
				checkoutModle(null, processParameter, "tempCarCharge", parkingMeter, null);
			}
		}
	
		// Also true after the empty-plate manual prompt, so true here does not always mean the
		// gate opened.
		return ret;
	}

	/**
	 * Releases a white-listed or special-plate car without charge. It is only called outside
	 * central pay, so parkChannel is the exit lane and must not be null: the lot ID is read
	 * through it.
	 */
	private void vipProcess (ParkChannel parkChannel, ParkProcessParameter processParameter, String photoPathOut) {
		
		String license = processParameter.getLicense();
		ParkDevice parkDevice = processParameter.getDevice();
		ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
		// 1.保存出场记录
		ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType, ParkConstUtil.EVENT_VISITOR_VIP);
		// 2.更新入场记录
		ParkRecordin recordin = null;
		// The lot ID keeps entry-record searches inside the lot the exit lane belongs to.
		int parkLotId = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		// 2.1 按当前通道状态查询入场记录（完全匹配）
		List<Short> channelStates = getChannelState(parkChannel);
		List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license,
				ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
		// Only the first exact match is closed; other open records for the same plate stay as they
		// are.
		if (recordinList.size() > 0) {
			recordin = recordinList.get(0);
			parkRecordinBiz.updateRecordinState(recordin);
		}
		// 2.2 查询入场记录（完全匹配状态为在场的）
		List<Short> channelStatesMin = new ArrayList<Short>();
		// A second search for an entry in the CAR_IN state closes that record too, so a car
		// leaving both an inner and an outer area does not stay in-lot in either.
		channelStatesMin.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
		List<ParkRecordin> recordinListMin = parkRecordinBiz.getRecordinInfo(license,
				ParkConstUtil.EXACT_MATCH.shortValue(), channelStatesMin, parkLotId);
		if (recordinListMin.size() > 0) {
			parkRecordinBiz.updateRecordinState(recordinListMin.get(0));
		}
		// 3.保存出场缴费信息
		saveCheckout(null, recordin, recordout, "tempA", processParameter);
		// 4.给前台相关信息
		returnFrontResults("carInfo", "", "tempA", "", processParameter
				, ParkConstUtil.EVENT_VISITOR_VIP.toString());
		// A null door is passed, so the gate is driven through the device. A non-zero return is
		// treated as failure and only triggers a warning: the records are already saved.
		int openRet = parkRecordinBiz.openChannelGate(parkDevice, null);
		if (0 != openRet) {
			logger.info("Open Gate failure --- ");
			returnFrontTip("warning", ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"), processParameter);
		}
		// 5.语音提示
		String content = ParkCommonUtil.getViewContentByKey("peace");
		String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");
		ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "Z", true);
		// 6.离线扫码写数据
		String weChatPay = PropertiesUtil.getValue("park.weChatPay");
		// Online payment is enabled only when park.weChatPay is exactly "1". The push is skipped
		// for CAR_OUT lanes and keyed by checkinId, the root entry ID, so derived entry records
		// map back to the first check-in.
		if ("1".equals(weChatPay)) {
			// 发送给前端停车缴费信息
			if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return;}
			ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
			if (Validator.isNotNull(webSocketWeChatFun) && Validator.isNotNull(recordin)) {
				Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
				webSocketWeChatFun.sendRecordoutMsgs(checkinId);
			}
		}
	}
	
	/**
	 * 中心收费流程
	 * @param authType 车辆类型（临时车、固定车）
	 * @param auth 授权
	 * @param processParameter 流程参数
	 * @return 车辆是否释放
	 */
	private boolean centralPayProcess(Short authType, ParkAuthorize auth, ParkProcessParameter processParameter) {
		// Starts as true. Only centralPayForTemp can return false from here; warning-only branches
		// release nothing but report true.
		boolean centralPayRet = true;
		// 1. 固定车中心收费
		if (authType == ParkConstUtil.CAR_TYPE_FIX) {
			// compareDate(now, endTime) returning true is treated as a still-valid authorization.
			// Valid fixed cars owe nothing at the central station, so only a tip is shown.
			if (ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()), auth.getEndTime())) {
				//  1.1 固定车有效期内（给前台提示不做任何处理）
				returnFrontTip("warning", ApplicationContextUtil.getValue("park_fixedCharge_tip"), processParameter);
			} else {
				// 1.2 固定车已过有效期，判断是否需要固定车转临时车收费
				if (ParkCommonUtil.fixedChangeTemp()) {
					// 开关打开，
					// 1.2.1 则只更改车辆状态不收费
					if (PropertiesUtil.getValue("park.temporaryCarGoMore").equalsIgnoreCase("true")) {
						// With temporaryCarGoMore set to "true" (any case), expired fixed cars
						// converted to temporary are not charged centrally, matching the
						// temporary-car rule below.
						returnFrontTip("warning", ApplicationContextUtil.getValue("park_tempCar_noCharge"), processParameter);
					} else {
						// 1.2.2 按照临时车收费
						if (processParameter.getCarType().equals("monthA") || processParameter.getCarType().equals("monthB")
								|| processParameter.getCarType().equals("monthC") || processParameter.getCarType().equals("monthD")) {
							// The four monthly codes are mapped to tempA so the charge engine
							// applies the temporary rule; any other code, for example an existing
							// temp code, is kept.
							processParameter.setCarType("tempA");
						}
						// The authorization is passed along so the charge engine can take the
						// expired fixed car into account.
						centralPayRet =  centralPayForTemp(processParameter, auth);
					}
				} else {
					// The fixed-to-temp switch is off: an expired authorization is only reported
					// and nothing is billed.
					returnFrontTip("warning", ApplicationContextUtil.getValue("park_authInvalid_tip"), processParameter);
				}
			}
		} else {
			// 2. 临时车中心收费
			// 2.1 开关关闭时按临时车收费，否则只提示不收费
			if (authType == ParkConstUtil.CAR_TYPE_TEMP && PropertiesUtil.getValue("park.temporaryCarGoMore").equalsIgnoreCase("false")) {
				// Temporary cars are billed at the central station only when temporaryCarGoMore
				// equals "false" ignoring case. Any other value, including "true", gives a
				// no-charge tip.
				centralPayRet =  centralPayForTemp(processParameter, null);
			} else {
				returnFrontTip("warning", ApplicationContextUtil.getValue("park_tempCar_noCharge"), processParameter);
			}
		}
			
		return centralPayRet;
	}
	
	/**
	 * 临时车辆中心收费流程
	 * @param processParameter
	 * @param auth 授权
	 * @return 车辆是否释放
	 */
	private boolean centralPayForTemp(ParkProcessParameter processParameter, ParkAuthorize auth) {
		// Starts true. It turns false only on the normal-charge branch and inside overTimeProcess,
		// where the car must still leave through an exit lane after paying.
		boolean centralPayForTemp = true;
		String license = processParameter.getLicense();
		String pavilioIP = processParameter.getPavilioIP();
		String tempCarType = processParameter.getCarType();
		// The pavilion list for the IP must not be empty: get(0) is used without a check.
		Integer parkLotId = ((ParkPavilio) parkPavilioBiz.findBy("ipAddress",pavilioIP).get(0))
				.getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		// Central pay looks only at records in the CART_IN and CENT_PAY states, the same states
		// getChannelState uses for CART_OUT and CENT_EXPORT exit lanes.
		List<Short> channelStates = new ArrayList<Short>();
		channelStates.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
		channelStates.add(ParkConstUtil.CHANNEL_STATE_CENT_PAY);
		List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license,
				ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
		// No matching record jumps to the manual prompt at the end, even when recount supplied a
		// record ID.
		if (recordinList.size() > 0) {
			ParkRecordin recordin = null;
			// recount sets the ID, so re-billing reloads exactly the record that was undone
			// instead of the newest match.
			if (Validator.isNotNull(processParameter.getRecordinId())) {
				recordin = (ParkRecordin) parkRecordinBiz.get(processParameter.getRecordinId());
			} else {
				recordin = recordinList.get(0);
				// The root check-in ID is stored, not the matched record's own ID, so later
				// recounts and billing rows refer to the first entry of a chain.
				Integer checkinId = (Validator.isNotNull(recordin.getCheckinId())) ? recordin.getCheckinId() : recordin.getId();
				processParameter.setRecordinId(checkinId);
			}
			
			// 线上计费未完成支付时，回滚线上计费生成的数据
			if ("1".equals(PropertiesUtil.getValue("park.weChatPay"))
					&& recordin.getEventType() == ParkConstUtil.EVENT_ONLINE_CHARGE) {
				// An unfinished online charge left a provisional meter, exit and entry. Rolling it
				// back returns the original entry record, which is then billed as if the online
				// step had never happened.
				recordin = rollBackCheckoutInfo(recordin.getId(), recordin.getParkingMeterId());
			}
			// 已在中心缴费的按超时处理
			if (recordin.getChannelState() == ParkConstUtil.CHANNEL_STATE_CENT_PAY) {
				// An earlier central payment makes this visit an overtime check measured from that
				// record's check-in time.
				centralPayForTemp = overTimeProcess(recordin, parkLotId, processParameter);
			// 已线上缴费完成
			} else if ("1".equals(PropertiesUtil.getValue("park.weChatPay"))
					&& recordin.getEventType() == ParkConstUtil.EVENT_ONLINE_COMPLETE) {
				// Online payment already completed: within the retention minutes nothing is owed;
				// beyond them overtime is billed the same way as after a central payment.
				if (judgeOverTime(recordin.getParkingLotId(), processParameter.getCarType(),
						recordin.getCheckInTime())) {
					// 未超时，停车费已交，给前台提示不做任何处理
					returnFrontTip("warning", ApplicationContextUtil.getValue("park_centerCharge_tip"), processParameter);
				} else {
					centralPayForTemp = overTimeProcess(recordin, parkLotId, processParameter);
				}
			} else {
				// The normal central charge returns false because the car is not released here; it
				// leaves later through an exit lane once the new CENT_PAY record exists.
				centralPayForTemp = false;
				// 1. 正常收费
				ChargingResults result = parkEngineProcess.chargeProcess(recordin.getId(), tempCarType,
						processParameter.getFreeMinutes(), processParameter.getCheckoutTime(), auth);
				// 首先判断费用
				if (Double.valueOf("0.0").equals(result.getFinalAmount())) {
					// A zero amount returns before any record is written, so the entry record
					// keeps its state and the car can still be charged at the lane.
					returnFrontTip("warning", ApplicationContextUtil.getValue("park_tempCar_noChargeParams"), processParameter);
					return centralPayForTemp;
				}
				
				// The original entry channel is kept for the replacement entry record created
				// below.
				ParkChannel parkChannel = parkChannelBiz.get(recordin.getChannelInId());
				// 2. 更改入场记录
				// 2.1 保存出场记录
				ParkChannel parkChannelCenter = parkChannelBiz.get(processParameter.getParkChannelId());
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
				ParkRecordout recordout = saveRecordout(processParameter, parkChannelCenter, parkCarType, ParkConstUtil.EVENT_GENERAL_CARD);
				// 2.2 更新入场纪录
				parkRecordinBiz.updateRecordinState(recordin);
				// 2.2 保存出场缴费信息
				ParkParkingMeter parkingMeter = saveCheckout(result, recordin, recordout, tempCarType, processParameter);
				// Defaults to the tempA car type ID and switches to the parameter's car type when
				// Redis has a type for that code.
				Integer carTypeId = parkCarType.getId();
				ParkCarType parkCarTypeEx = (ParkCarType) ParkCommonUtil.getRedisToObject(tempCarType, ParkCarType.class);
				if (Validator.isNotNull(parkCarTypeEx)) {
					carTypeId = parkCarTypeEx.getId();
				}
				// Photo and card number are copied from the closed record so the replacement entry
				// record keeps the original capture.
				processParameter.setPhotoPath(recordin.getPhotoPathIn());
				processParameter.setCardNumber(recordin.getCardNumber());
				ParkParkingArea parkParkingArea = parkParkingAreaBiz.get(recordin.getParkingAreaId());
				// Creates the replacement entry record in the CENT_PAY state on the original entry
				// channel and area. The exit lane will later find it, and overTimeProcess or
				// tempChargeCenter will check its retention time.
				parkRecordinBiz.saveRecordin(processParameter, parkChannel, carTypeId, ParkConstUtil.EVENT_GENERAL_CARD, ParkConstUtil.CHANNEL_STATE_CENT_PAY, parkParkingArea);
				// 3. 给前台相关信息
				tipCenterPayResult("centerCharge", result, parkingMeter, processParameter);
				// 4. 离线扫码写数据
				String weChatPay = PropertiesUtil.getValue("park.weChatPay");
				// Upserts one temp billing row per root check-in ID with the centre-pay method and
				// the received amount. It is skipped when the entry channel is in the CAR_OUT
				// state.
				if ("1".equals(weChatPay)) {
					// 发送给前端停车缴费信息
					if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return centralPayForTemp;}
					Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
					// 微信支付处理
					ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", checkinId);
					if (Validator.isNull(tempBilling)) {
						tempBilling = new ParkTempBilling();
						tempBilling.setRecordinId(checkinId);
					}
					tempBilling.setLicense(license);
					tempBilling.setParkingLotId(recordout.getParkingLotId());
					tempBilling.setEventType(recordout.getEventType());
					tempBilling.setPaymentMethod(ParkConstUtil.PAY_METHOD_CENTERPAY);
					tempBilling.setReceiveAmount(parkingMeter.getReceiveAmount());
					tempBilling.setStatus(ParkConstUtil.CAR_STATUS_IN);
					tempBilling.setCreateTime(new Timestamp(System.currentTimeMillis()));
					tempBilling.setParkingMeterId(parkingMeter.getId());
					parkTempBillingBiz.merge(tempBilling);
				}
			}
		} else {
			// 未查到临时车入场纪录，为操作员提供一次手动出车机会
			returnFrontResults("check", ApplicationContextUtil.getValue("park_noCheckinRecord_tip"), "tempA", null, processParameter, null);
		}
		
		// When no entry record was found the operator gets the manual prompt and the result stays
		// true, although nothing was released.
		return centralPayForTemp;
	}
	
	/**
	 * 固定车流程
	 * @param auth 固定车授权
	 * @param parkChannel 当前通道
	 * @param isTempMultiple 是否允许临时车多次入场
	 * @param processParameter 处理流程参数
	 * @return 车辆是否释放
	 */
	private boolean fixedCarProcess(ParkAuthorize auth, ParkChannel parkChannel, boolean isTempMultiple,
			ParkProcessParameter processParameter) {
		// Starts true; the no-permission, no-record and expired branches set it to false, and the
		// charging branches take their result from checkoutModle or tempCarProcess.
		boolean retFixed = true;
		ParkRecordin recordin = null;
		String license = processParameter.getLicense();
		ParkDevice parkDevice = processParameter.getDevice();
		Integer parkLotId = 
				parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		List<Short> channelStates = getChannelState(parkChannel);
		// Must parse as a Short, since Short.valueOf reads it whenever the exact search finds
		// nothing. When it differs from EXACT_MATCH, the second search loosens plate matching to
		// that precision.
		String entryPrec = PropertiesUtil.getValue("park.entryPrecision"); // 查询入场记录精确度
		// 1.查询入场记录
		List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license, ParkConstUtil.EXACT_MATCH, channelStates, parkLotId);
		// Fuzzy matching is only tried after an exact search fails, so an exact record always
		// wins.
		if (recordinList.size() <= 0) {
			if (!ParkConstUtil.EXACT_MATCH.equals(Short.valueOf(entryPrec))) {
				recordinList = parkRecordinBiz.getRecordinInfo(license, Short.valueOf(entryPrec), channelStates, parkLotId);
			}
		}
		// The first record is used when the list passes Validator.isNotNull; otherwise recordin
		// stays null and saveCheckout falls back to the default entry record.
		if (Validator.isNotNull(recordinList)) {
			recordin = recordinList.get(0);
		}
		// 2. 查出允许多次入场数据
		boolean isMultiple = ParkCommonUtil.multipleInOut(ParkConstUtil.CAR_TYPE_FIX);

		// Lane permission is checked before validity, so a car that is both unauthorized for the
		// lane and expired is told it lacks permission.
		if (!parkRecordinBiz.checkFixedAuthArea(auth.getParkPerson(), parkChannel)) {
			// 2.1 固定车无权限车道进入（给前台提示不做任何处理）
			retFixed= false;
			returnFrontTip("warning", license + "(" + auth.getParkCarType().getName() + ")"
					+ ApplicationContextUtil.getValue("park_recordin_noEntersPermission"), processParameter);
			String content = ParkCommonUtil.getViewContentByKey("noPermission");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("noPermission");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "f", true);
		} else if (ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()), auth.getEndTime())) {
			// 2.2 固定车有效期内
			// 2.2.1 固定车有效期内无入场记录（非多次入场）（给前台提示手动处理）
			if (!Validator.isNotNull(recordinList) && !isMultiple && parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_OUT) {
				retFixed= false;
				returnFrontResults("check", ApplicationContextUtil.getValue("park_fixedNoRecord_tip"),
						"fixed", null, processParameter, null);
				String content = ParkCommonUtil.getViewContentByKey("sysProcess");
				String voiceCode = ParkCommonUtil.getVoiceCodeByKey("sysProcess"); // 系统处理中
				ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "K", true);
			} else {
				// 2.2.2 固定车有效期内有入场记录
				// 2.2.2.1 保存出场记录
				ParkRecordout recordout = saveRecordout(processParameter, parkChannel, auth.getParkCarType(),
						ParkConstUtil.EVENT_MONTHLY_FEE);
				// 2.2.2.2 更新入场纪录
				if (Validator.isNotNull(recordinList)) {
					recordin = recordinList.get(0);
					parkRecordinBiz.updateRecordinState(recordin);
				}
				// 2.2.3 出场临时车多次出场
				if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CART_OUT) {
					// On a CART_OUT lane a car may also hold an entry in the CAR_IN state, so that
					// record is closed too and the car is not left in-lot elsewhere.
					channelStates = new ArrayList<Short>();
					channelStates.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
					recordinList = parkRecordinBiz.getRecordinInfo(license, ParkConstUtil.EXACT_MATCH, channelStates, parkLotId);
					if (recordinList.size() > 0) {
						parkRecordinBiz.updateRecordinState(recordinList.get(0));
					}
				}
				// A null result gives a free meter typed by the authorization's car type code.
				ParkParkingMeter parkingMeter = saveCheckout(null, recordin, recordout, auth.getParkCarType().getCode(),
						processParameter);
				// 2.2.4 固定车中心后缴费
				if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
					// On a CENT_EXPORT lane the front shows the car and owner. The gate is opened
					// here only in camera mode or on manual release; otherwise nothing in this
					// branch opens it.
					ParkCarType carType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
					String userName  = parkRecordinBiz.getUserNameByCarNumber(license);
					returnFrontResults("carInfo", "", carType.getCode(), userName, processParameter,
							ParkConstUtil.EVENT_MONTHLY_FEE.toString());
					// parkRecordinBiz.openChannelGate is given the lane's access door.
					if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera") || processParameter.isManualRelease()) {
						ParkAccDoor accDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("parkChannel.id", parkChannel.getId());
						// 打开道闸
						int openRet = parkRecordinBiz.openChannelGate(parkDevice, accDoor);
						if (0 != openRet) {
							logger.info("Open Gate failure --- ");
							returnFrontTip("warning", ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"), processParameter);
						}
					}
					// 发送语音/视频信息给相机
					outViewAndVioce(auth, parkDevice, license);
				} else {
					// 2.2.5 固定车现场收费
					retFixed = checkoutModle(null, processParameter, "fixCarCharge", parkingMeter, auth);
				}
			}
		} else if (ParkCommonUtil.fixedChangeTemp()) {
			//  2.3 过期后开关打开（固定车转临时车）
			if (Validator.isNotNull(recordinList)) {
				// Marks the conversion so saveRecordout gets the fixed-to-temp event type in
				// tempCarProcess and tempChargeCenter, and the front shows the conversion tip.
				processParameter.setFixToTemp(true);
				// 2.3.1 固定车转临时车执行临时车逻辑
				if (processParameter.getCarType().equals("monthA") || processParameter.getCarType().equals("monthB")
						|| processParameter.getCarType().equals("monthC") || processParameter.getCarType().equals("monthD")) {
					// Monthly codes become tempA so the temporary rule applies; other codes pass
					// through unchanged.
					processParameter.setCarType("tempA");
				}
				// The authorization is passed so the charge engine can still take the former fixed
				// car into account.
				retFixed = tempCarProcess(parkChannel, isTempMultiple, processParameter, auth);
			} else if (!isTempMultiple && parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_OUT) {
				// 2.3.2 固定车转临时车无入场记录（给前台提示手动处理）
				retFixed= false;
				// An expired car converted to temporary with no entry record gets the same manual
				// prompt as a valid one when single passage applies and the lane is not CAR_OUT.
				returnFrontResults("check", ApplicationContextUtil.getValue("park_fixedNoRecord_tip"),
						"fixed", null, processParameter, null);
				String content = ParkCommonUtil.getViewContentByKey("sysProcess");
				String voiceCode = ParkCommonUtil.getVoiceCodeByKey("sysProcess");
				ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "K", true);
			} else {
				// 2.3.3 临时车允许多次入场或为出场通道时执行临时车逻辑
				retFixed = tempCarProcess(parkChannel, isTempMultiple, processParameter, auth);
			}
		} else {
			// 2.4 过期后开关关闭（给前台提示固定车已无有效期不做任何处理）
			retFixed= false;
			// The conversion switch is off: the car is refused and an expiry voice prompt is
			// queued.
			returnFrontTip("warning", ApplicationContextUtil.getValue("park_authInvalid_tip"), processParameter);
			String content = ParkCommonUtil.getViewContentByKey("outOfDate");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("outOfDate");
			ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "N", true);
		}
		
		return retFixed;
	}

	/**
	 * 出车语音/屏显/英文语音配置信息，关联有效期
	 * @param authorize
	 * @param parkDevice
	 * @param license
	 */
	private void outViewAndVioce (ParkAuthorize authorize, ParkDevice parkDevice, String license) {
		//  显示信息:欢迎您 + 效期提醒
		String content = ParkCommonUtil.getViewContentByKey("peace"); // 欢迎您
		// Defaults to the plain farewell content and voice code, used for temporary cars and for
		// fixed cars far from expiry.
		String voiceBuf = "Z"; // 一路平安
		String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");
		// A null authorization (temporary or unmatched cars) skips the validity reminder.
		if (Validator.isNotNull(authorize)) { // 固定车
			// Days left on the authorization, compared with park.fixedCarWarningDay. Example: 5
			// days left and a warning setting of 7 means the reminder replaces the farewell; with
			// 10 days left it does not.
			int validityDay = ParkCommonUtil.getActiveTime(authorize); // 有效期天数
			String fixedCarWarningDay = PropertiesUtil.getValue("park.fixedCarWarningDay"); // 固定车有效期提醒时间(单位为天)
			// A missing setting turns the reminder off. A non-numeric one makes Integer.valueOf
			// throw.
			if (Validator.isNotNull(fixedCarWarningDay) && validityDay <= Integer.valueOf(fixedCarWarningDay)) {
				// 有效期提醒
				String viewContent = ParkCommonUtil.getViewContentByKey("validity");
				// The validity template is formatted with the day count, so it must hold a single
				// numeric placeholder.
				content = String.format(viewContent, validityDay);
				String validityDays = ParkSendCmd.ToCH(validityDay); // 可发送485协议语音效期天数
				if (Validator.isNull(validityDays)) {
					validityDays = "0";
				}
				// The "T…V" frame wraps the day text from ParkSendCmd.ToCH, or "0" when that
				// returns nothing. The voice code gets the number code for the days from
				// Park485Protocol.
				voiceBuf = "T" + validityDays + "V"; // 效期语音  eg: T01V
				voiceCode = ParkCommonUtil.getVoiceCodeByKey("validity") + ","
						+ Park485Protocol.getNumberCodeByUnit(new BigDecimal(validityDay), 1);	
			}
		}
		
        // replaceExComma tidies the comma-joined voice code before it is queued with the 485
        // frame.
        ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, 
        		ParkCommonUtil.replaceExComma(voiceCode), voiceBuf.toString(), true);
	}

	/**
	 * 临时车流程
	 * @param parkChannel 当前出口通道
	 * @param isTempMultiple 是否允许临时车多次入场
	 * @param processParameter 流程参数
	 * @return 车辆是否释放
	 */
	private boolean tempCarProcess(ParkChannel parkChannel, boolean isTempMultiple,
			ParkProcessParameter processParameter, ParkAuthorize auth) {
		// Starts true; only the no-permission branch, the no-record prompt and tempChargeCenter's
		// result change it.
		boolean retTemp = true;
		String license = processParameter.getLicense();
		ParkDevice parkDevice = processParameter.getDevice();
		String tempCarType = processParameter.getCarType();
		// Needs a non-null lane; central-pay requests never reach this method.
		Integer parkLotId = parkChannel
				.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		List<Short> channelStates = getChannelState(parkChannel);
		// Only exact plate matches are looked up here; fuzzy matching exists only in
		// fixedCarProcess.
		List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license, ParkConstUtil.EXACT_MATCH, channelStates, parkLotId);
		// 1. 临时车无权限进入当前车道
		if (!parkRecordinBiz.checkTempAuthArea("tempA", parkChannel)) {
			// The lane permission is always checked for the "tempA" code, even when the parameter
			// carries another temporary code.
			retTemp = false;
			returnFrontTip("warning", ApplicationContextUtil.getValue("park_tempCar_noAuth_tip"), processParameter);
			String content = ParkCommonUtil.getViewContentByKey("noPermission");
			String voiceCode = ParkCommonUtil.getVoiceCodeByKey("noPermission");
            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "f", true);
		// 2. 临时车有权限进入当前车道
		} else if (isTempMultiple || parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {
			// 2.1 允许临时车多次入场或多次出场的处理
			// 2.1.1 保存出场记录
			Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
			// 2.1.1.1 处理《固定车转临时车时》不允许多次进出的固定车（修改出场记录事件类型，为固定车转临时车）
			if (processParameter.isFixToTemp()) {
				// Converted fixed cars are logged with the fixed-to-temp event instead of the
				// general-card event.
				eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
			}
			// Redis must hold the tempA car type; its absence would fail here or in saveRecordout.
			ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
			// On lanes where temporary cars may pass more than once, or on CAR_OUT lanes, no
			// charge is computed. The exit is written and checkoutModle gets a null result, so
			// only the free or confirm branches apply.
			ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType, eventType);
			// 2.1.2 更新入场纪录
			ParkRecordin recordin = null;
			// An entry match is optional here, because multiple passage allows exits without one.
			if (Validator.isNotNull(recordinList)) {
				recordin = recordinList.get(0);
		        // A record ID set by recount takes priority over the first search result.
		        if (Validator.isNotNull(processParameter.getRecordinId())) {
		        	recordin = (ParkRecordin) parkRecordinBiz.get(processParameter.getRecordinId());
		        }
				// Only the chosen record is closed.
				parkRecordinBiz.updateRecordinState(recordin);
			}
			// 2.1.3 保存出场缴费信息
			ParkParkingMeter parkingMeter = saveCheckout(null, recordin, recordout, tempCarType,
					processParameter);
			// 2.1.4 临时车现场收费
			retTemp = checkoutModle(null, processParameter, "tempCarCharge",
					parkingMeter, null);
		} else {
			// 2.2 不允许临时车重复入场的处理
			if (Validator.isNotNull(recordinList)) {
				// 2.2.1 临时车有入场记录(进入临时车缴费模块)
				ParkRecordin recordin = recordinList.get(0);
		        // As in the multiple-passage branch, a record ID from recount replaces the first
		        // match.
		        if (Validator.isNotNull(processParameter.getRecordinId())) {
		        	recordin = (ParkRecordin) parkRecordinBiz.get(processParameter.getRecordinId());
		        }
				// Single passage with an entry record: tempChargeCenter decides between
				// online-paid, centre-paid and charged exits.
				retTemp = tempChargeCenter(parkChannel, recordin, processParameter, auth);
			} else {
				// 2.2.2 临时车无入场记录(给front提示无入场记录)
				retTemp = false;
				// No entry record under single passage: nothing is saved and the operator is asked
				// to resolve the exit.
				returnFrontResults("check", ApplicationContextUtil.getValue("park_tempNoCheckinRecord_tip"), "tempA", null, processParameter, null);
				String content = ParkCommonUtil.getViewContentByKey("sysProcess");
				String voiceCode = ParkCommonUtil.getVoiceCodeByKey("sysProcess");
	            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "K", true);
			}
		}

		return retTemp;
	}
	
	/**
	 * 临时车有入场记录的处理
	 * @param parkChannel 当前通道
	 * @param recordin 入场记录
	 * @param processParameter 出场流程参数
	 * @return 车辆是否释放
	 */
	private boolean tempChargeCenter(ParkChannel parkChannel, ParkRecordin recordin,
			ParkProcessParameter processParameter, ParkAuthorize auth) {
		// The entry card number is copied first so saveRecordout and the front-end messages carry
		// it.
		processParameter.setCardNumber(recordin.getCardNumber());
		boolean retTempCharge = true;
		String license = processParameter.getLicense();
		ParkDevice parkDevice = processParameter.getDevice();
		String tempCarType = processParameter.getCarType();
		// Blank plates and the literal "Empty" are replaced by the localized unknown label in the
		// parameter, which is what saveRecordout stores as the car number.
		if (StringUtils.isBlank(license) || license.equals("Empty")) {
			license = ApplicationContextUtil.getValue("park_cmd_unknow");
			processParameter.setLicense(license);
		}
		
		// 线上计费未完成支付时，回滚线上计费生成的数据
		if ("1".equals(PropertiesUtil.getValue("park.weChatPay"))
				&& recordin.getEventType() == ParkConstUtil.EVENT_ONLINE_CHARGE) {
			// Same rollback as in centralPayForTemp: the provisional online charge is removed and
			// the original entry record continues.
			recordin = rollBackCheckoutInfo(recordin.getId(), recordin.getParkingMeterId());
		}
		
		// 已线上缴费完成
		if ("1".equals(PropertiesUtil.getValue("park.weChatPay"))
				&& recordin.getEventType() == ParkConstUtil.EVENT_ONLINE_COMPLETE) {
			// 判断是否超过最长免费停车时间
			if (judgeOverTime(recordin.getParkingLotId(), processParameter.getCarType(), recordin.getCheckInTime())) {
				// 未超过最长免费停车时间
				if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
					// 中心后缴费
					centralPayExport(processParameter, parkChannel, recordin, parkDevice, auth);
				} else {
					// 现场收费
					Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
					// 1 处理《固定车转临时车时》不允许多次进出的固定车（修改出场记录事件类型，为固定车转临时车）
					if (processParameter.isFixToTemp()) {
						// The converted-fixed-car event type applies only to this on-site free
						// exit after online payment.
						eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
					}
					// 保存出场记录
					ParkRecordout recordout = saveRecordout(processParameter, parkChannel,
							(ParkCarType) parkCarTypeBiz.findBy("code", "tempA").get(0), eventType);
					// 更新入场记录
					parkRecordinBiz.updateRecordinState(recordin);
					// 保存出场缴费信息
					ParkParkingMeter parkingMeter = saveCheckout(null, recordin, recordout,
							tempCarType, processParameter);
					// checkoutModle with a null result lets the car out for free or asks for
					// confirmation, depending on the lane and pavilion settings.
					retTempCharge = checkoutModle(null, processParameter, "tempCarCharge",
							parkingMeter, null);
				}
			} else {
				// Online payment made but the retention time has passed: a CENT_EXPORT lane sends
				// the driver back to pay. Other lanes bill the overtime on the spot below.
				if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
					// 已超时，提示重新缴费
					retTempCharge = false;
					// 给前台提示
					returnFrontTip("warning", ApplicationContextUtil.getValue("park_overTimeCharge_tip"), processParameter);
					// Nothing is saved on this refusal, so the car can pay again and return to the
					// lane.
					String content = ParkCommonUtil.getViewContentByKey("repayment"); // 请重新缴费
					String voiceCode = ParkCommonUtil.getVoiceCodeByKey("repayment");
		            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "c", true);
				} else {
					Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
					// 1.1 处理《固定车转临时车时》不允许多次进出的固定车（修改出场记录事件类型，为固定车转临时车）
					if (processParameter.isFixToTemp()) {
						eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
					}
					// 1.2 保存出场记录
					ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
					// The exit record is written before the overtime amount is known, because
					// saveCheckout links the meter to it.
					ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType, eventType);
					// 1.3 更新入场记录
					parkRecordinBiz.updateRecordinState(recordin);
					// 1.4 保存出场缴费信息
					ChargingResults result = new ChargingResults();
					// Fills the amount and the overtime charging type only when the lot has an
					// overtime rule and the retention is exceeded; otherwise the result stays
					// empty.
					wechatOverTime(result, recordin, parkCarType.getCode());
					ParkParkingMeter parkingMeter = saveCheckout(result, recordin, recordout,
							tempCarType, processParameter);
					// 1.5 更新入场记录
					dao.flush();
					// Records are flushed just before this, so the CAR_IN search below runs after
					// the updates above have been written. A matching outer-area record is then
					// closed as well.
					List<Short> channelStates = new ArrayList<Short>();
					channelStates.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
					Integer parkLotId = parkChannel
							.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
					List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license,
							ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
					// Only the first CAR_IN match is closed.
					if (recordinList.size() > 0) {
						parkRecordinBiz.updateRecordinState(recordinList.get(0));
					}
					// The filled result sends checkoutModle to its charging branch when the amount
					// is non-zero.
					retTempCharge = checkoutModle(result, processParameter, "tempCarCharge", parkingMeter, auth);
				}
			}
		} else {
			// CENT_EXPORT lanes only let out cars that have paid centrally or owe nothing; they
			// never take payment themselves.
			if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
				// 已在中心缴费
				if (recordin.getChannelState() == ParkConstUtil.CHANNEL_STATE_CENT_PAY) {
					// 判断是否超过最长免费停车时间
					if (!judgeOverTime(recordin.getParkingLotId(), processParameter.getCarType(), 
							recordin.getCheckInTime())) {
						// 已超出时间
						retTempCharge = false;
						// 给前台提示
						returnFrontTip("warning", ApplicationContextUtil.getValue("park_overTimeCharge_tip"), processParameter);
						// A central payment older than the retention time is refused with a repay
						// prompt; no record changes.
						String content = ParkCommonUtil.getViewContentByKey("repayment"); // 请重新缴费
						String voiceCode = ParkCommonUtil.getVoiceCodeByKey("repayment");
			            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "c", true);
					} else {
						// 中心后缴费
						centralPayExport(processParameter, parkChannel, recordin, parkDevice, auth);
					}
				 // 未在中心缴费
				} else {
					// 核检应缴金额是否为0，是则直接出车
					ChargingResults ret = getChargeResult(recordin, tempCarType, processParameter);
					// A zero charge lets the car out through centralPayExport even without a
					// central payment.
					if (ret.getFinalAmount().doubleValue() == 0) {
						centralPayExport(processParameter, parkChannel, recordin, parkDevice, auth);
					} else if (recordin.getChannelState() == ParkConstUtil.CHANNEL_STATE_CART_IN) {
						// 场内车核检应缴金额不为0提示用户缴费
						retTempCharge = false;
						// 给前台提示
						returnFrontTip("warning", ApplicationContextUtil.getValue("park_noCharge_tip"), processParameter);
						// A non-zero charge is refused only for records in the CART_IN state. For
						// other states this branch writes nothing and the method returns true.
						String content = ParkCommonUtil.getViewContentByKey("repayment");
						String voiceCode = ParkCommonUtil.getVoiceCodeByKey("repayment");
			            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "c", true);
					}
					
				}
			} else {
				// On other lanes a centre-paid car still inside its retention window leaves for
				// free; every other car is charged by the engine.
				boolean isFree = false;
				Short eventType = ParkConstUtil.EVENT_GENERAL_CARD;
				// 1.1 处理《固定车转临时车时》不允许多次进出的固定车（修改出场记录事件类型，为固定车转临时车）
				if (processParameter.isFixToTemp()) {
					eventType = ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD;
				}
				// 1.2 中心缴费后是否仍在滞留时间内
				if (recordin.getChannelState() == ParkConstUtil.CHANNEL_STATE_CENT_PAY) {
					// A missing overtime rule makes the central payment free for the rest of the
					// stay.
					ParkOvertimeChargeExtend extend = getOvertimeChargeExtendByParkLot(recordin.getParkingLotId(), 
							processParameter.getCarType());
					// Whole minutes since the record's check-in, rounded down. Example: check-in
					// 10:00:00, now 10:29:50 gives 29 minutes, so a 30-minute retention still
					// applies.
					long overTime = (System.currentTimeMillis() - recordin.getCheckInTime().getTime()) / (1000 * 60);
					// Free when there is no rule or when the minutes stay under the retention
					// time. Exactly the retention value is not free here.
					if (Validator.isNull(extend) || overTime < extend.getRetentionTime()) {
						isFree = true;
					}
				}
				// 1.3 保存出场记录
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
				// The free path saves a zero meter and lets checkoutModle decide the release
				// without an amount.
				if (isFree) {
					ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType, eventType);
					// 更新入场记录
					if (Validator.isNotNull(recordin)) {
						// recordin cannot be null at this point, since the caller passed a record,
						// but the update is still guarded.
						parkRecordinBiz.updateRecordinState(recordin);
					}
					// 保存出场缴费信息
					ParkParkingMeter parkingMeter = saveCheckout(null, recordin, recordout, tempCarType, processParameter);
					 // 出场逻辑，修改入场记录，在场车辆
					retTempCharge = checkoutModle(null, processParameter, "tempCarCharge",
							parkingMeter, null);
				} else {
					// 1.3 保存出场记录
					ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType, eventType);
					// 1.4 更新入场记录
					parkRecordinBiz.updateRecordinState(recordin);
					// 1.5 保存出场缴费信息
					ChargingResults result = parkEngineProcess.chargeProcess(recordin.getId(), tempCarType,
							processParameter.getFreeMinutes(), processParameter.getCheckoutTime(), auth);
					// The full charge from the engine is stored on the meter; relief and final
					// amount are rounded by saveCheckout.
					ParkParkingMeter parkingMeter = saveCheckout(result, recordin, recordout,
							tempCarType, processParameter);
					// 1.6 更新入场记录
					dao.flush();
					List<Short> channelStates = new ArrayList<Short>();
					channelStates.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
					Integer parkLotId = parkChannel
							.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
					List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(license,
							ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
					if (recordinList.size() > 0) {
						parkRecordinBiz.updateRecordinState(recordinList.get(0));
					}
					// A non-zero result shows the payment form or opens the gate directly,
					// depending on the lane's open type.
					retTempCharge = checkoutModle(result, processParameter, "tempCarCharge", parkingMeter, auth);
				}
			}
		}
		
		// True when the car was let out or nothing blocked it; false after a refusal or a pending
		// payment.
		return retTempCharge;
	}
	
	/**
	 * 获取相应入场记录的缴费结果
	 * @param recordin 入场记录
	 * @param tempCarType 临时车车类编码
	 * @param processParameter 流程相关参数
	 * @return 计算结果
	 */
	private ChargingResults getChargeResult(ParkRecordin recordin, String tempCarType, ParkProcessParameter processParameter) {
		// Previews the charge for a record without an authorization and without saving anything.
		// tempChargeCenter only uses it to test for a zero amount.
		ChargingResults result = parkEngineProcess.chargeProcess(recordin.getId(), tempCarType,
				processParameter.getFreeMinutes(), processParameter.getCheckoutTime(), null);
		
		return result;
	}

	/**
	 * 临时车中心缴费后的出场处理
	 * @param processParameter 流程相关参数
	 * @param parkChannel 当前通道
	 * @param recordin 入场记录
	 * @param parkDevice 当前设备
	 * @param auth 授权
	 */
	private void centralPayExport (ParkProcessParameter processParameter, ParkChannel parkChannel, ParkRecordin recordin,
			ParkDevice parkDevice, ParkAuthorize auth) {
		// The lane's access door is looked up once and used to open the gate below.
		String license = processParameter.getLicense();
		// 车道绑定的门ID
		ParkAccDoor accDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("parkChannel.id", parkChannel.getId());
		// 1. 保存出场记录
		ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
		// Always logged as a general-card exit unless saveRecordout applies a manual release.
		ParkRecordout recordout = saveRecordout(processParameter, parkChannel, parkCarType,
				ParkConstUtil.EVENT_GENERAL_CARD);
		// 2. 更新入场记录纪录
		parkRecordinBiz.updateRecordinState(recordin);
		// 3. 保存出场缴费信息并保存出场记录ID
		ParkParkingMeter parkingMeter = saveCheckout(null, recordin, recordout, recordin.getParkCarType().getCode(), processParameter);
		// 4. 给前台相关信息
		ParkCarType carType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
		// The car type shown is the one stored on the meter, which comes from the entry record's
		// car type code.
		returnFrontResults("carInfo", "", carType.getCode(), "", processParameter
				, recordout.getEventType().toString());
		// 5. 使闸机升起
		int openRet = parkRecordinBiz.openChannelGate(parkDevice, accDoor);
		// A failed gate only produces a warning; the exit and meter stay saved.
		if (0 != openRet) {
			logger.info("Open Gate failure --- ");
			returnFrontTip("warning", ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"), processParameter);
		}
		// 6.语音提示
		String content = ParkCommonUtil.getViewContentByKey("peace");
		String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");
        // 发送语音信息给相机
        ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceCode, "Z", true);
        // 7. 查看是否需要注销过期授权
        updateAuthOrLotStatus(auth);
        // 8.离线扫码写数据
        String weChatPay = PropertiesUtil.getValue("park.weChatPay");
		// Unlike the other pushes in this class, this one sends the record's own ID, not the root
		// check-in ID.
		if ("1".equals(weChatPay)) {
			// 发送给前端停车缴费信息
			if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return;}
			ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
			if (Validator.isNotNull(webSocketWeChatFun)) {
				webSocketWeChatFun.sendRecordoutMsgs(recordin.getId());
			}
		}
        
	}

	/**
	 * 给前台车辆中心收费结果信息
	 * @param msgType 信息类型
	 * @param result 计费结果
	 * @param parkingMeter 缴费记录
	 * @param processParameter 流程参数
	 */
	private void tipCenterPayResult(String msgType, ChargingResults result, ParkParkingMeter parkingMeter, ParkProcessParameter processParameter) {
		// 当前相机地址
		String pavilioIP = processParameter.getPavilioIP();
		// 查询当前岗亭信息
		ParkPavilio pavilio = (ParkPavilio) parkPavilioBiz.findBy("ipAddress", pavilioIP).get(0);
		// 给车辆信息对象赋值
		CheckOutInfo cheOutInfo = new CheckOutInfo();
		// The message type defaults to the caller's value ("centerCharge" or "overTimeCharge") and
		// becomes "freeMinutes" when free minutes were granted.
		cheOutInfo.setMsgType(msgType); // 消息类型
		if (processParameter.getFreeMinutes() > 0) {
			cheOutInfo.setMsgType("freeMinutes");
		}
		cheOutInfo.setPavilioIP(pavilioIP); // 相机地址
		cheOutInfo.setLicenses(processParameter.getLicense());
		// 入场时间
		ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(parkingMeter.getRecordinId());
		// The entry time shown comes from the meter's linked entry record.
		cheOutInfo.setRecordinTime(recordin.getCheckInTime());
		// 出场时间
		cheOutInfo.setRecordoutTime(parkingMeter.getParkRecordout().getCheckOutTime());
		// 车辆类型
		cheOutInfo.setCarType(parkingMeter.getCarType());
		if (Validator.isNotNull(parkingMeter.getCarType())) {
			ParkCarType parkCarType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
			cheOutInfo.setCarTypeName(parkCarType.getName());
		} else {
			cheOutInfo.setCarTypeName("");
		}
		if (processParameter.isFixToTemp()) {
			cheOutInfo.setEvent(ApplicationContextUtil.getValue("park_recordin_eventType_fixToTemp"));
		}
		// 金额
		cheOutInfo.setAmountDiscount(result.getReliefAmount());
		cheOutInfo.setAmountReceiveble(result.getFinalAmount());
		// The amount before relief is the final amount plus relief. Example: final 8.0 and relief
		// 2.0 show a receivable of 10.0.
		cheOutInfo.setAmountReceivable(result.getFinalAmount() + result.getReliefAmount());
		cheOutInfo.setParkingMeterId(parkingMeter.getId());
		cheOutInfo.setLastTime(result.getLastCheckInTime());
		cheOutInfo.setHaveFees(result.getHaveFees());
		// 收款方式
		cheOutInfo.setPayMethod(parkingMeter.getPaymentMethod());
		// The discount, free and replacement flags tell the front end which extra controls to
		// offer on the central-pay dialog.
		cheOutInfo.setIsDiscount(PropertiesUtil.getValue("park.consumptionDiscount"));
		cheOutInfo.setIsFree(pavilio.getTemporaryCarFree());
		cheOutInfo.setIsReplacement(pavilio.getReplacement());
		cheOutInfo.setFormId(processParameter.getFormId());
		cheOutInfo.setIsDialog(processParameter.isDialog());
		// 发送消息
		ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
	}

	/**
	 * 获取入场记录通道状态集合
	 * @param parkChannel 当前通道
	 */
	private List<Short> getChannelState(ParkChannel parkChannel) {
		// Maps the exit lane state to the entry-record states that count as "in lot" for that
		// lane.
		List<Short> channelStates = new ArrayList<Short>();
		// CART_OUT and CENT_EXPORT lanes close records in the CART_IN or CENT_PAY states;
		// centre-paid replacement records are found here.
		if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CART_OUT 
				|| parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
			channelStates.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
			channelStates.add(ParkConstUtil.CHANNEL_STATE_CENT_PAY);
		} else if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {
			// CAR_OUT lanes close only records in the CAR_IN state.
			channelStates.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
		}
		// Any other lane state yields an empty list, and the searches are run with no states at
		// all.
		return channelStates;
	}
	
	/**
	 * 车辆中心收费后超时时间的处理
	 * @param recordin 入场记录
	 * @param parkingLotId 当前停车场ID
	 * @param processParameter 流程参数
	 * @return 车辆是否释放
	 */
	private boolean overTimeProcess(ParkRecordin recordin, Integer parkingLotId, ParkProcessParameter processParameter) {
		// Starts true. It becomes false only when overtime is billed, because the car must pay
		// again before it is let out.
		boolean overTimeRet = true;
		// With no overtime rule for the lot and car type nothing is billed and no tip is shown.
		ParkOvertimeChargeExtend extend = getOvertimeChargeExtendByParkLot(parkingLotId, processParameter.getCarType());
		if (Validator.isNotNull(extend)) {
			Timestamp newTime = new Timestamp(System.currentTimeMillis());
			
			// 按照时间之差的分钟数收费
			long overTime = (newTime.getTime() - recordin.getCheckInTime().getTime()) / (1000 * 60);
			// The leftover milliseconds round the minutes up. Example: 61 minutes and 1 second
			// count as 62 minutes.
			long overTimeSec = (newTime.getTime() - recordin.getCheckInTime().getTime()) % (1000 * 60);

			if (overTimeSec > 0) {
				overTime += 1;
			}
			
			// Equal to the retention time is still free.
			if (overTime > extend.getRetentionTime()) {
				// 超出最大免费停车时间按照入场小时收费
				overTimeRet = false;
				long parkTime = overTime;
				// Example with 15 retention minutes and 62 counted minutes: when retention is not
				// included the billed time is 47 minutes, otherwise 62.
				if (extend.getIncludeRetentionTime() == NOINCLUDE) {
					parkTime = overTime - extend.getRetentionTime();
				}
				// Billed per started hour. Example: 47 minutes give 1 hour, 62 minutes give 2, and
				// the amount is hours times the rule's amount.
				long mod = (parkTime/60);
				if ((parkTime%60) != (Long.valueOf(0)).longValue()) {
					mod = mod + 1;
				}
				// The overtime exit is logged on the central channel from the parameter, with the
				// overtime event type.
				ParkChannel parkChannelCenter = parkChannelBiz.get(processParameter.getParkChannelId());
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
				ParkRecordout recordout = saveRecordout(processParameter, parkChannelCenter, parkCarType, ParkConstUtil.EVENT_OVERTIME_CHARGES);
				// The old centre-paid record is closed before a new one is created below, so only
				// one stays in-lot.
				parkRecordinBiz.updateRecordinState(recordin);
				// A result is built by hand because no charge engine is involved; relief stays
				// whatever ChargingResults defaults to.
				ChargingResults result = new ChargingResults();
				result.setChargingType(ParkConstUtil.CHARGE_TYPE_OVERTIME);
				// Final amount = started hours × rule amount, for example 2 × 5.0 = 10.0.
				result.setFinalAmount(mod * extend.getAmount());
				ParkParkingMeter parkingMeter = saveCheckout(result, recordin, recordout,
						recordin.getParkCarType().getCode(), processParameter);
				
				// 入场记录入库
				ParkChannel parkChannel = null;
				ParkParkingArea parkingArea = null;
				// The replacement record reuses the original entry channel when it still resolves.
				// Otherwise the record's parking area is looked up instead.
				if (Validator.isNotNull(recordin.getChannelInId())) {
					parkChannel = parkChannelBiz.get(recordin.getChannelInId());
				}
				// The area lookup runs only when no channel was found; when a channel exists a
				// null area is passed.
				if (Validator.isNull(parkChannel)) {
					parkingArea = parkParkingAreaBiz.get(recordin.getParkingAreaId());
				}
				processParameter.setPhotoPath(recordin.getPhotoPathIn());
				// Creates a new CENT_PAY record, so the next retention window starts with it and a
				// later exit measures overtime from it.
				parkRecordinBiz.saveRecordin(processParameter, parkChannel, recordin.getParkCarType().getId(),
						ParkConstUtil.EVENT_GENERAL_CARD, ParkConstUtil.CHANNEL_STATE_CENT_PAY, parkingArea);
				
				// 给前台相关信息
				tipCenterPayResult("overTimeCharge", result, parkingMeter, processParameter);
				// 3. 离线扫码写数据
				String weChatPay = PropertiesUtil.getValue("park.weChatPay");
				if ("1".equals(weChatPay)) {
					// 发送给前端停车缴费信息
					if (Validator.isNotNull(parkChannel) && parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return overTimeRet;}
					// The billing row is keyed by the root check-in ID so repeated overtime
					// payments update the same row.
					Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
					// 微信支付处理
					ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", checkinId);
					if (Validator.isNull(tempBilling)) {
						tempBilling = new ParkTempBilling();
						tempBilling.setRecordinId(checkinId);
					}
					tempBilling.setLicense(recordout.getCarNumber());
					tempBilling.setParkingLotId(recordout.getParkingLotId());
					tempBilling.setEventType(recordout.getEventType());
					tempBilling.setPaymentMethod(ParkConstUtil.PAY_METHOD_CENTERPAY);
					tempBilling.setReceiveAmount(parkingMeter.getReceiveAmount());
					tempBilling.setStatus(ParkConstUtil.CAR_STATUS_IN);
					tempBilling.setCreateTime(new Timestamp(System.currentTimeMillis()));
					tempBilling.setParkingMeterId(parkingMeter.getId());
					parkTempBillingBiz.merge(tempBilling);
				}
			} else {
				// Still inside the retention time after a central payment: only the "already paid"
				// tip is sent.
				returnFrontTip("warning", ApplicationContextUtil.getValue("park_centerCharge_tip"), processParameter);
			}
		}
		
		return overTimeRet;
	}

	/**
	 * 通过停车场ID获取绑定的规则扩展信息
	 * @param parkingLotId 停车场ID
	 * @param tempCarType 车类派生ID，例tempA
	 * @return 规则扩展对象
	 */
	@SuppressWarnings("unchecked")
	private ParkOvertimeChargeExtend getOvertimeChargeExtendByParkLot(Integer parkingLotId, String tempCarType) {
		// Returns the first overtime rule for the lot and car type code, or null when none is
		// bound.
		ParkOvertimeChargeExtend extend = null;
		// The HQL template is read from configuration and filled with String.format, lot ID first,
		// then the car type code.
		String sql = SQLUtil.getHQL("park.parkRecordoutBiz.overTimeProcess"); // 查找停车场下的收费规则
		// find returns projection rows here, not entities.
		List<ParkOvertimeCharge> overtimeChargeList = overtimeChargeBiz.find(String.format(sql, parkingLotId, tempCarType));
		if (overtimeChargeList.size() > 0) {
			Object obj = overtimeChargeList.get(0);
			// Each row is an Object array whose first column is the extend entity; other columns
			// are ignored.
			Object[] objAry =(Object[]) obj;
			extend = (ParkOvertimeChargeExtend) objAry[0];
		}
		
		return extend;
	}
	
	/**
	 * 出场逻辑，修改入场记录，在场车辆
	 * @param result 计费结果
	 * @param processParameter 当前流程参数
	 * @param authType 临时车还是固定车
	 * @return 是否放行
	 */
	private boolean checkoutModle(ChargingResults result, ParkProcessParameter processParameter,
			String authType, ParkParkingMeter parkingMeter, ParkAuthorize auth) {
		
		// Decides release after the records are saved. A non-zero result on a direct-open lane
		// opens the gate and returns true. A non-zero result elsewhere sends the payment form and
		// returns false. A free exit allowed by the lane and pavilion opens the gate and returns
		// true. Anything else asks the operator and returns false.
		boolean retCheckoutModle = true;
		String license = processParameter.getLicense();
		// The local copy falls back to the unknown label. The messages below still send the
		// parameter's original plate.
		if (StringUtils.isBlank(license) || license.equals("Empty")) {
			license = ApplicationContextUtil.getValue("park_cmd_unknow"); // 未识别
		}
		String pavilioIP = processParameter.getPavilioIP();
		// 查询当前岗亭信息
		ParkPavilio pavilio = (ParkPavilio) parkPavilioBiz.findBy("ipAddress", pavilioIP).get(0);
		
		ParkDevice parkDevice = null;
		ParkChannel parkChannel = null;
		ParkAccDoor accDoor = null;
		Integer accDoorId = null;
		// Camera mode reloads the device to read its lane. Other modes need parkChannelId, and the
		// lane's access door must exist because its door ID is read directly.
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			parkDevice = (ParkDevice) parkDeviceBiz.get(processParameter.getDevice().getId());
			parkChannel = parkDevice.getParkChannel();
		} else { // 门禁模式
			parkChannel = parkChannelBiz.get(processParameter.getParkChannelId());
			accDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("parkChannel.id", parkChannel.getId());
			accDoorId = accDoor.getDoorId();
		}
		// The meter's car type decides the code shown on the front end.
		ParkCarType carType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
		Timestamp checkinTime = null;
		String userName = parkRecordinBiz.getUserNameByCarNumber(license);
		// A null result or a zero amount skips charging entirely.
		if (result != null && result.getFinalAmount().doubleValue() != 0) {
			// 需缴费
			if (authType.equals("tempCarCharge") && parkChannel.getTempCarOpenType() == ParkConstUtil.OPEN_TYPE_DIRECT
					|| authType.equals("fixCarCharge") && parkChannel.getMonthCarOpenType() == ParkConstUtil.OPEN_TYPE_DIRECT) {
				// 通道为直接开闸：显示车辆信息并抬杆
				returnFrontResults("carInfo", "", carType.getCode(), "", processParameter,
						parkingMeter.getParkRecordout().getEventType().toString());
				// On direct-open lanes the gate is opened before payment is confirmed, and its
				// return value is not checked.
				parkRecordinBiz.openChannelGate(parkDevice, accDoor);
				// 发送应缴金额语音/视频信息给相机
				Double amount = result.getFinalAmount();
				// The amount is sent two ways: the formatted display text plus the "D" 485 frame
				// built from getAscllMoney. Chinese installs also get a voice code list.
				String money = ParkSendCmd.getAscllMoney(amount);
				String viewContent = ParkCommonUtil.getViewContentByKey("charge");
				String content = String.format(viewContent, amount);
				String voiceContNew = "";
				// 是否为中文版
				if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
					// The voice code list is only built when system.language is "zh_CN"; other
					// languages send an empty new-style voice code.
					voiceContNew = ParkCommonUtil.getVoiceCodeByKey("charge") + ","
							+ Park485Protocol.getNumberCodeByUnit(new BigDecimal(amount.doubleValue()), 0);
				}
				// The 485 frame is the old voice format queued with the new one.
				String voiceContOld = "D" + money; // 485消息协议格式
				ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceContNew, voiceContOld, true);
				// 查看是否需要注销过期授权
				updateAuthOrLotStatus(auth);
				// 微信支付，发送信息
				String weChatPay = PropertiesUtil.getValue("park.weChatPay");
				// The direct-open charge notifies online payment with the root check-in ID,
				// without writing a billing row.
				if ("1".equals(weChatPay)) {
					ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
					if (Validator.isNotNull(webSocketWeChatFun)) {
						ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(parkingMeter.getRecordinId());
						Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
						webSocketWeChatFun.sendRecordoutMsgs(checkinId);
					}
				}
			} else {
				// 提示用户缴费
				retCheckoutModle = false;
				// 给front提示车辆收费结果
				CheckOutInfo cheOutInfo = new CheckOutInfo();
				// msgType is "tempCarCharge" or "fixCarCharge", so the front end opens the
				// matching payment form.
				cheOutInfo.setMsgType(authType);
				cheOutInfo.setPavilioIP(pavilioIP);
				cheOutInfo.setLicenses(processParameter.getLicense());
				// The entry time is left null when the meter has no entry link.
				Integer recordinId = parkingMeter.getRecordinId();
				if (Validator.isNotNull(recordinId)) {
					ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(recordinId);
					checkinTime = recordin.getCheckInTime();
				}
				cheOutInfo.setRecordinTime(checkinTime);
				cheOutInfo.setRecordoutTime(parkingMeter.getParkRecordout().getCheckOutTime());
				cheOutInfo.setCarType(parkingMeter.getCarType());
				if (Validator.isNotNull(parkingMeter.getCarType())) {
					ParkCarType parkCarType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
					cheOutInfo.setCarTypeName(parkCarType.getName());
				} else {
					cheOutInfo.setCarTypeName("");
				}
				if (processParameter.isFixToTemp()) {
					cheOutInfo.setEvent(ApplicationContextUtil.getValue("park_recordin_eventType_fixToTemp"));
				}
				cheOutInfo.setAmountDiscount(result.getReliefAmount());
				cheOutInfo.setAmountReceiveble(result.getFinalAmount());
				// Shown amount before relief = final + relief, as in tipCenterPayResult.
				cheOutInfo.setAmountReceivable(result.getFinalAmount() + result.getReliefAmount());
				cheOutInfo.setState("out");
				cheOutInfo.setParkingMeterId(parkingMeter.getId());
				cheOutInfo.setLastTime(result.getLastCheckInTime());
				cheOutInfo.setHaveFees(result.getHaveFees());
				cheOutInfo.setPayMethod(parkingMeter.getPaymentMethod());
				cheOutInfo.setIsDiscount(PropertiesUtil.getValue("park.consumptionDiscount"));
				cheOutInfo.setIsFree(pavilio.getTemporaryCarFree());
				cheOutInfo.setIsReplacement(pavilio.getReplacement());
				cheOutInfo.setFormId(processParameter.getFormId());
				if (StringUtils.isNotBlank(processParameter.getRemark())) {
					cheOutInfo.setRemark(processParameter.getRemark());
				}
				cheOutInfo.setPhotoPath(processParameter.getPhotoPath());
				// Free minutes override the message type so the front end shows the free-minutes
				// form.
				if (processParameter.getFreeMinutes() > 0) {
					cheOutInfo.setMsgType("freeMinutes");
				}
				cheOutInfo.setManual(processParameter.isManualRelease());
				cheOutInfo.setIsDialog(processParameter.isDialog());
				cheOutInfo.setIpAddress(Validator.isNotNull(parkDevice) ? parkDevice.getIpAddress() : "");
				// 车道名称，区域名称，操作员
				List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy("ipAddress", processParameter.getPavilioIP());
				if (Validator.isNotNull(parkPavilioList)) {
					ParkPavilio parkPavilio = parkPavilioList.get(0);
					cheOutInfo.setPavilioName(parkPavilio.getName());
					cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
					// Expects an on-duty work record for the pavilion; its user name is shown as
					// the operator.
					ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz.
							findUniqueByProperties(new String[]{"handoverState", "pavilioId"},
									new Object[]{ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilio.getId()});
					cheOutInfo.setOperator(parkWorkRecord.getAuthUserName());
				}
				cheOutInfo.setCardNumber(processParameter.getCardNumber());
				if (Validator.isNotNull(checkinTime)) {
					String parkingTimeString = ParkCommonUtil.getParkingTime(checkinTime, parkingMeter.getParkRecordout().getCheckOutTime());
					cheOutInfo.setParkingTime(parkingTimeString);
				} else {
					// Without an entry time the parking duration is shown as zero.
					cheOutInfo.setParkingTime("00:00:00");
				}
				cheOutInfo.setAccDoorId(accDoorId);
				// 发送消息
				ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
				
				// The amount is only announced at the lane when a dialog is open and no free
				// minutes apply.
				if (processParameter.isDialog() && processParameter.getFreeMinutes() == 0) {
					// 发送语音/视频信息给相机
					if (license.equals("Empty")) {license = ApplicationContextUtil.getValue("park_cmd_unknow");}
					Double amount = result.getFinalAmount();
					String money = ParkSendCmd.getAscllMoney(amount);
					String viewContent = ParkCommonUtil.getViewContentByKey("charge");
					String content = String.format(viewContent, amount);
					String voiceContNew = "";
					
					// 是否为中文版
					if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
						voiceContNew = ParkCommonUtil.getVoiceCodeByKey("charge") + ","
								+ Park485Protocol.getNumberCodeByUnit(new BigDecimal(amount.doubleValue()), 0);
					}
					String voiceContOld = "D" + money; // 485消息协议格式
	                ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, license, content, voiceContNew, voiceContOld, true);
				}
				// 离线扫码写数据
				String weChatPay = PropertiesUtil.getValue("park.weChatPay");
				// The billing row is written with the cash method because payment is expected at
				// the lane. It is skipped on CAR_OUT lanes.
				if ("1".equals(weChatPay)) {
					// 发送给前端停车缴费信息
					if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return retCheckoutModle;}
					ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(recordinId);
					Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
					// 微信支付处理
					ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", checkinId);
					ParkRecordout recordout = parkingMeter.getParkRecordout();
					if (Validator.isNull(tempBilling)) {
						tempBilling = new ParkTempBilling();
						tempBilling.setRecordinId(checkinId);
					}
					tempBilling.setLicense(license);
					tempBilling.setParkingLotId(recordout.getParkingLotId());
					tempBilling.setEventType(recordout.getEventType());
					// Same upsert pattern as the central-pay rows, keyed by the root check-in ID,
					// but with the cash method.
					tempBilling.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
					tempBilling.setReceiveAmount(parkingMeter.getReceiveAmount());
					tempBilling.setStatus(ParkConstUtil.CAR_STATUS_IN);
					tempBilling.setCreateTime(new Timestamp(System.currentTimeMillis()));
					tempBilling.setParkingMeterId(parkingMeter.getId());
					parkTempBillingBiz.merge(tempBilling);
				}
			}
		} else if (authType.equals("tempCarCharge") && (pavilio.getTempcarQuickoutFlag() == ParkConstUtil.ENABLED
				|| (parkChannel.getTempCarOpenType() == ParkConstUtil.OPEN_TYPE_DIRECT))
				&& processParameter.getFreeMinutes() == 0 && processParameter.getChangeCarType() == 0
				|| (authType.equals("fixCarCharge") && parkChannel.getMonthCarOpenType() == ParkConstUtil.OPEN_TYPE_DIRECT)) {
			// 免费且可直接放行
			// 6.1 显示车牌和车主信息
			returnFrontResults("carInfo", "", carType.getCode(), userName, processParameter,
					parkingMeter.getParkRecordout().getEventType().toString());
			// This branch is entered when, with && binding tighter than ||, either a temporary car
			// has quick-out or a direct-open lane, no free minutes and no car type change, or a
			// fixed car is on a direct-open lane. The gate opens unless the mode is accReader, the
			// car is fixed and release is not manual.
			if (!"accReader".equals(PropertiesUtil.getValue("park.runningMode")) || (!"fixCarCharge".equals(authType) 
					|| ("fixCarCharge".equals(authType) && processParameter.isManualRelease()))) {
				// 6.2 使闸机升起
				int openRet = parkRecordinBiz.openChannelGate(parkDevice, accDoor);
				if (0 != openRet) {
					logger.info("Open Gate failure --- ");
					returnFrontTip("warning", ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"), processParameter);
				}
			}
			// 6.3 语音与屏显
			outViewAndVioce(auth, parkDevice, license);
			// 6.4 查看是否需要注销过期授权
			updateAuthOrLotStatus(auth);
			// 微信支付，发送信息
			String weChatPay = PropertiesUtil.getValue("park.weChatPay");
			if ("1".equals(weChatPay)) {
				// 1.获取WebSocket服务器实例
				ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;
				if (Validator.isNotNull(webSocketWeChatFun)) {
					// 2.发送给前端停车缴费信息
					ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(parkingMeter.getRecordinId());
					Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
					webSocketWeChatFun.sendRecordoutMsgs(checkinId);
				}
			}
		} else {
			// 需操作员确认放行
			retCheckoutModle = false;
			// Operator confirmation: the front gets the full exit details and nothing is opened.
			CheckOutInfo cheOutInfo = new CheckOutInfo();
			cheOutInfo.setMsgType(authType);
			cheOutInfo.setPavilioIP(pavilioIP);
			cheOutInfo.setLicenses(processParameter.getLicense());
			Integer recordinId = parkingMeter.getRecordinId();
			if (Validator.isNotNull(recordinId)) {
				ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(parkingMeter.getRecordinId());
				checkinTime = recordin.getCheckInTime();
			}
			cheOutInfo.setRecordinTime(checkinTime);
			cheOutInfo.setRecordoutTime(parkingMeter.getParkRecordout().getCheckOutTime());
			cheOutInfo.setCarType(parkingMeter.getCarType());
			if (Validator.isNotNull(parkingMeter.getCarType())) {
				ParkCarType parkCarType = (ParkCarType) parkCarTypeBiz.get(parkingMeter.getCarType());
				cheOutInfo.setCarTypeName(parkCarType.getName());
			} else {
				cheOutInfo.setCarTypeName("");
			}
			// A null result sends zero amounts, so the front can still show the form.
			if (Validator.isNotNull(result)) {
				cheOutInfo.setAmountDiscount(result.getReliefAmount());
				cheOutInfo.setAmountReceiveble(result.getFinalAmount());
				cheOutInfo.setAmountReceivable(result.getFinalAmount() + result.getReliefAmount());
			} else {
				// Zero amounts are created from strings, matching the free meter saved by
				// saveCheckout.
				cheOutInfo.setAmountDiscount(Double.valueOf("0"));
				cheOutInfo.setAmountReceiveble(Double.valueOf("0"));
				cheOutInfo.setAmountReceivable(Double.valueOf("0"));
			}
			cheOutInfo.setState("out");
			cheOutInfo.setParkingMeterId(parkingMeter.getId());
			cheOutInfo.setPayMethod(parkingMeter.getPaymentMethod());
			cheOutInfo.setIsDiscount(PropertiesUtil.getValue("park.consumptionDiscount"));
			cheOutInfo.setIsFree(pavilio.getTemporaryCarFree());
			cheOutInfo.setIsReplacement(pavilio.getReplacement());
			cheOutInfo.setFormId(processParameter.getFormId());
			if (StringUtils.isNotBlank(processParameter.getRemark())) {
				cheOutInfo.setRemark(processParameter.getRemark());
			}
			cheOutInfo.setPhotoPath(processParameter.getPhotoPath());
			if (processParameter.getFreeMinutes() > 0) {
				cheOutInfo.setMsgType("freeMinutes");
			}
			cheOutInfo.setManual(processParameter.isManualRelease());
			cheOutInfo.setIsDialog(processParameter.isDialog());
			cheOutInfo.setIpAddress(Validator.isNotNull(parkDevice) ? parkDevice.getIpAddress() : "");
			// 车道名称，区域名称，操作员
			List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy("ipAddress", processParameter.getPavilioIP());
			if (Validator.isNotNull(parkPavilioList)) {
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
				ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz.
						findUniqueByProperties(new String[]{"handoverState", "pavilioId"},
								new Object[]{ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilio.getId()});
				cheOutInfo.setOperator(parkWorkRecord.getAuthUserName());
			}
			if (Validator.isNotNull(checkinTime)) {
				String parkingTimeString = ParkCommonUtil.getParkingTime(checkinTime, parkingMeter.getParkRecordout().getCheckOutTime());
				cheOutInfo.setParkingTime(parkingTimeString);
			} else {
				cheOutInfo.setParkingTime("00:00:00");
			}
			cheOutInfo.setAccDoorId(accDoorId);
			cheOutInfo.setCardNumber(processParameter.getCardNumber());
			// 发送消息
			ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
            
			// 离线扫码写数据
			String weChatPay = PropertiesUtil.getValue("park.weChatPay");
			// Online payment is enabled and the lane is not CAR_OUT: a cash billing row is still
			// written even though the exit is free and waiting for confirmation.
			if ("1".equals(weChatPay)) {
				// 发送给前端停车缴费信息
				if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {return retCheckoutModle;}
				ParkRecordin recordin = (ParkRecordin) parkRecordinBiz.get(recordinId);
				Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
				// 微信支付处理
				ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", checkinId);
				ParkRecordout recordout = parkingMeter.getParkRecordout();
				if (Validator.isNull(tempBilling)) {
					tempBilling = new ParkTempBilling();
					tempBilling.setRecordinId(checkinId);
				}
				tempBilling.setLicense(license);
				tempBilling.setParkingLotId(recordout.getParkingLotId());
				tempBilling.setEventType(recordout.getEventType());
				// The cash method marks that the exit is settled at the lane, unlike
				// PAY_METHOD_CENTERPAY rows from central charging.
				tempBilling.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
				tempBilling.setReceiveAmount(parkingMeter.getReceiveAmount());
				tempBilling.setStatus(ParkConstUtil.CAR_STATUS_IN);
				tempBilling.setCreateTime(new Timestamp(System.currentTimeMillis()));
				tempBilling.setParkingMeterId(parkingMeter.getId());
				parkTempBillingBiz.merge(tempBilling);
			}
		}
		return retCheckoutModle;
	}
	
	/**
	 * 判断车辆的黑白名单
	 * @param openType 名单类型（黑名单/白名单）
	 * @param processParameter 流程参数
	 * @return 是否为该名单
	 */
	private boolean checkBlackWhite(Short openType, ParkProcessParameter processParameter) {
		// Returns true when the plate is on the list of the given type. Despite its name the flag
		// is used for both list types.
		boolean isBlack = false;
		String license = processParameter.getLicense();
		// The first lookup uses the plate as given.
		List<ParkBlackWhite> blackWhite = parkBlackWhiteBiz.getBlackList(license, openType);
		// Any entry counts as a match.
		if (blackWhite.size() > 0) {
			isBlack = true;
		} else  if (ParkConstUtil.OPEN_TYPE_WHITE.equals(openType) && Validator.isNotNull(license)
				&& !("Empty".equalsIgnoreCase(license))) {
			// 按识别精度到白名单中进行查找
			String entryPrec = PropertiesUtil.getValue("park.entryPrecision"); // 查询入场记录精确度
			// Only for the white list and a real plate: the search is retried at the configured
			// precision, which must parse as a Short.
			blackWhite = parkBlackWhiteBiz.getBlackWhiteListByPrec(openType, license, Short.valueOf(entryPrec));
			if (blackWhite.size() > 0) {
				// On a fuzzy match the parameter's plate is replaced by the listed one and the
				// photo renamed, so every later record uses the corrected plate.
				processParameter.setLicense(blackWhite.get(0).getCarNumber());
				ParkCommonUtil.photoRename(processParameter);
				isBlack = true;
			}
		}
		
		return isBlack;
	}
	
	/**
	 * 保存出场记录
	 * @param processParameter 当前流程参数
	 * @param parkChannel 当前通道
	 * @param parkCarType 当前缴费车辆类型
	 * @param eventType 系统处理类型
	 * @return 当前出场记录
	 */
	private ParkRecordout saveRecordout(ParkProcessParameter processParameter, ParkChannel parkChannel,
			ParkCarType parkCarType, Short eventType) {
		// 保存出场记录
		ParkRecordout recordout = new ParkRecordout();
		// Builds and saves one exit record from the parameter. Its returned merged instance is
		// what saveCheckout links to.
		recordout.setCardNumber(processParameter.getCardNumber());
		recordout.setCarNumber(processParameter.getLicense());
		recordout.setParkCarType(parkCarType);
		if (StringUtils.isNotBlank(processParameter.getRemark())) {
			recordout.setRemark(processParameter.getRemark());
		}
		// 车道名称，区域名称，操作员
		ParkPavilio parkPavilioTemp = (ParkPavilio) parkPavilioBiz.findBy("ipAddress", processParameter.getPavilioIP()).get(0);
		// Needs a pavilion for the IP and an on-duty work record for it; the duty fields are read
		// without a null check.
		ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz.
				findUniqueByProperties(new String[]{"handoverState", "pavilioId"},
						new Object[]{ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilioTemp.getId()});
		recordout.setDutyId(parkWorkRecord.getAuthUserId());
		recordout.setDutyName(parkWorkRecord.getAuthUserName());
		
		// 设置车主
		String userName = parkRecordinBiz.getUserNameByCarNumber(processParameter.getLicense());
		// The owner name comes from the plate, which may already have been corrected by
		// checkBlackWhite.
		recordout.setUserName(userName);
		
		// 设置出场时间
		recordout.setCheckOutTime(processParameter.getCheckoutTime());
		recordout.setPhotoPathOut(processParameter.getPhotoPath());
		ParkParkingArea parkingArea = null;
		// With a lane, the area and lot come through the lane. Without one (online billing), they
		// come from the pavilion found by IP.
		if (Validator.isNotNull(parkChannel)) {
			recordout.setChannelOutId(parkChannel.getId());
			recordout.setChannelState(parkChannel.getState());
			// 停车区域
			parkingArea = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea();
			recordout.setParkingAreaId(parkingArea.getId());
			recordout.setParkingAreaName(parkingArea.getName());
			recordout.setParkingLotId(parkingArea.getParkParkingLot().getId());
		} else {
			// 无通道时按当前岗亭设置区域id,名称
			parkingArea = parkPavilioTemp.getParkEntranceArea().getParkParkingArea();
			// No channel ID or lane state is set on this branch.
			recordout.setParkingAreaId(parkingArea.getId());
			recordout.setParkingAreaName(parkingArea.getName());
			recordout.setParkingLotId(parkingArea.getParkParkingLot().getId());
		}

		// A manual release overrides whatever event type the caller chose.
		if (processParameter.isManualRelease()) { // 开闸操作来自人为触发
			recordout.setEventType(ParkConstUtil.EVENT_ARTIFICIAL_GATE);
		} else {
			recordout.setEventType(eventType);
		}
		// Callers must keep the merged return value, since it carries the generated ID the meter
		// refers to.
		return dao.merge(recordout);
	}
	
	/**
	 * 保存出场缴费信息
	 * @param result 计费结果
	 * @param recordin 入场记录
	 * @param recordout 出场记录
	 * @param processParameter 流程参数
	 * @param carType 车辆类型编码
	 * @return 缴费记录
	 */
	private ParkParkingMeter saveCheckout(ChargingResults result, ParkRecordin recordin,
			ParkRecordout recordout, String carType, ParkProcessParameter processParameter) {
		// Writes the payment record for an exit. When the parameter still holds a meter ID, that
		// meter is loaded and overwritten; otherwise a new one is created.
		ParkParkingMeter parkingMeter = new ParkParkingMeter();
		// recount clears this ID after restoreData, so re-billing always builds a new meter.
		Integer parkParkingMeterId = processParameter.getParkParkingMeterId();
		if (Validator.isNotNull(parkParkingMeterId)) {
			parkingMeter = (ParkParkingMeter) parkingMeterBiz.get(parkParkingMeterId);
		}
		// A null entry record is replaced by the single record whose status is 0, which is created
		// on first use. Every unmatched exit shares it.
		if (Validator.isNotNull(recordin)) {
			parkingMeter.setRecordinId(recordin.getId());
		} else {
			// 无入场记录时关联默认入场记录
			ParkRecordin parkRecordin = (ParkRecordin) parkRecordinBiz.findUniqueBy("status", (short) 0);
			// findUniqueBy expects at most one record with status 0.
			if (Validator.isNotNull(parkRecordin)) {
				parkingMeter.setRecordinId(parkRecordin.getId());
			} else {
				// The default record is created once and merged, so the next unmatched exit finds
				// it.
				ParkRecordin parkRecordinInit = new ParkRecordin(0, new Timestamp(System.currentTimeMillis()), "0",
						"0", 0, 0, (short) 0);
				parkRecordin = parkRecordinBiz.merge(parkRecordinInit);
				parkingMeter.setRecordinId(parkRecordin.getId());
			}
		}
		parkingMeter.setParkRecordout(recordout);
		// A null result gives the free charging type and zero amounts.
		parkingMeter.setChargingType(result == null ? ParkConstUtil.CHARGE_TYPE_FREE : result.getChargingType());
		// Receivable = final + relief, rounded with oneDecimal after adding. Example: final 12.3
		// and relief 1.5 store 13.8 receivable, 12.3 received and 1.5 relief.
		parkingMeter.setAmountReceivable(result == null ? 0d : ParkCommonUtil.oneDecimal(result.getFinalAmount()
				+ result.getReliefAmount()));
		parkingMeter.setReceiveAmount(result == null ? 0d : ParkCommonUtil.oneDecimal(result.getFinalAmount()));
		parkingMeter.setReliefAmount(result == null ? 0d : ParkCommonUtil.oneDecimal(result.getReliefAmount()));
		parkingMeter.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
		// The car type code must exist in Redis; its ID is stored, not the code.
		ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject(carType, ParkCarType.class);
		parkingMeter.setCarType(parkCarType.getId());
		parkingMeter.setDiscountAmount(Double.valueOf("0")); // 抵扣金额默认为0
		parkingMeter.setChargeTime(processParameter.getCheckoutTime());
		
		// Returns the merged meter, whose ID checkoutModle and the billing rows use.
		return parkingMeterBiz.merge(parkingMeter);
	}
	
	/**
	 * 提示给front车辆出场信息
	 * @param msgType 传递前台的信息类型
	 * @param processParameter 当次收费流程信息
	 */
	private void returnFrontTip(String msgType, String info, ParkProcessParameter processParameter) {
		// Sends only the type, text, pavilion IP, form ID and dialog flag. The front end routes by
		// pavilion IP and form ID.
		CheckOutInfo cheOutInfo = new CheckOutInfo();
		cheOutInfo.setMsgType(msgType);
		cheOutInfo.setMsgInfo(info);
		cheOutInfo.setPavilioIP(processParameter.getPavilioIP());
		cheOutInfo.setFormId(processParameter.getFormId());
		cheOutInfo.setIsDialog(processParameter.isDialog());
		ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
	}
	
	/**
	 * 提示给front车辆出场信息
	 * @param msgType 传递前台的信息类型
	 * @param info 提示信息
	 * @param carType 车辆类型
	 * @param processParameter 当次收费流程信息
	 */
	private void returnFrontResults(String msgType, String info, String carType,
			String carUser, ParkProcessParameter processParameter, String eventType) {
		// Shared builder for "check" and "carInfo" messages. Only "carInfo" adds exit time, owner,
		// car type and pavilion names.
		CheckOutInfo cheOutInfo = new CheckOutInfo();
		cheOutInfo.setMsgType(msgType);
		cheOutInfo.setMsgInfo(info);
		cheOutInfo.setLicenses(processParameter.getLicense());
		cheOutInfo.setPavilioIP(processParameter.getPavilioIP());
		cheOutInfo.setFormId(processParameter.getFormId());
		cheOutInfo.setIsDialog(processParameter.isDialog());
		cheOutInfo.setEventType(eventType);
		cheOutInfo.setPhotoPath(processParameter.getPhotoPath());
		
		// Checked with equals, so the message type must not be null.
		if (msgType.equals("carInfo")) {
			cheOutInfo.setRecordoutTime(new Timestamp(System.currentTimeMillis()));
			cheOutInfo.setCarUser(carUser);
			if (Validator.isNotNull(carType)) {
				ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject(carType, ParkCarType.class);
				cheOutInfo.setCarType(parkCarType.getId());
				cheOutInfo.setCarTypeName(parkCarType.getName()); 
			} else {
				// Without a code the car type ID is sent as 0 and the name as an empty string.
				cheOutInfo.setCarType(0);
				cheOutInfo.setCarTypeName("");
			}
			// 车道名称，停车场区域
			List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy("ipAddress", processParameter.getPavilioIP());
			if (Validator.isNotNull(parkPavilioList)) {
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
			}
			cheOutInfo.setCardNumber(processParameter.getCardNumber());
		}
		if (Validator.isNotNull(processParameter.getDevice())) {
			cheOutInfo.setIpAddress(processParameter.getDevice().getIpAddress());
		}
		if (StringUtils.isNotBlank(processParameter.getRemark())) {
			cheOutInfo.setRemark(processParameter.getRemark());
		}
		// 获取门ID
		if (PropertiesUtil.getValue("park.runningMode").equals("accReader")
				&& Validator.isNotNull(processParameter.getParkChannelId())) {
			// In accReader mode the lane's door ID lets the front end open the right door on a
			// manual release.
			ParkAccDoor accDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("parkChannel.id",
					processParameter.getParkChannelId());
			cheOutInfo.setAccDoorId(accDoor.getDoorId());
		}
		cheOutInfo.setManual(processParameter.isManualRelease());
		cheOutInfo.setState("out");
		ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
	}

	/**
	 * Returns the connection handle stored for a device IP, or 0 when the IP is null, the device
	 * is not in allDeviceMap, or the stored value cannot be read as a long.
	 */
	@Override
	public long getHandleByDev(String devIp) {
		
		// 0 doubles as the "no handle" value for callers.
		long ret = Long.valueOf("0");
		if (Validator.isNotNull(devIp)) {
			// allDeviceMap is keyed by device IP and holds the device's connection details as
			// JSON.
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(devIp);
			if (Validator.isNotNull(devObj)) { // 设备连接检查
				try {
					// The handle is stored as a string and parsed here. Both parse and JSON errors
					// are logged and swallowed.
					ret = Long.valueOf(devObj.getString("handle"));
				} catch (NumberFormatException e) {
					logger.error("getHandleByDev NumberFormatException : ", e);
				} catch (JSONException e) {
					logger.error("getHandleByDev JSONException : ", e);
				}
			}
		}
		return ret;
	}

	/**
	 * Writes an exit for a plate resolved by the operator with a given amount. At a lane it also
	 * opens the gate and informs the front end; at the central station it adds a placeholder
	 * in-lot entry record instead.
	 */
	@Override
	public void unMatchOutProcess(ParkUnmatched parkUnmatched) {
		// Built by hand rather than through saveRecordout, because the data comes from
		// ParkUnmatched, not a process parameter.
		ParkRecordout recordout = new ParkRecordout();
		ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
		// 设置卡号
		String cardNumber = "";
		// The card number comes from the first registered car-number row for the plate, or stays
		// an empty string.
		List<ParkCarNumber> parkCarNumberList = parkCarNumberBiz.findBy("carNumber", parkUnmatched.getLicenses());
		if (Validator.isNotNull(parkCarNumberList)) {
			cardNumber = parkCarNumberList.get(0).getCardNo();
		}
		// 设置车主
		String userName = parkRecordinBiz.getUserNameByCarNumber(parkUnmatched.getLicenses());
		recordout.setUserName(userName);
		ParkAuthorize parkAuthorize = null;
		// An unexpired authorization replaces tempA as the car type. An expired one is kept only
		// for the voice reminder.
		if (Validator.isNotNull(parkUnmatched.getParkAuthorize())) {
			parkAuthorize = parkUnmatched.getParkAuthorize();
			if (ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()),
					parkUnmatched.getParkAuthorize().getEndTime())) { // 未过期
				// compareDate(now, endTime) returning true is taken as unexpired, as elsewhere in
				// this class.
				parkCarType = parkUnmatched.getParkAuthorize().getParkCarType();
			}
		}
		recordout.setParkCarType(parkCarType);
		recordout.setCarNumber(parkUnmatched.getLicenses());
		recordout.setCardNumber(cardNumber);
		// 车道名称，区域名称，操作员
		ParkPavilio parkPavilioTemp = (ParkPavilio) parkPavilioBiz.findBy("ipAddress", parkUnmatched.getPavilioIP()).get(0);
		// As in saveRecordout, an on-duty work record must exist for the pavilion.
		ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz.
				findUniqueByProperties(new String[]{"handoverState", "pavilioId"},
						new Object[]{ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilioTemp.getId()});
		recordout.setDutyId(parkWorkRecord.getAuthUserId());
		recordout.setDutyName(parkWorkRecord.getAuthUserName());
		
		Date newDate = new Date();
		recordout.setCheckOutTime(new Timestamp(newDate.getTime()));
		recordout.setPhotoPathOut(parkUnmatched.getPhoPath());
		// Central pay follows the same rules as recount: camera mode with no device, or another
		// mode with no door ID.
		Boolean isCentralPay = false;
		// 设置通道信息
		ParkChannel parkChannel = null;
		// 1.设置当前通道为出口通道
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			// In camera mode a device gives the lane directly.
			if (Validator.isNull(parkUnmatched.getParkDevice())) {
				isCentralPay = true;
			} else {
				parkChannel = parkUnmatched.getParkDevice().getParkChannel();
			}
		} else if (Validator.isNull(parkUnmatched.getAccDoorId())) {
			// 门禁模式下无门ID时为中心收费
			isCentralPay = true;
		} else {
			// The door must exist, since its channel is read without a check.
			ParkAccDoor parkAccDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("doorId", parkUnmatched.getAccDoorId());
			parkChannel = parkAccDoor.getParkChannel();
		}
		
		ParkParkingArea parkParkingArea = null;
		// Both branches fill the same channel and area fields; the central branch uses the central
		// payment channel supplied by the request.
		if (!isCentralPay) {
			recordout.setChannelOutId(parkChannel.getId());
			recordout.setChannelState(parkChannel.getState());
			// 停车区域
			parkParkingArea = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea();
			recordout.setParkingAreaId(parkParkingArea.getId());
			recordout.setParkingAreaName(parkParkingArea.getName());
			recordout.setParkingLotId(parkParkingArea.getParkParkingLot().getId());
		} else {
			// The placeholder entry record below gives the car an in-lot record on the central
			// channel, so a later lane exit has something to match.
			parkChannel = parkChannelBiz.get(parkUnmatched.getCenterPaymentChannelId());
			recordout.setChannelOutId(parkChannel.getId());
			recordout.setChannelState(parkChannel.getState());
			// 停车区域
			parkParkingArea = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea();
			recordout.setParkingAreaId(parkParkingArea.getId());
			recordout.setParkingAreaName(parkParkingArea.getName());
			recordout.setParkingLotId(parkParkingArea.getParkParkingLot().getId());
			// 为中心收费设置虚拟入场纪录
			ParkRecordin recordin = new ParkRecordin();
			// 1.2 车牌号
			recordin.setCarNumber(parkUnmatched.getLicenses());
			// 1.3 进场车辆类型
			recordin.setParkCarType(parkCarType);
			// 1.4 状态 在场
			recordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
			// 1.5 操作员
			recordin.setDutyId(parkWorkRecord.getAuthUserId());
			// The placeholder's photo path is the literal "blank" and its check-in time is now.
			recordin.setDutyName(parkWorkRecord.getAuthUserName());
			// 1.6 进出时间
			recordin.setCheckInTime(new Timestamp(System.currentTimeMillis()));
			// 1.10 系统识别事件 临时车
			recordin.setEventType(ParkConstUtil.EVENT_GENERAL_CARD);
			// 1.9 入场通道Id
			recordin.setChannelInId(parkChannel.getId());
			// 1.9 入场通道状态
			recordin.setChannelState(parkChannel.getState());
			// 1.11 进场抓拍照片路径
			recordin.setPhotoPathIn("blank");
			// 停车区域相关信息
			recordin.setParkingAreaId(parkParkingArea.getId());
			recordin.setParkingAreaName(parkParkingArea.getName());
			recordin.setParkingLotId(parkParkingArea.getParkParkingLot().getId());
			// 入库
			parkRecordinBiz.merge(recordin);
		}

		// Every record written here carries the license-unmatch event, regardless of channel or
		// payment.
		recordout.setEventType(ParkConstUtil.EVENT_LICENSE_UNMATCH);
		// save is used instead of merge, so recordout itself becomes the persistent instance the
		// meter points to.
		dao.save(recordout);
		// 2.保存出场缴费信息
		ParkParkingMeter parkingMeter = new ParkParkingMeter();
		parkingMeter.setParkRecordout(recordout);
		// The charging type is taken from getPayMethod of the request.
		parkingMeter.setChargingType(parkUnmatched.getPayMethod());
		parkingMeter.setChargeTime(new Timestamp(System.currentTimeMillis()));
		parkingMeter.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
		parkingMeter.setReceiveAmount(ParkCommonUtil.oneDecimal(parkUnmatched.getAmount()));
		parkingMeter.setAmountReceivable(ParkCommonUtil.oneDecimal(parkUnmatched.getAmount()));
		parkingMeter.setReliefAmount(Double.valueOf("0"));
		parkingMeter.setDiscountAmount(Double.valueOf("0")); // 抵扣金额默认为0
		parkingMeter.setCarType(parkCarType.getId());
		// The meter always links to the shared default entry record, not to the placeholder
		// created above.
		ParkRecordin parkRecordin = (ParkRecordin) parkRecordinBiz.findUniqueBy("status", (short) 0);
		if (Validator.isNotNull(parkRecordin)) {
			parkingMeter.setRecordinId(parkRecordin.getId());
		} else {
			ParkRecordin parkRecordinInit = new ParkRecordin(0, new Timestamp(System.currentTimeMillis()), "0",
					"0", 0, 0, (short) 0);
			parkRecordin = parkRecordinBiz.merge(parkRecordinInit);
			parkingMeter.setRecordinId(parkRecordin.getId());
		}
		// 3.保存缴费记录
		parkingMeterBiz.merge(parkingMeter);
		// 4.控制继电器
		if (!isCentralPay) {
			// The door is optional here: in camera mode the device drives the gate.
			ParkAccDoor accDoor = null;
			if (Validator.isNotNull(parkUnmatched.getAccDoorId())) {
				accDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("doorId", parkUnmatched.getAccDoorId());
			}
			// A non-zero return only sends a warning to the pavilion; records stay saved.
			int openRet = parkRecordinBiz.openChannelGate(parkUnmatched.getParkDevice(), accDoor);
			if (0 != openRet) {
				logger.info("Open Gate failure --- ");
				CheckOutInfo cheOutInfo = new CheckOutInfo();
				cheOutInfo.setMsgType("warning");
				cheOutInfo.setMsgInfo(ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"));
				cheOutInfo.setPavilioIP(parkPavilioTemp.getIpAddress());
				
				ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
			}
			// 车牌提示
			String viewNumber = parkUnmatched.getLicenses();
			// The literal "Empty" is shown as the localized unknown label.
			if (parkUnmatched.getLicenses().equals("Empty")) {
				viewNumber = ApplicationContextUtil.getValue("park_cmd_unknow");
			}
			// 显示屏语音提示
			outViewAndVioce(parkAuthorize, parkUnmatched.getParkDevice(), viewNumber);
			// 5.给前台相关信息
			CheckOutInfo cheOutInfo = new CheckOutInfo();
			cheOutInfo.setMsgType("carInfo");
			cheOutInfo.setLicenses(parkUnmatched.getLicenses());
			cheOutInfo.setCardNumber(cardNumber);
			cheOutInfo.setPavilioIP(parkUnmatched.getPavilioIP());
			cheOutInfo.setRecordoutTime(new Timestamp(System.currentTimeMillis()));
			cheOutInfo.setCarUser(userName);
			cheOutInfo.setCarType(parkCarType.getId());
			cheOutInfo.setCarTypeName(parkCarType.getName());
			cheOutInfo.setState("out");
			
			// 车道名称，区域名称
			List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy("ipAddress", parkUnmatched.getPavilioIP());
			if (Validator.isNotNull(parkPavilioList)) {
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
			}
			cheOutInfo.setEventType(ParkConstUtil.EVENT_LICENSE_UNMATCH.toString());
			
			ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
		}
	
	}

	/**
	 * Central-station request for a plate: copies the entry record's photo, car type code and card
	 * number into the parameter when one exists, then runs the normal exit flow.
	 */
	@Override
	public void carCenterCharge(ParkProcessParameter processParameter) {
		// 当前车牌
		String license = processParameter.getLicense();
		// The initial empty list is replaced by the search result.
		List<ParkRecordin> recordinList = new ArrayList<ParkRecordin>();
		ParkPavilio parkPavilio = (ParkPavilio) parkPavilioBiz.findBy("ipAddress", 
				processParameter.getPavilioIP()).get(0);
		Integer parkLotId = parkPavilio.getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
		List<Short> channelStates = new ArrayList<Short>();
		channelStates.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
		channelStates.add(ParkConstUtil.CHANNEL_STATE_CENT_PAY);
		// Same states and lot scope as centralPayForTemp, so both see the same record.
		recordinList = parkRecordinBiz.getRecordinInfo(license, ParkConstUtil.EXACT_MATCH.shortValue(),
				channelStates, parkLotId);
		String photoPath = null;
		String cartypeCode = "tempA";
		// 中心收费识别后处理
		if (recordinList.size() > 0 && StringUtils.isNotBlank(license)) {
			// Only the first match is used, and only when the plate is not blank.
			ParkRecordin parkRecordin = recordinList.get(0);
			photoPath = parkRecordin.getPhotoPathIn();
			cartypeCode = parkRecordin.getParkCarType().getCode();
			processParameter.setPhotoPath(photoPath);
			processParameter.setCarType(cartypeCode);
			processParameter.setCardNumber(parkRecordin.getCardNumber());
		}
		// Runs even when no entry record was found, leaving the parameter's own car type in place.
		checkoutProcess(processParameter);
	}
	
	/**
	 * Delegates to the DAO count for one parking area.
	 */
	@Override
	public Integer totalCarToday(Integer parkingAreaId) {
		return dao.totalCarToday(parkingAreaId);
	}

	/**
	 * Delegates to the DAO count of exits handled by one user since a duty start, limited to the
	 * given channel IDs.
	 */
	@Override
	public Integer getHandNumByDuty(Integer userId, Timestamp dutyStartTime, String parkChannelIds) {
		return dao.getHandNumByDuty(userId, dutyStartTime, parkChannelIds);
	}
	
	/**
	 * Undoes one exit. It deletes any CENT_PAY replacement entry, returns the linked entry record
	 * to in-lot, deletes the meter and the exit, and clears the online billing row. recount calls
	 * it before billing again.
	 */
	@Override
	public void restoreData(Integer parkingMeterId) {
		// The meter must exist, since its exit record is read immediately.
		ParkParkingMeter parkingMeter = (ParkParkingMeter) parkingMeterBiz.get(parkingMeterId);
		ParkRecordin recordin = null;
		ParkRecordout recordout = parkingMeter.getParkRecordout(); // 出场记录
		// 删除中心扣费回滚虚拟入场纪录
		if (recordout.getChannelState().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY)) {
			// The replacement created by central charging is matched by plate, CENT_PAY state and
			// in-lot status. Only the first match is deleted.
			String[] fields = {"carNumber", "channelState", "status"};
			Object[] objValue = {recordout.getCarNumber(), ParkConstUtil.CHANNEL_STATE_CENT_PAY,
					ParkConstUtil.CAR_STATUS_IN};
			List<ParkRecordin> recordinList = parkRecordinBiz.findBy(fields, objValue);
			// With no match nothing is deleted and the restore continues.
			if (recordinList.size() > 0) {
				parkRecordinBiz.delete(recordinList.get(0));
			}
		}

		// 恢复入场记录为在场
		if (Validator.isNotNull(parkingMeter.getRecordinId())) {
			// The linked entry record, possibly the shared default one, is set back to in-lot.
			recordin = (ParkRecordin) parkRecordinBiz.get(parkingMeter.getRecordinId());
			recordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
			parkRecordinBiz.merge(recordin);
		}
		// 删除缴费结果记录
		parkingMeterBiz.delete(parkingMeter);
		// 删除出场记录
		dao.delete(recordout);
		
		// 微信支付数据回滚
		String weChatPay = PropertiesUtil.getValue("park.weChatPay");
		// When online payment is on, the billing row for the root check-in ID is deleted. This
		// relies on the meter having had an entry link.
		if ("1".equals(weChatPay)) {
			Integer checkinId = ((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
			// 微信支付处理
			ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", checkinId);
			if (Validator.isNotNull(tempBilling)) {
				parkTempBillingBiz.delete(tempBilling);
			}
		}
	    
	}

	/**
	 * Looks up exits on a channel for a plate, relative to a time derived from outTime and the
	 * park.validTime setting.
	 */
	@Override
	public List<ParkRecordout> getRecordoutByChannelAndLicense(Integer channelId, String license, Timestamp outTime) {
		// park.validTime must parse as an Integer; pastTime shifts outTime by it with a third
		// argument of 0.
		outTime = ParkCommonUtil.pastTime(outTime, Integer.valueOf(PropertiesUtil.getValue("park.validTime")), 0);
		List<ParkRecordout> recordoutList = dao.getRecordoutByChannelAndLicense(channelId, license, outTime);
		
		return recordoutList;
	}

	/**
	 * Despite the name, filters on parkingAreaId. Counts exits whose check-out time lies between
	 * the two dates, both ends included as SQL BETWEEN does.
	 */
	@Override
	public Integer getCountByTimeAndLotId(Date beginTime, Date endTime, Integer parkingAreaId) {
		Criteria criteria = this.createCriteria();
		criteria.add(Restrictions.eq("parkingAreaId", parkingAreaId));
		// The row-count projection returns a Long that is narrowed to Integer through its string
		// form.
		criteria.add(Restrictions.between("checkOutTime", beginTime , endTime));
		long totalCount = (Long) criteria.setProjection(Projections.rowCount()).uniqueResult();
		return Integer.valueOf(totalCount+"");
	}
	
	/**
	 * Previews a charge for an entry record and car type with no free minutes and no
	 * authorization; nothing is saved.
	 */
	@Override
    public ChargingResults getTestChargingRet(Integer recordinId, String carTypeCode,
            Timestamp checkoutTime) {
        ChargingResults result = parkEngineProcess.chargeProcess(recordinId, carTypeCode,
                (short) 0, checkoutTime, null);
        return result;
    }
	
	/**
	 * Counts exits on the lane bound to a device. Returns null, not 0, when the device or its lane
	 * is missing.
	 */
	@Override
    public Long getRecordoutCount(Timestamp startTime, Timestamp endTime, Integer devId) {
        logger.info("getRecordoutCount out devId = " + devId);
        ParkDevice parkDevice = parkDeviceBiz.get(devId);
        if (Validator.isNotNull(parkDevice) && Validator.isNotNull(parkDevice.getParkChannel())) {
            logger.info("getRecordoutCount out channelId = "
                    + parkDevice.getParkChannel().getId());
            return dao.getRecordoutCountByChannelId(startTime,
                    endTime, parkDevice.getParkChannel().getId());
        }
        // Null signals an unknown device to the caller.
        return null;
    }

    /**
     * Returns one page of exits for the device's lane as JSON objects, or an empty list when the
     * device or lane is missing.
     */
    @Override
    public List<JSONObject> getRecordoutJsonList(Timestamp startTime, Timestamp endTime,
            Integer devId, Integer pageNo, Integer pageSize) {
        List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        ParkDevice parkDevice = parkDeviceBiz.get(devId);
        if (Validator.isNotNull(parkDevice) && Validator.isNotNull(parkDevice.getParkChannel())) {
            JSONObject json = null;
            Page page = dao.getRecordoutByChannelId(startTime,
                    endTime, parkDevice.getParkChannel().getId(), pageNo, pageSize);
            // The page holds projection rows, not entities.
            List<Object> objList = (List<Object>) page.getResult();
            for (Object obj : objList) {
                json = new JSONObject();
                // Columns are read by position: plate, parking time, person ID. The device ID is
                // added to every object.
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

	/**
	 * Updates an exit's photo path by message ID through a configured HQL template. Returns false
	 * when no row changed.
	 */
	@Override
	public boolean updatePhotoPath(String msgId, String pathStr) {
		boolean flag= true;
		// The template is filled with String.format, path first, then message ID.
		String hql = SQLUtil.getHQL("park.parkRecordoutBiz.updatePhotoPath");
		int ret = dao.excuteHql(String.format(hql, pathStr, msgId));
		// Zero or negative affected rows mean the message ID matched nothing.
		if (ret <= 0) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Logs out an expired authorization after an exit, in the name of the system user label. Null
	 * or unexpired authorizations are left alone.
	 */
	@Override
	public void updateAuthOrLotStatus(ParkAuthorize auth) {
		// Expired means compareDate(now, endTime) returns false.
		if (Validator.isNotNull(auth) && !ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()), auth.getEndTime())) {
			parkAuthorizeBiz.logout(new Integer[]{auth.getId()},ApplicationContextUtil.getValue("park_authorize_system"));
		}
	}
	
	/**
	 * 判断是否仍在收费规则设置的免费时长内
	 * @param parkingLotId 停车场Id
	 * @param carType 车辆类型Code
	 * @param outTime 入场时间
	 * @return true/false
	 */
	private boolean judgeOverTime(Integer parkingLotId, String carType, Timestamp outTime) {
		// True while the stay is within the lot's retention minutes, or when no rule exists. The
		// parameter named outTime is the entry record's check-in time.
		boolean flag = true;
		ParkOvertimeChargeExtend extend = getOvertimeChargeExtendByParkLot(parkingLotId, carType);
		Timestamp newTime = new Timestamp(System.currentTimeMillis());
		// Minutes are rounded down here but rounded up in overTimeProcess. Example: 30 minutes 59
		// seconds with a 30-minute retention is still free here, but counts as 31 minutes there
		// and is billed.
		long overTime = (newTime.getTime() - outTime.getTime()) / (1000 * 60);
		// Exactly the retention value still counts as within it.
		if (Validator.isNotNull(extend) && overTime > extend.getRetentionTime()) {
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * 计算通行费用
	 * @param recordin 微信扫码对应的入场记录
	 * @return 数据打包出参
	 */
	@Override
	public ParkWeChatCharge weChatCheckoutCharge (ParkRecordin recordin, ParkWeChatCharge weChatBean) {
		// Prices an online payment request for an entry record. It sets isAuth and chargeType on
		// the bean and may create a provisional meter, exit and entry record through
		// temporaryCarBilling.
		Timestamp outTime = new Timestamp(System.currentTimeMillis());
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(recordin.getCarNumber());
		parameter.setCheckoutTime(outTime);
		// "fix" stays the answer unless a later branch classifies the car, so unclassified cars
		// are treated as fixed.
		weChatBean.setIsAuth("fix");// 默认固定车提高安全模式
		// 查询黑名单
		if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_BLACK, parameter)) {
			// Black-listed cars get no price.
			weChatBean.setIsAuth("black");
			return weChatBean;
		}
		// 查询白名单
		if (checkBlackWhite(ParkConstUtil.OPEN_TYPE_WHITE, parameter)) {
			// White-listed cars pay nothing; checkBlackWhite may have rewritten the plate in the
			// local parameter.
			weChatBean.setIsAuth("white");
			return weChatBean;
		}
		// 模式确定一套模式还是多套停车场模式
		ParkAuthorize auth = null;
		// "one" (any case) means a single-lot setup; any other value takes the multi-lot path,
		// which counts authorizations per person.
		String mode = PropertiesUtil.getValue("park.parkingLotModel");
		if ("one".equalsIgnoreCase(mode)) {
			// 查找绑定车辆
			auth = parkAuthorizeBiz.getAuthorByPrec(recordin.getCarNumber());
			// A valid authorization leaves the bean as "fix" with no charge.
			if (Validator.isNotNull(auth)) {
				if (!ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()), auth.getEndTime())) {
					// recordin was already read on the first line of this method, so this test
					// passes.
					if (Validator.isNotNull(recordin)) {
						// 固定车超出有效期
						weChatBean.setChargeType("expired");
						if (ParkCommonUtil.fixedChangeTemp()) {
							// 加入开关判断，固定车转临时车的让整个流程变成临时车的处理流程
							weChatBean.setChargeType("invalid");
							tempCarChargeForWeChat(weChatBean, recordin, parameter, auth,
									ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD);
						}
					} else {
						// 未绑定授权车辆
						weChatBean.setChargeType("unmatched");
						weChatBean.setFinalAmount(PropertiesUtil.getValue("park.chargeOpen"));
					}
				}
			} else {
				// 临时车收费处理流程
				weChatBean.setIsAuth("temp");
				// No authorization: the car is priced by the temporary rules as a general-card
				// exit.
				tempCarChargeForWeChat(weChatBean, recordin, parameter, auth, ParkConstUtil.EVENT_GENERAL_CARD);
			}
		} else {
			// 查找授权
			ParkCarNumber carNumber = parkCarNumberBiz.getCarNumberByLicense(recordin.getCarNumber());
			// No registered car number, or a person without authorizations, is priced as
			// temporary.
			if (!Validator.isNotNull(carNumber) || !Validator.isNotNull(carNumber.getParkPerson().getParkAuthorizeSet())) {
				// 临时车收费处理流程
				weChatBean.setIsAuth("temp");
				tempCarChargeForWeChat(weChatBean, recordin, parameter, auth, ParkConstUtil.EVENT_GENERAL_CARD);
				return weChatBean;
			}
			// 1.模式配置为多套停车场
			// 1.1确定车辆入场记录是大区还是小区
			ParkParkingArea parkingArea = null;
			// Without an entry record, a single big area is used. With several or none,
			// parkingArea stays null and the request is unmatched.
			if (!Validator.isNotNull(recordin)) {
				List<ParkParkingArea> areaList = parkParkingAreaBiz.findBy("areaType", ParkConstUtil.PARKAREA_BIG);
				if (Validator.isNotNull(areaList) && areaList.size() == 1) {
					parkingArea = areaList.get(0);
				}
			} else {
				// With an entry record, the area is the one it was recorded in.
				Integer areaId = recordin.getParkingAreaId();
				parkingArea = parkParkingAreaBiz.get(areaId);
			}
			// 1.2 是否找到了入停车场
			if (!Validator.isNotNull(parkingArea)) {
				weChatBean.setChargeType("unmatched");
				weChatBean.setFinalAmount("0.0");
			} else {
				List<ParkAuthorize> authAry = null;
				List<String> licenseAry = null;
				// The person ID drives both the authorization count and the plate list below.
				int pId = carNumber.getParkPerson().getId();
				StringBuffer areaIdsBuf = new StringBuffer();
				areaIdsBuf.append(parkingArea.getId());
				// A big area also covers its small areas, so the ID list becomes
				// "big,small1,small2".
				if (parkingArea.getAreaType() == ParkConstUtil.PARKAREA_BIG) {
					// 1.2.2 大区，获取大区下的所有小区ID
					if (Validator.isNotNull(parkingArea.getParkParkingAreaSet())) {
						for (ParkParkingArea smallArea : parkingArea.getParkParkingAreaSet()) {
							areaIdsBuf.append(",").append(smallArea.getId());
						}
					}
				}
				// 1.3 停车场区域绑定的授权个数
				authAry = parkAuthorizeBiz.getValidAuthByPIdAndAreaId(pId, areaIdsBuf.toString());
				// 1.4 查找对应授权车辆
				licenseAry = parkCarNumberBiz.getAllLicenseByPers(carNumber.getParkPerson().getId(),
						carNumber.getCarNumber());
				// 1.5 查出所有在场车辆识别号码
				List<ParkRecordin> recordinList = parkRecordinBiz.getAllRecordin(licenseAry, areaIdsBuf.toString());
				// 1.6 判断多套已绑定车辆个数与在场车辆个数大小，判断是否可以使用临时车通道计费
				if (authAry.size() > recordinList.size()) {
					// 入场为临时车类型的按临时车计费
					if (Validator.isNotNull(recordin) && "tempA".equals(recordin.getParkCarType().getCode())) {
						// More valid authorizations than the person's cars in the lot means this
						// car fits into a fixed slot. It is only priced when its entry was
						// recorded as tempA; otherwise nothing is set.
						weChatBean.setIsAuth("temp");
						tempCarChargeForWeChat(weChatBean, recordin, parameter, auth,
								ParkConstUtil.EVENT_GENERAL_CARD);
					}
				} else {
					// 1.7 有可能存在固定车在场了
					if (Validator.isNotNull(recordin)) {
						// All slots are taken and the car entered as a non-temporary type, so the
						// expired authorizations of the person decide the answer.
						if (!"tempA".equals(recordin.getParkCarType().getCode())) {
							// 有效期是否满足
							List<ParkAuthorize> invalidAuthAry = parkAuthorizeBiz.getInvalidAuthByPIdAndAreaId(pId,
									areaIdsBuf.toString());
							// With expired authorizations the answer is "expired". The conversion
							// switch then prices the stay as temporary using the first expired
							// authorization.
							if (Validator.isNotNull(invalidAuthAry)) {
								weChatBean.setChargeType("expired");
								if (ParkCommonUtil.fixedChangeTemp()) {
									auth = invalidAuthAry.get(0);
									tempCarChargeForWeChat(weChatBean, recordin, parameter, auth,
											ParkConstUtil.EVENT_FIXED_TO_TEMP_CARD);
								}
							}
						} else {
							// 临时车计费规则计算
							weChatBean.setIsAuth("temp");
							tempCarChargeForWeChat(weChatBean, recordin, parameter, auth,
									ParkConstUtil.EVENT_GENERAL_CARD);
						}
					} else { // 入场记录为空（数据异常）
						// A person with authorizations but no entry record for this request has
						// nothing to charge.
						weChatBean.setChargeType("unmatched");
						weChatBean.setFinalAmount("0.0");
					}
				}
			}
		}
		return weChatBean;
	}

	/*
	 * 微信支付中的临时车收费流程
	 */
	private void tempCarChargeForWeChat(ParkWeChatCharge weChatBean, ParkRecordin recordin,
			ParkProcessParameter parameter, ParkAuthorize auth, Short eventType) {
		// Decides whether an online temporary charge is needed and, if so, delegates to
		// temporaryCarBilling.
		if (Validator.isNotNull(recordin)) {
			boolean flag = true;
			ParkCarType parkCarType = recordin.getParkCarType();
			// 检查是否是微信扫码且未超时间收费
			if (ParkConstUtil.EVENT_ONLINE_COMPLETE == recordin.getEventType()) {
				// A completed online payment still within retention marks the bean "hasPay" and
				// suppresses billing.
				if (judgeOverTime(recordin.getParkingLotId(), parkCarType.getCode(), recordin.getCheckInTime())) {
					weChatBean.setChargeType("hasPay");
					flag = false;
				}
			}
			// Temporary car types with multiple passage owe nothing; this overrides a "hasPay" set
			// just above.
			if (ParkConstUtil.CAR_TYPE_TEMP.equals(parkCarType.getType()) && ParkCommonUtil.multipleInOut(ParkConstUtil.CAR_TYPE_TEMP)) { // 临时车允许多次入场
				weChatBean.setIsAuth("temp");
				weChatBean.setFinalAmount("0");
				weChatBean.setChargeType("tempCharge");
				flag = false;
			} else if (ParkConstUtil.CAR_TYPE_FIX.equals(parkCarType.getType()) && ParkCommonUtil.multipleInOut(ParkConstUtil.CAR_TYPE_FIX)) { // 固定车允许多次入场
				// Fixed car types with multiple passage also owe nothing.
				weChatBean.setIsAuth("fix");
				weChatBean.setFinalAmount("0");
				flag = false;
			}
			// The pavilion IP of the entry channel is set so saveRecordout can find the pavilion
			// and its operator on duty.
			if (flag) {
				ParkChannel parkChannel = parkChannelBiz.get(recordin.getChannelInId());
				parameter.setPavilioIP(parkChannel.getParkPavilio().getIpAddress());
				temporaryCarBilling(parameter, recordin, auth, eventType, weChatBean);
			}
		} else { // 入场记录为空（数据异常）现场收费
			// Without an entry record, the charge mode and amount come from park.manualProcess and
			// park.chargeOpen.
			String chargeMode = PropertiesUtil.getValue("park.manualProcess");
			String chargeValue = PropertiesUtil.getValue("park.chargeOpen");
			weChatBean.setChargeType(chargeMode);
			weChatBean.setFinalAmount(chargeValue);
		}
	}
	
	/*
	 * 微信支付中的临时车计费处理
	 */
	private void temporaryCarBilling(ParkProcessParameter parameter, ParkRecordin recordin, ParkAuthorize auth,
			Short eventType, ParkWeChatCharge weChatBean) {
		// 1.保存出场纪录
		ParkRecordout recordout = saveRecordout(parameter, null, (ParkCarType) parkCarTypeBiz.findBy("code", "tempA")
				.get(0), eventType);
		// 2.更新入场纪录
		parkRecordinBiz.updateRecordinState(recordin);
		// Writes the provisional online charge. The exit record has no lane, the entry record is
		// closed, and the meter is marked PAY_ONLINE_CHARGE. A new in-lot entry record links to
		// that meter until payment completes or rollBackCheckoutInfo undoes it.
		ChargingResults result = null;
		// A fresh stay uses the charge engine. A stay already paid online or centrally only pays
		// overtime.
		if (recordin.getEventType() != ParkConstUtil.EVENT_ONLINE_COMPLETE
				&& !recordin.getChannelState().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY)) {
			weChatBean.setChargeType("tempCharge");
			// 计算结果
			result = parkEngineProcess.chargeProcess(recordin.getId(), parameter.getCarType(), parameter.getFreeMinutes(),
					parameter.getCheckoutTime(), auth);
		} else { // 已缴费后的超时计费
			// The overtime result stays empty when the lot has no rule or the retention has not
			// passed.
			weChatBean.setChargeType("timeOut");
			// 计算结果
			result = new ChargingResults();
			wechatOverTime(result, recordin, "tempA");
		}
		// The amount is sent to the payer as text.
		weChatBean.setFinalAmount(String.valueOf(result.getFinalAmount()));
		// 3.保存缴费记录
		ParkParkingMeter parkingMeter = saveCheckout(result, recordin, recordout, parameter.getCarType(), parameter);
		// 4.标记为线上计费
		parkingMeter.setPaymentMethod(ParkConstUtil.PAY_ONLINE_CHARGE);
		// Merged again so the online payment method replaces the cash default set by saveCheckout.
		parkingMeterBiz.merge(parkingMeter);
		
		Integer parkingMeterId = parkingMeter.getId();
		// 4.1重新生成一条入场记录序列号
		ParkRecordin newRecordin = new ParkRecordin();
		// Spring's copyProperties copies from the first argument into the second, so the new
		// record starts as a copy of the closed one.
		BeanUtils.copyProperties(recordin, newRecordin);
		// 清默认值
		newRecordin.setId(null);
		// The ID is cleared first so merge inserts a new row; the copy is then set back to in-lot.
		newRecordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
		// 当前车辆停放在停车场
		newRecordin.setChannelState(recordin.getChannelState());
		// 设置入场时间为当前时间
		newRecordin.setCheckInTime(new Timestamp(System.currentTimeMillis()));
		// 描述车已线上计费
		newRecordin.setEventType(ParkConstUtil.EVENT_ONLINE_CHARGE);
		newRecordin.setParkingMeterId(parkingMeterId);
		// The chain keeps the root check-in ID so billing rows and pushes keep pointing at the
		// first entry.
		newRecordin.setCheckinId((recordin.getCheckinId() == null) ? recordin.getId() : recordin.getCheckinId());
		newRecordin.setLastCheckInTime(result.getLastCheckInTime());
		newRecordin.setHaveFees(result.getHaveFees());
		// The bean returns the provisional record's ID, which later callers pass to
		// rollBackCheckoutInfo.
		newRecordin = parkRecordinBiz.merge(newRecordin);
		// 5.返回新的入场记录ID
		weChatBean.setRecordinId(newRecordin.getId());
	}
	
	/**
	 * Undoes a provisional online charge. It deletes the meter and its exit, sets the original
	 * entry record back to in-lot, and deletes the provisional entry record. Returns the original
	 * record, or null when the meter no longer exists.
	 */
	@Override
	public ParkRecordin rollBackCheckoutInfo(Integer newRecordinId, Integer parkingMeterId) {
		ParkRecordin recordinOld = null;
		// A missing meter skips every step, leaving the provisional entry record in place.
		ParkParkingMeter parkingMeter = (ParkParkingMeter) parkingMeterBiz.get(parkingMeterId);
		if (Validator.isNotNull(parkingMeter)) {
			// The exit ID is read before the meter is deleted, because it is reached through the
			// meter.
			Integer recordoutId = parkingMeter.getParkRecordout().getId();
			parkingMeterBiz.delete(parkingMeter);
			dao.deleteById(recordoutId);
			// The meter object is still in memory after delete, so its entry link can be read.
			Integer recordinId = parkingMeter.getRecordinId();
			recordinOld = (ParkRecordin) parkRecordinBiz.get(recordinId);
			recordinOld.setStatus(ParkConstUtil.CAR_STATUS_IN);
			parkRecordinBiz.merge(recordinOld);
			// The provisional record is deleted by the ID the caller passed.
			parkRecordinBiz.deleteById(newRecordinId);
		}
		return recordinOld;
	}
	
	/**
	 * Returns "SUCCESS" when the first billing row for the plate shows a completed online payment,
	 * otherwise "NONE".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String refreshPayResult(String license) {
		String retStr = "NONE";
		// Only the first row returned by getTempBillingByLicense is checked.
		List<ParkTempBilling> tempBillingAry = parkTempBillingBiz.getTempBillingByLicense(license);
		if (tempBillingAry.size() > 0) {
			ParkTempBilling tempBilling = tempBillingAry.get(0);
			if (ParkConstUtil.PAY_ONLINE_COMPLETE.equals(tempBilling.getPaymentMethod())) {
				retStr = "SUCCESS";
			}
		}
		
		return retStr;
	}

	/**
	 * Returns "NONE" with no billing row, "pay" when the first row is an online charge or a
	 * completed one, and "noPay" otherwise.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String judgeWechatPay(String license) {
		String retStr = "NONE";
		// Same source and first-row rule as refreshPayResult.
		List<ParkTempBilling> tempBillingAry = parkTempBillingBiz.getTempBillingByLicense(license);
		if (tempBillingAry.size() > 0) {
			retStr = "noPay";
			ParkTempBilling tempBilling = tempBillingAry.get(0);
			// A started online charge counts as "pay" here, while refreshPayResult reports success
			// only for a completed one.
			if (tempBilling.getPaymentMethod() == ParkConstUtil.PAY_ONLINE_CHARGE
					|| tempBilling.getPaymentMethod() == ParkConstUtil.PAY_ONLINE_COMPLETE) {
				retStr = "pay";
			}
		}
		return retStr;
	}
	
	/**
	 * 微信支付状态下超过免费停车时间后的处理
	 * @param result 计费结果集
	 * @param recordin 入场记录
	 * @param carType 车型的码
	 */
	private void wechatOverTime(ChargingResults result, ParkRecordin recordin, String carType) {
		// Fills result with overtime for a stay after online payment, using the same rounding as
		// overTimeProcess. It leaves result untouched when no rule exists or the retention has not
		// passed.
		ParkOvertimeChargeExtend extend = getOvertimeChargeExtendByParkLot(recordin.getParkingLotId(), carType);
		if (Validator.isNotNull(extend)) {
			Timestamp newTime = new Timestamp(System.currentTimeMillis());
			// 按照时间之差的分钟数收费
			long overTime = (newTime.getTime() - recordin.getCheckInTime().getTime()) / (1000 * 60);
			// Leftover milliseconds round the minutes up, for example 45 minutes and 10 seconds
			// become 46.
			long overTimeSec = (newTime.getTime() - recordin.getCheckInTime().getTime()) % (1000 * 60);

			if (overTimeSec > 0) {
				overTime += 1;
			}
			
			// Example with 30 retention minutes, 46 counted minutes and retention not included: 16
			// minutes are billed, which is 1 started hour.
			if (overTime > extend.getRetentionTime()) {
				// 超出最大免费停车时间按照入场小时收费
				long parkTime = overTime;
				if (extend.getIncludeRetentionTime() == NOINCLUDE) {
					parkTime = overTime - extend.getRetentionTime();
				}
				long mod = (parkTime/60);
				if ((parkTime%60) != (Long.valueOf(0)).longValue()) {
					mod = mod + 1;
				}
				// The amount is started hours times the rule amount, with the overtime charging
				// type.
				result.setFinalAmount(mod * extend.getAmount());
				result.setChargingType(ParkConstUtil.CHARGE_TYPE_OVERTIME);
			}
		}
	}
	
	/**
	 * Imports one exit line from a device log and writes or updates the exit, the entry status and
	 * the meter. Lines whose device IP has no lane are ignored. The line must hold at least 12
	 * comma-separated fields, since indexes up to 11 are read.
	 */
	@Override
	public void saveRecordoutByLog(String dataBuf) {
		// 0 出场记录ID，1 出场时间，2 车牌号码，5 设备IP，6 设备事件，
		// 10 入场记录ID，11 入场设备IP
		String[] values = dataBuf.split(",");
		
		// Field 5 is the device IP; the lane bound to it scopes everything below.
		ParkChannel parkChannel = parkChannelBiz.getChannelByDevIp(values[5]);
		if (Validator.isNotNull(parkChannel)) {
			// Exits are matched by device IP and log ID, so importing the same line twice updates
			// the same record.
			ParkRecordout parkRecordout = (ParkRecordout) findUniqueByProperties(
					new String[]{"sourceDevIp", "recordoutLogId"},
					new Object[]{values[5], Integer.valueOf(values[0])});
			if (Validator.isNull(parkRecordout)) {
				parkRecordout = new ParkRecordout();
			}
			// Field 1 must be in Timestamp.valueOf format (yyyy-[m]m-[d]d hh:mm:ss[.f...]).
			parkRecordout.setRecordoutLogId(Integer.valueOf(values[0]));
			parkRecordout.setCheckOutTime(Timestamp.valueOf(values[1]));
			parkRecordout.setCarNumber(values[2]);
			parkRecordout.setSourceDevIp(values[5]);
			// The photo path is built from the date folder, device IP, current time and plate,
			// with a backslash separator.
			String photoPathIn = ParkCommonUtil.getDate() + "\\" + values[5] + "_" + 
					DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "") + values[2] + ".jpg";
			parkRecordout.setPhotoPathOut(photoPathIn);
			// Car type and event type are both mapped from the device event in field 6.
			parkRecordout.setParkCarType(parkCarTypeBiz.getCarTypeByDevEvent(values[6], values[2]));
			parkRecordout.setEventType(ParkCommonUtil.getSoftEventByDevEvent(values[6]));
			// 设置车主
			String userName = parkRecordinBiz.getUserNameByCarNumber(values[2]);
			parkRecordout.setUserName(userName);
			
			// 查询数据库入场记录,在场
			ParkRecordin parkRecordin = null;
			// The device's own entry log ID (field 10) and entry device IP (field 11) give the
			// most precise entry match, limited to in-lot records.
			parkRecordin = (ParkRecordin) parkRecordinBiz.findUniqueByProperties(
					new String[]{"status", "recordinLogId", "sourceDevIp"},
					new Object[]{ParkConstUtil.CAR_STATUS_IN, Integer.valueOf(values[10]), values[11]});
			ParkParkingArea parkingArea = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea();
			Integer parkLotId = parkingArea.getParkParkingLot().getId();
			// Without that match, an exact plate search in the lane's states is tried, with the
			// same extra CAR_IN closing on CART_OUT lanes as in fixedCarProcess.
			if (Validator.isNull(parkRecordin)) {
				// 寻找同一车辆的在停纪录
				List<Short> channelStates = getChannelState(parkChannel);
				if (Validator.isNotNull(channelStates)) {
					List<ParkRecordin> recordinList = parkRecordinBiz.getRecordinInfo(values[2],
							ParkConstUtil.EXACT_MATCH.shortValue(), channelStates, parkLotId);
					if (Validator.isNotNull(recordinList)) {
						parkRecordin = recordinList.get(0);
					}
					// 处理出场临时车多次出场的情况
					if (parkChannel.getState().equals(ParkConstUtil.CHANNEL_STATE_CART_OUT)) {
						// On CART_OUT lanes a CAR_IN entry for the same plate is closed through
						// updateRecordinState.
						List<Short> channelStatesEx = new ArrayList<Short>();
						channelStatesEx.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
						List<ParkRecordin> recordinListEx = parkRecordinBiz.getRecordinInfo(values[2],
								ParkConstUtil.EXACT_MATCH.shortValue(), channelStatesEx, parkLotId);
						if (Validator.isNotNull(recordinListEx)) {
							parkRecordinBiz.updateRecordinState(recordinListEx.get(0));
						}
					}
				}
			}
			
			// 数据库出场记录处理
			// 设置当前通道状态
			parkRecordout.setChannelOutId(parkChannel.getId());
			// The lane's state at import time is stored, not the state when the device logged the
			// exit.
			parkRecordout.setChannelState(parkChannel.getState());
			// 车道名称，区域名称，操作员
			ParkPavilio parkPavilioTemp = parkChannel.getParkPavilio();
			ParkWorkRecord parkWorkRecord = (ParkWorkRecord) parkWorkRecordBiz.
					findUniqueByProperties(new String[]{"handoverState", "pavilioId"},
							new Object[]{ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilioTemp.getId()});
			parkRecordout.setDutyId(parkWorkRecord.getAuthUserId());
			parkRecordout.setDutyName(parkWorkRecord.getAuthUserName());
			parkRecordout.setParkingLotId(parkLotId);
			parkRecordout.setParkingAreaId(parkingArea.getId());
			parkRecordout.setParkingAreaName(parkingArea.getName());

			// 保存出场记录
			parkRecordout = (ParkRecordout) merge(parkRecordout);
			
			// 数据库入场记录处理
			if (Validator.isNotNull(parkRecordin)) {
				// A matched entry is marked out directly instead of through updateRecordinState.
				parkRecordin.setStatus(ParkConstUtil.CAR_STATUS_OUT);
				parkRecordinBiz.merge(parkRecordin);
			} else {
				// 无入场记录时关联默认入场记录
				parkRecordin = (ParkRecordin) parkRecordinBiz.findUniqueBy("status", (short) 0);
				// Without a match the meter links to the shared default record, as in
				// saveCheckout.
				if (Validator.isNull(parkRecordin)) {
					ParkRecordin parkRecordinInit = new ParkRecordin(0, new Timestamp(System.currentTimeMillis()), "0",
							"0", 0, 0, (short) 0);
					parkRecordin = parkRecordinBiz.merge(parkRecordinInit);
				}
			}
			
			// 数据库缴费记录处理
			ParkParkingMeter parkParkingMeter = (ParkParkingMeter) parkingMeterBiz.findUniqueByProperties(
					new String[]{"recordoutLogId", "sourceDevIp"},
					new Object[]{Integer.valueOf(values[0]), values[5]});
			// Meters are matched by log ID and device IP. Only a new meter gets the free defaults;
			// an existing one keeps its amounts.
			if (Validator.isNull(parkParkingMeter)) {
				parkParkingMeter = new ParkParkingMeter();
				parkParkingMeter.setParkRecordout(parkRecordout);
				parkParkingMeter.setRecordoutLogId(Integer.valueOf(values[0]));
				parkParkingMeter.setSourceDevIp(values[5]);
				parkParkingMeter.setCarType(parkRecordout.getParkCarType().getId());
				parkParkingMeter.setChargingType(ParkConstUtil.CHARGE_TYPE_FREE);
				parkParkingMeter.setAmountReceivable(Double.valueOf(0));
				parkParkingMeter.setDiscountAmount(Double.valueOf(0));
				parkParkingMeter.setReceiveAmount(Double.valueOf(0));
				parkParkingMeter.setReliefAmount(Double.valueOf(0));
				parkParkingMeter.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
				parkParkingMeter.setChargeTime(Timestamp.valueOf(values[1]));
			}
			// The entry link is refreshed on every import, so a later import that finds the entry
			// record corrects the link.
			parkParkingMeter.setRecordinId(parkRecordin.getId());
			parkingMeterBiz.merge(parkParkingMeter);
			
			// 给前台发送消息
			List<ParkPavilio> parkPavilioList = parkPavilioBiz.getPaviliosByDevIp(values[5]);
			// The front is only notified when a pavilion is bound to the device IP; the first one
			// receives the message.
			if (Validator.isNotNull(parkPavilioList)) {
				CheckOutInfo cheOutInfo = new CheckOutInfo();
				cheOutInfo.setState("out");
				cheOutInfo.setMsgType("carInfo");
				cheOutInfo.setEventType(parkRecordout.getEventType().toString());
				cheOutInfo.setLicenses(values[2]);
				cheOutInfo.setCarUser(userName);
				cheOutInfo.setRecordoutTime(Timestamp.valueOf(values[1]));
				cheOutInfo.setCarTypeName(parkRecordout.getParkCarType().getName());
				ParkPavilio parkPavilio = parkPavilioList.get(0);
				cheOutInfo.setPavilioIP(parkPavilio.getIpAddress());
				cheOutInfo.setPavilioName(parkPavilio.getName());
				cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
				
				ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
			}
		}
	}

	/**
	 * Returns the next log ID to request from a device: the highest stored ID plus one, or 0 when
	 * none is stored. Example: stored maximum 41 gives 42.
	 */
	@Override
	public Integer getMaxRecordoutLogId(String sourceDevIp) {
		
		Integer max = 0;
		// 获取最大记录ID的下一个值
		Criteria criteria = this.createCriteria();
		// The maximum is computed only over exits imported from this device IP.
		criteria.setProjection(Projections.max("recordoutLogId"));
		criteria.add(Restrictions.eq("sourceDevIp", sourceDevIp));
		// uniqueResult is called twice, so the query runs twice.
		if (Validator.isNotNull(criteria.uniqueResult())) {
			max = (Integer) criteria.uniqueResult() + 1;
		}
		
		return max;
	}

	
	/**
	 * Finds an exit for a plate at or after an entry time. With no ordering set, the row returned
	 * first is whichever the database lists first.
	 */
	@Override
	public ParkRecordout getByCarNumberAndRecordinTime(String carNumber, Timestamp recordinTime) {
		// 查询该车牌在入场时间之后的出场记录
		Criteria criteria = this.createCriteria();
		criteria.add(Restrictions.eq("carNumber", carNumber)).
				add(Restrictions.ge("checkOutTime", recordinTime));
		List<ParkRecordout> parkRecordoutList = criteria.list();
		
		// Null when there is none.
		return Validator.isNotNull(parkRecordoutList) ? parkRecordoutList.get(0) : null;
	}
	
	/**
	 * Pages through exit records with the configured list query used by the export action.
	 */
	@Override
	public Page getParkRecordoutList(Integer pageNo, Integer pageSize){
		return dao.pagedQuery(SQLUtil.getHQL("park.ParkRecordoutAction.getAllAndExport"), pageNo, pageSize);
	}
}
