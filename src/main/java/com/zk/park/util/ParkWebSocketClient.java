/*
 * Receives device replies over a websocket and files each in Redis, expiring after 20 minutes. The
 * key is a prefix chosen from OpType and Ret, plus the message's MsgId. Ordinary replies go under
 * PARK_WS_MSGID_, and asynchronous events go under the callback prefixes. Data is Base64-decoded,
 * parsed as JSON or kept as text, depending on OpType.
 */
package com.zk.park.util;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.B64;
import com.zk.common.util.Validator;

import javax.websocket.ClientEndpoint;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 *
 * 停车设备WebSocket客户端，接收消息后写入REDIS <br>
 */
@ClientEndpoint
public class ParkWebSocketClient {

	private final Logger loger = Logger.getLogger(ParkWebSocketClient.class);
	/**
	 * Prefix for the current message; it is an instance field shared across calls and is reset at
	 * the start of each message.
	 */
	private String key = "";

	@OnOpen
	public void onOpen(Session session) {
		loger.info("===PARK===onOpen===ParkWebSocketClient Connection===" + session.getBasicRemote());
	}

	@OnMessage(maxMessageSize = 10000000)
	public void onMessage(String message) {
		// 返回JSON
		JSONObject json;
		try {
			json = new JSONObject(message);
			JSONObject msgJson = new JSONObject();
			// 业务接口返回
			String msgId = json.getString("MsgId");
			String ret = json.getString("Ret");
			String opType = json.getString("OpType");
			JSONObjectUtil.setToJson(msgJson, "Ret", ret);
			JSONObjectUtil.setToJson(msgJson, "OpType", opType);
			// 回调接口返回【车辆进场】【设备状态变更】【业务看门狗】为异步返回，放在WSCallback接收
			key = ParkConstUtil.PARK_WSCALLBACK_2;
			// The reply branch runs unless the type is OnPlateInfo, OnCommonNotify or
			// OnDeviceFound with Ret 0, or the type is OpenDevice. For example, OnPlateInfo with
			// Ret 1 is stored under PARK_WS_MSGID_ plus MsgId, while OpenDevice with any Ret takes
			// the callback branch. Ret is parsed only for those three types.
			if (!(((opType.equals("OnPlateInfo") || opType.equals("OnCommonNotify") || opType.equals("OnDeviceFound")) && Integer.valueOf(ret) == 0))
					&&!opType.equals("OpenDevice")) {
				key = ParkConstUtil.PARK_WSMSGID;
				
				// 有数据的处理
				if (Validator.isNotNull(json.getString("Data"))) {
					// 需要返回base64的接口-放在redis里面
					if ("GetDeviceData".equals(opType) || "GetOfflineParam".equals(opType)
							|| "ExportPlateList".equals(opType)|| "ExportPlateListExt".equals(opType)) {
						
						String dataStr = json.getString("Data");
						// These four types send Base64 text that decodes to a JSON object, which
						// is stored as a parsed object.
						JSONObject dataObj = new JSONObject(B64.getFromBase64(dataStr));
						JSONObjectUtil.setToJson(msgJson, "Data", dataObj);
					}
					// 录播返回流，直接放在ws2里面，给页面实时返回
					else if ("OnRecordCallback".equals(opType)) {
						
						// Recording streams switch back to the callback prefix and keep the
						// decoded text unparsed.
						key = ParkConstUtil.PARK_WSCALLBACK_2;
						String dataStr = json.getString("Data");
		    			JSONObjectUtil.setToJson(msgJson, "Data", B64.getFromBase64(dataStr));
					}
					// 新增设备功能列表返回值赋值
					else if ("GetDeviceFunList".equals(opType)) {
						String dataStr = json.getString("Data");
						JSONObjectUtil.setToJson(msgJson, "Data", dataStr);
					}
					else {
						
						// Other types must carry Data as a JSON object; otherwise getJSONObject
						// throws JSONException, the catch below prints it, and nothing is stored.
						JSONObject dataObj = json.getJSONObject("Data");
						JSONObjectUtil.setToJson(msgJson, "Data", dataObj);
					}
				} else {
					// Data failing the check is stored as an empty string, so every stored entry
					// has a Data field.
					JSONObjectUtil.setToJson(msgJson, "Data", "");
				}
				
				// 放进REDIS
				ParkRedisUtil.setJson((key+msgId), msgJson);
				// 20分钟后清除
				ParkRedisUtil.expire((key+msgId), 20 * 60);
				
			}
			// 异步回调设备事件发现/上报接收
			else {
				
				JSONObject dataObj = null;
				if(opType.equals("OnPlateInfo")){
					key = ParkConstUtil.PARK_WSCALLBACK_1;
					// 对车牌有Base64信息的处理
					String dataStr = json.getString("Data");
					dataObj = new JSONObject(B64.getFromBase64(dataStr));
    				loger.info("===PARK===onMessage===OnPlateInfo Callback===" + B64.getFromBase64(dataStr));
				}
				else if(opType.equals("OnDeviceFound")){
					
					dataObj = json.getJSONObject("Data");
					// 消息ID追加5位后缀
					msgId += ParkCommonUtil.getFixLenthString(5);
    				loger.info("===PARK===onMessage===OnDeviceFound Callback===" + json);
				}
				else{
					dataObj = json.getJSONObject("Data");
				}
				JSONObjectUtil.setToJson(msgJson, "Data", dataObj);
				
				// 放进REDIS
				ParkRedisUtil.setJson((key+msgId), msgJson);
				// 20分钟后清除
				ParkRedisUtil.expire((key+msgId), 20 * 60);
			}
		} catch (JSONException e1) {
			// A message missing MsgId, Ret or OpType also ends here, so it is dropped without a
			// Redis entry.
			e1.printStackTrace();
		}
	}

	@OnError
	public void onError(Throwable t) {
		loger.info("=======ParkWebSocketClient Connect Error!=====");
		t.printStackTrace();
	}

	@OnClose
	public void onClose() {
		loger.info("=======ParkWebSocketClient Connect OnClose!=====");
	}
}
