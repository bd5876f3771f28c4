/*
 * Builds JSON command messages for park devices and sends them as text over one WebSocket session
 * shared by the whole process. Every command method follows the same path: take the instance lock,
 * check that the static session is open, pause 30 ms, build a base message with
 * ParkCommonUtil.getBaseJson for the command name, attach a Data payload, send it and return the
 * message's MsgId so the caller can match the reply. getInstance must run with a live session
 * before any command, since all methods read the static session field. A closed session or any
 * exception gives "-1", and exceptions are logged rather than thrown.
 */
package com.zk.park.sdk;

import com.zk.base.util.BaseFileUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.B64;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.util.ParkCommonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.websocket.Session;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>
 * Title: ParkWebSocketFun
 * </p>
 * 
 * <p>
 * Description: Sends park device commands as JSON messages over the shared
 * WebSocket session.
 * </p>
 */
@Component
public class ParkWebSocketFun {
	/**
	 * Instance logger; each failing send is logged with the session id and the exception text.
	 */
	private final Logger loger = Logger.getLogger(ParkWebSocketFun.class);
	/**
	 * Cached Spring bean returned by getInstance; it can also be replaced through setWebSocketFun.
	 */
	private static ParkWebSocketFun webSocketFun = null;
	/**
	 * The one session every command writes to, shared through static state. A null value makes
	 * each command fail on the isOpen check before its try block.
	 */
	public static Session session;

	/**
	 * Only the first call, while no instance is cached, fetches the bean and stores wsSession.
	 * Later calls ignore their argument and keep the earlier session. If setWebSocketFun has
	 * already cached an instance, this method never assigns the session.
	 */
	public static ParkWebSocketFun getInstance(Session wsSession) {
		if (webSocketFun == null) {
			webSocketFun = (ParkWebSocketFun) ApplicationContextUtil
					.getBean(ParkWebSocketFun.class);
			session = wsSession;
		}
		return webSocketFun;
	}

	/**
	 * Get SysInfo
	 * 
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getSysInfo() {
		// All commands lock on this one cached instance, so sends from different threads go out
		// one at a time and never interleave on the session.
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					// The pause runs while the lock is held, so two commands sent back to back are
					// at least 30 ms apart.
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("ZKWebSvrInfo");
					session.getBasicRemote().sendText(jsonInfo.toString());
					// MsgId is read from the base message built by getBaseJson and is returned as
					// the id to match against the reply.
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}

	/**
	 * Set parameter for SDK_Init
	 * 
	 * @param setParam
	 *            "photoSavePath" sends -1 for DevCount and BenableImage.
	 * @return the message id, or -1 if nothing was sent
	 */
	public String setParameter(String setParam) {
		// Unlike the other commands, this one sends without the 30 ms pause.
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					// The two path parts come from ApplicationContextUtil, while the counts below
					// come from PropertiesUtil.
					String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
					String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
					// Drops the last character of photoFixPath before joining. With "a/" and "b/"
					// the directory is "a/b". An empty photoFixPath throws here, so nothing is
					// sent and "-1" is returned.
					String fullDire = firPath + secPath.substring(0, secPath.length() - 1);
					// The directory is created before the device is told to use it as PicFilePath.
					BaseFileUtil.createDir(fullDire);

					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SetParamInfo");
					String devCount = PropertiesUtil.getValue("park.HandIdMaxCount");
					String countryCode = PropertiesUtil.getValue("park.countryCode");
					String benableImage = "1";
					// The "photoSavePath" mode sends "-1" for DevCount and BenableImage in place
					// of the configured count and "1". Any other argument uses those defaults.
					if ("photoSavePath".equals(setParam)) {
						devCount = "-1";
						benableImage = "-1";
					}
					// All four values go out as strings, including DevCount, which is read from
					// park.HandIdMaxCount.
					data.put("DevCount", devCount).put("PicFilePath", fullDire).put("BenableImage", benableImage).put("CountryCode", countryCode);
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}
	
	/**
	 * Request the parameters set for SDK_Init.
	 * 
	 */
	public void getParameter() {
		// Returns nothing, so a caller can't match the reply to this request by message id.
		synchronized (this) {
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetParamInfo");
					session.getBasicRemote().sendText(jsonInfo.toString());
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
		}
	}

	/**
	 * StartFindDevice
	 * 
	 * @return the message id, or -1 if nothing was sent
	 */
	public String startFindDevice() {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);					
					JSONObject data = new JSONObject();
					// Sends an empty Data object, because the command needs no arguments.
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("StartFindDevice");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * StopFindDevice
	 * 
	 * @return the message id, or -1 if nothing was sent
	 */
	public String stopFindDevice() {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					// Sends an empty Data object, matching startFindDevice.
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("StopFindDevice");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Send the given open device message as it is.
	 * 
	 * @param devObj
	 */
	public void deviceOpen(JSONObject devObj) {
		// No base message is built here, so devObj must already be a complete message. The caller
		// keeps its MsgId, since none is returned.
		synchronized (this) {
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					session.getBasicRemote().sendText(devObj.toString());
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
		}
	}

	/**
	 * deviceClose Device
	 * 
	 * @param handle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String deviceClose(long handle) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					data.put("Handle", handle);
					// Only the device handle is sent. The handle is whatever the device reported
					// when it was opened.
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("CloseDevice");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}

	/**
	 * getFunList Device
	 * 
	 * @param handle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getFunlist(long handle) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					data.put("Handle", handle);
					// The fixed value 256 is sent with every request.
					data.put("len", 256);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetDeviceFunList");
					jsonInfo.put("Data", data);
					// Sends synchronously, so the text is written before the lock is released and
					// a delivery failure is caught by this block.
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * getDevVerInfo Device
	 * 
	 * @param handle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getDevVerInfo(long handle) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);					
					JSONObject data = new JSONObject();
					data.put("Handle", handle);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetDevVerInfo");
					jsonInfo.put("Data", data);
					// Sends synchronously, as in getFunlist, so the text is written before the
					// lock is released.
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * setDateTime Device
	 * 
	 * @param handle
	 * @param newTime
	 * @return the message id, or -1 if nothing was sent
	 */
	public String setDateTime(long handle, String newTime) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					// newTime is passed through unchanged as DTInfo, so the caller must already
					// format it as the device expects.
					data.put("Handle", handle).put("DTInfo", newTime);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SetDateTime");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Ask whether the device is connected.
	 * 
	 * @param handle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String isDeviceConnected(long handle) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					data.put("Handle", handle);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("IsDeviceConnected");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}

	/**
	 * Save Snap Image to a File.
	 * 
	 * @param handle
	 * @param filePathName
	 *            save filePath
	 * @return the message id, or -1 if nothing was sent
	 */
	public String saveSnapImage(long handle, String filePathName) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					// The file path is sent to the device to save the snapshot. No directory is
					// created here.
					data.put("Handle", handle).put("FilePathName", filePathName);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SaveSnapImageToJpeg");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * open Channel Gate
	 * 
	 * @param handle
	 * @param chnId
	 * @return the message id, or -1 if nothing was sent
	 */
	public String openChannelGate(long handle, int chnId) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					// The open duration is read from park.openChannel on every call and sent
					// unchanged as a string.
					String nDuration = PropertiesUtil
							.getValue("park.openChannel");
					data.put("Handle", handle).put("ChnId", chnId).put("NDuration", nDuration);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SetIOOutputAuto");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Serial_Start
	 * 
	 * @param handle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String serialStart(long handle) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SerialStart");
					// The serial port is always "0", whatever device the handle refers to.
					data.put("Handle", handle).put("SerialPort","0");
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Serial_Send
	 * 
	 * @param Serialhandle
	 * @param pData
	 * @return the message id, or -1 if nothing was sent
	 */
	public String serialSend(long Serialhandle, byte[] pData) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SerialSend");
					// Encodes the raw bytes so binary data can travel inside the JSON text
					// message.
					String base64Str = B64.encode(pData);
					// Removes whitespace and line breaks the encoder may insert, so the payload is
					// one unbroken string.
					base64Str = base64Str.replaceAll("[\\s*\r\n]", "");
					data.put("Serialhandle", Serialhandle)
					.put("Data", base64Str)
					.put("SizeData", base64Str.length());
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Serial_Stop
	 * 
	 * @param Serialhandle
	 * @return the message id, or -1 if nothing was sent
	 */
	public String serialStopSend(long Serialhandle) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SerialStop");
					// Serial commands use the Serialhandle key instead of Handle.
					data.put("Serialhandle", Serialhandle);
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}
	
	/**
	 * Send Plate List
	 * 
	 * @param handle
	 * @param t : list type
	 * @param pPlateList : plate list data, sent Base64 encoded
	 * @param count : number of the id
	 * @param opType : message type
	 * @return the message id, or -1 if nothing was sent
	 */
	public String sendPlateList(long handle, int t, byte[] pPlateList, int count, String opType) {
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					// opType becomes the message name directly, so one method serves every plate
					// list operation.
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson(opType);
					
					String base64Str = B64.encode(pPlateList);
					// Strips whitespace and line breaks, as in serialSend, before the string goes
					// into the message.
					base64Str = base64Str.replaceAll("[\\s*\r\n]", "");
					
					// Here t is sent as a number, while the Ext methods send it as a string. count
					// is passed through and is not checked against the data.
					data.put("Handle", handle).put("t", t).put("PlateList", base64Str).put("Count", count);
					jsonInfo.put("Data", data);
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}

	/**
	 * Ask the device to export the plate list.
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String exportPlateList(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("ExportPlateList");
					// paramObj becomes the Data payload unchanged.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " ExportPlateList : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Ask the device to export the ext plate list.
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String exportPlateListExt(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("ExportPlateListExt");
					// paramObj becomes the Data payload unchanged, as in exportPlateList.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " ExportPlateListExt : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Set Offline Parameter
	 * 
	 * @param paramObj : sent Base64 encoded
	 * @return the message id, or -1 if nothing was sent
	 */
	public String setOfflineParam(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SetOfflineParam");
					// Data is the Base64 of paramObj's JSON text, not a nested object as in
					// getOfflineParam.
					String base64Str = B64.getBase64(paramObj.toString());
					base64Str = base64Str.replaceAll("[\\s*\r\n]", "");
					jsonInfo.put("Data", base64Str);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Get Offline Parameter
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getOfflineParam(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetOfflineParam");
					// paramObj is sent as a plain object, so only the set command is encoded.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Set Device Data
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String setDeviceData(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("SetDeviceData");
					// Passes paramObj through as Data. The caller builds the device fields.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Get Device Data Count
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getDeviceDataCount(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetDeviceDataCount");
					// Passes paramObj through unchanged. The count comes back in the device's
					// reply to this MsgId.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Get Device Data
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String getDeviceData(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("GetDeviceData");
					// Passes paramObj through unchanged. The records come back in the device's
					// reply to this MsgId.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Clear Device Data
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String clearDeviceData(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("ClearDeviceData");
					// Passes paramObj through unchanged. Its content picks which data the device
					// clears.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Reset Factory
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String resetFactory(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("ResetFactory");
					// Passes paramObj through unchanged. The caller is responsible for choosing
					// the target device in paramObj.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Reboot Device
	 * 
	 * @param paramObj
	 * @return the message id, or -1 if nothing was sent
	 */
	public String rebootDevice(JSONObject paramObj) {
		synchronized (this) {
			String msgId = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson("RebootDevice");
					// Passes paramObj through unchanged, as in resetFactory.
					jsonInfo.put("Data", paramObj);
					session.getBasicRemote().sendText(jsonInfo.toString());
					msgId = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return msgId;
		}
	}
	
	/**
	 * Send Plate List Ext built from authorizes. Add and delete send the list
	 * Base64 encoded, clear sends only handle and type.
	 * 
	 * @param handle
	 * @param t
	 * @param Authorizes
	 * @param count : number of the id
	 * @param opType
	 * @return the message id, or -1 if nothing was sent
	 */
	public String sendAuthorizesPlateListExt(long handle, 
			int t, List<ParkAuthorize> Authorizes, int count, String opType) {
		// Sends Handle and t always, and adds the list only for add and delete.
		synchronized (this) {
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson(opType);
					// t goes out as a string, unlike in sendPlateList.
					data.put("Handle", handle).put("t", String.valueOf(t));
					// An opType other than the add, delete or clear names sends a message with no
					// Data at all.
					if(opType.equals("DelPlateListExt")|| opType.equals("AddPlateListExt")){
						// count is sent as given and is not derived from the list size.
						data.put("Count", String.valueOf(count));
						
						List<JSONObject> plateInfos = new ArrayList<JSONObject>();
						// When the list fails the Validator check, an empty PlateList is still
						// encoded and sent.
						if(Validator.isNotNull(Authorizes)){
							for(ParkAuthorize Authorize:Authorizes){
								JSONObject plateInfo = new JSONObject();
								// A missing car number or person on any entry throws. The whole
								// message is then dropped and "-1" is returned.
								plateInfo.put("Plate", Authorize.getParkCarNumber().getCarNumber());
								// Uses an empty string when Validator reports the person's name as
								// null.
								plateInfo.put("Name", Validator.isNotNull(Authorize.getParkPerson().getPerson().getName()) ? Authorize.getParkPerson().getPerson().getName() : "");
								// Keeps only the part of the time text before the first space, so
								// "X Y" becomes "X".
								plateInfo.put("FromDate", Authorize.getStratTime().toString().split(" ")[0]);
								plateInfo.put("ToDate", Authorize.getEndTime().toString().split(" ")[0]);
								plateInfos.add(plateInfo);
							}
						}
						// The list goes in next to Handle, t and Count, so the whole data object
						// is what gets encoded below.
						data.put("PlateList", plateInfos);
						// Encodes the text of the full data object, not just the list, and places
						// that string as Data.
						String base64Str = B64.getBase64(data.toString());
						base64Str = base64Str.replaceAll("[\\s*\r\n]", "");
						jsonInfo.put("Data", base64Str);
					}else if("ClearPlateListExt".equals(opType)){
						// Clear sends only Handle and t as a plain object, without encoding.
						jsonInfo.put("Data", data);
					}
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}
	
	/**
	 * Send Plate List Ext built from black and white list entries. Dates are
	 * only sent for type 0, other types get 0-0-0.
	 * 
	 * @param handle
	 * @param t
	 * @param parkBlackWhites
	 * @param count : number of the id
	 * @param opType
	 * @return the message id, or -1 if nothing was sent
	 */
	public String sendBlackWhiteListExt(long handle, int t, List<ParkBlackWhite> parkBlackWhites,
			int count, String opType) {
		synchronized (this) { 
			String ret = "-1";
			if (session.isOpen()) {
				try {
					Thread.sleep(30);
					JSONObject data = new JSONObject();
					JSONObject jsonInfo = ParkCommonUtil.getBaseJson(opType);
					// Builds the same message layout as sendAuthorizesPlateListExt, with t sent as
					// a string.
					data.put("Handle", handle).put("t", String.valueOf(t));
					if(opType.equals("DelPlateListExt")|| opType.equals("AddPlateListExt")){
						data.put("Count", String.valueOf(count));
						
						List<JSONObject> plateInfos = new ArrayList<JSONObject>();
						if(Validator.isNotNull(parkBlackWhites)){
							for(ParkBlackWhite parkBlackWhite:parkBlackWhites){
								JSONObject plateInfo = new JSONObject();
								// Name is always empty, because these entries carry only a plate.
								plateInfo.put("Plate", parkBlackWhite.getCarNumber()).put("Name", "");
								// Only type 0 carries real validity dates, cut to the text before
								// the first space. Other types send the fixed "0-0-0".
								if(t==0){
									plateInfo.put("FromDate", parkBlackWhite.getStratTime().toString().split(" ")[0]);
									plateInfo.put("ToDate", parkBlackWhite.getEndTime().toString().split(" ")[0]);
								}else{
									plateInfo.put("FromDate", "0-0-0");
									plateInfo.put("ToDate", "0-0-0");
								}
								plateInfos.add(plateInfo);
							}
						}
						// As in the authorize variant, Handle, t, Count and PlateList are encoded
						// together as one Base64 string.
						data.put("PlateList", plateInfos);
						String base64Str = B64.getBase64(data.toString());
						base64Str = base64Str.replaceAll("[\\s*\r\n]", "");
						jsonInfo.put("Data", base64Str);
					}else if("ClearPlateListExt".equals(opType)){
						// Clear sends the unencoded Handle and t object.
						jsonInfo.put("Data", data);
					}
					session.getBasicRemote().sendText(jsonInfo.toString());
					ret = jsonInfo.getString("MsgId");
				} catch (Exception exception) {
					loger.error("Session : " + session.getId()
							+ " exception : " + exception.getMessage(),
							exception);
				}
			}
			return ret;
		}
	}
	
	/**
	 * Replaces the cached instance. After this, getInstance returns it without assigning a new
	 * session.
	 */
	public static void setWebSocketFun(ParkWebSocketFun webSocketFun) {
		ParkWebSocketFun.webSocketFun = webSocketFun;
	}
}
