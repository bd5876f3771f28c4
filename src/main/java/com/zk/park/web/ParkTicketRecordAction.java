/*
 * Handles exit-lane actions: saveRecord stores a charged exit, freeCharge releases a car without
 * charge, and openGrate only passes an opening request on. Each method reads request parameters,
 * copies them into a CheckOutInfo and hands that to the ticket-record biz, then replies through
 * writerRetResult(retStr, msgStr). saveRecord and freeCharge first pass the authorization named by
 * authorizeId to parkRecordoutBiz.updateAuthOrLotStatus.
 */
package com.zk.park.web;

import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkTicketRecordBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkTicketRecord;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 罚单子项
 * 
 */
@Controller
@Scope("prototype")
public class ParkTicketRecordAction extends
				CrudAction<ParkTicketRecord, IParkTicketRecordBiz> {
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired
	private IParkRecordoutBiz parkRecordoutBiz;

	public String saveRecord() {
		// The three times are optional; when present they must match Timestamp.valueOf's
		// "yyyy-mm-dd hh:mm:ss[.f…]" form, or an IllegalArgumentException is thrown.
		Timestamp checkInTime = null;
		Timestamp checkOutTime = null;;
		Timestamp lastCheckInTime = null;
		if (Validator.isNotNull(request.getParameter("checkInTime"))) {
			checkInTime = Timestamp.valueOf(request.getParameter("checkInTime"));
		}
		if (Validator.isNotNull(request.getParameter("checkOutTime"))) {
			checkOutTime = Timestamp.valueOf(request.getParameter("checkOutTime"));
		}
		if (Validator.isNotNull(request.getParameter("lastCheckInTime"))) {
			lastCheckInTime = Timestamp.valueOf(request.getParameter("lastCheckInTime"));
		}
		String parkParkingMeterId = request.getParameter("parkParkingMeterId");
		String carNumber = request.getParameter("carNumber");
		String carTypeId = request.getParameter("carType");
		// carType, receivableAmount and parkParkingMeterId are required; parseInt and parseDouble
		// throw on missing or non-numeric text.
		Integer carType = Integer.parseInt(carTypeId);
		String receivableAmountStr = request.getParameter("receivableAmount");
		Double amountReceivable = Double.parseDouble(receivableAmountStr);
		String discountAmountStr = request.getParameter("discountAmount");
		String receiveAmountStr = request.getParameter("receiveAmount");
		String allowDiscount = request.getParameter("allowDiscount");
		String clientIp = request.getParameter("clientIp");
		String haveFeesStr= request.getParameter("haveFees");
		String devIp = request.getParameter("devIp");
		Double haveFees = 0.0;
		String accDoorId = request.getParameter("accDoorId");
		String authorizeId = request.getParameter("authorizeId");
		
		// The authorization update runs before the record is built, so it has already happened if
		// a later parse fails.
		if (Validator.isNotNull(authorizeId)) {
			ParkAuthorize parkAuthorize = (ParkAuthorize) this.parkAuthorizeBiz.get(Integer.valueOf(authorizeId));
			this.parkRecordoutBiz.updateAuthOrLotStatus(parkAuthorize);
		}
		
		if (Validator.isNotNull(haveFeesStr)) {
			haveFees = Double.parseDouble(haveFeesStr);
		}
		// The amount starts as receivableAmount and is replaced by receiveAmount only when
		// allowDiscount is exactly "true"; otherwise the discount is forced to "0". With
		// receivable 10 and receive 8, "true" stores 8 with the sent discount, and "false" stores
		// 10 with discount "0". allowDiscount must be present, since equals is called on it.
		Double receiveAmount = Double.parseDouble(receivableAmountStr);
		if (allowDiscount.equals("true"))
				receiveAmount = Double.parseDouble(receiveAmountStr);
		else {
				discountAmountStr = "0";
		}
		
		CheckOutInfo checkOutInfo = new CheckOutInfo();
		
		checkOutInfo.setRecordinTime(checkInTime);
		checkOutInfo.setRecordoutTime(checkOutTime);
		checkOutInfo.setCarType(carType);
		checkOutInfo.setLicenses(carNumber);
		checkOutInfo.setLastTime(lastCheckInTime);
		checkOutInfo.setAmountReceivable(receiveAmount);
		checkOutInfo.setParkingMeterId(Integer.parseInt(parkParkingMeterId));
		checkOutInfo.setHaveFees(haveFees);
		checkOutInfo.setIpAddress(devIp);
		checkOutInfo.setPavilioIP(clientIp);
		checkOutInfo.setLicenses(carNumber);
		
		// The car type's name is looked up by id and copied into checkOutInfo.
		if (Validator.isNotNull(carType)) {
			ParkCarType parkCarType = parkCarTypeBiz.get(carType);
			checkOutInfo.setCarTypeName(parkCarType.getName());
		} else {
			checkOutInfo.setCarTypeName("");
		}
		
		// A missing accDoorId is stored as null.
		checkOutInfo.setAccDoorId(Validator.isNotNull(accDoorId) ? Integer.valueOf(Integer.parseInt(accDoorId)) : null);
		
		// The original receivable amount is passed on separately from checkOutInfo's possibly
		// discounted amount.
		this.biz.saveRecord((ParkTicketRecord) entity, checkOutInfo, allowDiscount, discountAmountStr, amountReceivable);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	public String freeCharge(){
		
		String parkParkingMeterId = request.getParameter("parkParkingMeterId");
		String carNumber = request.getParameter("carNumber");
		String clientIp = request.getParameter("clientIp");
		String carTypeId = request.getParameter("carType");
		String devIp = request.getParameter("devIp");
		// carType is required here too; parseInt throws on a missing or non-numeric value.
		Integer carType = Integer.parseInt(carTypeId);
		
		String accDoorId = request.getParameter("accDoorId");
		String authorizeId = request.getParameter("authorizeId");
		if (Validator.isNotNull(authorizeId)) {
			ParkAuthorize parkAuthorize = (ParkAuthorize) this.parkAuthorizeBiz.get(Integer.valueOf(authorizeId));
			this.parkRecordoutBiz.updateAuthOrLotStatus(parkAuthorize);
		}
		
		CheckOutInfo checkOutInfo = new CheckOutInfo();
		// Unlike saveRecord, no times or amounts are set, only the meter, licence, client IP, car
		// type, device IP and door.
		checkOutInfo.setParkingMeterId(Integer.parseInt(parkParkingMeterId));
		checkOutInfo.setLicenses(carNumber);
		checkOutInfo.setPavilioIP(clientIp);
		checkOutInfo.setCarType(carType);
		if (Validator.isNotNull(carType)) {
			ParkCarType parkCarType = parkCarTypeBiz.get(carType);
			checkOutInfo.setCarTypeName(parkCarType.getName());
		} else {
			checkOutInfo.setCarTypeName("");
		}
		
		checkOutInfo.setIpAddress(devIp);
		// accDoorId is left unset when absent.
		if(Validator.isNotNull(accDoorId))
			checkOutInfo.setAccDoorId(Integer.valueOf(accDoorId));
			
		
		this.biz.freeCharge(checkOutInfo);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	public String openGrate() {
		
		String carNumber = request.getParameter("carNumber");
		String clientIp = request.getParameter("clientIp");
		String inOutState = request.getParameter("inOutState");
		String devIp = request.getParameter("devIp");
		
		String isManual = request.getParameter("isManual");
		String accDoorId = request.getParameter("accDoorId");
		
		CheckOutInfo checkOutInfo = new CheckOutInfo();
		checkOutInfo.setLicenses(carNumber);
		checkOutInfo.setPavilioIP(clientIp);
		checkOutInfo.setState(inOutState);
		if(Validator.isNotNull(accDoorId))
			checkOutInfo.setAccDoorId(Integer.valueOf(accDoorId));
		checkOutInfo.setIpAddress(devIp);
		
		// Only the exact string "true" marks the opening as manual; a missing or any other value
		// gives false.
		if(StringUtils.isNotBlank(isManual) && isManual.equals("true"))
			checkOutInfo.setManual(true);
		else
			checkOutInfo.setManual(false);
		this.biz.openGrate(checkOutInfo);
		writerRetResult(retStr, msgStr);
		return null;
	}

}
