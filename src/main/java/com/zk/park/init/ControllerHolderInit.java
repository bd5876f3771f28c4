/*
 * Connects the parking system to its plate-recognition cameras and to a remote payment WebSocket
 * service, then keeps background threads running that pass messages through Redis keys. On startup
 * init clears stale Redis keys by prefix. It then either opens cameras through ParkNetlibSDK
 * (initMode 0) or connects over WebSocket, and it loads car types into Redis. Per-device state
 * lives in allDeviceMap, keyed by IP, and is copied into Redis under PARK_DEV_INFO_ and
 * PARK_DEV_HANDLE_ keys, keyed by handle. Each device operation takes the library path when
 * initMode is 0 and the SDK exists; otherwise it sends a WebSocket request and reads the reply
 * through ParkCommonUtil.searchRedisByKey using the request's message id. Inner threads poll Redis
 * key patterns, dispatch each message to business objects, and reconnect sessions that have
 * closed.
 */
package com.zk.park.init;

import com.zk.common.bean.InitRunnable;
import com.zk.common.guard.license.util.LicFileHelper;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.BeanMapper;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.bean.ParkWeChatCharge;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChargingParameterBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkTempBillingBiz;
import com.zk.park.dev.Park485Protocol;
import com.zk.park.dev.ParkSendCmd;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTempBilling;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.sdk.ParkNetlibSDK;
import com.zk.park.sdk.ParkWebSocketFun;
import com.zk.park.sdk.ParkWebSocketWechatFun;
import com.zk.park.sdk.ZKLprBlackWhite;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.park.util.ParkWebSocketClient;
import com.zk.park.util.ParkWechatWebSocketClient;
import com.zk.park.web.ParkChargingWebSocket;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.ContainerProvider;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.BeanUtils;

/**
 * Runs at startup through InitRunnable.init. Sessions, threads and device maps are static, so the
 * state that one instance creates is seen by every instance and by the static openChannelGate and
 * send-command methods.
 */
public class ControllerHolderInit implements InitRunnable {

	private final Logger loger = Logger.getLogger(ControllerHolderInit.class);

	private IParkDeviceBiz parkDeviceBiz;

	/**
	 * Holds a value only after initSDK or loadingDevice has run. A non-null value together with
	 * initMode 0 selects the native-library branch in every device operation.
	 */
	public static ParkNetlibSDK parkNetlibSDK;

	/**
	 * Replaced on every successful createService, so callers must read it after a connection is
	 * made rather than keep an old reference.
	 */
	public static ParkWebSocketFun parkWebSocketFun;
	
	/**
	 * Used by the payment threads to send fee replies; set in createWeChatService after the
	 * session to park.domain is opened.
	 */
	public static ParkWebSocketWechatFun webSocketWechatFun;

	private static PaymentMonitorThread paymentMonitorThread;

	private static PaymentResultsMonitorThread paymentResultsMonitorThread;

	private static WechatMsgSendMonitorThread wechatMsgSendMonitorThread;

	private static CallBackLicenseMonitorThread callBackLicenseThread;

	private static CallBackOtherMonitorThread callBackOtherThread;

	private static DeviceMonitorThread deviceThread;

	private static ServiceMonitorThread serviceThread;
	
	private static WechatServiceMonitorThread wechatServiceThread;
	
	private static VideoCaptureThread videoCaptureThread;
	
	private static UpdataVideoCaptureThread updateVideoCaptureThread;

	private static SaveOfflineRecordThread saveOfflineRecordThread;

	/**
	 * Maps an OpenDevice message id to a device IP for devices that support offline mode.
	 * onOpenDeviceFun fills it and SaveOfflineRecordThread drains it, removing each entry once the
	 * device's records have been read.
	 */
	public static Map<String, String> offlineParameterMap = new ConcurrentHashMap<String, String>();

	private static VoiceAndViewThread voiceAndViewThread;

	/**
	 * Connection to the local device service at park.wsPort. ServiceMonitorThread checks it every
	 * 2 seconds and rebuilds everything when it is null or closed.
	 */
	public static Session session;
	
	public static Session wxSession;
	
	/**
	 * Overwritten for each newly found device in onDeviceFoundFun just before it is serialised and
	 * pushed to web clients.
	 */
	private CheckOutInfo cheOutInfo;
	
	/**
	 * 0 selects opening devices through the native library in init; any other value, including the
	 * default 1, uses the network path.
	 */
	public static int initMode = 1;

	/**
	 * Compared with the ENotify field of OnCommonNotify callbacks: 3 goes to onGateRunStatusFun,
	 * which does nothing.
	 */
	private static final int VZ_LPRC_ONLINE = 3;
	
	/**
	 * ENotify value 4 goes to onCommonNotifyFun, which tears down the device's handle and marks it
	 * for reconnection.
	 */
	private static final int VZ_LPRC_OFFLINE = 4;

	/**
	 * Device IP to device record, holding the keys ipAddr, port, enabled ("enable"/"disable"),
	 * state ("onLine"/"offLine"), handle and serialHand. The handle stays "0" until an open
	 * succeeds, and DeviceMonitorThread retries every record whose state is offLine.
	 */
	public static Map<String, JSONObject> allDeviceMap = new ConcurrentHashMap<String, JSONObject>();
	
	/**
	 * Message id to the video channels waiting for a snapshot. VideoCaptureThread consumes each
	 * entry and stores the resulting photo path in Redis under the same message id.
	 */
	public static Map<String, List<ParkVidChannel>> videoCaptureList = new ConcurrentHashMap<String, List<ParkVidChannel>>();

	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	private IParkRecordinBiz parkRecordinBiz;

	private IParkRecordoutBiz parkRecordoutBiz;

	private IParkParkingMeterBiz parkParkingMeterBiz;

	private IParkCarTypeBiz parkCarTypeBiz;

	private IParkTempBillingBiz parkTempBillingBiz;

	private IParkChargingParameterBiz parkChargingParameterBiz;

	@Override
	public void init() {
		// 清除redis中的旧数据
		if (ApplicationContextUtil.isWebEnv()) {
			// Handles are issued again when devices reopen, and leftover PARK_WS_CALLBACK_ keys
			// would otherwise be handled by the new monitor threads. Clearing these prefixes first
			// therefore prevents stale handles and old callbacks from being processed.
			cleanOldKey("PARK_DEV_INFO_");
			cleanOldKey("PARK_DEV_HANDLE_");
			cleanOldKey("PARK_VIEE_DEFA_CONTENT_");
			cleanOldKey("PARK_AREAID_");
			cleanOldKey("PARK_CHANNEL_");
			cleanOldKey("PARK_WS_MSGID_");
			cleanOldKey("PARK_WS_OPENDEV_");
			cleanOldKey("PARK_WS_CALLBACK_1_");
			cleanOldKey("PARK_WS_CALLBACK_2_");
			cleanOldKey("PARK_VIDCAPTURE_");
			

			// 传统方式
			if (initMode == 0) {
				loadingDevice();
			} else {
				// 网络对接方式
				String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
				if ("1".equals(PropertiesUtil.getValue("park.weChatPay")) && Validator.isNotNull(licenseId)) {
					createWeChatService(licenseId);
				}
				
				// 普通摄像头方式
				if ("lprCamera".equals(PropertiesUtil.getValue("park.runningMode"))) {
					// In lprCamera mode the cameras are reached through the local WebSocket
					// service. In any other mode only the two local snapshot threads are started,
					// and the isAlive checks stop a second init from starting duplicates.
					createService();
				} else {
					// 高位摄像头无需WebSocket通信连接，改为本地通信
					if (videoCaptureThread == null || !videoCaptureThread.isAlive()) {
						videoCaptureThread = new VideoCaptureThread("ParkVideoCaptureThread");
						videoCaptureThread.start();
					}
					
					if (updateVideoCaptureThread == null || !updateVideoCaptureThread.isAlive()) {
						updateVideoCaptureThread =  new UpdataVideoCaptureThread("updateVideoCaptureThread");
						updateVideoCaptureThread.start();
					}
				}
			}

			// 从数据库中读取车型信息存入Redis
			List<ParkCarType> parkCarTypeList = parkCarTypeBiz.getAll();
			for (ParkCarType parkCarType : parkCarTypeList) {
				parkCarTypeBiz.setTypeToRedis(parkCarType);
			}
			
			// 定制海外版本只支持美元
			initCustomCurrency();

		}

	}
	
	/**
	 * 连接微信WebSocket服务
	 */
	public void createWeChatService(String licenseId) {
		
		try {
			// Closes any earlier payment session first, so that a reconnect started by the monitor
			// thread leaves only one session open.
			if (Validator.isNotNull(wxSession)) {
				wxSession.close();
			}
			
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			String uri = PropertiesUtil.getValue("park.domain") + "/websocket?clientId=" + licenseId;
			if (uri.contains("http")) {
				uri = uri.replace("http", "ws");
			}
			
			loger.info("===PARK===createWeChatService===uri===" + uri);
			wxSession = container.connectToServer(ParkWechatWebSocketClient.class, new URI(uri));
			
			// When a wrapper was already obtained, the stored ParkWebSocketWechatFun instance is
			// cleared before getInstance is called with the new session.
			if (Validator.isNotNull(webSocketWechatFun)) {
				ParkWebSocketWechatFun.setWebSocketFun(null);
			}
			
			webSocketWechatFun = ParkWebSocketWechatFun.getInstance(wxSession);
			
			// Each worker thread is created only if it is missing or dead, because this method
			// runs again on every reconnect and must not start duplicates. The priority is set
			// just after start.
			if (paymentMonitorThread == null || !paymentMonitorThread.isAlive()) {
				paymentMonitorThread = new PaymentMonitorThread("ParkPaymentMonitorThread");
				paymentMonitorThread.start();
				paymentMonitorThread.setPriority(8);
			}
			
			// 创建微信支付结果监听线程
			if (paymentResultsMonitorThread == null || !paymentResultsMonitorThread.isAlive()) {
				paymentResultsMonitorThread = new PaymentResultsMonitorThread("ParkPaymentResultsMonitorThread");
				paymentResultsMonitorThread.start();
				paymentResultsMonitorThread.setPriority(9);
			}
			
			// 创建微信消息发送监听线程
			if (wechatMsgSendMonitorThread == null || !wechatMsgSendMonitorThread.isAlive()) {
				wechatMsgSendMonitorThread = new WechatMsgSendMonitorThread("ParkWechatMsgSendMonitorThread");
				wechatMsgSendMonitorThread.start();
				wechatMsgSendMonitorThread.setPriority(9);
			}
			
			// 创建微信服务监听线程,如果服务断开则重新连接
			if (wechatServiceThread == null || !wechatServiceThread.isAlive()) {
				wechatServiceThread = new WechatServiceMonitorThread("WechatParkServiceMonitorThread");
				wechatServiceThread.start();
				wechatServiceThread.setPriority(2);
			}
			//查询二维码信息
			webSocketWechatFun.getQRCode();
			
		} catch (Exception e) {
			// On a failed connection the QR-code property is emptied so that no outdated code is
			// shown. The method then waits 10 seconds and makes sure the monitor thread exists,
			// since that thread calls this method again every 2 seconds while the session is down.
			loger.error("===PARK===createWeChatService===Wechat WebSoket Connect Fail===" + e);
			PropertiesUtil.setProperty("park.rqCode", "");
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			//如果服务断开则重新连接
			if (wechatServiceThread == null || !wechatServiceThread.isAlive()) {
				wechatServiceThread = new WechatServiceMonitorThread("WechatParkServiceMonitorThread");
				wechatServiceThread.start();
				wechatServiceThread.setPriority(1);
			}
		}
	}

	/**
	 * 创建WebSocket服务
	 */
	public void createService() {
		try {
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			// park.wsPort is used as the complete WebSocket URI, not just a port number.
			String uri = PropertiesUtil.getValue("park.wsPort");

			session = container.connectToServer(ParkWebSocketClient.class, new URI(uri));

			if (Validator.isNotNull(parkWebSocketFun)) {
				ParkWebSocketFun.setWebSocketFun(null);
			}

			parkWebSocketFun = ParkWebSocketFun.getInstance(session);

			parkWebSocketFun.setParameter("init");

			// Sends an OpenDevice request for every device in the database. The replies arrive
			// later as PARK_WS_CALLBACK_2_ keys, and onOpenDeviceFun matches them to the pending
			// records saved by assembleJson.
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
			for (ParkDevice parkDevice : parkDeviceList) {
				connDevWS(parkDevice);
			}

			// 创建车牌识别监听线程
			if (callBackLicenseThread == null || !callBackLicenseThread.isAlive()) {
				callBackLicenseThread = new CallBackLicenseMonitorThread("ParkCallBackLicenseMonitorThread");
				callBackLicenseThread.start();
				callBackLicenseThread.setPriority(10);
			}

			// 创建回调监听线程
			if (callBackOtherThread == null || !callBackOtherThread.isAlive()) {
				callBackOtherThread = new CallBackOtherMonitorThread("ParkCallBackOtherMonitorThread");
				callBackOtherThread.start();
				callBackOtherThread.setPriority(8);
			}

			// 设备检测
			if (deviceThread == null || !deviceThread.isAlive()) {
				deviceThread = new DeviceMonitorThread("ParkDeviceMonitorThread");
				deviceThread.start();
				deviceThread.setPriority(5);
			}

			// 设备服务通信检测
			if (serviceThread == null || !serviceThread.isAlive()) {
				serviceThread = new ServiceMonitorThread("ParkServiceMonitorThread");
				serviceThread.start();
				serviceThread.setPriority(1);
			}
		} catch (Exception e) {
			// When the connection fails, the method waits 10 seconds and then makes sure
			// ServiceMonitorThread is running. That thread keeps calling createService every 2
			// seconds until the session opens.
			loger.error("===PARK===createService===WebSoket Connect Fail===");
			try {
				Thread.sleep(10000);
				// 设备服务通信检测
				if (serviceThread == null || !serviceThread.isAlive()) {
					serviceThread = new ServiceMonitorThread("ParkServiceMonitorThread");
					serviceThread.start();
					serviceThread.setPriority(2);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 基于WebSocket连接 连接相机
	 * 
	 * @param dev
	 * @return
	 */
	public String connDevWS(ParkDevice dev) {
		// Stays "-1" when building the request throws JSONException, and that value is then what
		// addDevice passes to searchRedisByKey.
		String msgId = "-1";
		try {
			// Besides returning the request, assembleJson records the device in allDeviceMap and
			// under PARK_WS_OPENDEV_<msgId>, so that the asynchronous reply can be matched back to
			// this device.
			JSONObject devObj = assembleJson(dev);
			parkWebSocketFun.deviceOpen(devObj);
			msgId = devObj.getString("MsgId");
			loger.info("===PARK===connDevWS===Open The Device At Initialization===" + msgId + "===" + dev.getIpAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgId;
	}

	/**
	 * 动态库方式下使用
	 */
	public void initSDK() {
		// The monitor thread started here is not stored in deviceThread, so stopMonitorThread has
		// no reference to it.
		parkNetlibSDK = ParkNetlibSDK.getInstance();
		new DeviceMonitorThread("ParkDeviceMonitorThread").start();
	}

	/**
	 * 清空redis中相应前缀存储的内容
	 */
	public void cleanOldKey(String keyStr) {
		// Matches every key that begins with the prefix; for example, "PARK_WS_MSGID_" matches
		// "PARK_WS_MSGID_17". An empty result deletes nothing.
		Set<String> keys = ParkRedisUtil.keys(keyStr + "*");
		for (String key : keys) {
			ParkRedisUtil.del(key);
		}
	}

	/**
	 * 初始化加载设备
	 */
	public void loadingDevice() {
		// The native library is loaded, and the reconnect thread started, only when the database
		// holds at least one device. A JSONException from one device ends the loop for the devices
		// after it.
		List<ParkDevice> devList = parkDeviceBiz.getAll();
		try {
			if (!devList.isEmpty()) {
				parkNetlibSDK = ParkNetlibSDK.getInstance();
				for (ParkDevice dev : devList) {
					connDev(dev);
				}
				DeviceMonitorThread devMonitor = new DeviceMonitorThread("ParkDeviceMonitorThread");
				devMonitor.start();
			}
		} catch (JSONException e) {
			loger.error("===PARK===loadingDevice===", e);
		}

	}

	/**
	 * 使用动态库连接相机
	 */
	private int connDev(ParkDevice dev) throws JSONException {
		// Returns 0 when the library gives a non-zero handle and -1 otherwise. In both cases the
		// device enters allDeviceMap, and on failure it keeps the "offLine" state from
		// assembleDevInfoData, so DeviceMonitorThread retries it.
		int ret = -1;
		JSONObject devObj = assembleDevInfoData(dev);
		parkNetlibSDK.setParameter(devObj);
		long handle = parkNetlibSDK.deviceOpen();
		devObj.put("handle", String.valueOf(handle));
		if (handle != 0) {
			// Event reception and the serial channel (index 0) are started only for a handle that
			// opened. The serial handle is kept in the record for sendMsg.
			parkNetlibSDK.getPlateInfo(handle);// 启动接收事件
			long serialHand = parkNetlibSDK.serialStart(handle, 0);
			devObj.put("serialHand", serialHand);
			// A device that opened is stored as "onLine"; the enabled flag is kept separately.
			devObj.put("state", "onLine");
			ParkRedisUtil.setJson("PARK_DEV_INFO_" + handle, devObj);
			ParkRedisUtil.set("PARK_DEV_HANDLE_" + String.valueOf(handle), devObj.getString("ipAddr"));
			loger.info("PARK_DEV_HANDLE_" + String.valueOf(handle) + "-----------" + devObj.getString("ipAddr"));
			// sendCommandNew writes to the display only while this key exists, so it is created
			// here with "0" when the device opens.
			ParkRedisUtil.set("PARK_VIEE_DEFA_CONTENT_" + handle, "0");
			ret = 0;
		}
		allDeviceMap.put(dev.getIpAddress(), devObj);
		return ret;
	}

	/**
	 * 添加设备
	 * 
	 * @param dev
	 * @return
	 */
	public int addDevice(ParkDevice dev) {
		// Returns 0 if JSONException occurs. The library path returns connDev's 0 or -1, and the
		// WebSocket path returns whatever searchRedisByKey gives for the OpenDevice message id.
		int operRet = 0;
		try {
			if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
				operRet = connDev(dev);
			} else {
				String msgId = connDevWS(dev);
				operRet = ParkCommonUtil.searchRedisByKey(msgId);
			}
		} catch (JSONException e) {
			loger.error("===PARK===addDevice===", e);
		}

		return operRet;
	}

	/**
	 * 编辑设备信息
	 * 
	 * @param devIP
	 *            旧IP
	 * @param dev
	 * @return
	 */
	public boolean editDevice(String devIP, ParkDevice dev) {
		boolean ret = false;
		// Returns true once the delete succeeded, whatever result addDevice gives for the new
		// settings.
		if (delDevice(devIP)) {
			addDevice(dev);
			ret = true;
		}
		return ret;
	}

	/**
	 * 删除设备
	 * 
	 * @param devIp
	 * @return
	 */
	public boolean delDevice(String devIp) {
		// Returns true when the IP is not in the map, since there is nothing to close. It returns
		// false only if reading the record throws JSONException, and in that case the map entry is
		// kept.
		boolean ret = true;
		JSONObject devObj = allDeviceMap.get(devIp);
		if (Validator.isNotNull(devObj)) {
			try {
				String devHandle = devObj.getString("handle");
				// The handle is closed through the same channel that opened it: the library in
				// mode 0, otherwise the WebSocket service.
				if (Validator.isNotNull(devHandle)) {
					if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
						parkNetlibSDK.deviceClose(Long.valueOf(devHandle));
					} else {
						parkWebSocketFun.deviceClose(Long.valueOf(devHandle));
					}
				}
				String devInfoKey = "PARK_DEV_INFO_" + devObj.getString("handle");
				if (ParkRedisUtil.exists(devInfoKey)) {
					ParkRedisUtil.del(devInfoKey);
				}
				// Removes the mapping from this handle to its IP that was written when the device
				// opened.
				String handleStr = "PARK_DEV_HANDLE_" + devObj.getString("handle");
				if (ParkRedisUtil.exists(handleStr)) {
					ParkRedisUtil.del(handleStr);
				}
				allDeviceMap.remove(devIp);
			} catch (JSONException e) {
				ret = false;
				loger.error("===PARK===delDevice===", e);
			}
		}
		return ret;
	}

	/**
	 * 启用设备
	 * 
	 * @param devIp
	 * @return
	 */
	public int enableDevice(String devIp) {
		// Returns -1 when the IP is unknown. Otherwise it returns the connection-check result, or
		// addDevice's result when the device had to be reopened.
		int ret = -1;
		JSONObject devObj = allDeviceMap.get(devIp);
		try {
			if (Validator.isNotNull(devObj)) {
				String handle = devObj.getString("handle");
				if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
					ret = parkNetlibSDK.isDeviceConnected(Long.valueOf(handle));
				} else {
					String msgId = parkWebSocketFun.isDeviceConnected(Long.valueOf(handle));
					ret = ParkCommonUtil.searchRedisByKey(msgId);
				}
				// Acts only on a device marked "disable" and only when the check result is not
				// -10001. A negative result reloads the device from the database and opens it
				// again. A result of zero or more marks the existing record enabled and online, so
				// a disabled device with result 0 simply becomes "enable"/"onLine".
				if (devObj.getString("enabled").equals("disable") && ret != -10001) {
					if (ret < 0) {
						ParkDevice parkDevice = (ParkDevice) parkDeviceBiz.findUniqueBy("ipAddress", devIp);
						parkDevice.setStatus(ParkConstUtil.ENABLED);
						ret = addDevice(parkDevice);
					} else {
						devObj.put("enabled", "enable");
						devObj.put("state", "onLine");
						allDeviceMap.put(devIp, devObj);
						// The Redis device record is keyed by handle, so the updated record
						// overwrites PARK_DEV_INFO_<handle>.
						ParkRedisUtil.setJson("PARK_DEV_INFO_" + handle, devObj);
					}
				}
			}
		} catch (JSONException e) {
			loger.error("===PARK===enableDevice===", e);
		}
		return ret;
	}

	/**
	 * 禁用设备
	 * 
	 * @param devIp
	 * @return
	 */
	public boolean disableDevice(String devIp) {
		// Changes only the enabled flag and leaves state and handle as they are. It returns true
		// when the device is absent or already disabled.
		boolean ret = true;
		JSONObject devObj = allDeviceMap.get(devIp);
		try {
			if (Validator.isNotNull(devObj) && devObj.getString("enabled").equals("enable")) {
				devObj.put("enabled", "disable");
				String handle = devObj.getString("handle");
				// With handle "0" no PARK_DEV_INFO_ key exists for the device, so only the map
				// entry is updated.
				if (!handle.equals("0")) {
					ParkRedisUtil.setJson("PARK_DEV_INFO_" + handle, devObj);
				}
				allDeviceMap.put(devIp, devObj);
			}
		} catch (JSONException e) {
			ret = false;
			loger.error("===PARK===disableDevice===", e);
		}
		return ret;
	}

	/**
	 * 校对设备时间
	 * 
	 * @param devIp
	 * @return
	 */
	public int setDeviceTime(String devIp) {
		// Sends the server's current local time as "yyyy-MM-dd HH:mm:ss". It returns 0 when the
		// device is unknown or its handle is not numeric.
		int ret = 0;
		JSONObject devObj = allDeviceMap.get(devIp);
		if (Validator.isNotNull(devObj)) {
			try {
				long handle = Long.valueOf(devObj.getString("handle"));
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String newTime = dateformat.format(new Date());
				if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
					ret = parkNetlibSDK.setDateTime(handle, newTime);
				} else {
					String msgId = parkWebSocketFun.setDateTime(handle, newTime);
					ret = ParkCommonUtil.searchRedisByKey(msgId);
				}
			} catch (NumberFormatException | JSONException e) {
				loger.error("===PARK===setDeviceTime===", e);
			}
		}
		return ret;
	}

	/**
	 * 搜索设备
	 * 
	 * @return
	 */
	public int searchDev() {
		// Starts discovery. On the WebSocket path, each found device is reported later as an
		// OnDeviceFound callback and handled by onDeviceFoundFun.
		int ret = 0;
		if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
			ret = parkNetlibSDK.startFindDevice();
		} else {
			String msgId = parkWebSocketFun.startFindDevice();
			ret = ParkCommonUtil.searchRedisByKey(msgId);
		}
		return ret;
	}

	/**
	 * 停止搜索设备
	 */
	public void stopSearchDev() {
		if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
			parkNetlibSDK.stopFindDevice();
		} else {
			parkWebSocketFun.stopFindDevice();
		}
	}

	/**
	 * 获取设备句柄
	 * 
	 * @param devIp
	 * @return
	 */
	public long getDevHandleByIp(String devIp) {
		// Returns 0 when reading the handle throws JSONException.
		long ret = 0l;
		try {
			JSONObject devObj = allDeviceMap.get(devIp);
			ret = devObj.getLong("handle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 开闸
	 * 
	 * @param handle
	 * @param chnId
	 * @return
	 */
	public static int openChannelGate(long handle, int chnId) {
		// Static because it uses only static state, so code can open a gate without a holder
		// instance. Channel id and handle go straight to the library or the WebSocket service.
		int ret = 0;
		if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
			ret = parkNetlibSDK.openChannelGate(handle, chnId);
		} else {
			String msgId = parkWebSocketFun.openChannelGate(handle, chnId);
			ret = ParkCommonUtil.searchRedisByKey(msgId);
		}
		return ret;
	}

	/**
	 * 保存图片
	 * 
	 * @param handle
	 * @param filePathName
	 * @return
	 */
	public int saveSnapImageToJpeg(long handle, String filePathName) {
		int ret = 0;
		if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
			ret = parkNetlibSDK.saveSnapImageToJpeg(handle, filePathName);
		} else {
			String msgId = parkWebSocketFun.saveSnapImage(handle, filePathName);
			ret = ParkCommonUtil.searchRedisByKey(msgId);
		}
		return ret;
	}

	/**
	 * 组装设备信息
	 * 
	 * @param dev
	 * @return
	 */
	public JSONObject assembleDevInfoData(ParkDevice dev) {
		JSONObject devJson = new JSONObject();
		try {
			// A status of 0 maps to "disable" and any other value to "enable". The login
			// credentials always come from the park.lprUserName and park.lprPWd properties, not
			// from the device.
			String isEnabled = dev.getStatus().shortValue() == 0 ? "disable" : "enable";
			devJson.put("devSn", dev.getSn() == null ? "" : dev.getSn());
			devJson.put("ipAddr", dev.getIpAddress());
			devJson.put("port", dev.getPort());
			devJson.put("userName", PropertiesUtil.getValue("park.lprUserName"));
			devJson.put("passWd", PropertiesUtil.getValue("park.lprPWd"));
			devJson.put("enabled", isEnabled);
			devJson.put("state", "offLine");
			devJson.put("serialHand", "");
			devJson.put("vendorsType", dev.getVendorsType());
		} catch (JSONException e) {
			loger.error("===PARK===assembleDevInfoData===", e);
		}
		return devJson;
	}

	/**
	 * 组装设备相关属性并打开设备
	 * 
	 * @param dev
	 * @return
	 */
	public JSONObject assembleJson(ParkDevice dev) {
		// Builds two objects that share one message id: the OpenDevice request that is returned,
		// and the local device record stored in Redis and allDeviceMap. The port is a string in
		// the request and the raw value in the record.
		JSONObject devJson = new JSONObject();
		JSONObject devParamJson = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String isEnabled = dev.getStatus().shortValue() == 0 ? "disable" : "enable";
			data.put("DeviceType", dev.getVendorsType());
			data.put("IpAddr", dev.getIpAddress());
			data.put("Port", String.valueOf(dev.getPort()));
			data.put("UserName", PropertiesUtil.getValue("park.lprUserName"));
			data.put("Password", PropertiesUtil.getValue("park.lprPWd"));
			// getBaseJson supplies the MsgId. The reply later comes back under
			// PARK_WS_CALLBACK_2_<MsgId>, which links it to the record saved below.
			devParamJson = ParkCommonUtil.getBaseJson("OpenDevice");
			devParamJson.put("Data", data);
			String msgId = devParamJson.getString("MsgId");
			devJson.put("devSn", dev.getSn() == null ? "" : dev.getSn());
			devJson.put("ipAddr", dev.getIpAddress());
			devJson.put("port", dev.getPort());
			devJson.put("userName", PropertiesUtil.getValue("park.lprUserName"));
			devJson.put("passWd", PropertiesUtil.getValue("park.lprPWd"));
			devJson.put("enabled", isEnabled);
			// Handle "0" marks the record as not yet opened until onOpenDeviceFun writes the real
			// handle.
			devJson.put("handle", "0");
			devJson.put("state", "offLine");
			devJson.put("serialHand", "");
			devJson.put("vendorsType", dev.getVendorsType());
			devJson.put("msgId", msgId);
			ParkRedisUtil.setJson("PARK_WS_OPENDEV_" + msgId, devJson);
			allDeviceMap.put(dev.getIpAddress(), devJson);
		} catch (JSONException e) {
			loger.error("===PARK===assembleJson===", e);
		}
		// If a JSONException happens before getBaseJson, the empty object created above is
		// returned, and connDevWS then fails to read MsgId.
		return devParamJson;
	}

	/**
	 * 发送报文
	 * 
	 * @param devIp
	 * @param msg
	 */
	public void sendMsg(String devIp, byte[] msg) {
		// Unknown IPs are ignored. The message goes to the serial handle stored in the device
		// record, and the library call also needs the byte count.
		JSONObject devObj = allDeviceMap.get(devIp);
		if (Validator.isNotNull(devObj)) {
			try {
				if (initMode == 0 && Validator.isNotNull(parkNetlibSDK)) {
					parkNetlibSDK.serialSend(devObj.getLong("serialHand"), msg, msg.length);
				} else {
					parkWebSocketFun.serialSend(devObj.getLong("serialHand"), msg);
				}
			} catch (JSONException e) {
				loger.error("===PARK===sendMsg===", e);
			}
		}

	}

	/**
	 * 发送黑白名单车牌信息
	 * 
	 * @param handle
	 * @param t
	 * @param parkBlackWhites
	 * @param opType
	 * @return
	 */
	public int sendBlackWhites(long handle, int t, List<ParkBlackWhite> parkBlackWhites, String opType) {
		// Each plate is packed into a fixed 24-byte slot. For example, three entries give a
		// 72-byte buffer written at offsets 0, 24 and 48. An empty list sends a zero-length buffer
		// with count 0. This always uses the WebSocket service.
		int size = parkBlackWhites.size() * 24;
		int npos = 0;
		byte[] buffer = new byte[size];
		ZKLprBlackWhite zkBW = new ZKLprBlackWhite();
		for (ParkBlackWhite blackWhite : parkBlackWhites) {
			zkBW = putCarNumber(blackWhite.getCarNumber(), blackWhite.getStratTime(), blackWhite.getEndTime());
			zkBW.Packet(buffer, npos);
			npos += 24;
		}
		String msgId = parkWebSocketFun.sendPlateList(handle, t, buffer, parkBlackWhites.size(), opType);
		return ParkCommonUtil.searchRedisByKey(msgId);
	}

	/**
	 * 发送授权车信息
	 * @param handle
	 * @param parkAuthorizes
	 * @param type
	 * @return
	 */
	public int sendAuthorizes(long handle, List<ParkAuthorize> parkAuthorizes, String type) {
		// Packs the same 24-byte slots as sendBlackWhites, taking the plate from each
		// authorization's car number and always sending type OPEN_TYPE_AUTH.
		int size = parkAuthorizes.size() * 24;
		int carNumSize = parkAuthorizes.size();
		int npos = 0;
		byte[] buffer = new byte[size];
		ZKLprBlackWhite zkBW = new ZKLprBlackWhite();
		for (ParkAuthorize parkAuthorize : parkAuthorizes) {
			zkBW = putCarNumber(parkAuthorize.getParkCarNumber().getCarNumber(), parkAuthorize.getStratTime(), parkAuthorize.getEndTime());
			zkBW.Packet(buffer, npos);
			npos += 24;
		}
		String msgId = parkWebSocketFun.sendPlateList(handle, ParkConstUtil.OPEN_TYPE_AUTH.shortValue(), buffer, carNumSize, type);
		return ParkCommonUtil.searchRedisByKey(msgId);
	}

	/**
	 * 发送扩展黑白名单车牌信息
	 * 
	 * @param handle
	 * @param t
	 * @param parkBlackWhites
	 * @param opType
	 * @return
	 */
	public int sendBlackWhitesEx(long handle, int t, List<ParkBlackWhite> parkBlackWhites, String opType) {
		// Unlike sendBlackWhites, this passes the entity list itself to the WebSocket wrapper
		// instead of a packed byte buffer.
		String msgId = parkWebSocketFun.sendBlackWhiteListExt(handle, t, parkBlackWhites, parkBlackWhites.size(), opType);
		return ParkCommonUtil.searchRedisByKey(msgId);
	}

	/**
	 * 发送扩展授权车牌
	 * 
	 * @param handle
	 * @param parkAuthorizes
	 * @param opType
	 */
	public int sendAuthorizesExt(long handle, List<ParkAuthorize> parkAuthorizes, String opType) {
		// Sends authorization entities unpacked and always uses type OPEN_TYPE_AUTH.
		String msgId = parkWebSocketFun.sendAuthorizesPlateListExt(handle, ParkConstUtil.OPEN_TYPE_AUTH.shortValue(), parkAuthorizes, parkAuthorizes.size(), opType);
		return ParkCommonUtil.searchRedisByKey(msgId);
	}

	/**
	 * 填入车牌号码及有效期
	 */
	private ZKLprBlackWhite putCarNumber(String carNumber, Timestamp startTimestamp, Timestamp endTimestamp) {
		// Fills one ZKLprBlackWhite entry. Only the date part of each timestamp is kept; the time
		// of day is dropped.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ZKLprBlackWhite zkBW = new ZKLprBlackWhite();
		try {
			// The plate is encoded in GB2312 and copied into a 16-byte array, and the bytes after
			// the plate stay zero. The encoded plate must fit within 16 bytes.
			byte[] carNo = carNumber.getBytes("gb2312");
			byte[] license = new byte[16];
			for (int i = 0; i < carNo.length; i++) {
				license[i] = carNo[i];
			}
			zkBW.szLicense = license;
			if (Validator.isNotNull(startTimestamp)) {
				String startStr = sdf.format(startTimestamp);
				String[] stratTime = startStr.split(" ");
				// The formatted date is split on the space and then on "-". The year goes into a
				// short, and month and day are stored as chars whose code equals the number, so
				// month 5 becomes (char) 5. A null timestamp leaves fromDate untouched.
				zkBW.fromDate.nYear = Short.valueOf(stratTime[0].split("-")[0]);
				zkBW.fromDate.nMonth = (char) (Integer.valueOf(stratTime[0].split("-")[1]) + 0);
				zkBW.fromDate.nDay = (char) (Integer.valueOf(stratTime[0].split("-")[2]) + 0);
			}
			if (Validator.isNotNull(endTimestamp)) {
				// The end date goes through a Calendar but is formatted and split the same way as
				// the start date. A null end timestamp leaves toDate untouched.
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(endTimestamp);
				String endStr = sdf.format(calendar.getTime());
				String[] endTime = endStr.split(" ");
				zkBW.toDate.nYear = Short.valueOf(endTime[0].split("-")[0]);
				zkBW.toDate.nMonth = (char) (Integer.valueOf(endTime[0].split("-")[1]) + 0);
				zkBW.toDate.nDay = (char) (Integer.valueOf(endTime[0].split("-")[2]) + 0);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return zkBW;
	}

	public static void sendCommandNew(String devIp, String license, String displayCont, String voiceCont) {
		try {
			if (Validator.isNotNull(voiceCont)) {
				// The voice is sent first, followed by a 200 ms pause before the display command.
				byte[] codeByte = Park485Protocol.getVoiceByteByCode(voiceCont);
				Park485Protocol.sendVoice177(codeByte, devIp);
				Thread.sleep(200);
			}
			long handle = ParkSendCmd.getHandle(devIp);
			// The display update is skipped when no handle is known for the IP (0).
			if (Validator.isNotNull(handle) && handle != 0) {
				Timestamp nowTime = new Timestamp(System.currentTimeMillis());
				// 减去30秒
				Timestamp newTime = ParkCommonUtil.pastTime(nowTime, 0, -30);
				String handleStr = "PARK_VIEE_DEFA_CONTENT_" + handle;
				if (ParkRedisUtil.exists(handleStr)) {
					// Stores the timestamp in milliseconds in the device's display key and sends
					// the text only when that key exists. The key is created when a device opens
					// and deleted when it goes offline, so offline devices get no display update.
					ParkRedisUtil.set(handleStr, String.valueOf(newTime.getTime()));
					Park485Protocol.setRealTimeDisplay174(license, displayCont, devIp);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sendCommandOld(String devIp, String license, String displayCont, String voiceCont) {
		try {
			// Uses the older ParkSendCmd commands: voice, a 200 ms pause, then the display text.
			ParkSendCmd.voiceInfo(voiceCont, devIp);
			Thread.sleep(200);

			ParkSendCmd.viewInfo(license, displayCont, devIp);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定时监控设备
	 */
	class DeviceMonitorThread extends Thread {
		/**
		 * Holds the device currently being checked in run, so that connDev can reuse it without a
		 * parameter.
		 */
		private JSONObject devObj;

		/**
		 * volatile so that a change made from another thread is seen by the loop condition in run.
		 */
		private volatile boolean stop = false;

		DeviceMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					// 每30秒检测一次离线设备并重连
					Thread.sleep(30000);
					// Every 30 seconds each offLine record is retried. The library path reopens it
					// directly. Otherwise a new OpenDevice request with a new message id is sent,
					// and the record is saved under PARK_WS_OPENDEV_<msgId> so that the reply
					// marks it online.
					Set<String> devIpSet = allDeviceMap.keySet();
					for (String devIp : devIpSet) {
						devObj = allDeviceMap.get(devIp);
						if (devObj.getString("state").equals("offLine")) {
							if (Validator.isNotNull(parkNetlibSDK)) {
								connDev();
							} else {
								JSONObject devParamJson = new JSONObject();
								JSONObject data = new JSONObject();
								data.put("DeviceType", devObj.getString("vendorsType"));
								data.put("IpAddr", devObj.getString("ipAddr"));
								data.put("Port", String.valueOf(devObj.getString("port")));
								data.put("UserName", PropertiesUtil.getValue("park.lprUserName"));
								data.put("Password", PropertiesUtil.getValue("park.lprPWd"));
								devParamJson = ParkCommonUtil.getBaseJson("OpenDevice");
								devParamJson.put("Data", data);
								String msgId = devParamJson.getString("MsgId");
								devObj.put("msgId", msgId);
								allDeviceMap.put(devObj.getString("ipAddr"), devObj);
								ParkRedisUtil.setJson("PARK_WS_OPENDEV_" + msgId, devObj);
								parkWebSocketFun.deviceOpen(devParamJson);
								loger.info("=====Park=====DeviceMonitorThread=====定时重连设备=====" + devObj.getString("ipAddr"));
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends only the current pass, and the next pass starts after
					// another 30 seconds.
					e.printStackTrace();
					loger.error("===PARK===DeviceMonitorThread===", e);
				}

			}
		}

		/**
		 * 断线重连
		 * 
		 * @throws JSONException
		 */
		private void connDev() throws JSONException {
			// Unlike the outer connDev, this marks the device "onLine" whatever its enabled flag,
			// and it does not create the display key. A zero handle leaves the record unchanged,
			// so it is retried on the next pass.
			parkNetlibSDK.setParameter(devObj);
			long handle = parkNetlibSDK.deviceOpen();
			if (handle != 0) {
				parkNetlibSDK.getPlateInfo(handle);// 启动接收事件
				long serialHand = parkNetlibSDK.serialStart(handle, 0);
				devObj.put("handle", String.valueOf(handle));
				devObj.put("serialHand", serialHand);
				devObj.put("state", "onLine");
				allDeviceMap.put(devObj.getString("ipAddr"), devObj);
				ParkRedisUtil.setJson("PARK_DEV_INFO_" + handle, devObj);
				ParkRedisUtil.set("PARK_DEV_HANDLE_" + String.valueOf(handle), devObj.getString("ipAddr"));
			}
		}
	}

	/**
	 *车牌回调监控线程
	 *
	 */
	class CallBackLicenseMonitorThread extends Thread {

		/**
		 * Holds the Data object of the most recent plate message.
		 */
		private JSONObject data = null;

		private volatile boolean stop = false;

		CallBackLicenseMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				String globalKey = "";
				try {
					// Polls every 500 ms. Each key is deleted before dispatch, so a message is
					// handled at most once, and only OpType "OnPlateInfo" is acted on.
					Set<String> callBackKeys = ParkRedisUtil.keys("PARK_WS_CALLBACK_1_*");
					for (String key : callBackKeys) {
						globalKey = key;
						JSONObject msgObj = ParkRedisUtil.getJson(key);
						String opType = msgObj.getString("OpType");
						ParkRedisUtil.del(key);
						loger.info("===PARK===CallBackLicenseMonitorThread===Redis Thread Monitor===" + key);

						if (opType.equalsIgnoreCase("OnPlateInfo")) {
							data = msgObj.getJSONObject("Data");
							onPlateInfoFun(data);
						}
					}
					Thread.sleep(500);
				} catch (Exception e) {
					// Deletes the key that was being handled when the exception occurred, so a
					// message that fails before its delete is not picked up again on every poll.
					if (Validator.isNotNull(globalKey)) {
						ParkRedisUtil.del(globalKey);
					}
					e.printStackTrace();
					loger.error("===PARK===CallBackLicenseMonitorThread===", e);
				}

			}
		}

		private void onPlateInfoFun(JSONObject msgObj) {
			try {
				// PicFileName is a full path. The photoSavePath plus photoFixPath prefix is cut
				// off, so that with prefix "/p/" + "x/" the name "/p/x/a.jpg" becomes "a.jpg". A
				// shorter name throws StringIndexOutOfBoundsException, which reaches run's catch.
				String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
				String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
				String fullDire = firPath + secPath;
				String picFileName = msgObj.getString("PicFileName");
				parkDeviceBiz.routeBusiness(msgObj.getString("License"), Long.valueOf(msgObj.getString("Handle")), picFileName.substring(fullDire.length()));
			} catch (NumberFormatException | JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回调监控线程
	 */
	class CallBackOtherMonitorThread extends Thread {

		private JSONObject data = null;

		private volatile boolean stop = false;

		CallBackOtherMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				String globalKey = "";
				try {
					// Polls every second. OnCommonNotify, OnRecordCallback and OnDeviceFound are
					// dispatched by OpType, and every other OpType is treated as a reply to a
					// request made with the key's message id.
					Set<String> callBackKeys = ParkRedisUtil.keys("PARK_WS_CALLBACK_2_*");
					for (String key : callBackKeys) {
						globalKey = key;
						JSONObject msgObj = ParkRedisUtil.getJson(key);
						String opType = msgObj.getString("OpType");
						ParkRedisUtil.del(key);
						if (opType.equalsIgnoreCase("OnCommonNotify")) {
							data = msgObj.getJSONObject("Data");
							if (Integer.valueOf(data.getString("ENotify")) == VZ_LPRC_ONLINE) {
								onGateRunStatusFun(data);
							} else if (Integer.valueOf(data.getString("ENotify")) == VZ_LPRC_OFFLINE) {
								onCommonNotifyFun(data);
							}
						} else if (opType.equalsIgnoreCase("OnRecordCallback")) {
							String dataBuf = msgObj.getString("Data");
							if (Validator.isNotNull(dataBuf)) {
								onSaveRecordLog(dataBuf);
							}
						} else if (opType.equalsIgnoreCase("OnDeviceFound")) {
							data = msgObj.getJSONObject("Data");
							onDeviceFoundFun(data);
						} else {
							onOpenDeviceFun(msgObj, key);
						}
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					if (Validator.isNotNull(globalKey)) {
						ParkRedisUtil.del(globalKey);
					}
					e.printStackTrace();
					loger.error("===PARK===CallBackOtherMonitorThread===Exception==", e);
				}

			}
		}

		/**
		 * Acts only if a PARK_DEV_INFO_ record exists for the handle and is marked "enable". It
		 * removes the handle's Redis keys, zeroes the handles, closes the device and puts the
		 * record back into allDeviceMap so DeviceMonitorThread can reopen it.
		 */
		private void onCommonNotifyFun(JSONObject msgObj) {
			try {
				Long handle = Long.valueOf(msgObj.getString("Handle"));
				String devInfoKey = "PARK_DEV_INFO_" + handle;
				if (ParkRedisUtil.exists(devInfoKey)) {
					JSONObject devObj = ParkRedisUtil.getJson(devInfoKey);
					if (devObj.getString("enabled").equals("enable")) {
						loger.info("=====Park=====onCommonNotifyFun=====设备状态离线回调=====" + devObj.getString("ipAddr") + "=====" + msgObj.toString());
						ParkRedisUtil.del(devInfoKey);
						String keyStr = "PARK_VIEE_DEFA_CONTENT_" + handle;
						if (ParkRedisUtil.exists(keyStr)) {
							ParkRedisUtil.del(keyStr);
						}
						keyStr = "PARK_DEV_HANDLE_" + handle;
						if (ParkRedisUtil.exists(keyStr)) {
							ParkRedisUtil.del(keyStr);
						}
						// 关闭设备并判断底层是否已经断开连接
						devObj.put("handle", 0);
						devObj.put("serialHand", 0);
						String msgId = parkWebSocketFun.deviceClose(handle);
						int ret = ParkCommonUtil.searchRedisByKey(msgId);
						// The state becomes "offLine" only if the close result is zero or
						// negative; a positive result keeps the state the record already had.
						if (ret <= 0) {
							devObj.put("state", "offLine");
						}
						allDeviceMap.put(devObj.getString("ipAddr"), devObj);
					}
				}

			} catch (JSONException e) {
				loger.error("===PARK===onCommonNotifyFun===", e);
			}
		}

		// 道闸运行状态通知，暂不处理
		private void onGateRunStatusFun(JSONObject msgObj) {
		}

		private void onSaveRecordLog(String dataBuf) {
			// 保存脱机记录，按字段个数区分记录类型
			String[] valus = dataBuf.split(",");
			if (valus.length == 12) { // 车辆进出场记录
				loger.info("===PARK===onSaveRecordLog(保存脱机进出场记录)======" + dataBuf);
				String passEvnet = "101,103,105,107,108,109,110";
				// Field 6 must equal one whole code in the comma-joined event list. Field
				// 4 decides the direction: a 12-field line with field 4 "0" and field 6 "101" is
				// saved as an entry record, and any other field 4 value is saved as an exit.
				if (("," + passEvnet + ",").contains("," + valus[6] + ",")) {
					if ("0".equals(valus[4])) {// 入场
						parkRecordinBiz.saveRecordinByLog(dataBuf);
					} else {// 出场
						parkRecordoutBiz.saveRecordoutByLog(dataBuf);
					}
				}

			} else if (valus.length == 11) { // 收费记录
				loger.info("===PARK===onSaveRecordLog(保存脱机收费记录)======" + dataBuf);
				// For an 11-field charge line, field 10 is passed separately together with the
				// whole line.
				parkParkingMeterBiz.saveMeterByLog(dataBuf, valus[10]);
			}
		}

		private void onDeviceFoundFun(JSONObject msgObj) {
			try {
				loger.info("设备搜索====" + msgObj.toString());
				String ipAddr = msgObj.getString("IP");
				// Only IPs that are not already registered are reported, because the lookup uses
				// an empty serial number and the IP.
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getDeviceBySnAndIP("", ipAddr);
				if (Validator.isNull(parkDeviceList) || parkDeviceList.size() == 0) {

					cheOutInfo = new CheckOutInfo();
					cheOutInfo.setMsgType("search");
					cheOutInfo.setDevName(msgObj.getString("DeviceName"));
					cheOutInfo.setVendorsType(msgObj.getString("DeviceType"));

					// The vendor label is looked up by DeviceType in the "vendorList" dictionary
					// and translated with PageUtil.i18n before the message is sent to the browser
					// over ParkChargingWebSocket.
					Map<String, String> vendorsTypeMap = (Map) dictionary.getDictionarysMap().get("vendorList");
					cheOutInfo.setMsgInfo(PageUtil.i18n(vendorsTypeMap.get(msgObj.getString("DeviceType"))));
					cheOutInfo.setIpAddress(ipAddr);
					cheOutInfo.setPort(Long.valueOf(msgObj.getString("PortListen")));

					cheOutInfo.setSn("");
					ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void onOpenDeviceFun(JSONObject msgObj, String key) {
			try {
				// Ret holds the handle, and the message id is the key with the callback prefix
				// removed. The whole reply is stored under PARK_WS_MSGID_<msgId> with a
				// 1200-second expiry.
				Long handle = Long.valueOf(msgObj.getString("Ret"));
				String msgId = key.substring("PARK_WS_CALLBACK_2_".length());
				ParkRedisUtil.setJson("PARK_WS_MSGID_" + msgId, msgObj);
				ParkRedisUtil.expire("PARK_WS_MSGID_" + msgId, 1200);
				JSONObject devObj = ParkRedisUtil.getJson("PARK_WS_OPENDEV_"+msgId);
				// Requests other than OpenDevice have no PARK_WS_OPENDEV_ record and stop here. An
				// open that returned handle 0 leaves the device offline, so DeviceMonitorThread
				// retries it.
				if (Validator.isNotNull(devObj) && handle != 0) {
					JSONObject data = msgObj.getJSONObject("Data");
					long serialHand = Long.valueOf(data.getString("Serialhandle"));
					devObj.put("serialHand", serialHand);
					devObj.put("handle", handle);
					devObj.put("state", "onLine");
					ParkRedisUtil.setJson("PARK_DEV_INFO_" + handle, devObj);
					ParkRedisUtil.set("PARK_DEV_HANDLE_" + String.valueOf(handle), devObj.getString("ipAddr"));
					ParkRedisUtil.set("PARK_VIEE_DEFA_CONTENT_" + handle, "0");
					allDeviceMap.put(devObj.getString("ipAddr"), devObj);
					// 读取识别器设备版本信息
					String ipAddress = devObj.getString("ipAddr");
					// Once the device is online, its version is read. Devices that support offline
					// mode get their parameters synced and are queued for SaveOfflineRecordThread,
					// which is started if it is not already running.
					parkDeviceBiz.readDevVerInfo(ipAddress);
					// 设备支持脱机时同步参数，并启动线程拉取脱机记录
					if (parkDeviceBiz.isSupportOffline(devObj.getString("ipAddr"))) {
						parkDeviceBiz.syncParams(devObj.getString("ipAddr"));
						synchronized (offlineParameterMap) {
							offlineParameterMap.put(msgId, devObj.getString("ipAddr"));
							if (saveOfflineRecordThread == null || !saveOfflineRecordThread.isAlive() || saveOfflineRecordThread.stop) {
								saveOfflineRecordThread = new SaveOfflineRecordThread("ParkSaveOfflineRecordThread");
								saveOfflineRecordThread.start();
							}
						}
					}
				}
				// The pending record is deleted for every parsed reply, so each reply matches a
				// device at most once. A non-numeric Ret throws before this point, and the record
				// stays.
				ParkRedisUtil.del("PARK_WS_OPENDEV_" + msgId);
			} catch (NumberFormatException | JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 微信支付线程(定时检测停车记录信息，如果发现信息则发送到公众号，提示车主缴费)
	 *
	 */
	class PaymentMonitorThread extends Thread {

		private volatile boolean stop = false;

		PaymentMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				String globalKey = "";
				try {
					// Polls every 100 ms. Each key is deleted before its mid, an entry-record id,
					// is processed into a fee reply.
					Set<String> wechatCharge = ParkRedisUtil.keys("PARK_WECHAT_CHARGE_*");
					for (String key : wechatCharge) {
						globalKey = key;
						JSONObject msgObj = ParkRedisUtil.getJson(key);
						ParkRedisUtil.del(key);
						String mid = msgObj.getString("mid");
						wechatCharge(Integer.parseInt(mid));
					}
					
					Thread.sleep(100);
				} catch (Exception e) {
					if (Validator.isNotNull(globalKey)) {
						ParkRedisUtil.del(globalKey);
					}
					e.printStackTrace();
					loger.error("===PARK===PaymentMonitorThread===", e);
				}

			}
			
		}
		
		/**
		 * 微信停车服务
		 * 
		 * @param recordinId
		 */
		private void wechatCharge(Integer recordinId) {
			try {
				loger.info("======微信停车计费========");
				ParkWeChatCharge weChatCharge = new ParkWeChatCharge();
				String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
				// The reply always carries the license id and mid. The fields of weChatCharge
				// depend on which branch below runs.
				JSONObject jsonInfo = ParkCommonUtil.getWechatBaseJson("wechatParkReceiveServiceImpl.receiveChargeMsg");
				
				jsonInfo.put("mid", recordinId);
				weChatCharge.setLicenseId(licenseId);

				ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", recordinId);
				// 检测是否临时计费表中有数据检测是否为计费状态，true进入计费算法否则走缴费流程
				if (Validator.isNotNull(tempBilling)) {
					// 计费状态
					loger.info("======微信停车计费====出场临时计费表===="+licenseId);
					
					// A billing row whose status is not CAR_STATUS_IN sends a payload that carries
					// only the license id.
					if (tempBilling.getStatus() == ParkConstUtil.CAR_STATUS_IN) {
						// Event type 1 maps to "temp", and 2 or 7 map to "fix"; any other type
						// leaves isAuth unset.
						switch (tempBilling.getEventType()) {
						case 1:// 临时停车
							weChatCharge.setIsAuth("temp");
							break;
						case 2: // 固定停车
							weChatCharge.setIsAuth("fix");
							break;
						case 7:
							weChatCharge.setIsAuth("fix");
							break;
						default:
							break;
						}
						// 在线计费或现金缴费时更新为在线计费
						if (tempBilling.getPaymentMethod() == ParkConstUtil.PAY_ONLINE_CHARGE || tempBilling.getPaymentMethod() == ParkConstUtil.PAY_METHOD_CASH) {

							// Makes sure a child entry record exists for online charging. If none
							// with status IN and checkinId equal to the original id is found, the
							// original is copied with its id cleared, linked to the billing row's
							// parking meter, and merged.
							ParkRecordin recordin = 	(ParkRecordin) parkRecordinBiz.get(recordinId);
							List<ParkRecordin> recordinAry = parkRecordinBiz.findByCheckinIdAndStatus(recordinId, ParkConstUtil.CAR_STATUS_IN);
							if (Validator.isNull(recordinAry)) {
								ParkRecordin newRecordin = new ParkRecordin();
								BeanUtils.copyProperties(recordin,newRecordin);
								newRecordin.setId(null);
								newRecordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
								newRecordin.setCheckInTime(tempBilling.getCreateTime());
								newRecordin.setEventType(ParkConstUtil.EVENT_ONLINE_CHARGE);
								newRecordin.setParkingMeterId(tempBilling.getParkingMeterId());
								newRecordin.setCheckinId(recordinId);
								newRecordin = (ParkRecordin) parkRecordinBiz.merge(newRecordin);
							}
							
							tempBilling.setPaymentMethod(ParkConstUtil.PAY_ONLINE_CHARGE);
							parkTempBillingBiz.merge(tempBilling);
						} else if(tempBilling.getPaymentMethod().equals(ParkConstUtil.PAY_METHOD_CENTERPAY)) {
							// For centre payment only an existing child record is converted to
							// online charging. Without one, the billing row keeps its payment
							// method.
							List<ParkRecordin> recordinAry = parkRecordinBiz.findByCheckinIdAndStatus(recordinId, ParkConstUtil.CAR_STATUS_IN);
							if (Validator.isNotNull(recordinAry)) {
								ParkRecordin recordin = recordinAry.get(0);
								recordin.setEventType(ParkConstUtil.EVENT_ONLINE_CHARGE);
								recordin.setParkingMeterId(tempBilling.getParkingMeterId());
								parkRecordinBiz.merge(recordin);
								
								tempBilling.setPaymentMethod(ParkConstUtil.PAY_ONLINE_CHARGE);
								parkTempBillingBiz.merge(tempBilling);
							}
						}
						weChatCharge.setFinalAmount(String.valueOf(tempBilling.getReceiveAmount()));
						weChatCharge.setChargeType("tempCharge");
						weChatCharge.setRecordinId(recordinId);
					}
				} else {
					loger.info("======微信停车计费====未出场先缴费===="+licenseId);
					ParkRecordin recordin = 	(ParkRecordin) parkRecordinBiz.get(recordinId);
					List<ParkRecordin> recordinAry = parkRecordinBiz.findByCheckinIdAndStatus(recordinId, ParkConstUtil.CAR_STATUS_IN);
					// && binds tighter than ||, so this branch runs when the original record
					// exists with status IN, or when an IN child record exists.
					if (Validator.isNotNull(recordin) && ParkConstUtil.CAR_STATUS_IN.equals(recordin.getStatus()) || Validator.isNotNull(recordinAry)) {
						// 状态为入场 未出场 先缴费
						if (Validator.isNotNull(recordinAry)) {
							ParkRecordin newRecordin = recordinAry.get(0);
							// 在线计费记录：删除计费生成的记录并恢复原入场记录
							if (newRecordin.getEventType() == ParkConstUtil.EVENT_ONLINE_CHARGE) {
								ParkParkingMeter parkingMeter = (ParkParkingMeter) parkParkingMeterBiz.get(newRecordin.getParkingMeterId());
								Integer recordinIdTemp = parkingMeter.getRecordinId();
								ParkRecordout recordout = parkingMeter.getParkRecordout();
								parkRecordinBiz.delete(newRecordin);
								parkParkingMeterBiz.delete(parkingMeter);
								parkRecordoutBiz.delete(recordout);
								newRecordin = (ParkRecordin) parkRecordinBiz.get(recordinIdTemp);
								newRecordin.setStatus(ParkConstUtil.CAR_STATUS_IN);
								recordin = (ParkRecordin) parkRecordinBiz.merge(newRecordin);
							} else {
								recordin = recordinAry.get(0);
							}
						}
						// weChatCheckoutCharge fills weChatCharge with the computed fee for the
						// entry record.
						parkRecordoutBiz.weChatCheckoutCharge(recordin, weChatCharge);
					} else {
						weChatCharge.setChargeType("noRecordin");
						weChatCharge.setRecordinId(recordinId);
					}
				}
				// weChatCharge is converted to a Map and sent as the payload over the payment
				// session.
				jsonInfo.put("payload", (Map) BeanMapper.map(weChatCharge, Map.class));
				webSocketWechatFun.sendParkingFee(jsonInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 微信支付结果监听线程
	 *
	 */
	class PaymentResultsMonitorThread extends Thread {

		private volatile boolean stop = false;

		PaymentResultsMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				String globalKey = "";
				try {
					// Polls every 100 ms. With sid "wechatResult", only payload "ok" marks the
					// payment done and any other payload is ignored. With sid "wechatUrl", the
					// payload becomes the QR code property.
					Set<String> wechatResult = ParkRedisUtil.keys("PARK_WECHAT_RESULT_*");
					for (String key : wechatResult) {
						globalKey = key;
						JSONObject msgObj = ParkRedisUtil.getJson(key);
						ParkRedisUtil.del(key);
						
						String sid = msgObj.getString("sid");
						String payload = msgObj.getString("payload");
						
						if ("wechatResult".equals(sid)) {
							String mid = msgObj.getString("mid");
							if ("ok".equals(payload)) {
								updatePaymentResult(Integer.parseInt(mid));
							}
						} else if ("wechatUrl".equals(sid)) {
							PropertiesUtil.setProperty("park.rqCode", payload);
						}
						
					}
					
					Thread.sleep(100);
				} catch (Exception e) {
					if (Validator.isNotNull(globalKey)) {
						ParkRedisUtil.del(globalKey);
					}
					e.printStackTrace();
					loger.error("===PARK===PaymentResultsMonitorThread===", e);
				}

			}
			
		}
		/**
		 * 更新微信支付状态为在线缴费完成
		 * @param recordinId
		 */
		private void updatePaymentResult(Integer recordinId) {
			// The billing row, if there is one, is marked complete first. The child entry record
			// is then updated only when it is still in the online-charge state, so a repeated "ok"
			// does not update it a second time.
			ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", recordinId);

			// 更新临时计费表中的缴费状态
			if (Validator.isNotNull(tempBilling)) {
				tempBilling.setPaymentMethod(ParkConstUtil.PAY_ONLINE_COMPLETE);
				parkTempBillingBiz.merge(tempBilling);
			}
			
			// 更新停车管理主表缴费状态
			List<ParkRecordin> recordinAry = parkRecordinBiz.findByCheckinIdAndStatus(recordinId, ParkConstUtil.CAR_STATUS_IN);
			// 状态为入场 未出场 计费 并先缴费
			if (Validator.isNotNull(recordinAry)) {
				ParkRecordin recordin = recordinAry.get(0);
				if (recordin.getEventType() == ParkConstUtil.EVENT_ONLINE_CHARGE) {
					recordin.setEventType(ParkConstUtil.EVENT_ONLINE_COMPLETE);
					parkRecordinBiz.merge(recordin);
					
					// 停车账户 保存停车相关记录
					if (Validator.isNotNull(recordin.getLastCheckInTime())) {
						ParkChargingParameter parkChargingParameter = null;
						List<ParkChargingParameter> parkChargingParameters = parkChargingParameterBiz.findBy("carNumber", recordin.getCarNumber());
						if (parkChargingParameters.size() > 0) {
							parkChargingParameter = parkChargingParameters.get(0);
						} else {
							parkChargingParameter = new ParkChargingParameter();
						}
						parkChargingParameter.setLastCheckInTime(recordin.getLastCheckInTime());
						parkChargingParameter.setHaveFees(recordin.getHaveFees());
						parkChargingParameter.setCarNumber(recordin.getCarNumber());
						parkChargingParameterBiz.merge(parkChargingParameter);
					}
					
					// The parking meter linked to the child record is also marked as paid online.
					ParkParkingMeter parkingMeter = (ParkParkingMeter) parkParkingMeterBiz.get(recordin.getParkingMeterId());
					parkingMeter.setPaymentMethod(ParkConstUtil.PAY_ONLINE_COMPLETE);
					parkParkingMeterBiz.merge(parkingMeter);
				}
			}
		}
	}
	
	/**
	 * 向微信端发送消息线程
	 *
	 */
	class WechatMsgSendMonitorThread extends Thread {

		private volatile boolean stop = false;

		WechatMsgSendMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					// Runs only while the payment session is open. It sends each
					// PARK_WECHAT_ABNORMAL_ value as text, deletes the key, and then waits 180
					// seconds before the next pass.
					if (Validator.isNotNull(wxSession) && wxSession.isOpen()) {
						Set<String> wechatResult = ParkRedisUtil.keys("PARK_WECHAT_ABNORMAL_*");
						for (String key : wechatResult) {
							String msg = ParkRedisUtil.get(key);
							wxSession.getAsyncRemote().sendText(msg);
							ParkRedisUtil.del(key);
						}
						Thread.sleep(180000);	
					}
				} catch (Exception e) {
					e.printStackTrace();
					loger.error("===PARK===WechatMsgSendMonitorThread===", e);
				}
			}
		}
	}
	
	/**
	 * 微信服务线程监听是否连接服务,2s监听一次
	 */
	class WechatServiceMonitorThread extends Thread {

		private volatile boolean stop = false;

		WechatServiceMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			// Logging is enabled when park.printLog is "0". The value is read once, when the
			// thread starts.
			String printLog = PropertiesUtil.getValue("park.printLog");
			while (!stop) {
				try {
					Thread.sleep(2000);
					// 微信平台连接是否断开判断
					if ("1".equals(PropertiesUtil.getValue("park.weChatPay"))) {
						// Checks every 2 seconds, and only while park.weChatPay is "1": a missing
						// or closed session is rebuilt with a freshly read license id, and an open
						// one gets a "@heart" text.
						if (Validator.isNull(wxSession) || !wxSession.isOpen()) {
							if ("0".equals(printLog)) {
								loger.info("===PARK===WechatServiceMonitorThread===The WebSoket Connection Is Disconnectedn===");
							}
							
							String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
							createWeChatService(licenseId);
						} else {
							if ("0".equals(printLog)) {
								loger.info("===PARK===WechatServiceMonitorThread===sendText @heart===");
							}
							
							wxSession.getAsyncRemote().sendText("@heart");
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 服务线程
	 */
	class ServiceMonitorThread extends Thread {

		private volatile boolean stop = false;

		ServiceMonitorThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			String printLog = PropertiesUtil.getValue("park.printLog");
			while (!stop) {
				try {
					Thread.sleep(2000);
					// When the device service session is missing or closed, request, callback and
					// device keys are cleared, the device monitor is stopped, and every device is
					// marked offline. createService then reopens all devices from the database.
					if (Validator.isNull(session) || !session.isOpen()) {
						if ("0".equals(printLog)) {
							loger.info("===PARK===ServiceMonitorThread===The WebSoket Connection Is Disconnectedn===");
						}
						cleanOldKey("PARK_WS_MSGID_");
						cleanOldKey("PARK_WS_OPENDEV_");
						cleanOldKey("PARK_WS_CALLBACK_1_");
						cleanOldKey("PARK_WS_CALLBACK_2_");
						cleanOldKey("PARK_DEV_INFO_");
						cleanOldKey("PARK_VIEE_DEFA_CONTENT_");
						cleanOldKey("PARK_DEV_HANDLE_");

						if (Validator.isNotNull(deviceThread) && deviceThread.isAlive()) {
							deviceThread.stopThread();
						}
						updateDeviceStatus();
						createService();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Resets each record to handles "0" and "offLine", so that nothing keeps a handle from the
		 * closed session.
		 */
		public void updateDeviceStatus() {
			Set<String> devIpSet = allDeviceMap.keySet();
			for (String devIp : devIpSet) {
				JSONObject devObj = allDeviceMap.get(devIp);
				try {
					devObj.put("serialHand", "0");
					devObj.put("handle", "0");
					devObj.put("state", "offLine");
					allDeviceMap.put(devObj.getString("ipAddr"), devObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 脱机模式下（支持脱机收费功能），如果该设备绑定了岗亭，连接设备后自动拉取进出场记录和收费记录
	 */
	class SaveOfflineRecordThread extends Thread {

		private volatile boolean stop = false;

		SaveOfflineRecordThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				// Works through the queued devices: each one gets its time and charging parameters
				// synced and its in/out and charge records read, and its entry is removed only
				// after all four calls. When the map is empty the thread stops itself, and
				// onOpenDeviceFun starts a new one when needed.
				Set<String> keySet = offlineParameterMap.keySet();
				if (keySet.size() > 0) {
					for (String key : keySet) {
						String devIp = offlineParameterMap.get(key);
						parkDeviceBiz.syncTime(devIp);
						parkDeviceBiz.syncCharging(devIp);
						// 保存脱机模式下的进出场记录
						loger.info("===PARK===SaveOfflineRecordThread(脱机模式下，如果该设备支持脱机且绑定了岗亭， 打开设备时自动拉取设备中的进出场记录和收费记录)===" + devIp);
						parkDeviceBiz.readInOutRecord(devIp);
						parkDeviceBiz.readChargeRecord(devIp);
						offlineParameterMap.remove(key);
					}
				} else {
					synchronized (offlineParameterMap) {
						if (offlineParameterMap.isEmpty()) {
							stopThread();
						}
					}
				}
			}
		}
	}

	
	/**
	 * 开启语音和显示信息发送线程
	 */
	public void startThread() {
		// The voice/display thread stops as soon as no PARK_CALLBACK_VOICEVIEW_ keys remain, so
		// this must be called after each new message is queued.
		synchronized (ControllerHolderInit.class) {
			if (voiceAndViewThread == null || !voiceAndViewThread.isAlive() || voiceAndViewThread.stop) {
				voiceAndViewThread = new VoiceAndViewThread("ParkVoiceAndViewThread");
				voiceAndViewThread.start();
			}
		}
	}

	/**
	 * 定时语音和显示文本信息，避免阻塞服务
	 */
	class VoiceAndViewThread extends Thread {
		private volatile boolean stop = false;

		VoiceAndViewThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = Thread.currentThread();
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				// Each key is deleted before its fields are read, so a message with a missing
				// field is dropped after printing the JSONException.
				Set<String> keySet = ParkRedisUtil.keys("PARK_CALLBACK_VOICEVIEW_*");
				if (keySet.size() > 0) {
					for (String key : keySet) {
						try {
							JSONObject msgObj = ParkRedisUtil.getJson(key);
							ParkRedisUtil.del(key);

							String devIp = msgObj.getString("devIp");
							Short devType = (short) msgObj.getInt("devType");
							String content1 = msgObj.getString("content1");
							String content2 = msgObj.getString("content2");
							String voiceContNew = msgObj.getString("voiceContNew");
							String voiceContOld = msgObj.getString("voiceContOld");
							boolean isVoiceCarNumber = msgObj.getBoolean("isVoiceCarNumber");

							sendVoiceAndView(devIp, devType, content1, content2, voiceContNew, voiceContOld, isVoiceCarNumber);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					synchronized (ControllerHolderInit.class) {
						if (ParkRedisUtil.keys("PARK_CALLBACK_VOICEVIEW_*").isEmpty()) {
							stopThread();
						}
					}
				}
			}
		}

		private void sendVoiceAndView(String devIp, Short devType, String content1, String content2, String voiceContNew, String voiceContOld,
				boolean isVoiceCarNumber) {
			loger.info("devIp:" + devIp + " devType: " + devType + " content1: " + content1 + " content2: " + content2 + " voiceContNew: " + voiceContNew
					+ " voiceContOld: " + voiceContOld);
			// 双色led屏
			if (ParkConstUtil.LED_TWOCOLOR.equals(devType)) {
				// For two-colour LEDs the plate is spoken before the voice text, but only when
				// plate voice is enabled, the language is zh_CN, and content1 is present and is
				// neither the unknown-plate text nor "Empty".
				if (isVoiceCarNumber && "zh_CN".equals(ApplicationContextUtil.getValue("system.language")) && Validator.isNotNull(content1)
						&& !ApplicationContextUtil.getValue("park_cmd_unknow").equals(content1) && !"Empty".equals(content1)
						&& "true".equals(ApplicationContextUtil.getValue("park.vioceCarNumber"))) {
					voiceContNew = Park485Protocol.getCarNumberCode(content1) + voiceContNew;
				}
				sendCommandNew(devIp, content1, content2, voiceContNew);
			} else {
				// Every other device type uses the old command set with voiceContOld, and the
				// plate-voice option does not apply.
				sendCommandOld(devIp, content1, content2, voiceContOld);
			}
		}
	}

	/**
	 * 开启视频截图线程
	 */
	class VideoCaptureThread extends Thread {

		private volatile boolean stop = false;

		VideoCaptureThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					Thread.sleep(1000);
					// Every second each pending channel list is captured, the photo path is stored
					// under its message id, and the entry is removed.
					Set<String> msgIdSet = videoCaptureList.keySet();
					for (String msgId : msgIdSet) {
						List<ParkVidChannel> vidChannelList = videoCaptureList.get(msgId);
						String photoPath = ParkCommonUtil.vidCapture(vidChannelList);
						ParkRedisUtil.set(msgId, photoPath);
						videoCaptureList.remove(msgId);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 视频截图更新车辆进出场记录中的图片路径信息
	 *
	 */
	class UpdataVideoCaptureThread extends Thread {

		private volatile boolean stop = false;

		UpdataVideoCaptureThread(String threadName) {
			super.setName(threadName);
		}

		public void stopThread() {
			Thread thisThread = this;
			stop = true;
			thisThread.interrupt();
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					Thread.sleep(1000);
					// Every second each PARK_VIDCAPTURE_ key is retried. The key is deleted only
					// after the record update succeeds, so a failed update is tried again on the
					// next second.
					Set<String> videoCaptureKeys = ParkRedisUtil.keys("PARK_VIDCAPTURE_*");
					for (String key : videoCaptureKeys) {
						String msgId = key.substring("PARK_VIDCAPTURE_".length());
						String pathStr = ParkRedisUtil.get(key);
						updateRecordTab(msgId, pathStr);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void updateRecordTab(String msgId, String pathStr) {
			boolean ret = false;
			// An id containing "IN_" updates an entry record with the first three characters
			// removed, so "IN_42" gives "42". Any other id updates an exit record after removing
			// four characters, as in "OUT_42".
			if (msgId.contains("IN_")) {
				ret = parkRecordinBiz.updatePhotoPath(msgId.substring("IN_".length()), pathStr);
			} else {
				ret = parkRecordoutBiz.updatePhotoPath(msgId.substring("OUT_".length()), pathStr);
			}
			if (ret) {
				ParkRedisUtil.del("PARK_VIDCAPTURE_" + msgId);
			}
		}
	}

	
	/**
	 * 停止截图线程
	 */
	public void stopViderCaptureThread() {
		// Stops only the capture threads that are currently running; threads that are missing or
		// dead are left alone.
		if (Validator.isNotNull(videoCaptureThread) && videoCaptureThread.isAlive()) {
			videoCaptureThread.stopThread();
		}
		
		if (Validator.isNotNull(updateVideoCaptureThread) && updateVideoCaptureThread.isAlive()) {
			updateVideoCaptureThread.stopThread();
		}
	}

	
	/**
	 * Clears the WebSocket request and device keys, stops the four WebSocket threads, and then
	 * starts the same two local capture threads that init starts when park.runningMode is not
	 * lprCamera.
	 */
	public void stopMonitorThread() {
		cleanOldKey("PARK_WS_MSGID_");
		cleanOldKey("PARK_WS_OPENDEV_");
		cleanOldKey("PARK_WS_CALLBACK_1_");
		cleanOldKey("PARK_WS_CALLBACK_2_");
		cleanOldKey("PARK_DEV_INFO_");
		cleanOldKey("PARK_VIEE_DEFA_CONTENT_");
		cleanOldKey("PARK_DEV_HANDLE_");

		if (Validator.isNotNull(serviceThread) && serviceThread.isAlive()) {
			serviceThread.stopThread();
		}
		if (Validator.isNotNull(callBackLicenseThread) && callBackLicenseThread.isAlive()) {
			callBackLicenseThread.stopThread();
		}
		if (Validator.isNotNull(callBackOtherThread) && callBackOtherThread.isAlive()) {
			callBackOtherThread.stopThread();
		}
		if (Validator.isNotNull(deviceThread) && deviceThread.isAlive()) {
			deviceThread.stopThread();
		}
		
		// 高位摄像头无需WebSocket通信连接，改为本地通信
		if (videoCaptureThread == null || !videoCaptureThread.isAlive()) {
			videoCaptureThread = new VideoCaptureThread("ParkVideoCaptureThread");
			videoCaptureThread.start();
		}
		
		// 保存截图路径信息到出入场记录表中
		if (updateVideoCaptureThread == null || !updateVideoCaptureThread.isAlive()) {
			updateVideoCaptureThread =  new UpdataVideoCaptureThread("ParkUpdateVideoCaptureThread");
			updateVideoCaptureThread.start();
		}
	}
	
	/**
	 * 定制海外版本
	 */
	private void initCustomCurrency(){
		// Any language other than zh_CN, including an unset one, makes the currency property
		// "USD".
		if(!"zh_CN".equals(PropertiesUtil.getValue("system.language"))){
			PropertiesUtil.setProperty("park.customCurrency", "USD");
		}
	}
	

	/**
	 * init, the WebSocket path and the monitor threads all use these business objects, so they
	 * must be set before init runs.
	 */
	public void setParkDeviceBiz(IParkDeviceBiz parkDeviceBiz) {
		this.parkDeviceBiz = parkDeviceBiz;
	}

	public void setParkRecordinBiz(IParkRecordinBiz parkRecordinBiz) {
		this.parkRecordinBiz = parkRecordinBiz;
	}

	public void setParkRecordoutBiz(IParkRecordoutBiz parkRecordoutBiz) {
		this.parkRecordoutBiz = parkRecordoutBiz;
	}

	public void setParkParkingMeterBiz(IParkParkingMeterBiz parkParkingMeterBiz) {
		this.parkParkingMeterBiz = parkParkingMeterBiz;
	}

	public IParkCarTypeBiz getParkCarTypeBiz() {
		return parkCarTypeBiz;
	}

	public void setParkCarTypeBiz(IParkCarTypeBiz parkCarTypeBiz) {
		this.parkCarTypeBiz = parkCarTypeBiz;
	}

	public IParkTempBillingBiz getParkTempBillingBiz() {
		return parkTempBillingBiz;
	}

	public void setParkTempBillingBiz(IParkTempBillingBiz parkTempBillingBiz) {
		this.parkTempBillingBiz = parkTempBillingBiz;
	}

	public IParkChargingParameterBiz getParkChargingParameterBiz() {
		return parkChargingParameterBiz;
	}

	public void setParkChargingParameterBiz(IParkChargingParameterBiz parkChargingParameterBiz) {
		this.parkChargingParameterBiz = parkChargingParameterBiz;
	}

}
