/*
 * Receives WeChat messages over a websocket and stores each whole message in Redis, expiring after
 * 20 minutes. The key is a prefix chosen from its sid, plus its mid. On close it also closes the
 * wxSession held by the ControllerHolderInit bean.
 */
package com.zk.park.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.init.ControllerHolderInit;

import java.io.IOException;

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
 * 微信WebSocket客户端，接收消息后写入REDIS <br>
 */
@ClientEndpoint
public class ParkWechatWebSocketClient {

	private final Logger loger = Logger.getLogger(ParkWechatWebSocketClient.class);

	@OnOpen
	public void onOpen(Session session) {
		loger.info("===PARK===onOpen===ParkWebSocketClient Connection===" + session.getBasicRemote());
	}

	@OnMessage(maxMessageSize = 10000000)
	public void onMessage(String message) {
		// 返回JSON
		JSONObject jsonRet;
		try {
			jsonRet = new JSONObject(message);
			System.out.println("===="+jsonRet.toString());
			String key = "";
			String sid = jsonRet.getString("sid");
			String mid = jsonRet.getString("mid");
			// The test is true when sid ends with "wechatCharge", so sid wechatCharge gets the
			// charge prefix and unrelated sids get the result prefix.
			if(sid.endsWith("wechatCharge")){
				key = ParkConstUtil.PARK_WECHAT_CHARGE;
			}else{
				key = ParkConstUtil.PARK_WECHAT_RESULT;
			}
			// 放进REDIS
			ParkRedisUtil.setJson(key + mid, jsonRet);
			// 20分钟后清除
			ParkRedisUtil.expire(key + mid, 20 * 60);

		} catch (JSONException e1) {
			// A message without sid or mid throws before storage and is not written.
			e1.printStackTrace();
		}
	}

	@OnError
	public void onError(Throwable t) {
		loger.info("=======ParkWechatWebSocketClient Connect Error!=====");
		t.printStackTrace();
	}

	@OnClose
	public void onClose() {
		loger.info("=======ParkWechatWebSocketClient Connect OnClose!=====");
		try {
			// Closes the shared wxSession from this callback, so the bean is left holding a closed
			// session; an IOException is only printed.
			ControllerHolderInit controllerHolderInit = ApplicationContextUtil.getBean(ControllerHolderInit.class);
			controllerHolderInit.wxSession.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
}
