/*
 * Backs the parking-channel edit page and channel updates, branching on park.runningMode. In
 * "accReader" mode a channel is linked to an access door and to video channels; in other modes it
 * is linked to devices told apart by priority 1 or 2. getById places the channel, its linked
 * records and an HTML checkbox table of restricted vehicle types into request attributes for the
 * editPage view, and edit reads the matching form parameters and passes them to the channel biz.
 * The remaining actions delete channels, check existence, test whether an LPR device is already
 * linked and release alarms, mostly reporting through writerRetResult.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.util.ParkCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkChannelAction extends CrudAction<ParkChannel, IParkChannelBiz> {

	/**
	 * These biz beans look up records linked to a channel, alongside the inherited channel biz.
	 */
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;

	@Autowired
	private IParkCarTypeBiz  parkCarTypeBiz;
	
	@Autowired
	private IParkAccDoorBiz parkAccDoorBiz;
	@Autowired
	private IParkVidChannelBiz parkVidChannelBiz;
	
	/**
	 * 视频通道
	 */
	private List<ParkVidChannel> parkVidChannelList;
	
	/**
	 * 编辑时，获取id对应的通道信息
	 */
	public String getById() {
		// It stays empty when no id is given, so a new-channel form shows no box checked.
		String restrictVehicleType = "";
		if (Validator.isNotNull(id)) {
			ParkChannel tempParkChannel = biz.get(id);
			request.setAttribute("editPage", true);
			request.setAttribute("tempParkChannel", tempParkChannel);
			// 门禁运行模式下获取通道关联的门和视频通道
			if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
				ParkAccDoor parkAccDoor = parkAccDoorBiz.findUniqueBy("parkChannel.id", tempParkChannel.getId());
				if (Validator.isNotNull(parkAccDoor)) {
					request.setAttribute("parkAccDoorId", parkAccDoor.getId());
				}
				// This local list hides the field of the same name. Each video channel is exposed
				// as tempParkVidChannel0, tempParkVidChannel1 and so on, in list order.
				List<ParkVidChannel> parkVidChannelList = parkVidChannelBiz.findBy("parkChannel.id", tempParkChannel.getId());
				for (int i = 0; i < parkVidChannelList.size(); i++) {
					request.setAttribute("tempParkVidChannel" + i, parkVidChannelList.get(i));
				}
			} else {
				ParkDevice parkDevice;
				Iterator<ParkDevice> iter = tempParkChannel.getParkDeviceSet().iterator();
				while (iter.hasNext()) {
					parkDevice = iter.next();
					// Devices with priority 1 and 2 fill the Ipc1 and Ipc2 slots. If two devices
					// share a priority the last one iterated wins, and other priorities are
					// ignored.
					if (parkDevice.getPriorities().shortValue() == 1) {
						request.setAttribute("tempParkDeviceIpc1", parkDevice);
					}
					if (parkDevice.getPriorities().shortValue() == 2) {
						request.setAttribute("tempParkDeviceIpc2", parkDevice);
					}
				}
			}
			restrictVehicleType = tempParkChannel.getRestrictVehicleType();
		}

		// The checkbox table is built on every call, including for a new channel.
		StringBuffer vehicleType = getVehicleType(restrictVehicleType);
		request.setAttribute("restrictVehicleType", vehicleType);
		request.setAttribute("runningMode", PropertiesUtil.getValue("park.runningMode"));
		return "editPage";
	}

	/**
	 * 修改通道
	 */
	@LogRequest(requestParams = "entity.name")
	public String edit() {
		/** 编辑门禁模式通道 */
		if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
			String parkAccDoorId = request.getParameter("parkAccDoorId");
			String parkDeviceIpc1Avoption = request.getParameter("parkDeviceIpc1Avoption");
			String parkDeviceIpc2Avoption = request.getParameter("parkDeviceIpc2Avoption");
			// In this branch the biz returns nothing to check, so msgStr keeps its current value.
			biz.editRunningModeAccDoor(entity, parkAccDoorId, parkVidChannelList, parkDeviceIpc1Avoption, parkDeviceIpc2Avoption);

		} else {

			String parkDeviceIpc1Address = request.getParameter("parkDeviceIpc1Address");
			String parkDeviceIpc1AddressOld = request.getParameter("parkDeviceIpc1AddressOld");
			String parkDeviceIpc1Avoption = request.getParameter("parkDeviceIpc1Avoption");

			String parkDeviceIpc2Avoption = request.getParameter("parkDeviceIpc2Avoption");
			String parkDeviceIpc2Address = request.getParameter("parkDeviceIpc2Address");
			String parkDeviceIpc2AddressOld = request.getParameter("parkDeviceIpc2AddressOld");

			// The submitted and the previous address for each of the two IPC slots are passed
			// together. A non-empty result is placed before the sync-failure message while retStr
			// is left as is.
			String result = biz.edit(entity, parkDeviceIpc1Address, parkDeviceIpc1AddressOld, parkDeviceIpc1Avoption, parkDeviceIpc2Address, parkDeviceIpc2AddressOld, parkDeviceIpc2Avoption);
			if (Validator.isNotNull(result)) {
				msgStr = result + ApplicationContextUtil.getValue("park_device_syncParamsFail");
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 删除通道
	 * 
	 * @return
	 */
	@LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "{entityClass}", entityFields = "name") })
	public String del() {
		// ids is the inherited field, and the LogDB annotation reads the same "ids" request
		// parameter to log each deleted channel's name.
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 判断实体是否存在
	 * 
	 * @return
	 */
	public String isExist() {
		// The value written back is the negation of biz.isExist for the bound entity.
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 根据通道ID获取通道所在车场名称
	 * @param channelInId
	 * @param request
	 * @return
	 */
	public String getLotNameByChannelId(Object channelInId, HttpServletRequest request) {
		// The request argument is not used. The method returns "" when the id is null or no
		// channel is found, and parseInt throws on a non-numeric id.
		String lotName = "";
		if (Validator.isNotNull(channelInId)) {
			ParkChannel parkChannel = biz.get(Integer.parseInt(channelInId.toString()));
			if (Validator.isNotNull(parkChannel)) {
				// The lot is reached through pavilion, entrance area and parking area, in that
				// order.
				lotName = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getName();
			}
		}
		return lotName;
	}

	/**
	 * 获取车辆限行类型
	 * 
	 * @param limitCarType
	 */
	private StringBuffer getVehicleType(String limitCarType) {
		// Only these five codes are offered, and findIn returns those that exist, in the order the
		// query gives.
		List codeList = new ArrayList();
		codeList.add("monthA");
		codeList.add("monthB");
		codeList.add("monthC");
		codeList.add("monthD");
		codeList.add("tempA");
		StringBuffer strBuf = new StringBuffer("");

		strBuf.append("<table class='tableStyle channel_sel color999'>");
		List<ParkCarType> carTypeList = parkCarTypeBiz.findIn("code", codeList);
		if (Validator.isNotNull(carTypeList)) {
			int count = 0;
			strBuf.append("<tr>");
			for (ParkCarType carType : carTypeList) {
				count++;

				strBuf.append("<td><input id='" + carType.getCode() + "' style='margin-right:5px' type='checkbox' value='" + carType.getCode() + "' name='optBox' ");
				// When the online flag is set every box is disabled and no stored restriction is
				// checked.
				if (ParkCommonUtil.isOnlineFlag()) {
					strBuf.append("disabled='disabled'");
				} else {
					// This is a substring test on the stored string; for example, a stored value
					// that contains "monthB" checks the monthB box.
					if (Validator.isNotNull(limitCarType) && limitCarType.indexOf(carType.getCode()) >= 0) {
						strBuf.append("checked='checked'");
					}
				}
				// The tempA box is labeled with a localized text instead of the type's stored
				// name.
				if ("tempA".equals(carType.getCode())) {
					strBuf.append("/><label for='" + carType.getCode() + "'>" + ApplicationContextUtil.getValue("park_carType_type_temporaryCar") + "</label></td >");
				} else {
					strBuf.append("/><label for='" + carType.getCode() + "'>" + escapeHtml(carType.getName()) + "</label></td>");
				}
				// 3个一行
				if (count == 3) {
					strBuf.append("</tr><tr>");
					count = 0;
				}
			}
			strBuf.append("</tr>");
		}
		strBuf.append("</table>");
		return strBuf;
	}

	/**
	 * 转义HTML文本中的特殊字符
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so later entities are not double-escaped, the same as escapeXml in
		// the vehicle-type action.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * 判断lpr是否已被关联
	 * 
	 * @return
	 */
	public String lprExistAtt() {
		String devId = request.getParameter("lprId");
		boolean ret = false;
		// Without lprId the result stays false. The outcome is sent as the message string "true"
		// or "false".
		if (Validator.isNotNull(devId)) {
			ret = biz.lprExistInAtt(Integer.valueOf(devId));
		}
		writerRetResult(retStr, String.valueOf(ret));
		return null;
	}

	/**
	 * 开门通道解除报警
	 * 
	 * @return
	 */
	public String openRelieve() {
		String openArry = request.getParameter("openArry");
		String relieveArry = request.getParameter("relieveArry");
		// Both strings go to the biz unparsed, and no response body is written.
		biz.openRelieve(openArry, relieveArry);
		return null;
	}

	public List<ParkVidChannel> getParkVidChannelList() {
		return parkVidChannelList;
	}

	public void setParkVidChannelList(List<ParkVidChannel> parkVidChannelList) {
		this.parkVidChannelList = parkVidChannelList;
	}

}
