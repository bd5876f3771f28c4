/*
 * Keeps the plate black/white list in the database and pushes every change to all parking devices.
 * Device calls go through ControllerHolderInit: allDeviceMap gives each device's JSON by IP, and
 * its "handle" field addresses the device. When system.language is zh_CN, sendBlackWhites is used
 * with the AddPlateList, DelPlateList or ClearPlateList commands. Otherwise
 * judgeSupportForeignOffline must return a non-negative code before sendBlackWhitesEx is sent the
 * matching "Ext" command. An update is always mirrored as a delete of the stored entry on each
 * device followed by an add of the new one. Device result codes below zero mean failure.
 */
package com.zk.park.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.dao.IParkBlackWhiteDao;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkDevice;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkBlackWhiteBiz extends BaseBiz<ParkBlackWhite, IParkBlackWhiteDao> implements IParkBlackWhiteBiz {
	
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	
	@Autowired
	private IParkDeviceOptionBiz parkDeviceOptionBiz;

	/**
	 * 获取所有黑名单
	 */
	@Override
	public List<ParkBlackWhite> getBlackList(String license,Short state){
		return dao.getBlackList(license,state);
	}

	/**
	 * 视图库操作黑白名单
	 */
	@Override
	public int sendBlackWhiteFromVis(JSONObject JsonStr) {
		// Returns 0 when the request is handled or a JSON field is missing, and -1 when the plate
		// conflicts with an existing entry.
		int ret = 0;
		try{
			if(!Validator.isNotNull(JsonStr)){
				return ret;
			}
			String option = JsonStr.getString("option");
			// type must be numeric text; Short.valueOf throws NumberFormatException, which the
			// JSONException handler does not catch.
			Short type = Short.valueOf(JsonStr.getString("type"));
			String license = JsonStr.getString("license");
			String stratTime = JsonStr.getString("fromTime");
			String endTime = JsonStr.getString("toTime");
			
			// The lookup uses the new license, so each branch below tests whether that plate is
			// already stored.
			ParkBlackWhite blackWhite = dao.findUniqueBy("carNumber", license);
			//delete
			if("del".equals(option)){
				// A delete request removes only an entry whose state is the white type; other
				// entries are left unchanged in both the database and the devices.
				if(Validator.isNotNull(blackWhite) && blackWhite.getState() == ParkConstUtil.OPEN_TYPE_WHITE){
					dao.delete(blackWhite);
					//下发终端
					List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
					List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
					parkBlackWhiteList.add(blackWhite);
					for (ParkDevice parkDevice : parkDeviceList) {
						delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress());
					}
				}
			}else if("enable".equals(option) || "disable".equals(option)){
				if(Validator.isNotNull(blackWhite)){
					// Fetched by id before the merge, and used as the entry to remove from each
					// device before the updated entry is added.
					ParkBlackWhite oldBlackWhite = (ParkBlackWhite) this.get(blackWhite.getId());
					blackWhite.setState(type);
					blackWhite.setStratTime(null);
					blackWhite.setEndTime(null);
					// Only a white entry keeps a validity window. Timestamp.valueOf needs
					// "yyyy-mm-dd hh:mm:ss" text and throws IllegalArgumentException otherwise.
					if(type.equals(ParkConstUtil.OPEN_TYPE_WHITE)){
						blackWhite.setStratTime(Timestamp.valueOf(stratTime));
						blackWhite.setEndTime(Timestamp.valueOf(endTime));
					}
					merge(blackWhite);
					
					//下发终端
					List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
					List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
					parkBlackWhiteList.add(oldBlackWhite);
					for (ParkDevice parkDevice : parkDeviceList) {
						delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress());
					}
					addBlackWhiteToDev(blackWhite);
					
				}else{
					//新增
					addBlackWhite(license, type, stratTime, endTime);
				}
			}else{
				//验证车牌号重复并更新黑白名单
				String oldLicense = JsonStr.getString("oldLicense");
				// Rejects the request when the plate already exists and either it is not the plate
				// being edited or the stored entry is not of the white type. For example, adding
				// plate X while X is stored returns -1 unless oldLicense is also X and X is white.
				if(blackWhite != null && (!license.equals(oldLicense) || blackWhite.getState() != ParkConstUtil.OPEN_TYPE_WHITE)){
					return -1;
				}
				
				//验证类型只有增加和编辑
				if("add".equals(option)){
					
					addBlackWhite(license, type, stratTime, endTime);
					
				}else if("edit".equals(option)){
					
					if(Validator.isNotNull(oldLicense)){
						// An edit finds its target by the old plate, because the license in the
						// request may be the new value.
						ParkBlackWhite parkBlackWhite = dao.findUniqueBy("carNumber", oldLicense);
						if(Validator.isNotNull(parkBlackWhite)){

							editBlackWhite(parkBlackWhite, license, type, stratTime, endTime);
							
						}else{
							//编辑时，oldLicense本地未找到，视作新车牌处理
							addBlackWhite(license, type, stratTime, endTime);
						}
					}else{
						//用户未输入旧车牌，此时也算是新车牌
						addBlackWhite(license, type, stratTime, endTime);
					}
				}
			}
		}catch(JSONException e){
			// A missing JSON key ends the request with 0, and any database or device changes made
			// before it are kept.
			e.printStackTrace();
			return ret;
		}
		return ret;
	}
	
	/**
	 * 保存黑白名单
	 * @param license
	 * @param type
	 * @param stratTime
	 * @param endTime
	 */
	private void addBlackWhite(String license, Short type, String stratTime, String endTime) {
		ParkBlackWhite parkBlackWhite = new ParkBlackWhite();
		parkBlackWhite.setCreateTime(new Timestamp(System.currentTimeMillis()));
		parkBlackWhite.setCreateOperator(AuthPermUtil.getUsername());
		parkBlackWhite.setState(type);
		parkBlackWhite.setCarNumber(license);
		parkBlackWhite.setStratTime(null);
		parkBlackWhite.setEndTime(null);
		// Under zh_CN the area is the first character of the plate, so "A12345" gives "A"; an
		// empty license makes substring throw.
		if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
			String carArea = license.substring(0, 1);
			parkBlackWhite.setCarArea(carArea);
		}
		if(type.equals(ParkConstUtil.OPEN_TYPE_WHITE)){
			parkBlackWhite.setStratTime(Timestamp.valueOf(stratTime));
			parkBlackWhite.setEndTime(Timestamp.valueOf(endTime));
		}
		// Each device gets the entry only after it is saved.
		dao.merge(parkBlackWhite);
		
		addBlackWhiteToDev(parkBlackWhite);
	}
	
	/**
	 * 编辑黑白名单
	 * @param blackWhite
	 * @param license
	 * @param type
	 * @param stratTime
	 * @param endTime
	 */
	private void editBlackWhite(ParkBlackWhite blackWhite, String license, Short type,
			String stratTime, String endTime) {
		// The entry is read by id before its fields change and then sent to every device as the
		// entry to remove.
		ParkBlackWhite oldBlackWhite = (ParkBlackWhite) this.get(blackWhite.getId());
		blackWhite.setCarNumber(license);
		blackWhite.setStratTime(null);
		blackWhite.setEndTime(null);
		if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
			String carArea = license.substring(0, 1);
			blackWhite.setCarArea(carArea);
		}
		if(type.equals(ParkConstUtil.OPEN_TYPE_WHITE)){
			blackWhite.setStratTime(Timestamp.valueOf(stratTime));
			blackWhite.setEndTime(Timestamp.valueOf(endTime));
		}
		dao.merge(blackWhite);
		
		//下发终端
		List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
		List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
		parkBlackWhiteList.add(oldBlackWhite);
		for (ParkDevice parkDevice : parkDeviceList) {
			delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress());
		}
		addBlackWhiteToDev(blackWhite);
	}
	
	@Override
	public List<ParkBlackWhite> getBlackWhiteListByPrec(Short state,
			String license, Short entryPrecision) {
		return dao.getBlackWhiteListByPrec(state, license, entryPrecision);
	}

	/**
	 * 删除黑名单
	 */
	@Override
	public String delParkBlackWhite(Integer[] idsArr) {
		StringBuffer result = new StringBuffer("");
		// Devices are only updated in the "one" parking-lot model; the database rows are deleted
		// in every model.
		if("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))){
			int ret = 0;
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
			for (ParkDevice parkDevice : parkDeviceList) {
				// Queried again for each device, so every device gets the full set of selected
				// entries.
				List<ParkBlackWhite> parkBlackWhiteList = findIn("id", idsArr);
				ret = delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress());
				if(ret < 0){
					// Failed device names are joined with trailing commas, e.g. "Gate1,Gate2,". An
					// empty result means every device accepted the delete.
					result.append(parkDevice.getName()+",");
				}
			}
		}
		this.deleteByIds(idsArr);
		return result.toString();
	}

	/**
	 * 编辑车牌信息
	 */
	@Override
	public String editParkBlackWhite(ParkBlackWhite parkBlackWhite) {
		String result = "";
		StringBuffer delResult = new StringBuffer("");
		//更改新增/编辑黑名单登录人和时间
		parkBlackWhite.setCreateTime(new Timestamp(System.currentTimeMillis()));
		parkBlackWhite.setCreateOperator(AuthPermUtil.getUsername());
		// In the "one" model, an existing entry is first removed from the devices as it was
		// stored, so a changed plate or state does not leave the old plate on them.
		if("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))){
			if(Validator.isNotNull(parkBlackWhite.getId())){//编辑
				ParkBlackWhite parkBlackWhiteOld = (ParkBlackWhite) this.get(parkBlackWhite.getId());
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
				List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
				parkBlackWhiteList.add(parkBlackWhiteOld);
				for (ParkDevice parkDevice : parkDeviceList) {
					if(delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress()) < 0){
						delResult.append(parkDevice.getName()+",");
					}
				}
			}
		}
		merge(parkBlackWhite);
		// The add step runs in every model and returns the text describing any device failures.
		// When the add has none, the devices that failed to delete the old entry are named.
		result = addBlackWhiteToDev(parkBlackWhite);
		if(Validator.isNull(result)){
			result = delResult.toString();
		}
		return result;
	}

	/**
	 * 同步数据到终端
	 */
	@Override
	public int syncBlackWhiteToDev(Short state,String devIp,List<ParkBlackWhite> parkBlackWhites) {
		// The device's list for this state is cleared first, and its result code is not checked,
		// so the send below replaces the list rather than adding to it.
		cleanBlackWhiteToDev(state,devIp);
		int ret = 0;
		if(Validator.isNotNull(parkBlackWhites)){
			try {
				ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
				
				JSONObject devObj = controllerHolderInit.allDeviceMap.get(devIp);
				String handle = devObj.getString("handle");
				if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
					ret = controllerHolderInit.sendBlackWhites(Long.valueOf(handle),state,parkBlackWhites,"AddPlateList");
				}else{
					// Outside zh_CN the device must first pass judgeSupportForeignOffline; a
					// negative code is returned unchanged and nothing is sent.
					ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
					if(ret >= 0){
						ret = controllerHolderInit.sendBlackWhitesEx(Long.valueOf(handle),state,parkBlackWhites,"AddPlateListExt");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@Override
	public List<ParkBlackWhite> getValidBlackListByState(Short state) {
		return dao.getValidBlackListByState(state);
	}

	/**
	 * 添加黑名单到终端
	 * @param parkBlackWhite
	 * @return 终端操作失败提示
	 */
	@Override
	public String addBlackWhiteToDev(ParkBlackWhite parkBlackWhite) {
		// Builds a message from the failures: each failing device adds its name, the text for its
		// code and a comma.
		DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		StringBuffer result = new StringBuffer("");
		try{
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);	
			
		List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
		for (ParkDevice parkDevice : parkDeviceList) {
			// The device JSON is looked up by IP and must carry a "handle"; a JSONException ends
			// the loop and returns the failures gathered so far.
			JSONObject devObj = controllerHolderInit.allDeviceMap.get(parkDevice.getIpAddress());
			String handle = devObj.getString("handle");
			List<ParkBlackWhite> parkBlackWhites = new ArrayList<ParkBlackWhite>();
			parkBlackWhites.add(parkBlackWhite);
			int ret = 0;
			if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
				ret = controllerHolderInit.sendBlackWhites(Long.valueOf(handle),parkBlackWhite.getState().shortValue(), parkBlackWhites, "AddPlateList");
			}else{
				ret = parkDeviceOptionBiz.judgeSupportForeignOffline(parkDevice.getIpAddress());
				if(ret >= 0){
					ret = controllerHolderInit.sendBlackWhitesEx(Long.valueOf(handle),parkBlackWhite.getState().shortValue(), parkBlackWhites, "AddPlateListExt");
				}
			}
			if(ret<0){
				// The failure text comes from the parkDeviceErrorCode dictionary, keyed by the
				// code as a string, so -3 looks up "-3".
				result.append(parkDevice.getName()+dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+"")+",");
			}
		}
		
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 删除黑名单到终端
	 * @param parkBlackWhiteList
	 * @param devIp
	 * @return 
	 */
	@Override
	public int delBlackWhiteToDev(List<ParkBlackWhite> parkBlackWhiteList,
			String devIp) {
		// Returns 0 when the IP has no entry in allDeviceMap or the list is empty; otherwise it
		// returns the last device code.
		int ret = 0;
		try{
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);	
			JSONObject devObj = controllerHolderInit.allDeviceMap.get(devIp); 
			if(Validator.isNotNull(devObj)){
				String handle = devObj.getString("handle");
				
				List<ParkBlackWhite> parkBlacks = new ArrayList<ParkBlackWhite>();;
				List<ParkBlackWhite> parkWhites = new ArrayList<ParkBlackWhite>();;
				// Each device command carries a single state, so entries are split by state: white
				// entries go to one list and every other state to the black list.
				for (ParkBlackWhite parkBlackWhite : parkBlackWhiteList) {
					if(parkBlackWhite.getState().equals(ParkConstUtil.OPEN_TYPE_WHITE)){
						parkWhites.add(parkBlackWhite);
					}else{
						parkBlacks.add(parkBlackWhite);
					}
				}
				
				if(Validator.isNotNull(parkWhites)){
					if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
						ret = controllerHolderInit.sendBlackWhites(Long.valueOf(handle),ParkConstUtil.OPEN_TYPE_WHITE.shortValue(), 
								parkWhites, "DelPlateList");
					}else{
						ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
						if(ret >= 0){
							ret = controllerHolderInit.sendBlackWhitesEx(Long.valueOf(handle),ParkConstUtil.OPEN_TYPE_WHITE.shortValue(), 
									parkWhites, "DelPlateListExt");
						}
					}
				}
				// Black entries are sent only when the white delete did not fail, so a negative
				// code from the first call is the one returned.
				if(ret >= 0 && Validator.isNotNull(parkBlacks)){
					if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
						ret = controllerHolderInit.sendBlackWhites(Long.valueOf(handle),ParkConstUtil.OPEN_TYPE_BLACK.shortValue(), 
								parkBlacks, "DelPlateList");
					}else{
						ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
						if(ret >= 0){
							ret = controllerHolderInit.sendBlackWhitesEx(Long.valueOf(handle),ParkConstUtil.OPEN_TYPE_BLACK.shortValue(), 
									parkBlacks, "DelPlateListExt");
						}
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 清空黑白名单
	 * @param state
	 * @param devIp
	 * @return
	 */
	@Override
	public int cleanBlackWhiteToDev(Short state,String devIp){
		int ret = 0;
		try{
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);	
		
			JSONObject devObj = controllerHolderInit.allDeviceMap.get(devIp); 
			// The device must be present in allDeviceMap, since its handle is read directly.
			String handle = devObj.getString("handle");
			if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
				// The clear command is sent with an empty list and applies only to the given
				// state.
				ret = controllerHolderInit.sendBlackWhites(Long.valueOf(handle),state,new ArrayList<ParkBlackWhite>(),"ClearPlateList");
			}else{
				ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
				if(ret >= 0){
					ret = controllerHolderInit.sendBlackWhitesEx(Long.valueOf(handle),state,new ArrayList<ParkBlackWhite>(),"ClearPlateListExt");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
