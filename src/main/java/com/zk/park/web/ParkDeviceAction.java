/*
 * Web action for parking devices. It reads device rows through the inherited biz, and runs live
 * operations through ControllerHolderInit, keyed by each device's IP address. Bulk actions loop
 * over the inherited idsArr and record failures in the inherited retStr and msgStr, so the last
 * failure seen decides the single reply written at the end. The live state of each device
 * ("state", "handle", "vendorsType") comes from the shared ControllerHolderInit.allDeviceMap,
 * which is keyed by IP. sync, read and clean each build one JSON record per device through
 * setRetJson and print them all as one array.
 */
package com.zk.park.web;

import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkDeviceOption;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a new instance each time the container supplies this bean, so the retStr
 * and msgStr that each call builds up are not shared through a single bean.
 */
@Controller
@Scope("prototype")
public class ParkDeviceAction extends CrudAction<ParkDevice, IParkDeviceBiz> {
	
	/**
	 * Loads the valid black or white plate lists and pushes them to devices in sync.
	 */
	@Autowired
	private IParkBlackWhiteBiz parkBlackWhiteBiz;
	
	@Autowired
	private IParkTemporaryChargeBiz parkTemporaryChargeBiz;
	
	/**
	 * Pushes authorization records to a device in sync; it returns a JSON object carrying "ret"
	 * and "count".
	 */
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	
	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;
	
	/**
	 * Holds per-device option rows. enable reads the "supportOffline" option, and del removes all
	 * of a device's options.
	 */
	@Autowired
	private IParkDeviceOptionBiz parkDeviceOptionBiz;
	
	/**
	 * Fetched from the application context when the instance is built, not injected. syncTime does
	 * its own lookup instead of using this field.
	 */
	private ControllerHolderInit controllerHolderInit = ApplicationContextUtil.getBean(ControllerHolderInit.class);
	
	/**
	 * Shared dictionary whose named maps ("vendorList", "commStatus", "parkDeviceErrorCode") turn
	 * codes into display text.
	 */
	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	/**
	 * With type=searchDev, only the search view is chosen and nothing is loaded. Otherwise the
	 * device for the inherited id is exposed with its IP, and editPage is set to true.
	 */
	public String getById() {
		String type = request.getParameter("type");
		if (Validator.isNotNull(type) && type.equals("searchDev")) {
			return "searchDev";
		}

		request.setAttribute("tempParkDevice", biz.get(id));
		request.setAttribute("tempLocalHost", biz.get(id).getIpAddress());
		request.setAttribute("editPage", true);
		return "editPage";
	}

	@LogRequest(requestParams = { "entity.name" })
	public String edit() {
		// editDevice reports success as a value that Validator.isNotNull rejects; any other value
		// is an error text, sent with code "500". On success retStr and msgStr keep the values
		// they already had.
		String result = biz.editDevice((ParkDevice) entity);
		if (Validator.isNotNull(result)) {
			retStr = "500";
			msgStr = result;
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 启用设备
	 */
	public String enable() {
		// Devices already ENABLED are skipped without a message. For each other device the
		// device-count limit is checked first. If the limit is reached, its message is stored with
		// retStr "ok" and the controller is not contacted for that id.
		for (Integer id : idsArr) {
			ParkDevice parkDevice = biz.get(id);
			if (parkDevice.getStatus() != ParkConstUtil.ENABLED) {
				String result = biz.validDevCount(); // 校验设备数是否达到上限
				if (Validator.isNotNull(result)) {
					retStr = "ok";
					msgStr = result;
				} else {
					String devIp = parkDevice.getIpAddress();
					// A result of 0 means success, -10001 selects the country-code message, and
					// any other value selects the generic enable failure. The database status is
					// changed only on 0, so a failed controller call leaves the row as it was.
					int ret = controllerHolderInit.enableDevice(devIp);
					if (ret == 0) {
						biz.enableOrDisableDev(ParkConstUtil.ENABLED, id);
					
						ParkDevice parkDeviceEx = biz.get(id);
						// After a successful enable, the device's "supportOffline" option is
						// looked up by option name and device id. The device is reloaded here
						// after the status change.
						ParkDeviceOption devOption = parkDeviceOptionBiz.findUniqueByProperties(new String[] {"optionName", "parkDevice.id"}, new Object[] {"supportOffline", parkDeviceEx.getId()});
						// An option value of "0" records the version-too-low message and the loop
						// goes on. For example, with ids [3, 5], if device 3 enables and has
						// this option at "0", device 5 is still processed.
						if (Validator.isNotNull(devOption) && "0".equals(devOption.getOptionValue())) {
							msgStr = "${park_device_versionTooLow}";
						}
					}else if (ret == -10001) {
						retStr = "400";
						msgStr = "${park_device_countryCode!}";
					}else {
						retStr = "400";
						msgStr = "${park_device_enableFailed!}";  
					}
				}
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 禁用设备
	 */
	public String disable() {
		// Devices bound to a park channel are never disabled; only their names are collected.
		// Other devices are disabled on the controller first and in the database only if that
		// succeeds.
		String msgChannel = "";
		for (Integer id : idsArr) {
			ParkDevice parkDevice = biz.get(id);
			if (Validator.isNotNull(parkDevice.getParkChannel())) {
				msgChannel += parkDevice.getName() + "，";
			} else {
				String devIp = parkDevice.getIpAddress();
				if (controllerHolderInit.disableDevice(devIp)) {
					biz.enableOrDisableDev(ParkConstUtil.DISABLE, id);
				} else {
					retStr = "400";
					msgStr = "${park_device_disableFailed!}";
				}
			}
		}
		
		if (Validator.isNotNull(msgChannel)) {
			// The names are joined with a full-width comma, and substring drops the trailing one.
			// For example, "A，B，" becomes "A，B" followed by the tip placeholder. The result is
			// appended to msgStr rather than replacing it.
			msgStr += msgChannel.substring(0, msgChannel.length() - 1) + "${park_device_disableDevTip!}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 删除设备
	 */
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = { "name" }) })
	public String del() {
		// Follows the same channel rule as disable. A device with a channel is kept and named in
		// the tip. Otherwise the controller delete must succeed before any database row is
		// touched.
		String msgChannel = "";
		for (Integer id : idsArr) {
			ParkDevice parkDevice = biz.get(id);
			String devIp = parkDevice.getIpAddress();
			if (Validator.isNotNull(parkDevice.getParkChannel())) {
				msgChannel += parkDevice.getName() + "，";
			} else if (!controllerHolderInit.delDevice(devIp)) {
				retStr = "400";
				msgStr = "${park_device_delFailed!}";
			} else {
				// The option rows are removed before the device row, so no option is left pointing
				// at a deleted device id.
				List<ParkDeviceOption> devOptionList = parkDeviceOptionBiz.findBy("parkDevice.id", id);
				parkDeviceOptionBiz.delete(devOptionList);
				biz.deleteById(id);
			}
		}
		
		if (Validator.isNotNull(msgChannel)) {
			msgStr += msgChannel.substring(0, msgChannel.length() - 1) + "${park_device_delDevTip!}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String isExist() {
		// The reply is the negation of biz.isExist, so true is written when biz finds no matching
		// entity.
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 搜索设备
	 */
	public void searchDev() {
		// Only starts or stops the controller's device search; these methods write no response and
		// return nothing.
		controllerHolderInit.searchDev();
	}

	public void stopSearchDev() {
		controllerHolderInit.stopSearchDev();
	}

	@SuppressWarnings("unchecked")
	public String getVendorsTypeName(Object ipAddress, HttpServletRequest request) {
		try {
			JSONObject devObj = controllerHolderInit.allDeviceMap.get(ipAddress);
			if (devObj == null) {
				return "";
			}
			String vendorsType = devObj.getString("vendorsType");
			return ((Map<String, String>) dictionary.getDictionarysMap().get("vendorList")).get(vendorsType);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private String getCommReason(String errorCode) {
		String info = null;
		try {
			info = ((Map<String,String>)dictionary.getDictionarysMap().get("commStatus")).get(errorCode);
			return Validator.isNotNull(info) ? info : errorCode;
		} catch (Exception e) {
			return errorCode;
		}
	}

	/**
	 * 获取设备名 json格式
	 */
	public String getAllParkDeviceNameJsonData() {
		try {
			// Lists only ENABLED devices. A device with no park channel gets "disabled" =
			// "disabled", and every other device gets an empty string. Each element carries
			// disabled, parkDeviceId and parkDeviceName.
			List<ParkDevice> parkDeviceList = biz.findBy("status", ParkConstUtil.ENABLED);
			JSONArray jsonArray = new JSONArray();
			for (ParkDevice parkDevice : parkDeviceList) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("disabled", "");
				if (Validator.isNull(parkDevice.getParkChannel())) {
					jsonObject.put("disabled", "disabled");
				}
				jsonObject.put("parkDeviceId", parkDevice.getId());
				jsonObject.put("parkDeviceName", parkDevice.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 获取通道1或者通道2的ipc地址 json格式
	 */
	public String getIpcAddressJsonData() {
		try {
			String ipcType = request.getParameter("type");
			String channelId = request.getParameter("channelId");
			List<ParkDevice> parkDeviceList = biz.getDeviceListByChannelId(channelId);
			JSONArray jsonArray = new JSONArray();
			for (ParkDevice parkDevice : parkDeviceList) {
				JSONObject jsonObject = new JSONObject();
				// With type ipc1, every device of the channel is listed. With ipc2, devices are
				// listed only when the channel has a device count other than 1; for example, a
				// channel with two devices lists both under the Ipc2 keys. Any other type prints
				// an empty array.
				if ("ipc1".equals(ipcType)) {
					jsonObject.put("parkDeviceIpc1Id", parkDevice.getId());
					jsonObject.put("parkDeviceIpc1Address", parkDevice.getIpAddress());
					jsonArray.put(jsonObject);
				}
				if ("ipc2".equals(ipcType) && parkDeviceList.size() != 1) {
					jsonObject.put("parkDeviceIpc2Id", parkDevice.getId());
					jsonObject.put("parkDeviceIpc2Address", parkDevice.getIpAddress());
					jsonArray.put(jsonObject);
				}
			}

			printWriter(jsonArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	public String getParkDeviceStatus(Object ipAddress, HttpServletRequest request) {
		try {
			// Any state other than exactly "onLine" is shown as the red offline span. The returned
			// HTML holds i18n placeholders, not final text.
			JSONObject devObj = controllerHolderInit.allDeviceMap.get(ipAddress);
			if (devObj == null) {
				return "<span style=\"color:red\">${common_offline}</span>";
			}
			String state = devObj.getString("state");
			if (!"onLine".equals(state)) {
				return "<span style=\"color:red\">${common_offline}</span>";
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return "<span style=\"color:green\">${common_online}</span>";
	}
	
	
	public String getIpc1Address(Object value, HttpServletRequest request) throws Exception{
		Short avoption = new Short("1");
		// Looks up the channel's device with priority 1, using value.toString() as the channel id.
		// It returns "" when Validator.isNotNull rejects the list, and otherwise the first match's
		// IP.
		List<ParkDevice> parkDeviceList = biz.getDeviceByChaIdAndPriorities(value.toString(), avoption);
		return Validator.isNotNull(parkDeviceList) ? parkDeviceList.get(0).getIpAddress() : "";
	}
	
	public String getIpc1Avoption(Object value, HttpServletRequest request) throws Exception{
		Short avoption = new Short("1");
		List<ParkDevice> parkDeviceList = biz.getDeviceByChaIdAndPriorities(value.toString(), avoption);
		// Same lookup as getIpc1Address, but returns the first match's avoption as text.
		return Validator.isNotNull(parkDeviceList) ? parkDeviceList.get(0).getAvoption().toString() : "";
	}
	
	public String getIpc2Address(Object value, HttpServletRequest request) throws Exception{
		Short avoption = new Short("2");
		List<ParkDevice> parkDeviceList = biz.getDeviceByChaIdAndPriorities(value.toString(), avoption);
		String ipc2Address = "";
		// Unlike the other three lookups, this one tests the list size directly before taking the
		// first element.
		if (parkDeviceList.size() > 0) {
			ipc2Address = parkDeviceList.get(0).getIpAddress() ;
		}
		return ipc2Address;
	}
	
	public String getIpc2Avoption(Object value, HttpServletRequest request) throws Exception{
		Short avoption = new Short("2");
		List<ParkDevice> parkDeviceList = biz.getDeviceByChaIdAndPriorities(value.toString(), avoption);
		// Same lookup with priority 2, returning the first match's avoption or "".
		return Validator.isNotNull(parkDeviceList) ? parkDeviceList.get(0).getAvoption().toString() : "";
	}
	
	public String syncTime() {
		ControllerHolderInit controllerHolderInit = ApplicationContextUtil.getBean(ControllerHolderInit.class);
		for (Integer id : idsArr) {
			String devIp = biz.get(id).getIpAddress();
			// A negative result from setDeviceTime counts as failure. The loop still visits every
			// id, so one reply covers them all.
			if (controllerHolderInit.setDeviceTime(devIp) < 0) {
				retStr = "400";
				msgStr = "${park_device_syncTimeFailed!}";
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 设备同步
	 */
	@SuppressWarnings("unchecked")
	public void sync(){
		// The type parameter selects the operation and every selected device gives one result
		// record. An unknown type prints an empty array. On a JSONException the stack trace is
		// printed and nothing is written, because the print call is inside the try.
		try {
			String ids = request.getParameter("ids");
			String type = request.getParameter("type");
			JSONArray retJsonArray = new JSONArray();
			List<Integer> idsList = BaseStringUtil.stringToList(ids);
			List<ParkDevice> deviceList = biz.findIn("id", idsList);
			if ("params".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.syncParams(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_syncParams}", new JSONObject(), message);
					retJsonArray.put(retJson);
				}
			} else if ("black".equals(type)) {
				// The list is loaded once and the same list is sent to every selected device.
				List<ParkBlackWhite> parkBlackWhites = parkBlackWhiteBiz.getValidBlackListByState(ParkConstUtil.OPEN_TYPE_BLACK);
				for (ParkDevice parkDevice : deviceList) {
					int ret = parkBlackWhiteBiz.syncBlackWhiteToDev(ParkConstUtil.OPEN_TYPE_BLACK,parkDevice.getIpAddress(), parkBlackWhites);
					String message = "${common_op_succeed}";
					// A negative ret is mapped to text through the "parkDeviceErrorCode"
					// dictionary using its string form, e.g. -3 looks up "-3". Otherwise a list of
					// exactly 1024 entries produces the exceed message formatted with 1024.
					if (ret < 0) {
						message = dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + "");
					} else if (parkBlackWhites.size() == 1024) {
						message = String.format(PageUtil.i18n("${park_offlineSet_exceed}"), 1024);
					}
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_blackWhite_syncBlack}", new JSONObject(), message);
					retJsonArray.put(retJson);
				}
			} else if ("white".equals(type)) {
				// Same flow as the black-list branch, using the white-list constant and the
				// sync-white label.
				List<ParkBlackWhite> parkBlackWhites = parkBlackWhiteBiz.getValidBlackListByState(ParkConstUtil.OPEN_TYPE_WHITE);
				for (ParkDevice parkDevice : deviceList) {
					int ret = parkBlackWhiteBiz.syncBlackWhiteToDev(ParkConstUtil.OPEN_TYPE_WHITE,parkDevice.getIpAddress(), parkBlackWhites);
					String message = "${common_op_succeed}";
					if (ret < 0) {
						message = dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + "");
					} else if (parkBlackWhites.size() == 1024) {
						message = String.format(PageUtil.i18n("${park_offlineSet_exceed}"), 1024);
					}
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_blackWhite_syncWhite}", new JSONObject(), message);
					retJsonArray.put(retJson);
				}
			} else if ("auth".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject retJsons = parkAuthorizeBiz.syncAuthorizeToDev(parkDevice.getIpAddress());
					// This result carries both ret and count. A count of exactly 8192 produces the
					// exceed message with 8192 once ret is not negative.
					int ret = retJsons.getInt("ret");
					String message = "${common_op_succeed}";
					if (ret < 0) {
						message = dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + "");
					} else if (8192 == retJsons.getInt("count")) {
						message = String.format(PageUtil.i18n("${park_offlineSet_exceed}"), 8192);
					}
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_syncAuth}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("charging".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					// The charging and time branches just relay the "msg" field from biz.
					// setRetJson turns an empty message into the success placeholder.
					JSONObject json = biz.syncCharging(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_syncCharging}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("time".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.syncTime(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_syncTime}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			}
			this.printWriter(retJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设备读操作
	 */
	@SuppressWarnings("unchecked")
	public void read(){
		// Uses the same type dispatch as sync. The print call sits outside the try, so records
		// built before a JSONException are still written.
		String type = request.getParameter("type");
		String ids = request.getParameter("ids");
		JSONArray retJsonArray = new JSONArray();
		try {
			List<Integer> idsList = BaseStringUtil.stringToList(ids);
			List<ParkDevice> deviceList = biz.findIn("id", idsList);
			if ("params".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.readParams(parkDevice.getIpAddress());
					String message = json.getString("msg");
					// The read parameters object is passed on as the record's data, with the
					// device's "msg" as its message.
					JSONObject data = json.getJSONObject("data");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_readParams}", data, message); 
					retJsonArray.put(retJson);
				}
			} else if ("black".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					// Plate-list reads use the JSONArray overload of setRetJson. The message
					// object carries both the device text and the "count" total.
					JSONObject json = biz.readPlateList(parkDevice.getIpAddress(), ParkConstUtil.OPEN_TYPE_BLACK);
					JSONArray data = json.getJSONArray("data");
					JSONObject messageJson = new JSONObject();
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_message}", json.getString("msg"));
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_total}", json.getInt("count"));
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_readBlack}", data, messageJson); 
					retJsonArray.put(retJson);
				}
			} else if ("white".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.readPlateList(parkDevice.getIpAddress(), ParkConstUtil.OPEN_TYPE_WHITE);
					JSONArray data = json.getJSONArray("data");
					JSONObject messageJson = new JSONObject();
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_message}", json.getString("msg"));
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_total}", json.getInt("count"));
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_readWhite}", data, messageJson); 
					retJsonArray.put(retJson);
				}
			} else if ("auth".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.readPlateList(parkDevice.getIpAddress(), ParkConstUtil.OPEN_TYPE_AUTH);
					JSONArray data = json.getJSONArray("data");
					JSONObject messageJson = new JSONObject();
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_message}", json.getString("msg"));
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_total}", json.getInt("count"));
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_readAuth}", data, messageJson); 
					retJsonArray.put(retJson);
				}
			} else if ("charging".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					// Charging reads carry only the message text, with no total.
					JSONObject json = biz.readCharging(parkDevice.getIpAddress());
					JSONArray data = json.getJSONArray("data");
					JSONObject messageJson = new JSONObject();
					JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_message}", json.getString("msg"));
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_readCharging}", data, messageJson); 
					retJsonArray.put(retJson);
				}
			} else if ("version".equals(type)) {
				// A version read is not made per device: one readVersion call produces a single
				// record named "*", whatever ids were given.
				JSONObject json = biz.readVersion();
				JSONObject data = json.getJSONObject("data");
				JSONObject retJson = this.setRetJson("*", "${park_offlineSet_readVersion}", data, json.getString("msg")); 
				retJsonArray.put(retJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.printWriter(retJsonArray);
	}
	
	/**
	 * 设备清理
	 */
	@SuppressWarnings("unchecked")
	public void clean(){
		// Same dispatch and error handling as sync. Each branch relays the "msg" of a clean or
		// recovery call and leaves data as an empty object.
		try {
			String ids = request.getParameter("ids");
			String type = request.getParameter("type");
			JSONArray retJsonArray = new JSONArray();
			List<Integer> idsList = BaseStringUtil.stringToList(ids);
			List<ParkDevice> deviceList = biz.findIn("id", idsList);
			if ("black".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.cleanBlackWhite(parkDevice.getIpAddress(), ParkConstUtil.OPEN_TYPE_BLACK);
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_cleanBlack}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("white".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.cleanBlackWhite(parkDevice.getIpAddress(), ParkConstUtil.OPEN_TYPE_WHITE);
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_cleanWhite}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("auth".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.cleanAuthorize(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_cleanAuth}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("charging".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.cleanCharging(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_cleanCharging}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			} else if ("recovery".equals(type)) {
				for (ParkDevice parkDevice : deviceList) {
					JSONObject json = biz.recovery(parkDevice.getIpAddress());
					String message = json.getString("msg");
					JSONObject retJson = this.setRetJson(parkDevice.getName(), "${park_offlineSet_recovery}", new JSONObject(), message); 
					retJsonArray.put(retJson);
				}
			}
			this.printWriter(retJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a record of the form {title: {name, operate, time}, data, message: {message text}}.
	 * The time comes from the system long date format when the record is built. A message that
	 * Validator.isNotNull rejects becomes the success placeholder.
	 */
	private JSONObject setRetJson(String deviceName, String operateType, JSONObject data, String message) {
		JSONObject retJson = new JSONObject();
		JSONObject titleJson = new JSONObject();
		JSONObjectUtil.setToJson(titleJson, "${park_device_name}", deviceName);
		JSONObjectUtil.setToJson(titleJson, "${park_offlineSet_operate}", operateType);
		SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
		JSONObjectUtil.setToJson(titleJson, "${park_blackWhite_createTime}", sdf.format(new Timestamp(System.currentTimeMillis())));
		JSONObjectUtil.setToJson(retJson, "title", titleJson);
		JSONObjectUtil.setToJson(retJson, "data", data);
		JSONObject messageJson = new JSONObject();
		JSONObjectUtil.setToJson(messageJson, "${park_offlineSet_message}", Validator.isNotNull(message) ? message : "${common_op_succeed}");
		JSONObjectUtil.setToJson(retJson, "message", messageJson);
		return retJson;
	}

	/**
	 * Overload for array data. The message object is stored as given, so callers must fill it
	 * themselves, as read does with the message and total.
	 */
	private JSONObject setRetJson(String deviceName, String operateType, JSONArray data, JSONObject message) {
		JSONObject retJson = new JSONObject();
		JSONObject titleJson = new JSONObject();
		JSONObjectUtil.setToJson(titleJson, "${park_device_name}", deviceName);
		JSONObjectUtil.setToJson(titleJson, "${park_offlineSet_operate}", operateType);
		SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
		JSONObjectUtil.setToJson(titleJson, "${park_blackWhite_createTime}", sdf.format(new Timestamp(System.currentTimeMillis())));
		JSONObjectUtil.setToJson(retJson, "title", titleJson);
		JSONObjectUtil.setToJson(retJson, "data", data);
		JSONObjectUtil.setToJson(retJson, "message", message);
		return retJson;
	}
	
	/**
	 * 从在线设备获取参数
	 */
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = { "name" }) })
	public String getOptFromDev() {
		// A device counts as failed when it has no live record, its state is not "onLine", or
		// getDeviceOption reports false for its handle. Failed names are joined with commas and
		// the trailing comma is dropped, e.g. "A,B," becomes "A,B".
		ParkDevice parkDevice = null;
		StringBuffer devName = new StringBuffer();
		for (Integer id : idsArr) {
			parkDevice = biz.get(id);
			
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(parkDevice.getIpAddress());
			try {
				if (Validator.isNotNull(devObj) && devObj.get("state").equals("onLine")) {
					long handle = devObj.getLong("handle");
					boolean flag = biz.getDeviceOption(handle);
					if (!flag) {
						retStr = "400";
						devName.append(parkDevice.getName()).append(",");
					}
				} else {
					retStr = "400";
					devName.append(parkDevice.getName()).append(",");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (devName.length() > 0) {
			msgStr = devName.toString().substring(0, devName.length() - 1) + "${park_device_getParamFail}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 从在线设备读取版本信息
	 */
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = { "name" }) })
	public String readDevVerInfo() {
		// Same online check and name collection as getOptFromDev. Here failure is a negative ret
		// from readDevVerInfo, and the same get-parameter-failed placeholder is used.
		ParkDevice parkDevice = null;
		StringBuffer devName = new StringBuffer();
		for (Integer id : idsArr) {
			parkDevice = biz.get(id);
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(parkDevice.getIpAddress());
			try {
				if (Validator.isNotNull(devObj) && devObj.get("state").equals("onLine")) {
					JSONObject retJson = biz.readDevVerInfo(parkDevice.getIpAddress());
					int ret = retJson.getInt("ret");
					if (ret < 0) {
						retStr = "400";
						devName.append(parkDevice.getName()).append(",");
					}
				} else {
					retStr = "400";
					devName.append(parkDevice.getName()).append(",");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (devName.length() > 0) {
			msgStr = devName.toString().substring(0, devName.length() - 1) + "${park_device_getParamFail}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

}
