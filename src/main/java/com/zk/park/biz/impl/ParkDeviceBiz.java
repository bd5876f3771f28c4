/*
 * Manages parking-lane devices. It handles their database records, the licence and controller
 * checks run when a device is added or edited, and the handling of plate recognitions that are
 * routed into check-in or check-out. It also pushes parameters, charge rules and clear, reset and
 * time commands to devices, and reads parameters, plate lists, charge rules and stored records
 * back from them. Each device command follows one pattern: take the device Handle from
 * ControllerHolderInit.allDeviceMap by IP, send a request through parkWebSocketFun, which returns
 * a message id, and look up the reply in Redis by that id with ParkCommonUtil. A negative ret is
 * mapped to a message from the parkDeviceErrorCode dictionary. routeBusiness, singleDevMode and
 * masterSlaveMode share the last accepted recognition per channel in Redis under
 * PARK_CHANNEL_<channelId>.
 */
package com.zk.park.biz.impl;

import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.util.BaseTimeUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.FileUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.dao.IParkDeviceDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkDeviceOption;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service holding no state of its own beyond the injected collaborators, so one instance
 * can serve all devices; per-channel state lives in Redis and per-device handles live in
 * ControllerHolderInit.allDeviceMap.
 */
@Service
public class ParkDeviceBiz extends BaseBiz<ParkDevice, IParkDeviceDao> implements IParkDeviceBiz  {
	
	private static Logger logger = Logger.getLogger(ParkDeviceBiz.class);
	
	@Autowired
    private IParkChannelBiz parkChannelBiz;
    
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    
    @Autowired
    private IParkRecordoutBiz parkRecordoutBiz;
    
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    
    @Autowired
    private IParkBlackWhiteBiz parkBlackWhiteBiz; 
    
    /**
     * Supplies the parking lot's temporary charge rule that syncCharging pushes to a device.
     */
    @Autowired
    private IParkTemporaryChargeBiz parkTemporaryChargeBiz;
    
    /**
     * Used by setOfflineParam to decide whether temporary cars are authorized at the device's
     * entrance area, and by cleanAuthorize to clear a device's authorizations.
     */
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    
    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;
    
    /**
     * Provides the highest charge-record log id already stored per device, which is the offset for
     * reading charge records back.
     */
    @Autowired
    private IParkParkingMeterBiz parkParkingMeterBiz;
    
    /**
     * Stores the option flags a device reports in its function list; editDevice and
     * getDeviceOption replace them.
     */
    @Autowired
    private IParkDeviceOptionBiz parkDeviceOptionBiz;
    
    /**
     * Priorities value given to every newly added device in editDevice.
     */
    public static final Short DEV_PRIORITIES = 0;
    /**
     * Avoption value given to every newly added device in editDevice.
     */
    public static final Short DEV_AVOPTION = 0;
    
    /**
     * Takes a comma-separated id list such as "4,9". Every id is checked before anything is
     * deleted, so a single device that is still bound to a channel aborts the whole batch with a
     * ZKBusinessException naming that device's IP and channel. A non-numeric id fails in
     * Integer.valueOf before any deletion.
     */
    @Override
    public void del(String ids){
    	String[] parkDeviceIds = ids.split(",");
		for (int i = 0; i < parkDeviceIds.length; i++) {
			ParkDevice parkDevice = get(Integer.valueOf(parkDeviceIds[i]));
			if(null != parkDevice.getParkChannel()){
				throw new ZKBusinessException("500",parkDevice.getIpAddress()+ "${park_device_delDevTip}"+parkDevice.getParkChannel().getName());
			}
		}
		// Reached only after every id has passed the channel check, so deletion is all or nothing
		// with respect to that check.
		deleteByIds(parkDeviceIds);
    }
    
    /**
     * Writes only when the stored status differs from the requested one, so repeating the same
     * enable or disable call causes no merge.
     */
    @Override
    public void enableOrDisableDev(short isEnable, Integer id){
    	ParkDevice dev = dao.get(id);
    	if(dev.getStatus() != isEnable){
    		dev.setStatus(isEnable);
    		dao.merge(dev);
    	}
    }

	@Override
	public List<ParkDevice> getDeviceListByChannelId(String channelId) {
		// The channel id is passed as a string straight to the DAO query.
		return dao.getDeviceList(channelId);
	}

	@Override
	public List<ParkDevice> getDeviceByChaIdAndPriorities(String channelId,
			Short priorities) {
		
		return dao.getDeviceByChaIdAndPriorities(channelId, priorities);
	}

	/**
	 * The IP address is the device's lookup key in this class; routeBusiness, getDeviceOption and
	 * the sync and read calls all find the device through it.
	 */
	@Override
	public ParkDevice getDevByIP(String devIP) {
		
		return dao.findUniqueBy("ipAddress", devIP);
	}

	@Override
	public List<?> getAllDevByChanId() {
		
		// The HQL text is looked up by name from SQLUtil rather than written here.
		return dao.find(SQLUtil.getHQL("park.parkDeviceBiz.getAllDevByChanId"));
	}

	@Override
	public List<ParkDevice> getDeviceBySnAndIP(String sn, String ipAddress) {
		
		return dao.getDeviceBySnAndIP(sn, ipAddress);
	}
	
	@Override
	public int getBeforeLicensedCount(){
		return dao.getBeforeLicensedCount();
	}

	@Override
	public List<ParkDevice> getDevByEntranceAreaId(Integer entrAreaId) {
		
		return dao.getDevByEntranceAreaId(entrAreaId);
	}

	/**
	 * Returns the channel ids of the given devices joined by commas, leaving out devices without a
	 * channel (channel_id must be above 0). For example, "3, 5" with device 3 on channel 7 and
	 * device 5 on channel 9 gives "7,9". Null, empty or non-numeric input returns "".
	 */
	@Override
	public String getChanelIdByDevId(String devAry) {
		
		StringBuffer strBuf = new StringBuffer();
		// only a comma-separated list of numeric ids may be put into the SQL
		if(devAry == null || !devAry.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")){
			return strBuf.toString();
		}
		List<Integer> channelIdAry = dao.findBySQL(String.format("select channel_id from park_device where id in (%s) and channel_id > 0",devAry));
		if(Validator.isNotNull(channelIdAry)){
			for (Integer chanelId : channelIdAry) {
				strBuf.append(chanelId).append(",");
			}
			// Removes the trailing comma left by the loop; this runs only when at least one id was
			// appended, so the buffer is never empty here.
			strBuf.deleteCharAt(strBuf.length()-1);
		}
		return strBuf.toString();
	}

	/**
	 * Forwards a recognized plate to the attendance module, but only when the "att" system module
	 * exists and park.runningMode is "lprCamera".
	 */
	@Override
	public void sendCarInfoToAtt(String pin,Timestamp triggerTime,ParkDevice parkDevice) {
		boolean needOrderMealFunct = AuthOperateUtil.isExistInSystemModule("att");
		if(needOrderMealFunct && PropertiesUtil.getValue("park.runningMode").equals("lprCamera")){// 存在高级考勤
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("pin", pin);
			dataMap.put("time", triggerTime.toString());
			dataMap.put("module","park");
			dataMap.put("relevantId", String.valueOf(parkDevice.getId()));
			try {
				// The call is made by reflection on the bean attTransactionBiz, so this class has
				// no compile-time dependency on it; any failure is logged and not passed on to the
				// caller.
				InvokeUtil.invokeObjMethod("attTransactionBiz","dataPush", new Class[]{Map.class},new Object[]{dataMap},true);
			} catch (Exception e) {
				logger.error(e);
			}
		}
    
		
	}

	/**
	 * Returns an empty map when the device id is not found. Otherwise it walks device, channel,
	 * pavilion and entrance area, so the device must be bound to a channel.
	 */
	@Override
	public Object getInfoByDevId(Integer devId) {
		Map<String,String> info = new HashMap<String, String>();
		ParkDevice dev = dao.get(devId);
		if(Validator.isNotNull(dev)){
			info.put("devName", dev.getName());
			info.put("entranceAreaId", String.valueOf(dev.getParkChannel().getParkPavilio().getParkEntranceArea().getId()));
			info.put("entranceAreaName", dev.getParkChannel().getParkPavilio().getParkEntranceArea().getName());
			info.put("channelState", String.valueOf(dev.getParkChannel().getState()));
		}
		return info;
	}

	/**
	 * Entry point for a plate recognition reported by the device identified by handle. The handle
	 * must be known in Redis (PARK_DEV_INFO_<handle>), and PARK_DEV_HANDLE_<handle> must map it to
	 * a device IP. Three filters run in order, and each deletes the captured photo and stops
	 * processing when it rejects the read. After that, the channel state decides between the
	 * check-in and check-out flows.
	 */
	@Override
	public void routeBusiness(String license, long handle, String phoPath) {
		
		if(ParkRedisUtil.exists("PARK_DEV_INFO_"+handle)){
			//获取ipc对象
			String devIp = ParkRedisUtil.get("PARK_DEV_HANDLE_"+handle);
			ParkDevice dev = getDevByIP(devIp);
			//ipc对应的通道不存在时不执行
			if(!(Validator.isNotNull(dev) && Validator.isNotNull(dev.getParkChannel()))){
				return;
			}
			// The channel is loaded through parkChannelBiz by id, and its state picks the flow
			// below.
			ParkChannel parkChannel = (ParkChannel)parkChannelBiz.get(dev.getParkChannel().getId());
			// One timestamp is used for all three filters and as both check-in and check-out time,
			// so every comparison and record agrees on the moment of recognition.
			Timestamp onTime = new Timestamp(System.currentTimeMillis());
			
			//以下情况 不执行成功后续业务
			//1：单设备模式的通道对同一个车在间隔时间内重复识别不处理
			/* 单设备模式 判断是否是同一车辆 */
			boolean sameLicenseInterval = singleDevMode(parkChannel, license, onTime);
			// singleDevMode only acts on channels with fewer than two devices and masterSlaveMode
			// only on channels with two or more. At most one of them reads or writes the
			// PARK_CHANNEL_ cache on a given call.
			if(!sameLicenseInterval){
				delInvalidPhoto(phoPath);
				logger.info("ParkNetlibSDK routeBusiness masterSlaveMode ： Single device with the same license plate recognition interval 30s！");
				return;
			}
			
			//2：主副设备模式 同一车牌在间隔时间内被重复识别时不执行后续业务
			if(!masterSlaveMode(parkChannel,dev,license,onTime)){
				delInvalidPhoto(phoPath);
				logger.info("ParkNetlibSDK routeBusiness masterSlaveMode ： Insufficient condition！");
				return;
			}
			
			//3：单通道模式：同一岗亭有多个通道时 同一车牌在另一个通道有进出记录不执行后续业务
			if(!singleChannelMode(parkChannel, license, onTime)){
				delInvalidPhoto(phoPath);
				logger.info("ParkNetlibSDK routeBusiness singleChannelMode ： Insufficient condition！");
				return;
			}
			
			ParkProcessParameter parameter = new ParkProcessParameter();
			/* 从设备识别时 以同通道的主设备作为后续业务流程的参数 */
			if(dev.getPriorities() == ParkConstUtil.DEVICE_SLAVE){
				String[] fieldAry = {"parkChannel.id","priorities"};
				Object[] valueAry = {parkChannel.getId(),ParkConstUtil.DEVICE_MASTER};
				// Looks up the device with the same channel id and DEVICE_MASTER priorities. From
				// here on the master device, not the slave that made the read, is passed into the
				// check-in or check-out flow and names the callback key below.
				dev = dao.findUniqueByProperties(fieldAry, valueAry);
			}
			parameter.setDevice(dev);
			parameter.setPhotoPath(phoPath);
			parameter.setLicense(license);
			parameter.setCheckinTime(onTime);
			// The callback value is a time derived from onTime by ParkCommonUtil.pastTime with the
			// arguments 0 and -3, stored per device IP as epoch milliseconds.
			Timestamp newTime = ParkCommonUtil.pastTime(onTime, 0, -3);
			ParkRedisUtil.set("PARK_CALLBACK_CARNUM_"+dev.getIpAddress(), String.valueOf(newTime.getTime()));
			// 车道状态为可进入时，走入场流程
			Short state = parkChannel.getState();
			// Both CAR_IN and CART_IN count as entrance states; every other channel state goes to
			// checkout, which also gets onTime as its checkout time.
			if (state == ParkConstUtil.CHANNEL_STATE_CAR_IN
					|| state == ParkConstUtil.CHANNEL_STATE_CART_IN) {
				logger.info("===========checkin===========");
				parkRecordinBiz.checkinProcess(parameter);
			} else {
				logger.info("===========checkout===========");
				parameter.setCheckoutTime(onTime);
				parkRecordoutBiz.checkoutProcess(parameter);
			}
		}else {
			// Reached when the handle has no PARK_DEV_INFO_ entry in Redis; nothing is processed
			// and the photo is kept.
			logger.error("routeBusiness IPC not fond ! ");
		}
	}

	/**
	 * Applies only when the pavilion's OnechannelFlag equals SINGLE_CHANNEL_MODE and the pavilion
	 * has more than one channel; otherwise returns true. For each other channel it queries records
	 * for the plate in that channel's direction: entry records for entrance-state channels, exit
	 * records otherwise. Any hit returns false. Example: a pavilion with entrance channel A and
	 * exit channel B. A read at B for a plate that getRecordinByChannelAndLicense finds on A for
	 * onTime returns false, and no checkout runs.
	 */
	private boolean singleChannelMode(ParkChannel channel, String license ,Timestamp onTime){
		boolean ret = true; // true 执行后续业务 false 不执行后续业务
		ParkPavilio pavilio = (ParkPavilio)parkPavilioBiz.get(channel.getParkPavilio().getId());
		List<ParkChannel> channelList = parkChannelBiz.getChannelByPavilio(pavilio);
		if(pavilio.getOnechannelFlag() == ParkConstUtil.SINGLE_CHANNEL_MODE && channelList.size() > 1){
			for (ParkChannel chan : channelList) {
				// The recognizing channel itself is skipped, because only records on the other
				// channels of the pavilion matter.
				if(Objects.equals(chan.getId(), channel.getId())){
					continue;
				}
				Short state = chan.getState();
				List<ParkRecordin> recordinList = null;
				List<ParkRecordout> recordoutList = null;
				if (state == ParkConstUtil.CHANNEL_STATE_CAR_IN
						|| state == ParkConstUtil.CHANNEL_STATE_CART_IN) {
					recordinList = parkRecordinBiz.getRecordinByChannelAndLicense(chan.getId(), license,onTime);
				}else {
					recordoutList = parkRecordoutBiz.getRecordoutByChannelAndLicense(chan.getId(), license,onTime);
				}
				if((Validator.isNotNull(recordinList) && recordinList.size() > 0) ||
						(Validator.isNotNull(recordoutList) && recordoutList.size() > 0)){
					ret = false;
				}
			}
		}
		return ret;
	}
	
	// 单设备通道：同一车牌在间隔时间内重复识别时不执行后续业务
	private boolean singleDevMode(ParkChannel channel, String license, Timestamp onTime){
		boolean ret = true;
		List<ParkDevice> devList = getDeviceListByChannelId(String.valueOf(channel.getId()));
		ParkPavilio pavilio = (ParkPavilio)parkPavilioBiz.get(channel.getParkPavilio().getId());
		if(pavilio.getOnechannelFlag() == ParkConstUtil.SINGLE_CHANNEL_MODE ||
				pavilio.getWidechannelFlag() == ParkConstUtil.WIDECHANNELFLAG_TRUE ||
				devList.size() >= 2){
			return ret;
		}
		
		JSONObject chanObj = ParkRedisUtil.getJson("PARK_CHANNEL_"+channel.getId());
		// The first read on a channel only seeds the cache and is always accepted.
		if(Validator.isNull(chanObj)){
			
			chanObj = new JSONObject();
			JSONObjectUtil.setToJson(chanObj, "license", license);
			JSONObjectUtil.setToJson(chanObj, "onTime", onTime);
			ParkRedisUtil.setJson("PARK_CHANNEL_"+channel.getId(), chanObj);
			
		}else{
			try {
				// timeDiff is in milliseconds, so park.intervalTime is compared as milliseconds.
				// With 30000, a repeat of the same plate 12000 ms later is rejected; the same
				// plate 40000 ms later is accepted and refreshes the cache.
				int intervalTime = Integer.valueOf(PropertiesUtil.getValue("park.intervalTime"));
				long timeDiff = onTime.getTime() - BaseTimeUtil.stringToTimestamp(chanObj.getString("onTime")).getTime();
				if(license.equals(chanObj.getString("license")) && (timeDiff < intervalTime)){
					// The cache is not updated on rejection, so the interval keeps counting from
					// the last accepted read, not from the latest repeat.
					return ret = false;
				}else{
					JSONObjectUtil.setToJson(chanObj, "license", license);
					JSONObjectUtil.setToJson(chanObj, "onTime", onTime);
					ParkRedisUtil.setJson("PARK_CHANNEL_"+channel.getId(), chanObj);
				}
			} catch (Exception e) {
				// An unreadable cache entry or interval setting is only printed, and the read is
				// accepted.
				e.printStackTrace();
			}
			
		}
		return ret;
	}
	// 多设备通道：同一车牌在间隔时间内重复识别时不执行后续业务
	private boolean masterSlaveMode(ParkChannel channel, ParkDevice dev, String license, Timestamp onTime){
		boolean ret = true;
		
		try {
			List<ParkDevice> devList = getDeviceListByChannelId(String.valueOf(channel.getId()));
			ParkPavilio pavilio = (ParkPavilio)parkPavilioBiz.get(channel.getParkPavilio().getId());
			if(pavilio.getOnechannelFlag() == ParkConstUtil.SINGLE_CHANNEL_MODE ||
					pavilio.getWidechannelFlag() == ParkConstUtil.WIDECHANNELFLAG_TRUE ||
							devList.size() < 2){
				return ret;
			}
			JSONObject chanObj = ParkRedisUtil.getJson("PARK_CHANNEL_"+channel.getId());
			if(Validator.isNull(chanObj)){
				
				chanObj = new JSONObject();
				chanObj.put("license", license);
				chanObj.put("onTime", onTime);
				chanObj.put("priorities", dev.getPriorities());
				
				ParkRedisUtil.setJson("PARK_CHANNEL_"+channel.getId(), chanObj);
				
			}else{
				
				int intervalTime = Integer.valueOf(PropertiesUtil.getValue("park.intervalTime"));
				long timeDiff = onTime.getTime() - BaseTimeUtil.stringToTimestamp(chanObj.getString("onTime")).getTime();
				if(license.equals(chanObj.getString("license")) && (timeDiff < intervalTime)){
					 ret = false;
		             
				}else{
					chanObj.put("license", license);
					chanObj.put("onTime", onTime);
					chanObj.put("priorities", dev.getPriorities());
					ParkRedisUtil.setJson("PARK_CHANNEL_"+channel.getId(), chanObj);
				}
				
			}
			
		} catch (JSONException e) {
			logger.error("ParkNetlibSDK masterSlaveMode error !", e);
			throw new RuntimeException(e);
		} catch (Exception e) {
			logger.error("ParkNetlibSDK masterSlaveMode error !", e);
			throw new RuntimeException(e);
		}
		
		return ret;
		
	}
	
	/**
	 * The three parts are joined with no separator, so park.photoSavePath and park.photoFixPath
	 * must already end in whatever separator the path needs.
	 */
	private void delInvalidPhoto(String photoPath) {
		String headDire = PropertiesUtil.getValue("park.photoSavePath");
		String secondDire = PropertiesUtil.getValue("park.photoFixPath");
		FileUtil.deleteFile(headDire + secondDire + photoPath);
	}
	
	/**
	 * Every device command starts from this success result (ret 0 and the success message) and
	 * overwrites ret and msg only when the device reports a negative code.
	 */
	private JSONObject getBaseRetJson() {
		JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "msg", "${common_op_succeed}");
		JSONObjectUtil.setToJson(retJson, "ret", 0);
		return retJson;
	}
	
	/**
	 * Produces the minimal request body containing only Handle, read as a string from the device's
	 * entry in allDeviceMap and converted to a long. If the entry has no handle, the JSONException
	 * is printed and an object without Handle is returned.
	 */
	private JSONObject getBaseParamObj(String devIp) {
		JSONObject paramObj = new JSONObject();
		try {
			JSONObject devObj = (JSONObject) ControllerHolderInit.allDeviceMap.get(devIp);
			String handle = devObj.getString("handle");
			JSONObjectUtil.setToJson(paramObj, "Handle", Long.valueOf(handle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramObj;
	}
	
	/**
	 * Pushes the full offline parameter set from setOfflineParam to the device. searchRedisByKey
	 * returns only the numeric ret for the message id; negative values become the error message.
	 */
	@Override
	public JSONObject syncParams(String devIp) {
		JSONObject retJson = getBaseRetJson();
		
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
		JSONObject paramObj = setOfflineParam(devIp);
		String msgId = controllerHolderInit.parkWebSocketFun.setOfflineParam(paramObj);
		int ret = ParkCommonUtil.searchRedisByKey(msgId);
		if(ret < 0){
			JSONObjectUtil.setToJson(retJson, "ret", ret);
			DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
			JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
		}
		return retJson;
	}

	/**
	 * Clears both charge tables on the device first and returns at once if that fails. Channels in
	 * state CAR_IN or CAR_OUT then get nothing pushed and report success. For other states, the
	 * first temporary charge rule of the parking lot with car type code "tempA" is sent as Type 3.
	 * Its extend rows are sent as Type 4 only when the first send succeeded. A lot without such a
	 * rule returns ret -2.
	 */
	@Override
	public JSONObject syncCharging(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			retJson = cleanCharging(devIp);
			if(retJson.getInt("ret") < 0){
				return retJson;
			}
			
			ParkDevice parkDevice = (ParkDevice) findUniqueBy("ipAddress", devIp);
			ParkChannel parkChannel =  parkDevice.getParkChannel();	
			// CAR_IN and CAR_OUT are the states setOfflineParam treats as small channels, which
			// are given a MinCharge of "0"; for them only the clearing above takes effect.
			if(ParkConstUtil.CHANNEL_STATE_CAR_IN.equals(parkChannel.getState()) || ParkConstUtil.CHANNEL_STATE_CAR_OUT.equals(parkChannel.getState())){
				
			}else{
				ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
				// The lot is reached through channel, pavilion, entrance area and parking area, so
				// every link must be set for a device that is to receive charge rules.
				Integer parkingLotId = parkChannel.getParkPavilio().getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
				List<ParkTemporaryCharge> parkTemporaryChargeList = parkTemporaryChargeBiz.findBy(new String[]{"parkParkingLot.id","parkCarType.code"}, new Object[]{parkingLotId,"tempA"});
				if(Validator.isNotNull(parkTemporaryChargeList)){
					ParkTemporaryCharge parkTemporaryCharge = parkTemporaryChargeList.get(0);
					JSONObject devObj = (JSONObject) ControllerHolderInit.allDeviceMap.get(devIp);
					String handle = devObj.getString("handle");
					JSONObject paramObj = setChargeParam(handle,parkTemporaryCharge);
					String msgId = controllerHolderInit.parkWebSocketFun.setDeviceData(paramObj);
					
					int ret = ParkCommonUtil.searchRedisByKey(msgId);
					// The extend rows are sent only after the main rule was accepted; ret then
					// holds whichever step ran last.
					if(ret >= 0){
						JSONObject paramObjExtend = setChargeExtendParam(handle,parkTemporaryCharge);
						msgId = controllerHolderInit.parkWebSocketFun.setDeviceData(paramObjExtend);
						ret = ParkCommonUtil.searchRedisByKey(msgId);
					}
					if(ret < 0){
						JSONObjectUtil.setToJson(retJson, "ret", ret);
						DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
						JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
					}
				}else{
					JSONObjectUtil.setToJson(retJson, "ret", -2);
					JSONObjectUtil.setToJson(retJson, "msg", "${park_offlineSet_noChargeParkingLot}");
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Time setting is done wholly by ControllerHolderInit.setDeviceTime; only its integer result
	 * is translated here.
	 */
	@Override
	public JSONObject syncTime(String devIp) {
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
		int ret = controllerHolderInit.setDeviceTime(devIp);
		JSONObject retJson = getBaseRetJson();
		if(ret < 0){
			JSONObjectUtil.setToJson(retJson, "ret", ret);
			DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
			JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
		}
		return retJson;
	}

	/**
	 * Reads the device's offline parameters and returns them through getOfflineParamLocal as
	 * localized key and value pairs. The data field is always present and stays an empty object
	 * when the device reports an error.
	 */
	@Override
	public JSONObject readParams(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getOfflineParam(paramObj);
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
			JSONObject dataJson = new JSONObject();
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				dataJson = getOfflineParamLocal(msgJson.getJSONObject("data"));
			}
			JSONObjectUtil.setToJson(retJson, "data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * Reads a plate list from the device, with t selecting the black list (OPEN_TYPE_BLACK) or
	 * another list. Up to 8192 entries are requested. With system.language "zh_CN" the reply's
	 * PlateList is a ';'-delimited string; otherwise a different call is used whose PlateList is a
	 * JSON array. The language test is repeated below so that the parser matches the call that was
	 * made.
	 */
	@Override
	public JSONObject readPlateList(String devIp,Short t) {
		String msgId = "";
		JSONObject retJson = getBaseRetJson();
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "t", t);
			JSONObjectUtil.setToJson(paramObj, "Count", "8192");
			
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
	            msgId = controllerHolderInit.parkWebSocketFun.exportPlateList(paramObj);
			}else{
	            msgId = controllerHolderInit.parkWebSocketFun.exportPlateListExt(paramObj);
			}
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
			// count is preset to 0 so that an error reply still carries a count; on success it is
			// overwritten with the device's Count.
			JSONObjectUtil.setToJson(retJson, "count", 0);
			JSONArray dataArray = new JSONArray();
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				int count = msgJson.getJSONObject("data").getInt("Count");
				JSONObjectUtil.setToJson(retJson, "count", count);
				if("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))){
					String plateList = msgJson.getJSONObject("data").getString("PlateList");
					if(Validator.isNotNull(plateList)){
						dataArray = assemblyCarInfo(plateList,t);
					}
				}else{
					JSONArray plateAry = msgJson.getJSONObject("data").getJSONArray("PlateList");
					if(Validator.isNotNull(plateAry)){
						dataArray = assemblyCarInfoExt(plateAry,t);
					}
				}

			}
			JSONObjectUtil.setToJson(retJson, "data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Parses the array form of the plate list. Black-list entries keep only Plate; other lists
	 * also keep FromDate and ToDate as start and end time.
	 */
	private JSONArray assemblyCarInfoExt(JSONArray plateAry,Short t) throws JSONException{
		JSONArray dataArray = new JSONArray();
		for (int i = 0; i < plateAry.length(); i++) {
			JSONObject obj = (JSONObject) plateAry.get(i);
			if(ParkConstUtil.OPEN_TYPE_BLACK.equals(t)){
				JSONObject jsonObject = new JSONObject();
				JSONObjectUtil.setToJson(jsonObject, "${park_blackWhite_carNumber}", obj.get("Plate"));
				dataArray.put(jsonObject);
			}else{
				JSONObject jsonObject = new JSONObject();
				JSONObjectUtil.setToJson(jsonObject, "${park_blackWhite_carNumber}", obj.get("Plate"));
				JSONObjectUtil.setToJson(jsonObject, "${common_startTime}", obj.get("FromDate"));
				JSONObjectUtil.setToJson(jsonObject, "${common_endTime}", obj.get("ToDate"));
				dataArray.put(jsonObject);
			}
		}
		return dataArray;
	}
	
	/**
	 * Parses the string form, with entries separated by ';'. Black-list entries keep only their
	 * first space-separated token. Other entries are split on spaces and mapped in order to car
	 * number, start time and end time, so "X1 a b" gives car number X1, start a and end b.
	 */
	private JSONArray assemblyCarInfo(String plateList,Short t){
		JSONArray dataArray = new JSONArray();
		String[] plateArray = plateList.split(";");
		if(ParkConstUtil.OPEN_TYPE_BLACK.equals(t)){
			dataArray = getBlackPlateLocal(plateArray);
		}else{
			for (String plate : plateArray) {
				dataArray.put(getWhitePlateLocal(plate));
			}
		}	
		return dataArray;
	}

	/**
	 * Reads the main temporary charge rule and its extend rows in two requests. Each first asks
	 * getDeviceDataCount how many entries exist, then fetches them from offset 0. A negative ret
	 * in either reply fails the read. On success, element 0 of data is the decoded main rule,
	 * followed by one element per ';'-separated extend entry.
	 */
	@Override
	public JSONObject readCharging(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "Type", ParkConstUtil.OFFLINE_TEMPCHARGE);
			JSONObjectUtil.setToJson(paramObj, "Offset", 0);
			JSONObjectUtil.setToJson(paramObj, "Count", getDeviceDataCount(ParkConstUtil.OFFLINE_TEMPCHARGE,devIp));
			String msgId = controllerHolderInit.parkWebSocketFun.getDeviceData(paramObj);
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
		
			JSONObject paramObjEx = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObjEx, "Type", ParkConstUtil.OFFLINE_TEMPCHARGE_EXTEND);
			JSONObjectUtil.setToJson(paramObjEx, "Offset", 0);
			JSONObjectUtil.setToJson(paramObjEx, "Count", getDeviceDataCount(ParkConstUtil.OFFLINE_TEMPCHARGE_EXTEND,devIp));
			String msgIdEx = controllerHolderInit.parkWebSocketFun.getDeviceData(paramObjEx);
			JSONObject msgJsonEx = ParkCommonUtil.searchRedisDataByKey(msgIdEx);
			int retEx = msgJsonEx.getInt("ret");
			JSONArray dataArray = new JSONArray();
			if(ret < 0 || retEx < 0){
				ret = ret < 0 ? ret : retEx;
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				String dataBuf = msgJson.getJSONObject("data").getString("DataBuf");
				// Extend entries are decoded only when the main rule's buffer is non-empty.
				if(Validator.isNotNull(dataBuf)){
					dataArray.put(getChargeParamLocal(dataBuf));
					String dataBufEx = msgJsonEx.getJSONObject("data").getString("DataBuf");
					if(Validator.isNotNull(dataBufEx)){
						String[] chargeExtendDataBufArray = dataBufEx.split(";");
						for (int i = 0; i < chargeExtendDataBufArray.length; i++) {
							dataArray.put(getChargeExtendParamLocal(chargeExtendDataBufArray[i]));
						}
					}
				}
				
			}
			JSONObjectUtil.setToJson(retJson, "data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * Runs when a device comes back online and imports the entry and exit records it stored while
	 * offline. The offset is the larger of the highest entry and exit log ids already saved for
	 * this IP, so only newer records are fetched. For example, 40 and 55 give offset 55. The
	 * records are saved, not returned, so count and data in the result describe an empty array.
	 */
	@Override
	public JSONObject readInOutRecord(String devIp) {
		logger.info("===PARK===readInOutRecord===设备打开时，开始获取断线期间的进出场记录===" + devIp);
		JSONObject retJson = getBaseRetJson();
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "Type", ParkConstUtil.OFFLINE_INOUT_RECORD);
			int total = getDeviceDataCount(ParkConstUtil.OFFLINE_INOUT_RECORD,devIp);
			int maxRecordin = parkRecordinBiz.getMaxRecordinLogId(devIp);
			int maxRecordout = parkRecordoutBiz.getMaxRecordoutLogId(devIp);
			int offset = maxRecordin > maxRecordout?maxRecordin : maxRecordout;
			JSONObjectUtil.setToJson(paramObj, "Offset", offset);
			JSONObjectUtil.setToJson(paramObj, "Count", total);
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getDeviceData(paramObj);
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
			JSONObjectUtil.setToJson(retJson, "count", 0);
			JSONArray dataArray = new JSONArray();
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				String dataBuf = msgJson.getJSONObject("data").getString("DataBuf");
				if(Validator.isNotNull(dataBuf)){
					String[] inOutRecordArray = dataBuf.split(";");
					for (String inOutRecord : inOutRecordArray) {
						String[] valus = inOutRecord.split(",");
						// A usable record has exactly 12 comma-separated fields. Field 5 must
						// equal this device's IP, field 8 must be "0" and field 6 must appear in
						// the passEvnet list. Field 4 then chooses the flow: "0" saves an entry
						// record, any other value an exit record.
						if(valus.length == 12){
							String passEvnet = "101,103,105,107,108,109,110";
							if(valus[5].equals(devIp) && "0".equals(valus[8])
									&& ("," + passEvnet + ",").contains("," + valus[6] + ",")){
								if("0".equals(valus[4])){
									logger.info("===PARK===readInOutRecord===设备打开时，获取断线期间的进场记录===" + inOutRecord);
									parkRecordinBiz.saveRecordinByLog(inOutRecord);
								} else {
									logger.info("===PARK===readInOutRecord===设备打开时，获取断线期间的出场记录===" + inOutRecord);
									parkRecordoutBiz.saveRecordoutByLog(inOutRecord);
								}
							}
						}
					}
				}
				JSONObjectUtil.setToJson(retJson, "count", dataArray.length());
			}
			JSONObjectUtil.setToJson(retJson, "data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * Imports charge records stored while the device was offline, starting after the highest meter
	 * log id already saved for this IP. Each record with exactly 10 comma-separated fields is
	 * saved through saveMeterByLog together with the device IP. As in readInOutRecord, the
	 * returned count and data describe an empty array.
	 */
	@Override
	public JSONObject readChargeRecord(String devIp) {
		logger.info("===PARK===readInOutRecord===设备打开时，开始获取断线期间的收费记录===" + devIp);
		JSONObject retJson = getBaseRetJson();
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "Type", ParkConstUtil.OFFLINE_CHARGE_RECORD);
			int total = getDeviceDataCount(ParkConstUtil.OFFLINE_CHARGE_RECORD,devIp);
			int offset = parkParkingMeterBiz.getMaxMeterLogId(devIp);
			JSONObjectUtil.setToJson(paramObj, "Offset", offset);
			JSONObjectUtil.setToJson(paramObj, "Count", total);
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getDeviceData(paramObj);
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
			JSONObjectUtil.setToJson(retJson, "count", 0);
			JSONArray dataArray = new JSONArray();
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				String dataBuf = msgJson.getJSONObject("data").getString("DataBuf");
				if(Validator.isNotNull(dataBuf)){
					String[] chargeRecordArray = dataBuf.split(";");
					for (String chargeRecord : chargeRecordArray) {
						String[] values = chargeRecord.split(",");
						if(values.length == 10){
							logger.info("===PARK===readInOutRecord===设备打开时，获取断线期间的收费记录===" + chargeRecord);
							parkParkingMeterBiz.saveMeterByLog(chargeRecord,devIp);
						}
					}
				}
			}
			JSONObjectUtil.setToJson(retJson, "count", dataArray.length());
			JSONObjectUtil.setToJson(retJson, "data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * getSysInfo is sent without a handle. Its reply goes through the same key localization as the
	 * offline parameters, so every key gets the park_offlineSet_ prefix.
	 */
	@Override
	public JSONObject readVersion() {
		JSONObject retJson = getBaseRetJson();
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getSysInfo();
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			int ret = msgJson.getInt("ret");
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
			}else{
				JSONObject dataJson = getOfflineParamLocal(msgJson.getJSONObject("data"));
				JSONObjectUtil.setToJson(retJson, "data", dataJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	/**
	 * Refreshes the stored algorithm, firmware and SDK versions from the device. If the IP is
	 * unknown in the database or has no entry in allDeviceMap, nothing is sent and the default
	 * success result is returned. Unlike most calls here, the reply is read with
	 * searchRedisStringByKey.
	 */
	@Override
	public JSONObject readDevVerInfo(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			ParkDevice parkDevice = (ParkDevice) findUniqueByProperty("ipAddress", devIp);
			if(Validator.isNotNull(parkDevice)){
				JSONObject devObj = (JSONObject) ControllerHolderInit.allDeviceMap.get(devIp);
				if(Validator.isNotNull(devObj)){
					long handle = devObj.getLong("handle");
					ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
					String msgId = controllerHolderInit.parkWebSocketFun.getDevVerInfo(handle);
					JSONObject msgJson = ParkCommonUtil.searchRedisStringByKey(msgId);
					int ret = msgJson.getInt("ret");
					if(ret < 0){
						JSONObjectUtil.setToJson(retJson, "ret", ret);
						DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
						JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + ""));
					}else{
						parkDevice.setAlgorithmVersion(msgJson.getJSONObject("data").getString("Algorithm_Ver"));
						parkDevice.setFirmVersion(msgJson.getJSONObject("data").getString("Firm_Ver"));
						parkDevice.setSdkVersion(msgJson.getJSONObject("data").getString("SDK_Ver"));
						save(parkDevice);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Clearing is done by parkBlackWhiteBiz for list type t; only a negative result is translated
	 * into an error message.
	 */
	@Override
	public JSONObject cleanBlackWhite(String devIp,Short t) {
		JSONObject retJson = getBaseRetJson();
		int ret = parkBlackWhiteBiz.cleanBlackWhiteToDev(t, devIp);
		if(ret < 0){
			JSONObjectUtil.setToJson(retJson, "ret", ret);
	        DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
	        JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+""));
		}
		return retJson;
	}

	/**
	 * Clearing is done by parkAuthorizeBiz; only a negative result is translated into an error
	 * message.
	 */
	@Override
	public JSONObject cleanAuthorize(String devIp) {
		JSONObject retJson = getBaseRetJson();
		int ret = parkAuthorizeBiz.cleanAuthorizeToDev(devIp);
		if(ret < 0){
			JSONObjectUtil.setToJson(retJson, "ret", ret);
	        DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
	        JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+""));
		}
		return retJson;
	}

	/**
	 * Clears the main temporary charge table and then, only if that succeeded, the extend table.
	 * The same request object is reused with Type overwritten. syncCharging relies on both being
	 * empty before it pushes new rules.
	 */
	@Override
	public JSONObject cleanCharging(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "Type", ParkConstUtil.OFFLINE_TEMPCHARGE);
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.clearDeviceData(paramObj);
			int ret = ParkCommonUtil.searchRedisByKey(msgId);
			if(ret >= 0){
				JSONObjectUtil.setToJson(paramObj, "Type", ParkConstUtil.OFFLINE_TEMPCHARGE_EXTEND);
				msgId = controllerHolderInit.parkWebSocketFun.clearDeviceData(paramObj);
				ret = ParkCommonUtil.searchRedisByKey(msgId);
			}
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
		        DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		        JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Sends resetFactory with ResetType 2. On success the message also tells the user that the
	 * device is rebooting.
	 */
	@Override
	public JSONObject recovery(String devIp) {
		JSONObject retJson = getBaseRetJson();
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "ResetType", 2);
			String msgId = controllerHolderInit.parkWebSocketFun.resetFactory(paramObj);
			int ret = ParkCommonUtil.searchRedisByKey(msgId);
			if(ret < 0){
				JSONObjectUtil.setToJson(retJson, "ret", ret);
		        DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		        JSONObjectUtil.setToJson(retJson, "msg", dictionary.getMapByNickName("parkDeviceErrorCode").get(ret+ ""));
			}else{
				JSONObjectUtil.setToJson(retJson, "msg", "${common_op_succeed} ${park_offlineSet_rebooting}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retJson;
	}
	
	/**
	 * Asks the device how many entries of the given type it holds past an offset. For in/out
	 * records and charge records, the offset is computed the same way as in readInOutRecord and
	 * readChargeRecord, so the count covers only records not yet imported. All other types count
	 * from 0. Any ret other than the exact string "0", or a JSON error, yields 0.
	 */
	@Override
	public int getDeviceDataCount(Short type,String devIp) {
		int count = 0;
		try {
			JSONObject paramObj = getBaseParamObj(devIp);
			JSONObjectUtil.setToJson(paramObj, "Type", type);
			JSONObjectUtil.setToJson(paramObj, "Offset", 0);
			if(ParkConstUtil.OFFLINE_INOUT_RECORD.equals(type)){
				int maxRecordin = parkRecordinBiz.getMaxRecordinLogId(devIp);
				int maxRecordout = parkRecordoutBiz.getMaxRecordoutLogId(devIp);
				int offset = maxRecordin > maxRecordout?maxRecordin : maxRecordout;
				JSONObjectUtil.setToJson(paramObj, "Offset", offset);
			}else if(ParkConstUtil.OFFLINE_CHARGE_RECORD.equals(type)){
				int offset = parkParkingMeterBiz.getMaxMeterLogId(devIp);
				JSONObjectUtil.setToJson(paramObj, "Offset", offset);
			}
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getDeviceDataCount(paramObj);
			JSONObject msgJson = ParkCommonUtil.searchRedisDataByKey(msgId);
			if("0".equals(msgJson.getString("ret"))){
				count = msgJson.getJSONObject("data").getInt("Count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Builds the offline parameter set for a device from its channel, pavilion, entrance area, the
	 * temporary-car authorization and park.* properties. The device must be bound to a channel and
	 * present in allDeviceMap.
	 */
	private JSONObject setOfflineParam(String devIp){
		JSONObject params = new JSONObject();
		try {
			ParkDevice parkDevice = (ParkDevice) findUniqueBy("ipAddress", devIp);
			JSONObject devObj = (JSONObject) ControllerHolderInit.allDeviceMap.get(parkDevice.getIpAddress());
			String handle = devObj.getString("handle");
			JSONObjectUtil.setToJson(params, "Handle", Long.valueOf(handle));
			JSONObjectUtil.setToJson(params, "PropertyLogo", PropertiesUtil.getValue("park.companyName"));
			JSONObjectUtil.setToJson(params, "ParkID", parkDevice.getParkChannel().getParkPavilio().getParkEntranceArea().getParkParkingArea().getId());
			Short status = parkDevice.getParkChannel().getState();
			// ParkInOutFlag is 0 for the entrance states CART_IN and CAR_IN and 1 for every other
			// state; getOfflineParamLocal shows 0 as entrance and 1 as exit.
			int parkInOutFlag = 1;
			if(ParkConstUtil.CHANNEL_STATE_CART_IN.equals(status) || ParkConstUtil.CHANNEL_STATE_CAR_IN.equals(status)){
				parkInOutFlag = 0;
			}
			boolean isSmallChannel = false;
			if(ParkConstUtil.CHANNEL_STATE_CAR_IN.equals(status) || ParkConstUtil.CHANNEL_STATE_CAR_OUT.equals(status)){
				isSmallChannel = true;
			}
			JSONObjectUtil.setToJson(params, "ParkInOutFlag", parkInOutFlag);
			int tempCarForbiddenFlag = 1;
			ParkEntranceArea parkEntranceArea = parkDevice.getParkChannel().getParkPavilio().getParkEntranceArea();
			// TempCarForbiddenFlag becomes 0 only when an authorization exists for the temporary
			// car type and its entrance-area set contains this device's entrance area; otherwise
			// it stays 1.
			ParkAuthorize parkAuthorize = parkAuthorizeBiz.findUniqueBy("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP.shortValue());
			if(Validator.isNotNull(parkAuthorize)){
				Set<ParkEntranceArea> parkEntranceAreaSet = parkAuthorize.getParkEntranceAreaSet();
				if(parkEntranceAreaSet.contains(parkEntranceArea)){
					tempCarForbiddenFlag = 0;
				}
			}
			JSONObjectUtil.setToJson(params, "TempCarForbiddenFlag", tempCarForbiddenFlag);
			// A configured precision of "0" is sent as "99", which getOfflineParamLocal shows as
			// the all-precision placeholder.
			JSONObjectUtil.setToJson(params, "RecognitionAccuracy", PropertiesUtil.getValue("park.entryPrecision").equals("0") ? "99":PropertiesUtil.getValue("park.entryPrecision"));
			JSONObjectUtil.setToJson(params, "RecordMatchAccuracy", PropertiesUtil.getValue("park.recordPrecision").equals("0") ? "99":PropertiesUtil.getValue("park.recordPrecision"));
			JSONObjectUtil.setToJson(params, "RecordIsCover", "1");
			JSONObjectUtil.setToJson(params, "MinChargeFlag", "1");
			JSONObjectUtil.setToJson(params, "MinCharge", PropertiesUtil.getValue("park.chargeOpen"));
			// Small channels (CAR_IN or CAR_OUT) always get MinCharge "0", whatever
			// park.chargeOpen holds.
			if(isSmallChannel){
				JSONObjectUtil.setToJson(params, "MinCharge", "0");
			}
			int monthCarToTempcarFlag = 0;
			if(ParkCommonUtil.fixedChangeTemp()){
				monthCarToTempcarFlag = 1;
			}
			JSONObjectUtil.setToJson(params, "MonthCarToTempcarFlag", monthCarToTempcarFlag);
			JSONObjectUtil.setToJson(params, "MonthcarAlarmDays", PropertiesUtil.getValue("park.fixedCarWarningDay"));
			JSONObjectUtil.setToJson(params, "OneChannelMode", parkDevice.getParkChannel().getParkPavilio().getOnechannelFlag());
			// Both open types are inverted: a channel value of 1 is sent as 0 and any other value
			// as 1; getOfflineParamLocal shows 0 as confirm-to-open and 1 as direct open.
			JSONObjectUtil.setToJson(params, "MonthCarOpenType", (parkDevice.getParkChannel().getMonthCarOpenType().equals(Short.valueOf("1")))?0:1);
			JSONObjectUtil.setToJson(params, "TempCarOpenType", (parkDevice.getParkChannel().getTempCarOpenType().equals(Short.valueOf("1")))?0:1);
			JSONObjectUtil.setToJson(params, "OnlineFlag", PropertiesUtil.getValue("park.onlineFlag"));
			JSONObjectUtil.setToJson(params, "DisplayRefreshInterval", "20");
			Time time = new Time(System.currentTimeMillis());
			JSONObjectUtil.setToJson(params, "SyncTimeFromMaster", ParkCommonUtil.setTimeToString(time));
			JSONObjectUtil.setToJson(params, "OneChannelWaitTime", PropertiesUtil.getValue("park.oneChannelWaitTime"));
			JSONObjectUtil.setToJson(params, "NormalModeWaitTime", PropertiesUtil.getValue("park.normalModelWaitTime"));
			// ScreenType is "1" for an LED_TWOCOLOR display and "0" otherwise. A change of display
			// type is what makes editDevice push these parameters again.
			JSONObjectUtil.setToJson(params, "ScreenType", parkDevice.getDisplayType().equals(ParkConstUtil.LED_TWOCOLOR) ?"1":"0");
			JSONObjectUtil.setToJson(params, "ZeroQuickOut",parkDevice.getParkChannel().getParkPavilio().getTempcarQuickoutFlag());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * Encodes the main charge rule as one ';'-terminated record: id, freeMinutes, includingFlag,
	 * bestraddleTime, maxfeePreday, then the extend row ids. For example, a rule with extends 11
	 * and 12 has those ids followed by 14 zeros before the buffer goes through
	 * ParkCommonUtil.replaceExComma. getChargeParamLocal reverses this layout.
	 */
	public JSONObject setChargeParam(String handle,ParkTemporaryCharge parkTemporaryCharge){
		JSONObject params = new JSONObject();
		JSONObjectUtil.setToJson(params, "Handle", Long.valueOf(handle));
		JSONObjectUtil.setToJson(params, "Type", 3);
		JSONObjectUtil.setToJson(params, "Count", 1);
		StringBuffer dataBuf = new StringBuffer();
		dataBuf.append(parkTemporaryCharge.getId()+",");
		dataBuf.append(parkTemporaryCharge.getFreeMinutes()+",");
		dataBuf.append(parkTemporaryCharge.getIncludingFlag()+",");
		dataBuf.append(parkTemporaryCharge.getBestraddleTime()+",");
		dataBuf.append(parkTemporaryCharge.getMaxfeePreday()+",");
		List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendList = parkTemporaryCharge.getTemporaryChargeExtendList();
		StringBuffer dataBufIds = new StringBuffer();
		for (ParkTemporaryChargeExtend parkTemporaryChargeExtend : parkTemporaryChargeExtendList) {
			dataBufIds.append(parkTemporaryChargeExtend.getId()+",");
		}
		// Pads the id list with "0," up to 16 slots; getChargeParamLocal later drops the zero ids.
		for (int i = parkTemporaryChargeExtendList.size(); i < 16; i++) {
			dataBufIds.append("0,");
		}
		dataBuf.append(dataBufIds.toString());
		JSONObjectUtil.setToJson(params, "DataBuf", ParkCommonUtil.replaceExComma(dataBuf.toString())+";");
		return params;
	}
	
	/**
	 * Encodes each extend row as a ';'-terminated record, with Count set to the number of rows.
	 * With chargeMode 1 a row holds id, mode, start time, end time, payPerView, unitTime,
	 * unitTimeCharge and maximumCharge, which are the eight labels of defaultTimeLocal in
	 * getChargeExtendParamLocal. With any other mode, hourLong takes the place of the two times,
	 * giving the seven labels of defaultCycleLocal.
	 */
	public JSONObject setChargeExtendParam(String handle,ParkTemporaryCharge parkTemporaryCharge){
		List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendList = parkTemporaryCharge.getTemporaryChargeExtendList();
		JSONObject params = new JSONObject();
		JSONObjectUtil.setToJson(params, "Handle", Long.valueOf(handle));
		JSONObjectUtil.setToJson(params, "Type", 4);
		JSONObjectUtil.setToJson(params, "Count", parkTemporaryChargeExtendList.size());
		short chargeMode = parkTemporaryCharge.getChargeMode();
		StringBuffer dataBuf = new StringBuffer();
		for (ParkTemporaryChargeExtend parkTemporaryChargeExtend : parkTemporaryChargeExtendList) {
			dataBuf.append(parkTemporaryChargeExtend.getId()+",");
			dataBuf.append(chargeMode+",");
			if(1 == chargeMode){
				Time startTime = parkTemporaryChargeExtend.getStartTime();
				dataBuf.append(ParkCommonUtil.setTimeToString(startTime)+",");
				Time enTime = parkTemporaryChargeExtend.getEndTime();
				dataBuf.append(ParkCommonUtil.setTimeToString(enTime)+",");
				dataBuf.append(parkTemporaryChargeExtend.getPayPerView()+",");
				// A null unitTime or unitTimeCharge is sent as 0 so that every row keeps its field
				// count.
				dataBuf.append(Validator.isNotNull(parkTemporaryChargeExtend.getUnitTime())?parkTemporaryChargeExtend.getUnitTime()+",":"0,");
				dataBuf.append(Validator.isNotNull(parkTemporaryChargeExtend.getUnitTimeCharge())?parkTemporaryChargeExtend.getUnitTimeCharge()+",":"0,");
				dataBuf.append(parkTemporaryChargeExtend.getMaximumCharge()+";");
			}else{
				dataBuf.append(parkTemporaryChargeExtend.getHourLong()+",");
				dataBuf.append(parkTemporaryChargeExtend.getPayPerView()+",");
				dataBuf.append(Validator.isNotNull(parkTemporaryChargeExtend.getUnitTime())?parkTemporaryChargeExtend.getUnitTime()+",":"0,");
				dataBuf.append(Validator.isNotNull(parkTemporaryChargeExtend.getUnitTimeCharge())?parkTemporaryChargeExtend.getUnitTimeCharge()+",":"0,");
				dataBuf.append(parkTemporaryChargeExtend.getMaximumCharge()+";");
			}
		}
		JSONObjectUtil.setToJson(params, "DataBuf", dataBuf);
		
		return params;
	}
	
	/**
	 * Converts a device parameter object into display form. Each key becomes a placeholder with
	 * its first letter lowered, so "ParkInOutFlag" becomes "${park_offlineSet_parkInOutFlag}".
	 * Known flag values are replaced by localized labels, ParkID is replaced by the parking area
	 * name ("" if the area is not found), and SyncTimeFromMaster is turned back into a time.
	 * Reserve, ServerIP, ServerPort and MinChargeFlag are left out of the result.
	 */
	private JSONObject getOfflineParamLocal(JSONObject params){
		JSONObject paramsLocal = new JSONObject();
		try {
			Iterator iterator = params.keys();
			while(iterator.hasNext()){		
				String key = (String) iterator.next();
				String value = params.getString(key);
				String keyLocal = "${park_offlineSet_"+key.substring(0,1).toLowerCase()+key.substring(1)+"}";
				switch (key) {
				case "RecordIsCover":
					value = value.equals("0")?"${park_offlineSet_notCover}":"${park_offlineSet_cover}";
					break;
				case "ParkInOutFlag":
					value = value.equals("0")?"${park_offlineSet_entrance}":"${park_offlineSet_exit}";
					break;
				case "ParkID":
					ParkParkingArea parkParkingArea = (ParkParkingArea) parkParkingAreaBiz.get(Integer.valueOf(value));
					value = "";
					if(Validator.isNotNull(parkParkingArea)){
						value = parkParkingArea.getName();
					}
					break;
				case "RecognitionAccuracy":
				case "RecordMatchAccuracy":
					value = value.equals("99")?"${park_parkingLotSet_entryPrecision_all}":(value+"${park_offlineSet_bitPrecision}");
					break;
				case "ScreenType":
					value = value.equals("0")?"${park_device_oneColor}":"${park_device_twoColor}";
					break;
				case "MonthCarToTempcarFlag":
				case "OneChannelMode":
				case "ZeroQuickOut":
					value = value.equals("0")?"${park_offlineSet_notEnabled}":"${common_enable}";
					break;
				case "MonthCarOpenType":
					value = value.equals("0")?"${park_channel_carOpenTypeConfirm}":"${park_channel_carOpenTypeDirect}";
					break;
				case "TempCarOpenType":
					value = value.equals("0")?"${park_channel_carOpenTypeConfirm}":"${park_channel_carOpenTypeDirect}";
					break;
				case "TempCarForbiddenFlag":
					value = value.equals("0")?"${park_offlineSet_authorization}":"${park_offlineSet_notAuthorization}";
					break;
				case "OnlineFlag":
					value = value.equals("0")?"${park_offlineSet_offline}":"${park_offlineSet_online}";
					break;
				case "SyncTimeFromMaster":
					value = ParkCommonUtil.getStringToTime(value);
					break;
				}
				if(!"Reserve".equals(key) && !"ServerIP".equals(key) && !"ServerPort".equals(key) && !"MinChargeFlag".equals(key)){
					paramsLocal.put(keyLocal, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramsLocal;
	}
	
	/**
	 * Returns an empty object for a null or empty plate entry.
	 */
	private JSONObject getWhitePlateLocal(String plate){
		 JSONObject plateLocal = new JSONObject();
		 if(Validator.isNotNull(plate)){
			 String[] defaultLocal = new String[]{"${park_blackWhite_carNumber}","${common_startTime}","${common_endTime}"};
			 String[] plateArray = plate.split(" ");
			 for (int i = 0;i < plateArray.length; i++) {
				 JSONObjectUtil.setToJson(plateLocal, defaultLocal[i], plateArray[i]);
			 }
		 }
		 return plateLocal;
	}
	
	/**
	 * Each black-list entry keeps only the text before its first space.
	 */
	private JSONArray getBlackPlateLocal(String[] plateArray){
		 JSONArray plateArrayLocal = new JSONArray();
		 for (int i = 0;i < plateArray.length; i++) {
			 JSONObject jsonObject = new JSONObject();
			 JSONObjectUtil.setToJson(jsonObject, "${park_blackWhite_carNumber}", plateArray[i].split(" ")[0]);
			 plateArrayLocal.put(jsonObject);
		 }
		 return plateArrayLocal;
	}
	
	/**
	 * Decodes the record written by setChargeParam after stripping every ';'. Index 0 is the
	 * charge number; 2 and 3 become included or not-included and split or not-split labels, with
	 * "0" meaning the negative; 1 and 4 are copied as they are. All indexes from 5 on are extend
	 * ids, of which only the non-zero ones are joined. For example, "7,15,1,0,50,11,12,0,0;" gives
	 * number 7, free minutes 15, contain, not split, max fee 50 and ids from "11,12,".
	 */
	private JSONObject getChargeParamLocal(String chargeParamDataBuf){
		JSONObject chargeParamLocal = new JSONObject();
		String[] chargeParamArray = chargeParamDataBuf.replaceAll(";", "").split(",");
		String[] defaultLocal = new String[]{"${park_offlineSet_chargesNo}","${park_temporaryCharge_freeMinutes}","${park_temporaryCharge_includingFlag}","${park_temporaryCharge_bestraddleTime}","${park_temporaryCharge_maxfeePreday}"};
		JSONObjectUtil.setToJson(chargeParamLocal, defaultLocal[0], chargeParamArray[0]);
		StringBuffer sb= new StringBuffer();
		for (int i = 1; i < chargeParamArray.length; i++) {
			if(i >= 5){
				if(!"0".equals(chargeParamArray[i])){
					sb.append(chargeParamArray[i]+",");
				}
			}else{
				if(i == 2){
					JSONObjectUtil.setToJson(chargeParamLocal, defaultLocal[i], "0".equals(chargeParamArray[i])?"${park_offlineSet_notIncluded}":"${park_offlineSet_contain}");
				}else if(i == 3){
					JSONObjectUtil.setToJson(chargeParamLocal, defaultLocal[i], "0".equals(chargeParamArray[i])?"${park_offlineSet_notSplit}":"${park_offlineSet_split}");
				}else{
					JSONObjectUtil.setToJson(chargeParamLocal, defaultLocal[i], chargeParamArray[i]);
				}
			}
		}
		JSONObjectUtil.setToJson(chargeParamLocal, "${park_temporaryCharge_time}/${park_temporaryCharge_cycle}", ParkCommonUtil.replaceExComma(sb.toString()));
		return chargeParamLocal;
	}
	
	/**
	 * Decodes one extend record written by setChargeExtendParam. Field 1 picks the layout: "1"
	 * means charging by time, where fields 2 and 3 are times turned back by getStringToTime and
	 * field 4 is the pay-per-view flag. Any other value means charging by cycle, where field 3 is
	 * that flag. The remaining fields are copied under their labels.
	 */
	private JSONObject getChargeExtendParamLocal(String chargeExtendDataBuf){
		JSONObject chargeParamLocal = new JSONObject();
		String[] chargeExtendArray = chargeExtendDataBuf.split(",");
		String[] defaultTimeLocal = new String[]{"${park_temporaryCharge_time}","${park_offlineSet_chargingMode}","${common_startTime}","${common_endTime}","${park_temporaryCharge_payPerView}","${park_offlineSet_unitTime}","${park_temporaryCharge_firsttimePerstand}","${park_temporaryCharge_maximumCharge}"};
		String[] defaultCycleLocal = new String[]{"${park_temporaryCharge_cycle}","${park_offlineSet_chargingMode}","${park_offlineSet_chargesCycle}","${park_temporaryCharge_payPerView}","${park_offlineSet_unitTime}","${park_temporaryCharge_firsttimePerstand}","${park_temporaryCharge_maximumCharge}"};
		JSONObjectUtil.setToJson(chargeParamLocal, defaultTimeLocal[0], chargeExtendArray[0]);
		JSONObjectUtil.setToJson(chargeParamLocal, defaultTimeLocal[1], "1".equals(chargeExtendArray[1])?"${park_temporaryCharge_chargeModeByTime}":"${park_temporaryCharge_chargeModeByCycle}");
		if("1".equals(chargeExtendArray[1])){
			for (int i = 2; i < chargeExtendArray.length; i++) {
				switch (i) {
					case 2:
					case 3:
						JSONObjectUtil.setToJson(chargeParamLocal, defaultTimeLocal[i], ParkCommonUtil.getStringToTime(chargeExtendArray[i]));
						
						break;
					case 4:
						JSONObjectUtil.setToJson(chargeParamLocal, defaultTimeLocal[i], "0".equals(chargeExtendArray[i])?"${park_offlineSet_notSequence}":"${park_offlineSet_sequence}");
						break;
					default:
						JSONObjectUtil.setToJson(chargeParamLocal, defaultTimeLocal[i], chargeExtendArray[i]); 
						break;
				}
			}
		}else{
			for (int i = 2; i < chargeExtendArray.length; i++) {
				if(i == 3){
					JSONObjectUtil.setToJson(chargeParamLocal, defaultCycleLocal[i], "0".equals(chargeExtendArray[i])?"${park_offlineSet_notSequence}":"${park_offlineSet_sequence}");
				}else{
					JSONObjectUtil.setToJson(chargeParamLocal, defaultCycleLocal[i], chargeExtendArray[i]); 
				}
			}
		}
		return chargeParamLocal;
	}
	
	/**
	 * Returns "" on success, otherwise a message. A new device (null id) must pass validDevCount,
	 * gets the default priorities, avoption and ENABLED status, and is registered with the
	 * controller through isAllowToEdit before it is saved. If registration reports a problem, it
	 * is removed from the controller again and nothing is stored. On success the options collected
	 * from the device are linked to the saved entity.
	 */
	@Override
	public String editDevice(ParkDevice entity) {
		String result = "";
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
		if (Validator.isNull(entity.getId())) {
			String validResult = validDevCount();
			if (Validator.isNotNull(validResult)) {
				result = validResult;
			} else {
				entity.setPriorities(DEV_PRIORITIES);
				entity.setAvoption(DEV_AVOPTION);
				entity.setStatus(ParkConstUtil.ENABLED);
				List<ParkDeviceOption> optionList = new ArrayList<ParkDeviceOption>();
				result = isAllowToEdit(entity, optionList);
				if (Validator.isNotNull(result)) {
					controllerHolderInit.delDevice(entity.getIpAddress());
				} else {
					ParkDevice parkDeviceEx = (ParkDevice) merge(entity);
					for (ParkDeviceOption parkDeviceOption : optionList) {
						parkDeviceOption.setParkDevice(parkDeviceEx);
					}
					parkDeviceOptionBiz.addBatchTransaction(optionList);
				}
			}
		} else {
			ParkDevice parkDevice = (ParkDevice) get(entity.getId());
			// Vendor type and status always keep their stored values, so an edit can change
			// neither.
			entity.setVendorsType(parkDevice.getVendorsType());
			entity.setStatus(parkDevice.getStatus());
			// In online mode a display type change is saved and then pushed with syncParams,
			// because ScreenType depends on it. Sync failures are returned as text, but the edit
			// itself stays saved. This branch does not re-register the device or refresh its
			// options.
			if (ParkCommonUtil.isOnlineFlag() && (!parkDevice.getDisplayType().equals(entity.getDisplayType()))) {
				StringBuffer resultSyncParams = new StringBuffer();
				ParkDevice parkDeviceEx = (ParkDevice) merge(entity);
				JSONObject retJson = syncParams(parkDeviceEx.getIpAddress());
				ParkCommonUtil.getDevResult(retJson, parkDeviceEx.getName(), resultSyncParams);
				if (Validator.isNotNull(resultSyncParams.toString())){
					result = resultSyncParams.toString() + ApplicationContextUtil.getValue("park_device_syncParamsFail");
				}
			} else {
				// With IP and port unchanged, the controller registration and stored options stay
				// valid, so only the entity is merged.
				if (parkDevice.getIpAddress().equals(entity.getIpAddress()) && parkDevice.getPort().equals(entity.getPort())) {
					merge(entity);
				} else {
					List<ParkDeviceOption> optionList = new ArrayList<ParkDeviceOption>();
					result = isAllowToEdit(entity, optionList);
					if (Validator.isNotNull(result)) {
						// When the IP changed, the rejected new address is removed from the
						// controller and the stored one stays registered.
						if (!parkDevice.getIpAddress().equals(entity.getIpAddress())) {
							controllerHolderInit.delDevice(entity.getIpAddress());
						}
					} else {
						if (!parkDevice.getIpAddress().equals(entity.getIpAddress())) {
							controllerHolderInit.delDevice(parkDevice.getIpAddress());
						}
						// The old options are deleted before the merge and the new ones are
						// inserted after it, so the device ends up with exactly the options read
						// from its new address.
						List<ParkDeviceOption> devOptList = parkDeviceOptionBiz.findBy("parkDevice.id",parkDevice.getId());
						parkDeviceOptionBiz.delete(devOptList);
						ParkDevice parkDeviceEx = (ParkDevice) merge(entity);
						for (ParkDeviceOption parkDeviceOption : optionList) {
							parkDeviceOption.setParkDevice(parkDeviceEx);
						}
						parkDeviceOptionBiz.addBatchTransaction(optionList);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Registers the entity with the controller and, if that works, reads its versions and function
	 * list, adding one option per recognized position to the caller's optionList. Returns "" or a
	 * message explaining why the device cannot be kept. The entity's version fields are always
	 * reset and are filled only when the version request succeeds.
	 */
	private String isAllowToEdit(ParkDevice entity, List<ParkDeviceOption> optionList) {
		String result = "";
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			int optRet = controllerHolderInit.addDevice(entity);
			JSONObject devObj = (JSONObject) ControllerHolderInit.allDeviceMap.get(entity.getIpAddress());
			long handle = devObj.getLong("handle");
			// addDevice returning -10001 yields the park_device_countryCode message, and no
			// version or option data is read.
			if (optRet == -10001) {
				result = ApplicationContextUtil.getValue("park_device_countryCode");
			} else {
				String msgIdEx = controllerHolderInit.parkWebSocketFun.getDevVerInfo(handle);
				JSONObject msgJsonEx = ParkCommonUtil.searchRedisStringByKey(msgIdEx);
				int retEx = msgJsonEx.getInt("ret");
				entity.setAlgorithmVersion("");
				entity.setFirmVersion("");
				entity.setSdkVersion("");
				if(retEx >= 0){
					entity.setAlgorithmVersion(msgJsonEx.getJSONObject("data").getString("Algorithm_Ver"));
					entity.setFirmVersion(msgJsonEx.getJSONObject("data").getString("Firm_Ver"));
					entity.setSdkVersion(msgJsonEx.getJSONObject("data").getString("SDK_Ver"));
				}
				String msgId = controllerHolderInit.parkWebSocketFun.getFunlist(handle);
				JSONObject msgJson = ParkCommonUtil.searchRedisStringByKey(msgId);
				int ret = msgJson.getInt("ret");
				if (ret >= 0) {
					DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
					String option = msgJson.getString("data");
					// The function list is a string of digit flags cut after its last '1'.
					// Position i maps to dictionary key i+1 in parkDeviceOption. For example,
					// "1010000" becomes "101", giving keys 1, 2 and 3 with values 1, 0 and 1. A
					// list without any '1' gives an empty string and no options.
					option = option.substring(0, option.lastIndexOf("1") + 1);
					for (int i = 0; i < option.length(); i++) {
						String key = (i + 1) + "";
						if (dictionary.getMapByNickName("parkDeviceOption").containsKey(key)) {
							ParkDeviceOption devOption = new ParkDeviceOption();
							String optionName = (String) dictionary.getMapByNickName("parkDeviceOption").get(key);
							if (Validator.isNotNull(optionName)) {
								devOption.setOptionName(optionName);
								devOption.setOptionValue(option.substring(i, i + 1));
								optionList.add(devOption);
								// In online mode a device that reports supportOffline as "0" is
								// rejected with the version-too-low message.
								if (devOption.getOptionName().equals("supportOffline") && ParkCommonUtil.isOnlineFlag()) {
									if ("0".equals(devOption.getOptionValue())) {
										result = ApplicationContextUtil.getValue("park_device_versionTooLow");
									}
								}
							}
						}
					}
				} else {
					// A failed function-list request is only an error in online mode; otherwise
					// the device is accepted without options.
					if(ParkCommonUtil.isOnlineFlag()){
						result = ApplicationContextUtil.getValue("park_device_getParamFail");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Refreshes the stored options of the device behind handle, found by IP through
	 * PARK_DEV_HANDLE_<handle> in Redis, using the same flag parsing as isAllowToEdit. Returns
	 * true only when the function list was retrieved. The old options are deleted before the new
	 * ones are added.
	 */
	@Override
	public boolean getDeviceOption(long handle) {
		boolean flag = false;
		try {
			ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
			String msgId = controllerHolderInit.parkWebSocketFun.getFunlist(handle);
			JSONObject msgJson = ParkCommonUtil.searchRedisStringByKey(msgId);
			int ret = msgJson.getInt("ret");
			if (ret >= 0) {
				String devIp = ParkRedisUtil.get("PARK_DEV_HANDLE_" + handle);
				ParkDevice dev = getDevByIP(devIp);
				List<ParkDeviceOption> devOptList = parkDeviceOptionBiz.findBy("parkDevice.id",dev.getId());
				parkDeviceOptionBiz.delete(devOptList);
				List<ParkDeviceOption> optionList = new ArrayList<ParkDeviceOption>();
				DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
				String option = msgJson.getString("data");
				option = option.substring(0, option.lastIndexOf("1") + 1);
				for (int i = 0; i < option.length(); i++) {
					String key = (i + 1) + "";
					if (dictionary.getMapByNickName("parkDeviceOption").containsKey(key)) {
						ParkDeviceOption devOption = new ParkDeviceOption();
						devOption.setParkDevice(dev);
						String optionName = (String) dictionary.getMapByNickName("parkDeviceOption").get(key);
						if (Validator.isNotNull(optionName)) {
							devOption.setOptionName(optionName);
							devOption.setOptionValue(option.substring(i, i + 1));
							optionList.add(devOption);
						}
					}
				}
				parkDeviceOptionBiz.addBatchTransaction(optionList);
				flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns "" when one more device still fits the park licence: the check uses the current
	 * count plus one, so with 10 devices it asks whether 11 are allowed. Each other result code
	 * maps to its own localized message; the OVER message includes the current count.
	 */
	@Override
	public String validDevCount() {
		String result = "";
		int currDevCount = getBeforeLicensedCount();
		logger.info("--------------------------curr device count:" + currDevCount);
		logger.info("--------------------------park license:" + LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PARK));
		LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangePark(currDevCount + 1);
		if (LicenseCheckUtil.ResultCode.SUCCESS != resultCode) {
			if (LicenseCheckUtil.ResultCode.OVER == resultCode) {
				result = String.format(PageUtil.i18n("${common_dev_maxCount}"),
						currDevCount);
			} else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
				result = PageUtil.i18n("${common_license_trialExpired}");
			} else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
				result = PageUtil.i18n("${common_license_expired}");
			} else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode) {
				result = PageUtil.i18n("${auth_license_noLicense}");
			} else {
				result = PageUtil.i18n("${auth_license_checkError}");
			}
		}
		return result;
	}
	
	/**
	 * Finds enabled devices that are bound to a channel and report the supportOffline option as
	 * "1". The pavilion, channel and authorization ids narrow the result through joins on channel,
	 * pavilion, entrance area and authorization set, and a null id skips its filter.
	 */
	@Override
	public List<ParkDevice> getOfflineDevice(Integer pavilioId,Integer channelId,Integer authId) {
		List<ParkDevice> parkDeviceList = null;
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("status", ParkConstUtil.ENABLED));
		criteria.createAlias("parkDeviceOptionSet", "optionSet");
		criteria.add(Restrictions.eq("optionSet.optionName", "supportOffline"));
		criteria.add(Restrictions.eq("optionSet.optionValue", "1"));
		criteria.add(Restrictions.isNotNull("parkChannel"));
		if(null != pavilioId || null != channelId || null != authId){
			criteria.createAlias("parkChannel", "channel");
		}
		if(null != pavilioId || null != authId){
			criteria.createAlias("channel.parkPavilio", "pavilio");
		}
		if(null != pavilioId){
			criteria.add(Restrictions.eq("pavilio.id", pavilioId));
		}
		if(null != channelId){
			criteria.add(Restrictions.eq("channel.id", channelId));
		}
		if(null != authId){
			criteria.createAlias("pavilio.parkEntranceArea", "entranceArea");
			criteria.createAlias("entranceArea.parkAuthorizeSet", "authorizeSet");
			criteria.add(Restrictions.eq("authorizeSet.id", authId));
		}
		parkDeviceList = criteria.list();
		
		return parkDeviceList;
	}
	
	/**
	 * True when the device with this IP is enabled, bound to a channel and reports supportOffline
	 * "1"; these are the same conditions getOfflineDevice uses.
	 */
	@Override
	public boolean isSupportOffline(String devIp) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("status", ParkConstUtil.ENABLED));
		criteria.createAlias("parkDeviceOptionSet", "optionSet");
		criteria.add(Restrictions.eq("optionSet.optionName", "supportOffline"));
		criteria.add(Restrictions.eq("optionSet.optionValue", "1"));
		criteria.add(Restrictions.isNotNull("parkChannel"));
		criteria.add(Restrictions.eq("ipAddress", devIp));
		return Validator.isNotNull(criteria.list());
	}
	
	/**
	 * True when at least one enabled device matches the criteria for having no options or
	 * reporting supportOffline as "0".
	 */
	@Override
	public boolean isExistNonOfflineDev() {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("status", ParkConstUtil.ENABLED));
		criteria.createAlias("parkDeviceOptionSet", "optionSet", Criteria.LEFT_JOIN);
		criteria.add(Restrictions.or(Restrictions.isNull("optionSet.id"),Restrictions.and(Restrictions.eq("optionSet.optionName", "supportOffline"), Restrictions.eq("optionSet.optionValue", "0"))));
		return Validator.isNotNull(criteria.list());
	}
	
}
