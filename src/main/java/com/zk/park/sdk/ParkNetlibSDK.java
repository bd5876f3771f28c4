/*
 * Wraps the native plate-recognition client for the parking module: it starts the client once,
 * opens and closes device connections, drives gates, serial ports and plate lists, and receives
 * device events through a callback object. getInstance must run before the other methods, because
 * it registers plateCallBack and initialises the client, with the outcome kept in initSdk.
 * setParameter then deviceOpen yields the handle that the other calls take. Callbacks look up
 * device state in Redis under PARK_DEV_INFO_<handle>, update that state and the shared device map,
 * and pass recognised plates on to parkDeviceBiz.routeBusiness.
 */
package com.zk.park.sdk;

import com.zk.base.util.BaseFileUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.entity.ParkDevice;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.jni.ZKLPRClientService;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.park.web.ParkChargingWebSocket;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParkNetlibSDK {

	private static Logger logger = Logger.getLogger(ParkNetlibSDK.class);

	/**
	 * Single callback instance that getInstance registers with the native client; device-found,
	 * status, serial and plate events arrive here.
	 */
	VZLPRC_PLATE_INFO_CALLBACK plateCallBack = new VZLPRC_PLATE_INFO_CALLBACK();// 回调函数

	/**
	 * Holds the Spring bean the first time getInstance runs, so all callers share one instance and
	 * one set of injected services.
	 */
	private static ParkNetlibSDK vidNetlibSDK = null;

	/**
	 * Result of ZKLPRClientService.Initialize; deInitSDK only finalizes when it is 0, and -1 means
	 * not initialised or already finalized.
	 */
	private static int initSdk = -1;

	/**
	 * Last handle from deviceOpen; stays 0 until a successful open.
	 */
	private long hcommpro = 0;

	private JSONObject devCommInfo;

	/**
	 * Reused by OnDeviceFound, which puts a new CheckOutInfo here for each undiscovered device
	 * before sending it.
	 */
	private CheckOutInfo cheOutInfo;

	/**
	 * eNotify value that OnCommonNotify treats as online; any other value marks the device
	 * offline.
	 */
	private static final int VZ_LPRC_ONLINE = 3;

	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	@Autowired
	private IParkDeviceBiz parkDeviceBiz;

	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	
	@Autowired
	private IParkRecordoutBiz parkRecordoutBiz;

	@Autowired
	private IParkChannelBiz parkChannelBiz;
	
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;

	// 原始车牌识别结果类型
	public static enum VZ_LPRC_RESULT_TYPE {
		/**
		 * Only the ordinal of this constant is used: OnPlateInfo drops results whose eResultType
		 * equals it.
		 */
		VZ_LPRC_RESULT_REALTIME,    // 实时结果
		VZ_LPRC_RESULT_STABLE,      // 稳定结果
		VZ_LPRC_RESULT_FORCE_TRIGGER,     // 手动触发结果
		VZ_LPRC_RESULT_IO_TRIGGER,        // IO触发结果
		VZ_LPRC_RESULT_VLOOP_TRIGGER,         // 虚拟线圈触发结果
		VZ_LPRC_RESULT_MULTI_TRIGGER,     // 多触发结果
		VZ_LPRC_RESULT_TYPE_NUM;
	};

	/**
	 * 设置参数
	 *
	 * @param devCommInfo 设备信息
	 */
	public void setParameter(JSONObject devCommInfo) {
		this.devCommInfo = devCommInfo;
		// Resets the handle so deviceOpen returns 0, not an older handle, when opening with the
		// new settings fails.
		this.hcommpro = 0;
	}

	// 获取netlibSdk实例
	public static ParkNetlibSDK getInstance() {

		// Only the first call creates and initialises; later calls return the cached bean and
		// never retry Initialize, even when it failed.
		if (vidNetlibSDK == null) {
			vidNetlibSDK = (ParkNetlibSDK) ApplicationContextUtil.getBean(ParkNetlibSDK.class);
			ZKLPRClientService.SetCallback(vidNetlibSDK.plateCallBack);
			LprCommParam lprCommparam = new LprCommParam();

			// Integer.valueOf throws NumberFormatException when park.HandIdMaxCount is missing or
			// not numeric, and then initialisation stops before Initialize runs.
			lprCommparam.HandIdMaxCount = Integer.valueOf(PropertiesUtil.getValue("park.HandIdMaxCount"));

			// LprCommParam.Packet writes the parameters into this 4-byte buffer, which SetPramater
			// passes to the native client before Initialize.
			byte[] buf = new byte[4];
			lprCommparam.Packet(buf);
			ZKLPRClientService.SetPramater(buf);
			initSdk = ZKLPRClientService.Initialize();
		}
		return vidNetlibSDK;

	}

	// 反初始化
	public boolean deInitSDK() {

		// Guarded by initSdk, so a second call, or a call after a failed Initialize, returns false
		// without calling Finalize again.
		if (initSdk == 0) {

			initSdk = -1;

			ZKLPRClientService.Finalize();
			return true;
		} else {

			return false;
		}

	}

	/**
	 * 按已设置的设备信息打开连接
	 *
	 * @return 连接句柄
	 */
	public long deviceOpen() {

		try {

			// Reads vendorsType, ipAddr, port, userName and passWd from the object given to
			// setParameter. A missing key or a non-numeric port is logged, and the handle stays as
			// setParameter left it, normally 0.
			this.hcommpro = ZKLPRClientService.OpenDevice(devCommInfo.getString("vendorsType"),
					devCommInfo.getString("ipAddr"), Integer.valueOf(devCommInfo.getString("port")),
					devCommInfo.getString("userName"), devCommInfo.getString("passWd"));

		} catch (NumberFormatException e) {

			logger.error("deviceOpen Exception:", e);
		} catch (JSONException e) {

			logger.error("deviceOpen Exception:", e);
		}
		return this.hcommpro;
	}

	/**
	 * 断开指定连接
	 * 
	 *
	 * @param handle 连接句柄
	 * @return
	 */
	public boolean deviceClose(long handle) {

		int ret = ZKLPRClientService.CloseDevice(handle);

		// Only a native return code of 0 counts as closed.
		return ret == 0;
	}

	/**
	 * 根据ip断开指定的连接
	 *
	 * @param ipAddr
	 *
	 * @return
	 */
	public int deviceCloseByIp(String ipAddr) {

		int ret = ZKLPRClientService.CloseDeviceByIP(ipAddr);
		return ret;
	}

	/**
	 * 检查指定连接是否连接
	 *
	 * @param handle
	 * @return
	 */
	public int isDeviceConnected(long handle) {

		int ret = ZKLPRClientService.IsDeviceConnected(handle);
		return ret;

	}

	/**
	 * 发现局域网内设备
	 *
	 * @return
	 */
	public int startFindDevice() {

		int ret;
		ret = ZKLPRClientService.StartFindDevice();
		return ret;
	}

	/**
	 * 停止发现局域网内设备
	 */
	public void stopFindDevice() {

		ZKLPRClientService.StopFindDevice();
	}

	/**
	 * 设置相机时间
	 *
	 * @return
	 */
	public int setDateTime(long handle, String newTime) {

		return ZKLPRClientService.SetDateTime(handle, newTime);
	}

	/**
	 * 触发输出（抬杆）
	 *
	 * @param chnId
	 * @return
	 */
	public int openChannelGate(long handle, int chnId) {

		String nDuration = PropertiesUtil.getValue("park.openChannel");

		// The output duration is read from park.openChannel on every call; a missing or
		// non-numeric value throws NumberFormatException to the caller.
		return ZKLPRClientService.SetIOOutputAuto(handle, chnId, Integer.valueOf(nDuration));

	}

	/**
	 * 手动请求回调结果
	 *
	 * @return
	 */
	public int getPlateInfo(long handle) {

		// Asks the device to send a result now; it arrives through OnPlateInfo, not as this
		// method's return value.
		return ZKLPRClientService.SetPlateInfo(handle, 1);
	}

	/**
	 * 打开串口
	 *
	 * @param handle
	 * @param nSerialPort
	 * @return
	 */
	public long serialStart(long handle, int nSerialPort) {

		return ZKLPRClientService.SerialStart(handle, nSerialPort);
	}

	/**
	 * 关闭串口
	 *
	 * @param Serialhandle
	 * @return
	 */
	public int serialStop(long Serialhandle) {

		return ZKLPRClientService.SerialStop(Serialhandle);
	}

	/**
	 * 通过串口发送数据
	 *
	 * @param Serialhandle
	 * @param pData
	 * @param uSiezData
	 * @return
	 */
	public int serialSend(long Serialhandle, byte[] pData, int uSiezData) {

		return ZKLPRClientService.SerialSend(Serialhandle, pData, uSiezData);
	}

	
	/**
     * 设置车牌名单
     * 
     */
	public int importPlateList(long handle, int t, byte[] pPlateList, int count) {
		int ret = 0;
		
		ret = ZKLPRClientService.ImportPlateList(handle, t, pPlateList, count);
		
		return ret;
	}
	
    /**
     * 导出車牌名单
     * 
     */
	public int ExportPlateList(long handle, int t, byte[] pPlateList, int[] count) {
		int ret = 0;
		ret = ZKLPRClientService.ExportPlateList(handle, t, pPlateList, count);
		
		return ret;
	}

	/**
	 * 保存图片
	 *
	 * @param handle
	 * @param filePathName 文件名称路径
	 * @return
	 */
	public int saveSnapImageToJpeg(long handle, String filePathName) {

		int ret = 0;

		ret = ZKLPRClientService.SaveSnapImageToJpeg(handle, filePathName);
		return ret;
	}

	/**
	 * 车牌识别结果回调函数
	 *
	 */
	public class VZLPRC_PLATE_INFO_CALLBACK implements ZKLPRClientService.CBInterface {

		@Override
		public void OnDeviceFound(String vendorsType, String devName, String ipAddr, int port1, int port2, String sn) {

			// Devices already stored with this serial number and IP are not reported again; only
			// new ones go to the browser as "search" messages.
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getDeviceBySnAndIP(sn, ipAddr);

			if ( Validator.isNull(parkDeviceList) || parkDeviceList.size() == 0) {

				cheOutInfo = new CheckOutInfo();
				cheOutInfo.setMsgType("search");
				cheOutInfo.setDevName(devName);
				cheOutInfo.setVendorsType(vendorsType);

				@SuppressWarnings("unchecked")
				Map<String, String> vendorsTypeMap = (Map<String, String>) dictionary.getDictionarysMap()
						.get("vendorList");
				cheOutInfo.setMsgInfo(PageUtil.i18n(vendorsTypeMap.get(vendorsType)));
				cheOutInfo.setIpAddress(ipAddr);
				cheOutInfo.setPort(port1);
				cheOutInfo.setSn(sn);

				ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
			}

		}

		@Override
		public void OnCommonNotify(long handle, int eNotify, String detail) {

			try {

				// Status changes are applied only to devices cached in Redis under this key and
				// marked "enable"; other handles are ignored.
				String devInfoKey = "PARK_DEV_INFO_" + handle;

				if (ParkRedisUtil.exists(devInfoKey)) {

					JSONObject devObj = ParkRedisUtil.getJson(devInfoKey);

					if (devObj.getString("enabled").equals("enable")) {

						String devState = eNotify == VZ_LPRC_ONLINE ? "onLine" : "offLine";

						devObj.put("state", devState);

						ParkRedisUtil.setJson(devInfoKey, devObj);

						// Keeps the in-memory map, keyed by device IP, in step with the Redis copy
						// so both show the same state.
						ControllerHolderInit.allDeviceMap.put(devObj.getString("ipAddr"), devObj);

						if (devState.equals("offLine")) {

							// Closes the handle as soon as the device reports offline.
							ParkNetlibSDK.this.deviceClose(handle);
						}
					}
				}

			} catch (JSONException e) {

				logger.error("OnCommonNotify JSONException error : ", e);
			}
		}

		@Override
		public void OnSerialRecvData(long Serialhandle, byte[] pRecvData, int uRecvSize) {

		}

		@Override
		public int OnPlateInfo(long handle, long pResult, int NumPlates, int eResultType, long imgFull,
							   long imgPlateClip) {

			int ret = 0;

			try {

				// Realtime results are filtered out; stable and triggered results go on, but only
				// when getDeviceStatus finds the device enabled.
				int type = VZ_LPRC_RESULT_TYPE.VZ_LPRC_RESULT_REALTIME.ordinal();

				// 过滤实时结果和未启用设备的结果
				if (eResultType != type && getDeviceStatus(handle)) {


					// pResult is used as the byte length of the result record; type 1 fetches the
					// plate record and type 2 below fetches the full image of imgFull bytes.
					byte[] infoRet = new byte[(int) pResult];
					ret = ZKLPRClientService.GetPlateInfo(handle, 1, infoRet);

					PlateResult plateResult = null;
					ZK_PlateResult IPCPlateResult = null;
					ZK_PlateResultAlpr ALPRPlateResult = null;
					String license = "";
					String photoName = "";

					// 按结果数据长度区分不同的结果结构
					if (pResult >= 168 && pResult < 180) {

						plateResult = new PlateResult();
						plateResult.unPacket(infoRet);
						license = new String(plateResult.license, "GB2312").trim();
						photoName = plateResult.struBDTime.bdt_year + plateResult.struBDTime.bdt_mon + plateResult.struBDTime.bdt_mday + plateResult.struBDTime.bdt_hour + plateResult.struBDTime.bdt_min + plateResult.struBDTime.bdt_sec + "_" + license + ".jpg";
					} else if (pResult < 150) {

						IPCPlateResult = new ZK_PlateResult();
						IPCPlateResult.unPacket(infoRet);
						license = new String(IPCPlateResult.plate_number, "GB2312").trim();
						photoName = IPCPlateResult.cur_time + "_" + license + ".jpg";
					} else if (pResult > 200) {

						ALPRPlateResult = new ZK_PlateResultAlpr();
						ALPRPlateResult.unPacket(infoRet);
						license = new String(ALPRPlateResult.plate.szLicense, "GB2312").trim();
						photoName = ALPRPlateResult.szTime + "_" + license + ".jpg";
					}

					// 文件名中不保留路径分隔符
					photoName = photoName.replace('/', '_').replace('\\', '_');

					logger.info("eResultType=" + eResultType + " license=" + license + "--" + handle);

					byte[] imageRet = new byte[(int) imgFull];
					ret = ZKLPRClientService.GetPlateInfo(handle, 2, imageRet);

					String headDire = PropertiesUtil.getValue("park.photoSavePath");
					String secondDire = PropertiesUtil.getValue("park.photoFixPath");
					String dateDire = ParkCommonUtil.getDate();
					// Images are grouped by date under photoSavePath plus photoFixPath. The full
					// path is used to write the JPEG, while routeBusiness gets only the date
					// folder and file name relative to that root.
					String fullDire = headDire + secondDire + dateDire;
					BaseFileUtil.createDir(fullDire);
					String path = fullDire + "\\" + photoName;
					// Writes at quality 100; its code becomes the return value, replacing those of
					// the earlier GetPlateInfo calls.
					ret = ZKLPRClientService.ImageSaveToJpeg(handle, imageRet, path, 100);

					parkDeviceBiz.routeBusiness(license, handle, dateDire + "\\" + photoName);

				}

			} catch (UnsupportedEncodingException e) {

				logger.error("OnPlateInfo UnsupportedEncodingException : ", e);
			} catch (JSONException e) {

				logger.error("OnPlateInfo JSONException : ", e);
			}

			// Stays 0 for filtered results; decoding and JSON errors are logged and whatever code
			// was last set is returned.
			return ret;
		}

		/**
		 * 查询设备是否为启用状态
		 *
		 * @param handle 设备句柄
		 * @return true启用
		 * @throws JSONException
		 */
		private boolean getDeviceStatus(long handle) throws JSONException {

			// False when the device has no Redis entry or its "enabled" field is not "enable", so
			// an uncached handle's plates are dropped.
			boolean ret = false;

			String devInfoKey = "PARK_DEV_INFO_" + handle;
			if (ParkRedisUtil.exists(devInfoKey)) {
				JSONObject devObj = ParkRedisUtil.getJson(devInfoKey);
				if (devObj.getString("enabled").equals("enable")) {
					ret = true;
				}
			}
			return ret;
		}

	}

	public static int getInitSdk() {
		return initSdk;
	}

	public static void setInitSdk(int initSdk) {
		ParkNetlibSDK.initSdk = initSdk;
	}

	public long getHcommpro() {
		return hcommpro;
	}

	public void setHcommpro(int hcommpro) {
		this.hcommpro = hcommpro;
	}
}
