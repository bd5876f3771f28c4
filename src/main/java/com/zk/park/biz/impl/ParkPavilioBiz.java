/*
 * Lane service that edits lane settings and pushes them to devices. edit saves one lane and,
 * depending on applyTo, copies eight flag settings onto every lane of the same parking lot, the
 * same entrance or the whole system. It then makes sure the lane has an open handover work record
 * and, when needed, syncs parameters to the lane's devices, collecting per-device results into the
 * returned text. Other methods are DAO lookups and a Criteria query from device IP to lane.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkShiftDefinitionBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.dao.IParkPavilioDao;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkWorkRecord;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.util.List;
import java.util.Objects;

import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ParkPavilioBiz extends BaseBiz<ParkPavilio, IParkPavilioDao> implements IParkPavilioBiz
{
  @Autowired
  private IParkParkingLotBiz parkParkingLotBiz;
  
  @Autowired
  private IParkParkingAreaBiz parkParkingAreaBiz;
  
  @Autowired
  private IParkShiftDefinitionBiz parkShiftDefinitionBiz;
  
  @Autowired
  private IParkWorkRecordBiz parkWorkRecordBiz;
  
  @Autowired
  private IParkDeviceBiz parkDeviceBiz;

  /** 
   * @see com.zk.park.biz.IParkPavilioBiz#getParkDeviceByParkPavilio(java.lang.String) 
   */
  @Override
  public List<ParkDevice> getParkDeviceByParkPavilio(String ipAddress)
  {
    return this.dao.getParkDeviceByParkPavilio(ipAddress);
  }

  /** 
   * @see com.zk.park.biz.IParkPavilioBiz#getPavilioByIdAndAvoption(java.lang.Integer, java.lang.String) 
   */
  @Override
  public List<ParkPavilio> getPavilioByIdAndAvoption(Integer id, String avoption)
  {
    return this.dao.getPavilioByIdAndAvoption(id, avoption);
  }

  /** 
   * @see com.zk.park.biz.IParkPavilioBiz#getByIdAndWidechannel(java.lang.Integer, java.lang.Short) 
   */
  @Override
  public List<ParkPavilio> getByIdAndWidechannel(Integer id, Short widechannelFlag)
  {
    return this.dao.getByIdAndWidechannel(id, widechannelFlag);
  }

  /** 
   * @see com.zk.park.biz.IParkPavilioBiz#edit(com.zk.park.entity.ParkPavilio, java.lang.String) 
   */
  @Override
  public String edit(ParkPavilio entity, String applyTo)
  {
	  // Must run before the merge below. It compares the incoming values with the stored lane, and
	  // after the merge they would be the same.
	  boolean isSend = isSendToDev(entity);
	  ParkPavilio parkPavilioEx = null;
	  List<ParkPavilio> parkPavilioList = null;
	  entity.setIpAddress(ParkCommonUtil.checkIPAddress(entity.getIpAddress()));
	  // applyTo "0" means this lane only, "1" every lane of the parking lot, "3" every lane of the
	  // entrance, and any other value every lane. In all cases the lane itself is merged first.
	  if ("0".equals(applyTo)){
		  //仅当前车道
		  parkPavilioEx = (ParkPavilio)this.dao.merge(entity);
	  }else if ("1".equals(applyTo)){
		  //此停车场所有车道
		  parkPavilioEx = (ParkPavilio)this.dao.merge(entity);
		  Integer parkAreaId = entity.getParkEntranceArea().getId();
		  // The lot is looked up from the lane's entrance area, and the first lot returned is
		  // used. An empty result throws IndexOutOfBoundsException.
		  Integer parkLotId = ((ParkParkingLot)this.parkParkingLotBiz.getByEntId(parkAreaId).get(0)).getId();
		  parkPavilioList = this.dao.getByParkLotId(parkLotId);
		  setParam(parkPavilioList, entity);
	  }else if ("3".equals(applyTo)){
		  //此出入口所有车道
		  parkPavilioEx = (ParkPavilio)this.dao.merge(entity);
		  Integer parkAreaId = entity.getParkEntranceArea().getId();
		  parkPavilioList = this.dao.getByParkEntId(parkAreaId);
		  setParam(parkPavilioList, entity);
	  }else{
		  //所有车道
		  parkPavilioEx = (ParkPavilio)this.dao.merge(entity);
          parkPavilioList = getAll();
          setParam(parkPavilioList, entity);
      }
    //判断该车道是否有交班记录单记录
      ParkWorkRecord ParkWorkRecordTemp = (ParkWorkRecord)this.parkWorkRecordBiz.findUniqueByProperties(new String[] { "handoverState", "pavilioId" }, new Object[] { ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, parkPavilioEx.getId() });
      if (Validator.isNull(ParkWorkRecordTemp))
      {
        //没有记录时新增交班记录
        this.parkWorkRecordBiz.addWorkRecord(parkPavilioEx);
      }
      StringBuffer result =new StringBuffer();	
		//isSend为true时同步参数到设备
      if(isSend){
			// Only devices returned by getOfflineDevice for this lane are synced. Each reply is
			// folded into the result text under the device name.
			List<ParkDevice> parkDevicelist = this.parkDeviceBiz.getOfflineDevice(parkPavilioEx.getId(), null, null);
			for (ParkDevice parkDevice : parkDevicelist)
		    {
				JSONObject retJson = this.parkDeviceBiz.syncParams(parkDevice.getIpAddress());
				ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), result);
		    }
      }
      return result.toString();
  }
  
  /**
   * Copies the eight flag fields from entity onto each lane and merges it. After the merge, the
   * lane's devices get a parameter sync when its one-channel or temporary-car quick-out flag
   * changed. A null or empty list does nothing.
   */
  public void setParam(List<ParkPavilio> parkPavilioList, ParkPavilio entity) {
	  if (Validator.isNotNull(parkPavilioList)){
		  for (ParkPavilio pp : parkPavilioList){
			  boolean isSend = !Objects.equals(pp.getOnechannelFlag(), entity.getOnechannelFlag())
					  || !Objects.equals(pp.getTempcarQuickoutFlag(), entity.getTempcarQuickoutFlag());
			  pp.setTemporaryCarFree(entity.getTemporaryCarFree());
			  pp.setCustomDisplayPort(entity.getCustomDisplayPort());
			  pp.setReplacement(entity.getReplacement());
			  pp.setOpengagebyhandFlag(entity.getOpengagebyhandFlag());
			  pp.setTempcarQuickoutFlag(entity.getTempcarQuickoutFlag());
			  pp.setFingerVerificationflag(entity.getFingerVerificationflag());
			  pp.setWidechannelFlag(entity.getWidechannelFlag());
			  pp.setOnechannelFlag(entity.getOnechannelFlag());
			  this.dao.merge(pp);
			  if(isSend){
				  List<ParkDevice> parkDevicelist = this.parkDeviceBiz.getOfflineDevice(pp.getId(), null, null);
				  for (ParkDevice parkDevice : parkDevicelist)
			      {
					  this.parkDeviceBiz.syncParams(parkDevice.getIpAddress());
			      }
			  }
		  }
	  }
  }

  /**
   * A new lane with no id always needs a sync. An existing lane needs one only when its
   * one-channel flag or its temporary-car quick-out flag differs from the stored lane. The stored
   * values must be non-null, since equals is called on them.
   */
  private boolean isSendToDev(ParkPavilio entity) {
	  boolean isSend = true;
	  if (Validator.isNotNull(entity.getId())){
		  isSend = false;
		  ParkPavilio oldParkPavilio = this.get(entity.getId());
		  if ((!oldParkPavilio.getOnechannelFlag().equals(entity.getOnechannelFlag())) || (!oldParkPavilio.getTempcarQuickoutFlag().equals(entity.getTempcarQuickoutFlag()))){
			  isSend = true;
		  }
	  }
	  return isSend;
  }

  /** 
   * @see com.zk.park.biz.IParkPavilioBiz#getPaviliosByDevIp(java.lang.String) 
   */
  @Override
  public List<ParkPavilio> getPaviliosByDevIp(String devIp)
  {
    Criteria criteria = createCriteria();
    // Joins lane to channel and channel to its device set, so a lane matches when any device on
    // its channel has the given IP.
    criteria.createAlias("parkChannel", "channel").createAlias("channel.parkDeviceSet", "deviceSet");
    criteria.add(Restrictions.eq("deviceSet.ipAddress", devIp));
    return criteria.list();
  }
}
