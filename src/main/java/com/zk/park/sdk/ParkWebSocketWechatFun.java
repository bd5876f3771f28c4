/*
 * Sends parking entry, exit, fee and QR-code requests as JSON text over a WebSocket session, one
 * shared by the whole application. getInstance(session) returns the Spring bean and makes the
 * given session the one that every later send uses. Each send method locks the bean, so only one
 * message is built and sent at a time. Entry and exit messages are sent only with a valid,
 * non-trial PARK licence; if the session is closed or the send throws, the JSON is kept in Redis
 * under PARK_WECHAT_ABNORMAL_<mid> with an expiry of 43200.
 */
package com.zk.park.sdk;

import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.guard.license.util.LicFileHelper;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.BeanMapper;
import com.zk.common.util.Validator;
import com.zk.park.bean.ParkWeChatRecordin;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkRedisUtil;

import java.util.HashMap;
import java.util.Map;

import javax.websocket.Session;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class ParkWebSocketWechatFun {

	private final Logger loger = Logger.getLogger(ParkWebSocketWechatFun.class);

	private static ParkWebSocketWechatFun webSocketWeChatFun = null;

	/**
	 * Static and replaced on every getInstance call, so messages always go to the session passed
	 * most recently.
	 */
	public static Session wxSession;

	public static ParkWebSocketWechatFun getInstance(Session session) {
		if (webSocketWeChatFun == null) {
			webSocketWeChatFun = (ParkWebSocketWechatFun) ApplicationContextUtil.getBean(ParkWebSocketWechatFun.class);
		}
		wxSession = session;
		return webSocketWeChatFun;
	}

	/**
	 * 发送入场消息
	 * 
	 * @param recordin
	 * @param parkingName
     * @return
     */
	public String sendRecordinMsgs(ParkRecordin recordin, String parkingName) {

		synchronized (this) {
			String msgId = "-1";
			ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.PARK);
			// A missing module, a trial licence or an unavailable licence returns "-1" at once;
			// nothing is sent or stored.
			if (Validator.isNull(moduleBean) || moduleBean.isTrial() || !moduleBean.licenseAvaiable()) {
				loger.info("Warn:------>ParkWebSocketWechatFun isTrial!!!");
				return msgId;
			}
			JSONObject jsonInfo = ParkCommonUtil.getWechatBaseJson("wechatParkReceiveServiceImpl.receiveCheckinMsg");
			ParkWeChatRecordin weChatRecordin = new ParkWeChatRecordin();
			weChatRecordin.setLicense(recordin.getCarNumber());
			weChatRecordin.setParkingLotId(recordin.getParkingLotId());
			weChatRecordin.setParkingName(parkingName);
			weChatRecordin.setParkingAreaId(recordin.getParkingAreaId());
			weChatRecordin.setPhotoPath(recordin.getPhotoPathIn());
			weChatRecordin.setEventType(String.valueOf(recordin.getEventType()));
			weChatRecordin.setAuthType("temp");
			// Cars whose type code is "month" are sent as "fix", all others as "temp".
			if("month".equals(recordin.getParkCarType().getCode())) {
				weChatRecordin.setAuthType("fix");
			}
			String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
			weChatRecordin.setLicenseId(licenseId);
			try {
				// The entry record's id becomes the message id, so the Redis key and the returned
				// value both come from recordin.getId().
				jsonInfo.put("mid", recordin.getId());
				jsonInfo.put("payload", BeanMapper.map(weChatRecordin, Map.class));
				msgId = jsonInfo.getString("mid");
			} catch (Exception exception) {
				loger.error("wsSession : " + wxSession.getId() + " exception : " + exception.getMessage(), exception);
			}
			if (wxSession.isOpen()) {
				try {
					// getAsyncRemote().sendText returns without waiting for delivery, so this
					// catch only sees errors raised when the send starts.
					wxSession.getAsyncRemote().sendText(jsonInfo.toString());
				} catch (Exception exception) {
					loger.info("===PARKWechatFun===sendRecordinMsgs===Error===" + jsonInfo);
					ParkRedisUtil.set("PARK_WECHAT_ABNORMAL_" + msgId, jsonInfo.toString());
					ParkRedisUtil.expire("PARK_WECHAT_ABNORMAL_" + msgId, 43200);
				}
			} else {
				ParkRedisUtil.set("PARK_WECHAT_ABNORMAL_" + msgId, jsonInfo.toString());
				ParkRedisUtil.expire("PARK_WECHAT_ABNORMAL_" + msgId, 43200);
			}
			return msgId;
		}

	}

	/**
	 * 发送出场消息
	 * 
	 * @param recordinId
     * @return
     */
	public String sendRecordoutMsgs(Integer recordinId) {

		synchronized (this) {
			String msgId = "-1";

			ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.PARK);
			if (Validator.isNull(moduleBean) || moduleBean.isTrial() || !moduleBean.licenseAvaiable()) {
				loger.info("Warn:------>ParkWebSocketWechatFun isTrial!!!");
				return msgId;
			}

			JSONObject jsonInfo = ParkCommonUtil.getWechatBaseJson("wechatParkReceiveServiceImpl.receiveCheckoutMsg");
			String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
			HashMap<String, Object> map = new HashMap<>();
			map.put("licenseId",licenseId );
			try {
				jsonInfo.put("payload",map);
				// The recordin id is the message id, so the exit message refers to the same record
				// as the entry message.
				jsonInfo.put("mid", recordinId);
				msgId = jsonInfo.getString("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (wxSession.isOpen()) {
				try {
					wxSession.getAsyncRemote().sendText(jsonInfo.toString());
				} catch (Exception exception) {
					loger.info("===PARKWechatFun===sendRecordoutMsgs===Error===" + jsonInfo);
					ParkRedisUtil.set("PARK_WECHAT_ABNORMAL_" + msgId, jsonInfo.toString());
					ParkRedisUtil.expire("PARK_WECHAT_ABNORMAL_" + msgId, 43200);
				}
			} else {
				ParkRedisUtil.set("PARK_WECHAT_ABNORMAL_" + msgId, jsonInfo.toString());
				ParkRedisUtil.expire("PARK_WECHAT_ABNORMAL_" + msgId, 43200);
			}
			return msgId;
		}

	}
	
	/**
	 * 发送停车费用查询
	 * 
	 * @param jsonInfo
     * @return
     */
	public String sendParkingFee(JSONObject jsonInfo) {

		synchronized (this) {

			String msgId = "-1";

			// Unlike entry and exit, a closed session or a failed send is not kept in Redis; the
			// caller just gets "-1".
			if (wxSession.isOpen()) {

				try {

					// Sleeps 30 ms while holding the lock, so sends made one after another through
					// this bean are at least that far apart.
					Thread.sleep(30);
					wxSession.getAsyncRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("mid");
					loger.info("===PARK===resetFactory===jsonInfo===" + jsonInfo);
				} catch (Exception e) {

					loger.error("wsSession : " + wxSession.getId() + " exception : " + e.getMessage(), e);
				}

			}
			return msgId;
		}

	}
	
	public String getQRCode() {

		synchronized (this) {

			String msgId = "-1";

			if (wxSession.isOpen()) {

				try {

					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getWechatBaseJson("wechatParkReceiveServiceImpl.generalUrlBylicenseId");
					String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());

					// The licence id read from the licence file serves as the message id and is
					// what this method returns; the payload is an empty map.
					jsonInfo.put("mid", licenseId);
					jsonInfo.put("payload",new HashMap());
					wxSession.getAsyncRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("mid");
					loger.info("===PARK===resetFactory===jsonInfo===" + jsonInfo);
				} catch (Exception e) {

					loger.error("wsSession : " + wxSession.getId() + " exception : " + e.getMessage(), e);
				}

			}
			return msgId;
		}

	}

	/**
	 * Replaces the shared instance that getInstance returns, without changing wxSession.
	 */
	public static void setWebSocketFun(ParkWebSocketWechatFun webSocketWeChatFun) {
		ParkWebSocketWechatFun.webSocketWeChatFun = webSocketWeChatFun;
	}
	
}
