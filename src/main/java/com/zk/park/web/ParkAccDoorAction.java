/*
 * Serves the parking module's access-control door records, building on a generic CRUD action whose
 * shared fields carry input and output between calls: entity, id, idsArr, request, biz, retStr and
 * msgStr. Most handlers write retStr and msgStr through writerRetResult and return null, so no
 * view is rendered. Creating or enabling a door first passes through validDevCount, which checks
 * the park device license and sets retStr and msgStr itself. Deleting or disabling skips doors
 * already bound to a parking channel and reports their names instead. Door and device names held
 * by the access module are fetched by reflection, using bean names.
 */
package com.zk.park.web;

import com.zk.base.util.InvokeUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.aop.annotation.RequiresShiro;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.util.ParkConstUtil;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkAccDoorAction extends CrudAction<ParkAccDoor, IParkAccDoorBiz> {

	@Autowired
	private IParkChannelBiz parkChannelBiz;

	public String getById() {
		// Puts the loaded door and an edit flag into the request, then forwards to the "editPage"
		// result.
		request.setAttribute("parkAccDoor", biz.get(id));
		request.setAttribute("editPage", true);
		return "editPage";
	}

	@LogRequest(requestParams = {"entity.name"})
	@RequiresShiro
	@Override
	public String edit() {
		// Asks the accCombOpenDoorBiz bean whether this door uses background verification, and if
		// so rejects the edit with code 400. entity.getDoorId() must be non-null here.
		Boolean isBackgroundVerify = (Boolean) InvokeUtil.invokeObjMethod("accCombOpenDoorBiz", "validBackgroundVerify", new Class[]{int.class}, new Object[]{entity.getDoorId().intValue()}, true);
		if (isBackgroundVerify){
			retStr = "400";
			msgStr = "${park_accDoor_enableBgVerify!}";
		}else {
			// A null id means a new record, which is saved only if the license allows one more
			// device. On failure, validDevCount has already filled retStr and msgStr for the
			// reply. Existing records are merged with no license check.
			if(Validator.isNull(entity.getId())) {
				if(validDevCount()){
					// 设置状态可用
					entity.setStatus(ParkConstUtil.ENABLED);
					biz.save(entity);
				}
			} else {
				biz.merge(entity);
			}
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 得到已存在的门禁Id集合
	 *
	 * @return String
	 */
	public String getExistDoorIds() {

		// Joins every stored doorId with commas. For doors 3 and 7 this builds "3,7,", and the
		// trailing comma is cut to give "3,7". No doors gives "".
		String existDoorIds = "";
		List<ParkAccDoor> parkAccDoors= biz.getAll();
		for (ParkAccDoor parkAccDoor : parkAccDoors) {
			existDoorIds += parkAccDoor.getDoorId() + ",";
		}
		writerRetResult(retStr, StringUtils.isBlank(existDoorIds) ? "" : existDoorIds.substring(0, existDoorIds.length() - 1));
		return null;
	}

	/**
	 * 过滤未被删除的门禁通道
	 */
	public String getParkDoorFilterByChannel() {
		String parkAccDoorId = request.getParameter("parkAccDoorId");
		JSONArray fieldJsonArray = biz.getParkDoorFilterByChannel(parkAccDoorId);
		printWriter(fieldJsonArray);
		return null;
	}

	/****
	 * 如果删除耐久车的门禁,判断该门禁是不是已经被引用.只有没有被引用的门禁才能被删除
	 *
	 * @return
	 */
	@LogDB(items = @LogDBItem(entityClass = "{entityClass}", entityFields = {"name"}))
	public String del() {
		// Names are joined with a full-width comma, and the last one is cut off before the message
		// is sent.
		String msgChannel = "";// 记录不能被直接删除的耐久车门禁名称
		for (Integer id : idsArr) {
			ParkAccDoor parkAccDoor =  biz.get(id);
			// 当此门禁已经被引用,则不能被直接删除
			if (Validator.isNotNull(parkAccDoor.getParkChannel())) {
				msgChannel += parkAccDoor.getName() + "，";
			} else {
				biz.deleteById(id);
			}
		}

		if (Validator.isNotNull(msgChannel)) {
			retStr = "500";
			// Appends to whatever msgStr already holds.
			msgStr += msgChannel.substring(0, msgChannel.length() - 1) + "${park_device_delDevTip!}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@Override
	public String disable() {
		String msgString = "";
		for(Integer id : idsArr) {
			ParkAccDoor parkAccDoor = biz.get(id);
			if(Validator.isNotNull(parkAccDoor.getParkChannel())) {
				msgString += parkAccDoor.getName() + "，";
			} else {
				biz.enableOrDisableDev(ParkConstUtil.DISABLE, id);
			}
		}
		if(Validator.isNotNull(msgString)) {
			// Unlike del, retStr is left unchanged here, so only the message reports the skipped
			// doors.
			msgStr += msgString.substring(0, msgString.length() - 1) + "${park_device_disableDevTip!}";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@Override
	public String enable() {

		for(Integer id : idsArr) {
			ParkAccDoor parkAccDoor = biz.get(id);
			// Only doors not yet enabled need a license slot. Each pass calls validDevCount again,
			// which re-reads the current count.
			if(parkAccDoor.getStatus() != ParkConstUtil.ENABLED) {
				if(validDevCount()){
					biz.enableOrDisableDev(ParkConstUtil.ENABLED, id);
				}else {
					retStr = "ok";
				}
			}
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	private boolean validDevCount(){
		int currDevCount = biz.getBeforeLicensedCount();
		logger.info("--------------------------curr device count:" + currDevCount);
		logger.info("--------------------------park license:" + LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PARK));


		// Tests whether one more device still fits the park license. For example, 10 counted
		// devices are checked as 11. Any result other than SUCCESS is mapped to a localized
		// message, and OVER also shows the current count.
		LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangePark(currDevCount + 1);
		if(LicenseCheckUtil.ResultCode.SUCCESS == resultCode){
			retStr = "ok";
			return true;
		}else {
			if(LicenseCheckUtil.ResultCode.OVER == resultCode){
				msgStr = String.format(PageUtil.i18n("${park_device_license}"), currDevCount);
			}else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode){
				msgStr = PageUtil.i18n("${common_license_trialExpired}");
			}else if(LicenseCheckUtil.ResultCode.EXPIRED == resultCode){
				msgStr = PageUtil.i18n("${common_license_expired}");
			}else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode){
				msgStr = PageUtil.i18n("${auth_license_noLicense}");
			}else {
				msgStr = PageUtil.i18n("${auth_license_checkError}");
			}
			retStr = "500";
		}
		return false;
	}

	/***
	 * 根据设备Id获取门禁设备名称
	 *
	 * @param id
	 * @return
	 */
	public String getDeviceAliasByDeviceId(Object id, HttpServletRequest request) throws Exception {
		// id.toString() must parse as an int, or a NumberFormatException is thrown. The device is
		// loaded from the accDeviceBiz bean and its "alias" field is read.
		Object accDeviceObject = InvokeUtil.invokeObjMethod("accDeviceBiz", "get", new Class[]{Serializable.class}, new Object[]{Integer.parseInt(id.toString())}, true);
		String deviceAlias = (String) InvokeUtil.getPareFieldValue(accDeviceObject, "alias");
		return deviceAlias;
	}

	/***
	 * 根据门禁Id查询对应的名称
	 *
	 * @param id
	 * @param request
	 * @return
	 */
	public String getDoorNameByAccDoorId(Object id, HttpServletRequest request) throws Exception {
		// Same lookup through the accDoorBiz bean, but this one reads the "name" field with
		// getFieldValue.
		Object accDoorObject = InvokeUtil.invokeObjMethod("accDoorBiz", "get", new Class[]{Serializable.class}, new Object[]{Integer.parseInt(id.toString())}, true);
		String doorName = (String) InvokeUtil.getFieldValue(accDoorObject, "name");
		return doorName;
	}
}
