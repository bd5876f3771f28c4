/*
 * Manages authorized vehicle records. It queries them by plate, person, parking area and device.
 * When a record is saved, logged out or expires, it keeps parking spaces, the per-plate
 * parking-lot text and the level-record tables in step. It also pushes plate lists to, or removes
 * them from, controller devices. Behaviour branches on the "park.parkingLotModel" property ("one"
 * or "many") and on ParkCommonUtil.displayParkingSpace(). Device calls look up the device's
 * "handle" in ControllerHolderInit.allDeviceMap by IP. They then send either the plain command or
 * the "Ext" variant, chosen by the "system.language" value. Save and logout return a text built
 * from the names of devices that failed; an empty string means every step succeeded.
 */
package com.zk.park.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.BeanMapper;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.dao.IParkAuthorizeDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * service实现类，授权车
 * */
@Service
public class ParkAuthorizeBiz extends BaseBiz<ParkAuthorize, IParkAuthorizeDao> implements IParkAuthorizeBiz {
	
	/**
	 * Injected collaborators: they read and write the related entities (areas, spaces, plates,
	 * persons, records) and talk to devices through parkDeviceBiz and parkDeviceOptionBiz.
	 */
	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;
	@Autowired
	private IParkEntranceAreaBiz parkEntranceAreaBiz;
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	@Autowired
	private IParkLevelRecordBiz parkLevelRecordBiz;
	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;
	@Autowired
	private IParkPersonBiz parkPersonBiz;
	@Autowired
	private IParkParkingSpaceBiz parkParkingSpaceBiz;
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	@Autowired
	private IParkDeviceOptionBiz parkDeviceOptionBiz;
	
	/**
	 * 根据授权车类型获取授权车列表
	 * */
	public List<ParkAuthorize> getAuthorByCarType(String carType){
		return dao.getAuthorByCarType(carType);
	}
	
	/**
	 * 根据车牌号获取授权车对象
	 * @param carNumber 车牌
	 * @return parkAuthorize 授权车对象
	 */
	public ParkAuthorize getAuthorByCarNumber(String carNumber){
		// When several authorizations match, the first element is returned, and no ordering is
		// applied to the query.
		List<ParkAuthorize> authorAry = getAllAuthorByCarNumber(carNumber);
		// Returns null whenever the list fails Validator.isNotNull.
		return Validator.isNotNull(authorAry) ? authorAry.get(0) : null; 
	}
	
	/**
	 * 根据车牌号获取授权车对象
	 * @param carNumber 车牌
	 * @return ParkAuthorize List<ParkAuthorize> 授权车对象
	 */
	public List<ParkAuthorize> getAllAuthorByCarNumber(String carNumber){
		Criteria criteria = createCriteria();
		// In "many" mode, plates belong to the person's plate set, so the join goes through the
		// person; otherwise the authorization points at one plate directly. No distinct is
		// applied, so the result is whatever rows the join produces.
		if("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))){
			criteria.createAlias("parkPerson", "pp", CriteriaSpecification.LEFT_JOIN);
			criteria.createAlias("pp.parkCarNumberSet", "pcs", CriteriaSpecification.LEFT_JOIN);
			criteria.add(Restrictions.eq("pcs.carNumber", carNumber));
		}else{
			criteria.createAlias("parkCarNumber", "parkCarNumber");
			criteria.add(Restrictions.eq("parkCarNumber.carNumber", carNumber));
		}
		return criteria.list();
	}
	
	/**
	 * 根据车牌查询授权车对象，车牌为空或为"Empty"时返回null
	 * */
	public ParkAuthorize getAuthorByPrec(String carNumber){
		ParkAuthorize parkAuthorize = null;
		// The "Empty" check ignores case, so "EMPTY" or "empty" also returns null without
		// querying.
		if(Validator.isNotNull(carNumber) && !"Empty".equalsIgnoreCase(carNumber)){
			parkAuthorize = dao.getAuthorByPrec(carNumber);
		}
		return parkAuthorize;
	}
	
	/**
	 * 根据人员ID和停车停车区域id，查询此人员的有效期内授权车
	 * @param pId 人员ID
	 * @param parkingAreaIds 停车区域id
	 * @return List<ParkAuthorize> 授权车list
	 */
	public List<ParkAuthorize> getValidAuthByPIdAndAreaId(Integer pId, String parkingAreaIds){
		// The current time is taken once and used as the cut-off: an authorization counts as valid
		// while endTime is at or after this instant.
		Timestamp nowDate = new Timestamp(System.currentTimeMillis());
		Criteria criteria = createCriteria();
		criteria.createAlias("parkPerson", "parkPerson");
		criteria.add(Restrictions.eq("parkPerson.id", pId));
		// Without parking-space display, the parking area is reached through the authorization's
		// entrance areas; with display, it is reached through its assigned parking space.
		if(!ParkCommonUtil.displayParkingSpace()){
			criteria.createAlias("parkEntranceAreaSet", "entrAreaSet");
			criteria.createAlias("entrAreaSet.parkParkingArea", "parkingArea", CriteriaSpecification.LEFT_JOIN);
		}else{ 
			criteria.createAlias("parkParkingSpace", "space", CriteriaSpecification.LEFT_JOIN);
			criteria.createAlias("space.parkParkingArea", "parkingArea", CriteriaSpecification.LEFT_JOIN);
		}
		// parkingAreaIds is a delimited string that BaseStringUtil.stringToList turns into the
		// list matched against parkingArea.id.
		criteria.add(Restrictions.in("parkingArea.id", BaseStringUtil.stringToList(parkingAreaIds)));
		criteria.add(Restrictions.ge("endTime", nowDate));
		return criteria.list();
	}
	
	/**
	 * 根据人员id、停车区域id，查询此人员的无效期授权车
	 * @param pId 人员ID
	 * @param parkingAreaIds 停车区域id
	 * @return List<ParkAuthorize> 授权车list
	 */
	public List<ParkAuthorize> getInvalidAuthByPIdAndAreaId(Integer pId, String parkingAreaIds){
		Timestamp nowDate = new Timestamp(System.currentTimeMillis());
		Criteria criteria = createCriteria();
		criteria.createAlias("parkPerson", "parkPerson");
		criteria.add(Restrictions.eq("parkPerson.id", pId));
		if(!ParkCommonUtil.displayParkingSpace()){
			criteria.createAlias("parkEntranceAreaSet", "entrAreaSet");
			criteria.createAlias("entrAreaSet.parkParkingArea", "parkingArea", CriteriaSpecification.LEFT_JOIN);
		}else{
			criteria.createAlias("parkParkingSpace", "space", CriteriaSpecification.LEFT_JOIN);
			criteria.createAlias("space.parkParkingArea", "parkingArea", CriteriaSpecification.LEFT_JOIN);
		}
		criteria.add(Restrictions.in("parkingArea.id", BaseStringUtil.stringToList(parkingAreaIds)));
		// This uses strict lt, while the valid query uses ge, so for one instant every
		// authorization falls in exactly one of the two lists.
		criteria.add(Restrictions.lt("endTime", nowDate));
		// Ascending by endTime puts the authorization that expired earliest first.
		criteria.addOrder(Order.asc("endTime"));
		return criteria.list();
	}
	
	/**
	 * 根据人员ID，查询此人员的有效期内的授权车
	 * @param pId 人员ID
	 * @return List<ParkAuthorize> 授权车list
	 */
	public List<ParkAuthorize> getValidAuthByPersonId(Integer pId){
		Timestamp nowDate = new Timestamp(System.currentTimeMillis());
		Criteria criteria = createCriteria();
		criteria.createAlias("parkPerson", "parkPerson");
		criteria.add(Restrictions.eq("parkPerson.id", pId));
		criteria.add(Restrictions.ge("endTime", nowDate));
		return criteria.list();
	}
	
	/**
	 * 根据停车区域ID，查询该停车区域对应入口的有效期内授权车信息
	 * @param parkingAreaIds 停车区域id
	 * @return List<ParkAuthorize> 授权车list
	 */
	public List<ParkAuthorize> getValidAuthByAreaId(String parkingAreaIds){
		Timestamp nowDate = new Timestamp(System.currentTimeMillis());
		Criteria criteria = createCriteria();
		criteria.createAlias("parkEntranceAreaSet", "entrAreaSet");
		criteria.createAlias("entrAreaSet.parkParkingArea", "parkingArea", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.in("parkingArea.id", BaseStringUtil.stringToList(parkingAreaIds)));
		criteria.add(Restrictions.ge("endTime", nowDate));
		// The distinct id projection yields one id value per authorization, even when several of
		// its entrance areas match, instead of full entities.
		criteria.setProjection(Projections.distinct(Projections.property("id")));
		return criteria.list();
	}
	
	/**
	 * 判断此carNumber对应的parkCarNumber是否被授权，存在，授权，不存在，未被授权
	 */
	public boolean isExist(String parkCarNumberId) {
		List<ParkAuthorize> parkAuthorizes = null;
		// A null or empty id yields false without querying; a non-numeric id makes Integer.valueOf
		// throw NumberFormatException.
		if(Validator.isNotNull(parkCarNumberId)) {
			parkAuthorizes = dao.findBy("parkCarNumber.id", Integer.valueOf(parkCarNumberId));
		}
		return Validator.isNotNull(parkAuthorizes);
	}
	
	/**
	 * 导入单条授权车信息
	 * @param parkAuthorize 授权车信息
	 */
	public void batchSaveAuthorize(ParkAuthorize parkAuthorize, String personPin, List<ParkAuthorize> parkAuthorizes) {
		// The person is resolved by PIN only when a PIN is given; otherwise whatever person is
		// already set on the record is kept.
		if(Validator.isNotNull(personPin)) {
			ParkPerson parkPerson = parkPersonBiz.findUniqueBy("person.pin", personPin);
			parkAuthorize.setParkPerson(parkPerson);
		}
		// Later steps use the instance returned by merge, not the argument, so they see the
		// persisted state and id.
		ParkAuthorize parkAuthorizeEx = dao.merge(parkAuthorize);//保存授权车信息
		
		// Passing null as the old space means the space is treated as newly assigned: it is marked
		// used and appended to the plate's parking-lot text.
		if(ParkCommonUtil.displayParkingSpace() && Validator.isNotNull(parkAuthorizeEx.getParkParkingSpace())) {
			updateCarNumberAndSpace(parkAuthorizeEx, null);
		}
		//保存到权限级别处理表和权限级别进出记录表
		parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorizeEx, (short) 1, true, AuthPermUtil.getUsername());
		// The saved instance is appended to the caller's list so the caller holds every record
		// imported so far.
		parkAuthorizes.add(parkAuthorizeEx);
	}

	/**
	 * 保存授权车信息
	 * @param parkAuthorize 授权车信息
	 * @param parkEntZoneIds 授权车多对多出入口ids
	 * @param isAddLevelRecord 是否添加到级别进出记录
	 * @param personPin 人员PIN
	 */
	public String saveAuthorize(ParkAuthorize parkAuthorize, String[] parkEntZoneIds, boolean isAddLevelRecord, String personPin) {
		// Collects device failure messages from each phase; an empty result means nothing failed.
		StringBuffer resultBuffer = new StringBuffer();
		//对于固定车，先记录需要删除旧授权的设备，保存后再从设备中删除
		ParkAuthorize oldParkAuthorize = null;
		ParkParkingSpace oldSpace = null;
		List<ParkDevice> oldParkDeviceList = null;
		// A non-null id means an edit. The old record is loaded before merging so that its parking
		// space and its devices reflect the previous state.
		if(Validator.isNotNull(parkAuthorize.getId())) { //车辆编辑操作
			oldParkAuthorize = get(parkAuthorize.getId());
			oldSpace = oldParkAuthorize.getParkParkingSpace();
			//原授权车为固定车且为单车位模式时，需要把旧授权从设备中删除
			boolean isParkAuthorModify = oldParkAuthorize.getParkCarType().getType().equals(ParkConstUtil.CAR_TYPE_FIX) && "one".equals(PropertiesUtil.getValue("park.parkingLotModel"));
			if(isParkAuthorModify) oldParkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, oldParkAuthorize.getId());
		} else { //车辆新增
			// registerTime is set only for new records, so edits keep the original registration
			// time.
			Timestamp nousedate = new  Timestamp(System.currentTimeMillis());
			parkAuthorize.setRegisterTime(nousedate);
		}
		
		if(Validator.isNotNull(parkAuthorize.getEndTime())) {
			Timestamp endTimestamp = parkAuthorize.getEndTime();
			// The end time is moved to 23:59:59 of the same day so the whole end date stays valid;
			// for example, a time of 00:00:00 becomes 23:59:59. The Timestamp is changed in place.
			endTimestamp.setHours(23);
			endTimestamp.setMinutes(59);
			endTimestamp.setSeconds(59);
			parkAuthorize.setEndTime(endTimestamp);
		}
		
		//保存授权车与出入口中间表信息
		Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
		// Each entry is a 4-character prefix followed by a name, for example "entsGate" gives sign
		// "ents" and name "Gate". Only "ents" entries are resolved, by entrance-area name; unknown
		// names are dropped, and entries shorter than 4 characters make substring throw.
		for (String ids : parkEntZoneIds) {
			String sign = ids.substring(0,4);
			String name = ids.substring(4, ids.length());
			if (sign.equals("ents")) {
				ParkEntranceArea parkEntranceArea = parkEntranceAreaBiz.findUniqueByProperty("name", name);
				if(Validator.isNotNull(parkEntranceArea)) {
					parkEntranceAreaSet.add(parkEntranceArea);
				}
			}
		}
		// The new set replaces every entrance area previously linked to the record.
		parkAuthorize.setParkEntranceAreaSet(parkEntranceAreaSet);
		
		//获取操作人
		Subject currentUser = SecurityUtils.getSubject();
		// The operator comes from the Shiro session attribute "user", so a logged-in session
		// holding an AuthUser is required.
		AuthUser authUser  = (AuthUser) currentUser.getSession().getAttribute("user");
		parkAuthorize.setOperatorId(authUser.getId());
		parkAuthorize.setOperatorName(authUser.getUsername());
		if(Validator.isNotNull(personPin)) {
			ParkPerson parkPerson = parkPersonBiz.findUniqueBy("person.pin", personPin);
			parkAuthorize.setParkPerson(parkPerson);
		}
		// The merged instance is reassigned here, so every later step uses the persisted record
		// with its id.
		parkAuthorize = dao.merge(parkAuthorize);//保存授权车信息
		
		if(ParkCommonUtil.displayParkingSpace() && Validator.isNotNull(parkAuthorize.getParkParkingSpace())) {
			// oldSpace is non-null only for edits, which lets the previous space be freed when the
			// space changed.
			updateCarNumberAndSpace(parkAuthorize, oldSpace);
		}
		//保存到权限级别处理表和权限级别进出记录表
		parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorize, (short) 1, isAddLevelRecord, AuthPermUtil.getUsername());
		
		//删除所有网络连接的设备，授权信息
		if(Validator.isNotNull(oldParkDeviceList)) {
			StringBuffer delAuthorizeResult = new StringBuffer();
			List<ParkAuthorize> oldParkAuthorizeList = new ArrayList<ParkAuthorize>();
			oldParkAuthorizeList.add(oldParkAuthorize);
			for(ParkDevice oldParkDevice : oldParkDeviceList) {
				int ret = delAuthorizeToDev(oldParkAuthorizeList, oldParkDevice.getIpAddress());
				// A negative return counts as failure; failed device names are joined with commas
				// before the message text is appended.
				if (ret < 0) delAuthorizeResult.append(oldParkDevice.getName()).append(",");
			}
			if(Validator.isNotNull(delAuthorizeResult.toString())) {
				delAuthorizeResult.append(ApplicationContextUtil.getValue("park_device_deleteFail"));
				resultBuffer.append(delAuthorizeResult.toString());
			}
		}
		
		//给所有在线中的设备同步授权车信息
		if(parkAuthorize.getParkCarType().getType().equals(ParkConstUtil.CAR_TYPE_TEMP)) { //对于授权车类型为临时时，需要设备同步地址和回车白名单
			StringBuffer syncParamsResult = new StringBuffer();
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
			for(ParkDevice parkDevice : parkDeviceList) {
				JSONObject retJson = parkDeviceBiz.syncParams(parkDevice.getIpAddress());//此处同步临时车参数（地址和回车白名单）
				ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), syncParamsResult);
			}
			if(Validator.isNotNull(syncParamsResult.toString())) {
				syncParamsResult.append(ApplicationContextUtil.getValue("park_device_syncParamsFail"));
				resultBuffer.append(syncParamsResult.toString());
			}
		} else {
			StringBuffer addAuthorizeResult = new StringBuffer();
			List<ParkAuthorize> addParkAuthorizeList = new ArrayList<ParkAuthorize>();
			addParkAuthorizeList.add(parkAuthorize);
			// These are the devices linked to the saved authorization, now determined by its new
			// entrance areas.
			List<ParkDevice> parkDeviceListEx = parkDeviceBiz.getOfflineDevice(null, null, parkAuthorize.getId());
			DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
			for(ParkDevice parkDevice : parkDeviceListEx) {
				int ret = addAuthorizeToDev(addParkAuthorizeList, parkDevice.getIpAddress());
				// The error text comes from the "parkDeviceErrorCode" dictionary, keyed by the
				// return code as a string; for example, ret -3 looks up "-3".
				if(ret < 0) addAuthorizeResult.append(parkDevice.getName()).append((String) dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+"")).append(",");
			}
			if(Validator.isNotNull(addAuthorizeResult.toString())) {
				addAuthorizeResult.append(ApplicationContextUtil.getValue("park_device_syncAuthFail"));
				resultBuffer.append(addAuthorizeResult.toString());
			}
		}
		return resultBuffer.toString();
	}
	
	/**
	 * 注销车牌方法，注销授权车，同时注销级别处理表与级别进出记录表
	 * @param idsArr 授权车信息
	 * @param operator 操作者
	 */
	public String logout (Integer[] idsArr, String operator) {
		// Three separate buffers are appended to the result in a fixed order: device removal
		// failures, cars that could not be logged out, then parameter-sync failures.
		StringBuffer resultBuffer = new StringBuffer();
		StringBuffer recordinResult = new StringBuffer();
		StringBuffer syncParamsResult = new StringBuffer();
		StringBuffer delAuthResult = new StringBuffer();
		List<ParkAuthorize> delParkAuthorizeList = new ArrayList<ParkAuthorize>();
		List<Integer> delIdList = new ArrayList<Integer>();
		for (Integer id : idsArr) {
			ParkAuthorize parkAuthorize = get(id);
			//固定车注销时，在驻留表中查询是否有此车，如果有不能注销；没有执行注销操作
			if(ParkConstUtil.CAR_TYPE_FIX.equals(parkAuthorize.getParkCarType().getType())) {
				String parkingLotModel = PropertiesUtil.getValue("park.parkingLotModel");
				List<String> licenseAry = new ArrayList<String>();
				if("many".equals(parkingLotModel)) {
					licenseAry = parkCarNumberBiz.getAllLicenseByPers(parkAuthorize.getParkPerson().getId(), null);
				} else {
					String license = parkAuthorize.getParkCarNumber().getCarNumber();
					licenseAry.add(license);
				}
				List<ParkRecordin> parkRecordinList = parkRecordinBiz.getAllRecordin(licenseAry);
				if(Validator.isNotNull(parkRecordinList)) {
					ParkPerson ParkPerson1 = parkAuthorize.getParkPerson();
					recordinResult.append(ParkPerson1.getPerson().getName()+"（"+ParkPerson1.getPerson().getPin()+"）,");
					// A blocked car is skipped and left intact; only its person's name and PIN are
					// reported.
					continue;
				}
				// Operate type 3 is used when the operator equals the system label that
				// updateExpireAuthStatus passes; otherwise it is 0.
				Short operateType = ApplicationContextUtil.getValue("park_authorize_system").equals(operator) ? (short) 3 : (short) 0;
				//保存到权限级别处理表和权限级别进出记录表
				parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorize, operateType, true, operator);
				
				// The assigned space is marked unused before the record goes away.
				if(ParkCommonUtil.displayParkingSpace() && Validator.isNotNull(parkAuthorize.getParkParkingSpace())) {
					ParkParkingSpace parkingSpace = parkAuthorize.getParkParkingSpace();
					parkingSpace.setStatus(ParkConstUtil.PARKINGSPACE_UNUSED);
					parkParkingSpaceBiz.merge(parkingSpace);
					if("many".equals(parkingLotModel)) { //若为多车位模式
						//如果该人员其它车牌的停车位置与权限中的停车位置一致，删除该停车位置
						Set<ParkCarNumber> parkCarNumberSet = parkAuthorize.getParkPerson().getParkCarNumberSet();
						for(ParkCarNumber parkCarNumber : parkCarNumberSet) {
							String parkingLots = parkCarNumber.getParkingLot();
							// replaceAll takes the space name as a regular expression. For
							// example, removing "A1" from "A1,B2" gives ",B2", which
							// replaceExComma then tidies.
							parkingLots = parkingLots.replaceAll(parkAuthorize.getParkParkingSpace().getSpaceName(), "");
							parkingLots = ParkCommonUtil.replaceExComma(parkingLots);
							parkCarNumber.setParkingLot(parkingLots);
							parkCarNumberBiz.merge(parkCarNumber);
						}
					} else {
						ParkCarNumber parkCarNumber = parkAuthorize.getParkCarNumber();
						parkCarNumber.setParkingLot("");
						parkCarNumberBiz.merge(parkCarNumber);
					}
				}
				
				// Fixed cars are not deleted yet, because the per-device query below finds them by
				// id in the database; they are deleted at the end.
				delParkAuthorizeList.add(parkAuthorize);
				delIdList.add(parkAuthorize.getId());
			} else {
				// Non-fixed authorizations are deleted at once, and every device is resynced once
				// for each such deletion.
				delete(parkAuthorize);
				//给所有在线中的设备同步授权车信息
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
				for(ParkDevice parkDevice : parkDeviceList) {
					JSONObject retJson = parkDeviceBiz.syncParams(parkDevice.getIpAddress());//此处同步临时车参数（地址和回车白名单）
					ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), syncParamsResult);
				}
			}
		}
		
		//删除所有网络连接的设备，授权信息
		if(Validator.isNotNull(delIdList) && "one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
			for(ParkDevice parkDevice : parkDeviceList) {
				// For each device, only the logged-out authorizations reachable through that
				// device's entrance areas are removed. An empty list makes delAuthorizeToDev
				// return 0 without contacting the device.
				List<ParkAuthorize> parkAuthorizeList = getAuthorizesByDevId(parkDevice.getId(), delIdList);
				int ret = delAuthorizeToDev(parkAuthorizeList, parkDevice.getIpAddress());
				if (ret < 0) delAuthResult.append(parkDevice.getName()).append(",");
			}
		}
		
		if(Validator.isNotNull(delAuthResult.toString())) {
			delAuthResult.append(ApplicationContextUtil.getValue("park_device_deleteFail"));
			resultBuffer.append(delAuthResult.toString());
		}
		if(Validator.isNotNull(recordinResult.toString())) {
			recordinResult.append(ApplicationContextUtil.getValue("park_authorize_noLogout"));
			resultBuffer.append(recordinResult.toString());
		}
		if(Validator.isNotNull(syncParamsResult.toString())) {
			syncParamsResult.append(ApplicationContextUtil.getValue("park_device_syncParamsFail"));
			resultBuffer.append(syncParamsResult.toString());
		}
		// The batch deletion happens last, after the device queries that still needed these rows.
		delete(delParkAuthorizeList);
		return resultBuffer.toString();
	}
	
	/**
	 * 根据设备ID获取所有授权车
	 * @param devId 设备ID
	 * @param delIdList 授权车ID
	 */
	private List<ParkAuthorize> getAuthorizesByDevId(Integer devId, List<Integer> delIdList) {
		// The join path runs from authorization to entrance areas, then pavilions, then channel,
		// then devices, and is restricted to one device id and the given authorization ids.
		Criteria criteria = createCriteria();
		criteria.createAlias("parkEntranceAreaSet", "parkEntranceAreaSet", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkEntranceAreaSet.parkPavilioSet", "parkPavilioSet", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkPavilioSet.parkChannel", "parkChannel", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkChannel.parkDeviceSet", "parkDeviceSet", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.eq("parkDeviceSet.id", devId));
		criteria.add(Restrictions.in("id", delIdList));
		return criteria.list();
	}

	
	/**
	 * 判断用户是否能修改模式 多车位转为单车位不能修改
	 * 单车位转为多车位，需要将停车位保存在车牌中
	 * @return boolean true：可以修改  false：不能修改
	 */
	public boolean parkingModelChange(String newParkingModel) {
		boolean allow = true;
		String oldParkingLotModel = PropertiesUtil.getValue("park.parkingLotModel");
		//存在非临时授权车时才需要处理模式切换
		if(Validator.isNotNull(newParkingModel) && !newParkingModel.equals(oldParkingLotModel)) {
			Criteria criteria = createCriteria();
			criteria.createAlias("parkCarType", "parkCarType");
			// Only authorizations whose car type code is not "tempA" matter for the switch.
			criteria.add(Restrictions.ne("parkCarType.code", "tempA"));
			List<ParkAuthorize> parkAuthorizeList = criteria.list();
			if(Validator.isNotNull(parkAuthorizeList)) {
				// "one" to "many" is converted in place. Any other switch is refused while such
				// records exist; with no such records it is always allowed.
				if("one".equals(oldParkingLotModel)) {
					parkingModelOneToMany(parkAuthorizeList);
				} else {
					allow = false;
				}
			}
		}
		return allow;
	}

	/**
	 * 把单车位修改为多车位
	 * @param parkAuthorizeList 非临时授权车列表
	 */
	private void parkingModelOneToMany(List<ParkAuthorize> parkAuthorizeList) {
		// With spaces displayed, each plate of the person gets a comma list of the space names
		// across all of that person's authorizations. For example, spaces A1 and B2 give "A1,B2,"
		// before replaceExComma runs.
		if(ParkCommonUtil.displayParkingSpace()) {
			for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
				StringBuffer sb = new StringBuffer();
				Set<ParkAuthorize> parkAuthorizeSet = parkAuthorize.getParkPerson().getParkAuthorizeSet();
				for(ParkAuthorize parkAuthorizeEx : parkAuthorizeSet) {
					sb.append(parkAuthorizeEx.getParkParkingSpace().getSpaceName()+",");
				}
				Set<ParkCarNumber> parkCarNumberSet = parkAuthorize.getParkPerson().getParkCarNumberSet();
				for(ParkCarNumber parkCarNumber : parkCarNumberSet) {
					String parkingLots = ParkCommonUtil.replaceExComma(sb.toString());
					parkCarNumber.setParkingLot(parkingLots);
					parkCarNumberBiz.merge(parkCarNumber);
				}
				// In "many" mode, plates are reached through the person, so the direct plate link
				// is cleared on every converted authorization.
				parkAuthorize.setParkCarNumber(null);
				dao.merge(parkAuthorize);
			}
		} else {
			for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
				parkAuthorize.setParkCarNumber(null);
				dao.merge(parkAuthorize);
			}
		}
	}
	
	/**
	 * 根据授权车分多车位、单车位两种模式更新停车位与车牌信息
	 * @param parkAuthorize 授权车
	 * @param oldSpace 停车位置
	 */
	public void updateCarNumberAndSpace(ParkAuthorize parkAuthorize, ParkParkingSpace oldSpace) {
		String temp = "tempA";
		// Authorizations with car type code "tempA" never hold a space, so nothing is updated for
		// them.
		if(temp.equals(parkAuthorize.getParkCarType().getCode())) return;
		ParkParkingSpace newSpace = parkAuthorize.getParkParkingSpace();
		if("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))){ //多车位模式
			//判断停车位置更新信息
			if(Validator.isNotNull(oldSpace)) {
				if(!oldSpace.equals(newSpace)) {
					//如果该人员其它车牌的停车位置与权限中的停车位置一致，替换该停车位置
					Set<ParkCarNumber> parkCarNumberSet = parkAuthorize.getParkPerson().getParkCarNumberSet();
					for(ParkCarNumber parkCarNumber : parkCarNumberSet) {
						// The old name is removed and the new one appended. For example, "A1,B2"
						// with old A1 and new C3 becomes ",B2,C3", which replaceExComma then
						// tidies.
						String parkingLots = parkCarNumber.getParkingLot().replaceAll(oldSpace.getSpaceName(), "")+","+newSpace.getSpaceName();
						parkingLots = ParkCommonUtil.replaceExComma(parkingLots);
						parkCarNumber.setParkingLot(parkingLots);
						parkCarNumberBiz.merge(parkCarNumber);
					}
					updateSpace(oldSpace, newSpace);
				}
			} else {
				Set<ParkCarNumber> parkCarNumberSet = parkAuthorize.getParkPerson().getParkCarNumberSet();
				for(ParkCarNumber parkCarNumber : parkCarNumberSet) {
					// For a new assignment, the name is appended after a comma when the plate
					// already has lots; otherwise it becomes the only entry.
					String parkingSpace = Validator.isNotNull(parkCarNumber.getParkingLot()) ? parkCarNumber.getParkingLot()+"," : "";
					parkCarNumber.setParkingLot(parkingSpace+newSpace.getSpaceName());
					parkCarNumberBiz.merge(parkCarNumber);
				}
				updateSpace(null, newSpace);
			}
		} else { //单车位模式
			//判断停车位置更新信息
			ParkCarNumber parkCarNumber = parkAuthorize.getParkCarNumber();
			// In "one" mode, the plate's parking-lot text is always overwritten with the single
			// current space name.
			parkCarNumber.setParkingLot(parkAuthorize.getParkParkingSpace().getSpaceName());
			parkCarNumberBiz.merge(parkCarNumber);
			if(Validator.isNotNull(oldSpace)) {
				if(!oldSpace.equals(newSpace)) {
					updateSpace(oldSpace, newSpace);
				}
			} else {
				updateSpace(null, newSpace);
			}
		}
	}
	
	/**
	 * Frees the old space when one is given and always marks the new one used, so newSpace must be
	 * non-null.
	 */
	private void updateSpace(ParkParkingSpace oldSpace, ParkParkingSpace newSpace) {
		if(Validator.isNotNull(oldSpace)) {
			oldSpace.setStatus(ParkConstUtil.PARKINGSPACE_UNUSED);
			parkParkingSpaceBiz.merge(oldSpace);
		}
		newSpace.setStatus(ParkConstUtil.PARKINGSPACE_USED);
		parkParkingSpaceBiz.merge(newSpace);
	}
	
	public void updateExpireAuthStatus() {
		Criteria criteria = createCriteria();
		// Selects authorizations whose endTime is already past, excluding car type code "tempA".
		criteria.add(Restrictions.lt("endTime", new Timestamp(System.currentTimeMillis())));
		criteria.createAlias("parkCarType", "carType", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.ne("carType.code", "tempA"));
		List<ParkAuthorize> parkAuthorizeList = criteria.list();
		//1、多车位查询人员下面所有车牌，然后根据车牌查询该车是否在场，2、单车位直接查询车是否在场，不在场时执行注销操作（logout）
		List<ParkRecordin> parkRecordinList = null;
		if("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {
			for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
				// In "one" mode, a car counts as present when a recordin row has status
				// CAR_STATUS_IN for its plate; only absent cars are logged out.
				parkRecordinList = parkRecordinBiz.findBy(new String[] {"status", "carNumber"}, new Object[] {ParkConstUtil.CAR_STATUS_IN, parkAuthorize.getParkCarNumber().getCarNumber()});
				if(Validator.isNull(parkRecordinList)) {
					logout(new Integer[] {parkAuthorize.getId()}, ApplicationContextUtil.getValue("park_authorize_system"));
				}
			}
		} else {
			for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
				// In "many" mode, all of the person's plates are checked, so one present plate
				// keeps the authorization.
				List<String> licenseAry = parkCarNumberBiz.getAllLicenseByPers(parkAuthorize.getParkPerson().getId(), null);
				parkRecordinList = parkRecordinBiz.getAllRecordin(licenseAry);
				if(Validator.isNull(parkRecordinList)) {
					// Each car is logged out on its own, with the system label as operator, so
					// logout records operate type 3.
					logout(new Integer[] {parkAuthorize.getId()}, ApplicationContextUtil.getValue("park_authorize_system"));
				}
			}
		}
		
	}
	
	/**
	 * 同步授权信息（必须先删除）
	 * @param devIp 设备IP
	 */
	public JSONObject syncAuthorizeToDev(String devIp) {
		// The device list is cleared first and then the full list is sent, so the device ends up
		// holding exactly the current fixed-car authorizations.
		cleanAuthorizeToDev(devIp);
		JSONObject retJson = new JSONObject();
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(devIp);
			String handle = devObj.getString("handle");
			int ret = 0;
			List<ParkAuthorize> parkAuthorizeList = getAuthByDevId(devIp);
			// With no authorizations, only the clear is sent and ret stays 0.
			if(Validator.isNotNull(parkAuthorizeList)) {
				if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
					ret = controllerHolderInit.sendAuthorizes(Long.valueOf(handle), parkAuthorizeList, "AddPlateList");
				}else{
					// For other languages, the Ext command is sent only when
					// judgeSupportForeignOffline returns zero or more; otherwise its negative code
					// is returned.
					ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
					if(ret >= 0){
						ret = controllerHolderInit.sendAuthorizesExt(Long.valueOf(handle), parkAuthorizeList, "AddPlateListExt");
					}
				}
			}
			JSONObjectUtil.setToJson(retJson, "ret", ret);
			// count is the number of authorizations selected for the device, which getAuthByDevId
			// limits to 8192, whether or not the send succeeded.
			JSONObjectUtil.setToJson(retJson, "count", parkAuthorizeList.size());
		} catch (JSONException e) {
			// On JSONException the trace is printed and whatever fields were already set are
			// returned.
			e.printStackTrace();
		}
		return retJson;
	}

	public int addAuthorizeToDev(List<ParkAuthorize> parkAuthorizeList, String devIp) {
		int ret = 0;
		try {
			// Only "one" mode pushes plates; in other modes this returns 0 without contacting the
			// device.
			if("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {
				ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
				JSONObject devObj = ControllerHolderInit.allDeviceMap.get(devIp);
				// isSendToDev must return 0 before anything is sent; any other value is returned
				// to the caller as is.
				ret = ParkCommonUtil.isSendToDev(devObj);
				if(ret == 0) {
					String handle = devObj.getString("handle");
					if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
						ret = controllerHolderInit.sendAuthorizes(Long.valueOf(handle), parkAuthorizeList, "AddPlateList");
					}else{
						ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
						if(ret >= 0){
							ret = controllerHolderInit.sendAuthorizesExt(Long.valueOf(handle), parkAuthorizeList, "AddPlateListExt");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int delAuthorizeToDev(List<ParkAuthorize> delParkAuthorizeList, String devIp) {
		int ret = 0;
		try {
			// An empty or null list returns 0 without contacting the device. Unlike the add
			// method, there is no parking-model check.
			if(Validator.isNotNull(delParkAuthorizeList)) {
				ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
				JSONObject devObj = ControllerHolderInit.allDeviceMap.get(devIp);
				ret = ParkCommonUtil.isSendToDev(devObj);
				if(ret == 0) {
					String handle = devObj.getString("handle");
					if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
						ret = controllerHolderInit.sendAuthorizes(Long.valueOf(handle), delParkAuthorizeList, "DelPlateList");
					}else{
						ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
						if(ret >= 0){
							ret = controllerHolderInit.sendAuthorizesExt(Long.valueOf(handle), delParkAuthorizeList, "DelPlateListExt");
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
	 * 清空设备授权车信息
	 * @param devIp 设备IP
	 */
	public int cleanAuthorizeToDev(String devIp) {
		int ret = 0;
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			JSONObject devObj = ControllerHolderInit.allDeviceMap.get(devIp);
			String handle = devObj.getString("handle");
			if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
				// Clearing sends an empty list with the clear command and runs no isSendToDev
				// check.
				ret = controllerHolderInit.sendAuthorizes(Long.valueOf(handle), new ArrayList<>(), "ClearPlateList");
			}else{
				ret = parkDeviceOptionBiz.judgeSupportForeignOffline(devIp);
				if(ret >= 0){
					ret = controllerHolderInit.sendAuthorizesExt(Long.valueOf(handle), new ArrayList<>(), "ClearPlateListExt");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取设备对应可授权车，授权车类型：固定车
	 * @param devIp 设备IP
	 */
	public List<ParkAuthorize> getAuthByDevId(String devIp) {
		Criteria criteria = createCriteria();
		criteria.createAlias("parkCarType", "parkCarType", CriteriaSpecification.LEFT_JOIN);
		// Only fixed-type authorizations reachable from the device with this IP, through entrance
		// areas, pavilions and channels, are selected.
		criteria.add(Restrictions.eq("parkCarType.type", ParkConstUtil.CAR_TYPE_FIX));
		criteria.createAlias("parkEntranceAreaSet", "parkEntranceAreaSet", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkEntranceAreaSet.parkPavilioSet", "parkPavilioSet", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkPavilioSet.parkChannel", "parkChannel", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkChannel.parkDeviceSet", "parkDeviceSet", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.eq("parkDeviceSet.ipAddress", devIp));
		// At most 8192 results are returned, newest registerTime first.
		criteria.setMaxResults(8192);
		criteria.addOrder(Order.desc("registerTime"));
		return criteria.list();
	}

	/**
	 * 按停车区域为固定车自动关联停车位
	 */
	public void autoParkingSpace() {
		List<ParkParkingArea> parkParkingAreas = parkParkingAreaBiz.getAll();
		for(ParkParkingArea parkParkingArea : parkParkingAreas) {
			// These are the fixed authorizations linked to the area through their entrance areas,
			// assigned to that area's spaces in list order.
			List<ParkAuthorize> parkAuthorizes = getAuthByAreaId(parkParkingArea.getId());
			List<ParkParkingSpace> parkParkingSpaces = parkParkingSpaceBiz.findBy("parkParkingArea.id", parkParkingArea.getId());
			// When the area has fewer spaces than authorizations, the run stops with a business
			// exception naming the area.
			if(parkParkingSpaces.size() < parkAuthorizes.size()) {
				throw new ZKBusinessException("500", parkParkingArea.getName() + ApplicationContextUtil.getValue("park_parkingArea_notEnough"));
			}
			int parkingSpacesIndex = 0;
			for(ParkAuthorize parkAuthorize : parkAuthorizes) {
				Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
				// The entrance set is rebuilt from the area's entrance areas and, for small areas,
				// its parent area's as well, replacing the previous set.
				parkEntranceAreaSet.addAll(parkParkingArea.getParkEntranceAreaSet());
				if(parkParkingArea.getAreaType().equals(ParkConstUtil.PARKAREA_SMALL)) {
					parkEntranceAreaSet.addAll(parkParkingArea.getParkParkingArea().getParkEntranceAreaSet());
				}
				parkAuthorize.setParkEntranceAreaSet(parkEntranceAreaSet);
				if(Validator.isNotNull(parkAuthorize.getParkParkingSpace())) { //先还原之前的车位
					// The previous space is freed by merging a copy with status unused; copy or
					// merge errors are printed and the loop continues.
					try {
						ParkParkingSpace parkParkingSpace = new ParkParkingSpace();
						BeanMapper.copy(parkAuthorize.getParkParkingSpace(), parkParkingSpace);
						parkParkingSpace.setStatus(ParkConstUtil.PARKINGSPACE_UNUSED);
						parkParkingSpaceBiz.merge(parkParkingSpace);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Spaces are handed out by index, so the n-th authorization gets the n-th space of
				// the area.
				ParkParkingSpace parkParkingSpaceNew = parkParkingSpaces.get(parkingSpacesIndex);
				parkAuthorize.setParkParkingSpace(parkParkingSpaceNew);
				merge(parkAuthorize);
				parkParkingSpaceNew.setStatus(ParkConstUtil.PARKINGSPACE_USED);
				parkParkingSpaceBiz.merge(parkParkingSpaceNew);
				parkingSpacesIndex++;
			}
		}
		// Sets "park.autoParkingSpace" to "false" once every area has been processed.
		PropertiesUtil.setProperty("park.autoParkingSpace", "false");
	}

	private List<ParkAuthorize> getAuthByAreaId(Integer parkingAreaId) {
		Criteria criteria = createCriteria();
		criteria.createAlias("parkCarType", "parkCarType", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.eq("parkCarType.type", ParkConstUtil.CAR_TYPE_FIX));
		criteria.createAlias("parkEntranceAreaSet", "parkEntranceAreaSet", CriteriaSpecification.LEFT_JOIN);
		criteria.createAlias("parkEntranceAreaSet.parkParkingArea", "parkParkingArea", CriteriaSpecification.LEFT_JOIN);
		criteria.add(Restrictions.eq("parkParkingArea.id", parkingAreaId));
		return criteria.list();
	}

	public boolean displayParkingSpaceChange(String newDisplayParkingSpace) {
		boolean allow = true;
		String oldDisplayParkingSpace = PropertiesUtil.getValue("park.displayParkingSpace");
		// As with the parking model, a switch is examined only for a non-null value that differs
		// from the current property, and the property is not written here.
		if(Validator.isNotNull(newDisplayParkingSpace) && !newDisplayParkingSpace.equals(oldDisplayParkingSpace)) {
			Criteria criteria = createCriteria();
			criteria.createAlias("parkCarType", "parkCarType");
			criteria.add(Restrictions.ne("parkCarType.code", "tempA"));
			List<ParkAuthorize> parkAuthorizeList = criteria.list();
			if(Validator.isNotNull(parkAuthorizeList)) {
				// Turning display off clears space data from non-"tempA" authorizations. Turning
				// it on is refused while such authorizations exist.
				if("true".equals(oldDisplayParkingSpace)) {
					hideParkingSpace(parkAuthorizeList);
				} else {
					allow = false;
				}
			}
			if(allow) {
				List<ParkParkingArea> parkParkingAreaList = parkParkingAreaBiz.getAll();
				for(ParkParkingArea parkParkingArea : parkParkingAreaList) {
					if("true".equals(oldDisplayParkingSpace)) { //原先显示停车位时，按停车位数目设置车位数
						// When leaving display mode, each area's parkingLot becomes its number of
						// spaces, counted before all spaces are deleted below; when entering it,
						// the value is set to 0.
						Integer lot = parkParkingSpaceBiz.countByProperties(new String[] {"parkParkingArea.id"}, new Object[] {parkParkingArea.getId()});
						parkParkingArea.setParkingLot(lot);
					}else{
						parkParkingArea.setParkingLot(0);
					}
				}
				if("true".equals(oldDisplayParkingSpace)) { //原先显示停车位时，清除停车位表
					// The space table is emptied only after the counts above have been taken.
					parkParkingSpaceBiz.deleteAll();
				}
			}
		}
		return allow;
	}

	private void hideParkingSpace(List<ParkAuthorize> parkAuthorizeList) {
		for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
			Set<ParkCarNumber> parkCarNumberSet = parkAuthorize.getParkPerson().getParkCarNumberSet();
			for(ParkCarNumber parkCarNumber : parkCarNumberSet) {
				// Every plate of the person loses its parking-lot text, because spaces are no
				// longer shown.
				parkCarNumber.setParkingLot("");
				parkCarNumberBiz.merge(parkCarNumber);
			}
			parkAuthorize.setParkParkingSpace(null);
			this.merge(parkAuthorize);
			// Flushing after each merge writes the null space reference before
			// parkParkingSpaceBiz.deleteAll removes the spaces.
			this.flush();
		}
	}
	
}
