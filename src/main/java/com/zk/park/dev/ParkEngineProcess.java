/*
 * Computes a parking charge by inserting facts into one shared Drools KieSession and firing its
 * rules. chargeProcess makes a checkout record and an empty ChargingResults, and addCondition adds
 * the entry record, optional authorization, the car type's charge rule for the lot and any
 * per-plate parameter. The rules fill in the result object that is returned. The work runs under a
 * lock on this bean because the session is static.
 */
package com.zk.park.dev;

import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.park.bean.ChargingResults;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChargingParameterBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.init.EngineInit;
import com.zk.park.util.ParkCommonUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.kie.api.runtime.KieSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 费用计算引擎
 *
 */
@Component
public class ParkEngineProcess {
	private static Logger logger = Logger.getLogger(ParkEngineProcess.class);
	@Autowired IParkRecordinBiz parkRecordinBiz;
	@Autowired IParkTemporaryChargeBiz parkTemporaryChargeBiz;
	@Autowired IParkChargingParameterBiz parkChargingParameterBiz;
	@Autowired IParkCarTypeBiz parkCarTypeBiz;
	@Autowired IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired IParkParkingLotBiz parkParkingLotBiz;
	/**
	 * 
	 * 描述：调用引擎计算费用
	 *
	 */
	public ChargingResults chargeProcess(Integer recordinId,String carTypeCode,Short freeMinutes,Timestamp checkoutTime,ParkAuthorize auth){
		// Run the rules:
		synchronized (this) {
			// Every call shares this one static session, so the inserts and fireAllRules stay
			// inside the lock.
			KieSession kieSession = EngineInit.kieSession;
			ParkRecordout recordout = new ParkRecordout();
			recordout.setCheckOutTime(checkoutTime);
			kieSession.insert(recordout);
			// addCondition inserts this object as the last fact; whatever the rules set on it is
			// what the caller gets back.
			ChargingResults result = new ChargingResults();
			result.setFreeMinutes(freeMinutes);
			this.addCondition(kieSession, recordinId,carTypeCode,result,auth);
			kieSession.fireAllRules();
			logger.info("费用==="+result.getFinalAmount()+"=="+result.getHaveFees());
			return result;
		}
	}

	/**
	 * recordinId must name an existing entry record and carTypeCode must be cached in Redis,
	 * because neither lookup is checked before use. The facts go in this order: entry record,
	 * authorization, charge rule, parameter, result.
	 */
	private void addCondition(KieSession kieSession, Integer recordinId,String carTypeCode,
			ChargingResults result,ParkAuthorize auth) {
		//入场记录
		ParkRecordin park  = (ParkRecordin)parkRecordinBiz.get(recordinId);
		String license = park.getCarNumber();
		kieSession.insert(park);
		if(Validator.isNotNull(auth)){
			kieSession.insert(auth);
		}

		ParkCarType carType = (ParkCarType) ParkCommonUtil.getRedisToObject(carTypeCode, ParkCarType.class);
		logger.info(carType.getCode() +"  carNumber="+license);
		//计费规则
		Integer lotId = park.getParkingLotId();
		ParkParkingLot parkParkingLot = (ParkParkingLot) parkParkingLotBiz.get(lotId);
		ParkTemporaryCharge temp = parkTemporaryChargeBiz.getChargeByCarTypeAndLot(carType,parkParkingLot);
		// Mode 2 orders the periods by descending id; every other mode orders them around the
		// check-in time of day.
		if(temp.getChargeMode().shortValue() == 2){
			Collections.sort(temp.getTemporaryChargeExtendList(),new Comparator<ParkTemporaryChargeExtend>(){
				@Override
				public int compare(ParkTemporaryChargeExtend ext1, ParkTemporaryChargeExtend ext2) {
					Integer sort1 = ext1.getId() ;
					Integer sort2 = ext2.getId() ;
					return sort2.compareTo(sort1);
				}
		    });
		}else{
			//includingFlag为1时，入场时间不顺延免费时长
			short freeMin = temp.getFreeMinutes();
			if(temp.getIncludingFlag() == 1){
				freeMin = 0;
			}
			// Example: check-in 08:50:00 with 15 free minutes and includingFlag 0 gives 09:05:00
			// to match against; with includingFlag 1 it stays 08:50:00.
			Date date = DateUtils.addMinute(park.getCheckInTime(),freeMin);
			String checkinTime = DateUtils.getTime(date);
			List<ParkTemporaryChargeExtend> tempExtendList = compare(temp,checkinTime);
			temp.setTemporaryChargeExtendList(tempExtendList);
		}
		kieSession.insert(temp);
		//计费参数
		ParkChargingParameter parameter = (ParkChargingParameter) parkChargingParameterBiz.findUniqueBy("carNumber",license);
		if(Validator.isNotNull(parameter)){
			kieSession.insert(parameter);
		}
		//计算结果
		kieSession.insert(result);
		logger.info("add parameter");
	}

	/**
	 * 
	 * 描述：判断当前入场时间是否在时间段内
	 *
	 */
    private  List<ParkTemporaryChargeExtend>   compare(ParkTemporaryCharge temp,String time){
    	// Periods before the first one that contains the time go into tempExtAry. The containing
    	// period and all later ones go into extList, because flag never resets. Containment is
    	// strict at both ends, and a cross-day period also matches from its start to 23:59:59 and
    	// from 00:00:01 to its end.
    	try {
    		boolean flag = false ;
    		List<ParkTemporaryChargeExtend>   tempExtAry = new ArrayList<ParkTemporaryChargeExtend>();
    		List<ParkTemporaryChargeExtend>   extList = new ArrayList<ParkTemporaryChargeExtend>();
    		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    		Time inTime =new java.sql.Time(sdf.parse(time).getTime());
    		Time paramTime1 =new java.sql.Time(sdf.parse("23:59:59").getTime());
    		Time paramTime2 =new java.sql.Time(sdf.parse("00:00:01").getTime());
			for(ParkTemporaryChargeExtend ext : temp.getTemporaryChargeExtendList()){
				if((ext.getStartTime().before(inTime) && ext.getEndTime().after(inTime)) 
						|| (ext.getCrossDay() == 1 && ((ext.getStartTime().before(inTime) && paramTime1.after(inTime))
								|| (ext.getEndTime().after(inTime) && paramTime2.before(inTime))))){
					flag = true;
				}else{
					if(!flag) tempExtAry.add(ext);
				}
				if(flag) extList.add(ext);
			}
			// Example: [A,B,C,D] with the time inside C gives [B,A,D,C]. With no match the whole
			// list comes back reversed; with a match on A it is also fully reversed.
			if(tempExtAry.size() > 0){
				Collections.reverse(tempExtAry);
				Collections.reverse(extList);
				tempExtAry.addAll(extList);
				return tempExtAry;
			}
			Collections.reverse(extList);
			return extList;
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Reached only after a parse failure; addCondition then stores null as the period list.
		return null;
	}

	public static void main(String[] args) {
	}

}
