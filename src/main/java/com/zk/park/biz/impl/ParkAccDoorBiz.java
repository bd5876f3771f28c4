/*
 * Turns an access-control door event into a parking entry or exit. The door id resolves through
 * its ParkAccDoor record to a bound ParkChannel, and the card number resolves to a ParkCarNumber
 * whose owner must carry authorizations. Those values go into a ParkProcessParameter, which is
 * handed to check-in or check-out processing. The channel's video channels are first stored in the
 * shared videoCaptureList of ControllerHolderInit. The other methods list door records that can
 * still be bound, set a door's status and report whether devices are referenced by door records.
 */
package com.zk.park.biz.impl;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.dao.IParkAccDoorDao;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkAccDoorBiz extends BaseBiz<ParkAccDoor, IParkAccDoorDao>  implements IParkAccDoorBiz {
	
	private static Logger logger = Logger.getLogger(ParkAccDoorBiz.class);
	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;
	
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	
	@Autowired
	private IParkRecordoutBiz parkRecordoutBiz;
	
	@Autowired
	private IParkVidChannelBiz parkVidChannelBiz;
	
	/**
	 * 道闸事件处理
	 * @param eventTime
	 * @param doorId
	 * @param cardNumber
	 * @return
	 */
	@Override
	public boolean doorEvent(Date eventTime, Integer doorId ,String cardNumber){
		// ControllerHolderInit is fetched from the application context on each call; its
		// videoCaptureList map is the shared state this method writes to.
		ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
		// Stays true on the early returns, so a door, card or person that has nothing to do with
		// parking counts as handled, not as a failure.
		boolean retObj = true;
		
		ParkChannel parkChannel = existDoor(doorId);
		if(Validator.isNull(parkChannel)){
			logger.info("===========is not Parking Door===========");
			return retObj;
		}
		/**用户卡号*/
		ParkCarNumber carNumber = parkCarNumberBiz.getLicenseByCard(cardNumber);
		if(Validator.isNull(carNumber)){
			logger.info("===========is not Parking cardNumber===========");
			return retObj;
		}
		// Authorizations are reached through the card's person, so the car number record must have
		// a person attached.
		Set<ParkAuthorize> authorSet = carNumber.getParkPerson().getParkAuthorizeSet();
		if(Validator.isNull(authorSet)){
			logger.info("===========is not Parking authorize===========");
			return retObj;
		}
		//随机生成消息id，保证抽拍图片的文件名唯一
		String msgId = UUID.randomUUID().toString();
		List<ParkVidChannel> vidChannelList = parkVidChannelBiz.getVidChannelById(parkChannel.getId());
		ParkProcessParameter parameter = new ParkProcessParameter();
		// The random msgId is both the photo path and the suffix of the videoCaptureList key,
		// which links the capture entry to the photo files it produces.
		parameter.setPhotoPath(msgId);
		parameter.setParkChannelId(parkChannel.getId());
		parameter.setLicense(carNumber.getCarNumber());
		parameter.setCardNumber(cardNumber);
		// Only the two entry states lead to check-in. Every other channel state, including an
		// unset one, is treated as an exit.
		Short state = parkChannel.getState();
		//判断是进门还是出门
		if(state == ParkConstUtil.CHANNEL_STATE_CAR_IN || 
				state == ParkConstUtil.CHANNEL_STATE_CART_IN){
			controllerHolderInit.videoCaptureList.put("PARK_VIDCAPTURE_IN_"+msgId, vidChannelList);
			parameter.setCheckinTime(new Timestamp(eventTime.getTime()));
			retObj = parkRecordinBiz.checkinProcess(parameter);
		}else{
			controllerHolderInit.videoCaptureList.put("PARK_VIDCAPTURE_OUT_"+msgId, vidChannelList);
			parameter.setCheckoutTime(new Timestamp(eventTime.getTime()));
			retObj = parkRecordoutBiz.checkoutProcess(parameter);
		}
		// Holds the check-in or check-out result from the record service.
		return retObj;
	}

	/**
	 * 判断是否创建道闸
	 * @param doorId
	 * @return
	 */
	private ParkChannel existDoor(Integer doorId) {
		// Null when no ParkAccDoor has this doorId or when the door has no channel, and doorEvent
		// then ignores the event.
		ParkChannel parkChannel = null;

		ParkAccDoor accDoor = dao.findUniqueBy("doorId", doorId);
		if (Validator.isNotNull(accDoor)) {
			parkChannel = accDoor.getParkChannel();
		}
		return parkChannel;
	}

	/**
	 * 过滤已被使用的通道
	 * @param parkAccDoorId
	 * @return
	 */
	@Override
	public JSONArray getParkDoorFilterByChannel(String parkAccDoorId) {
		// Picks enabled doors (status 1) that have no channel, plus the door with the given id, so
		// a form editing a binding still lists its current door.
		String hql = "select pad from ParkAccDoor pad where pad.status = 1 and (pad.parkChannel = null or pad.id = ?)";
		// parkAccDoorId must be numeric text; parseInt throws NumberFormatException otherwise.
		List<ParkAccDoor> parkAccDoors = dao.find(hql,Integer.parseInt(parkAccDoorId));
		
		JSONArray fieldJsonArray	=	new	JSONArray();
		
		for(ParkAccDoor parkAccDoor : parkAccDoors){
			JSONObject fieldJson = new JSONObject();
			JSONObjectUtil.setToJson(fieldJson,"parkAccDoorId",parkAccDoor.getId());
			JSONObjectUtil.setToJson(fieldJson,"parkAccDoorName",parkAccDoor.getName());
			fieldJsonArray.put(fieldJson);
		}
		return fieldJsonArray;
	}

	@Override
	public int getBeforeLicensedCount() {
		return dao.getBeforeLicensedCount();
	}
	
	/**
	 * 启用或者禁用设备
	 */
	@Override
	public void enableOrDisableDev(Short devStatusDisable, Integer id) {
		ParkAccDoor parkAccDoor = (ParkAccDoor) dao.get(id);
		// Sets the requested status and merges only when the stored status compares unequal to it.
		if(parkAccDoor.getStatus() != devStatusDisable){
			parkAccDoor.setStatus(devStatusDisable);
			dao.merge(parkAccDoor);
		}
		
	}

	/**
	 * 检查门禁设备是否正在被使用
	 * @param accdeviceIds
	 * @return
	 */
	public String isUseAccDevice(String accdeviceIds){
		// An empty result means no door record references the given devices; otherwise the
		// localized text under park_accDoor_accDeviceIsUsed is returned.
		String ret = "";
		List<ParkAccDoor> parkAccDoors = dao.findIn("deviceId", StringUtil.stringToList(accdeviceIds));
		if(Validator.isNotNull(parkAccDoors)){
			ret = ApplicationContextUtil.getValue("park_accDoor_accDeviceIsUsed");
		}
		return ret;
	}
}
