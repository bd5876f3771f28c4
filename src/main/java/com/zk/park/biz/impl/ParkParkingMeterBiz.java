/*
 * Records and queries parking charges, one meter row per vehicle exit, each tied to an exit
 * record. Device log lines come in through saveMeterByLog, which finds or creates the exit record
 * first and then inserts or updates the meter row keyed by exit log id and device IP. Other
 * methods mark a charge as free, read aggregate amounts through a named SQL template, return the
 * next meter log id to ask a device for, and sum the cash taken per area over a time range.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.dao.IParkParkingMeterDao;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkParkingMeterBiz extends BaseBiz<ParkParkingMeter, IParkParkingMeterDao>implements IParkParkingMeterBiz
{
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    
    @Autowired
    private IParkRecordoutBiz parkRecordoutBiz;
    
    @Autowired
    private IParkCarTypeBiz parkCarTypeBiz;
    
	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#getFreeoutCarNum(java.lang.Integer, java.sql.Timestamp, java.lang.String) 
	 */
	@Override
	public Integer getFreeoutCarNum(Integer userId, Timestamp chargeTime,
			String parkChannelIds)
	{
		return this.dao.getFreeoutCarNum(userId, chargeTime, parkChannelIds);
	}

 

	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#freeCharge(java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public void freeCharge(Integer parkParkingMeterId, Integer carType)
	{
		// The meter row must already exist. The whole receivable, rounded to one decimal, becomes
		// discount and the received amount drops to zero, so receivable = discount + received
		// still holds.
		ParkParkingMeter parkParkingMeter = this.get(parkParkingMeterId);
		parkParkingMeter.setCarType(carType);
		parkParkingMeter.setDiscountAmount(ParkCommonUtil.oneDecimal(parkParkingMeter.getAmountReceivable()));
		parkParkingMeter.setReceiveAmount(0D);
		parkParkingMeter.setChargingType(ParkConstUtil.CHARGE_TYPE_FREE);
		this.merge(parkParkingMeter);
	}

	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#getAmount(java.lang.Integer, java.sql.Timestamp, java.lang.String) 
	 */

	@Override
	public Object[] getAmount(Integer userId, Timestamp chargeTime, String parkChannelIds) {
		// The template takes the user id, the charge time and the channel id list in that order.
		// It is expected to return at least one aggregate row; only the first row is returned.
		List<Object[]> listSum = this.find(String.format(SQLUtil.getSQL("park.ParkParkingMeterBiz.getAmount"), userId, chargeTime, toIdList(parkChannelIds)));
		return listSum.get(0);
	}

	/**
	 * Rebuilds the comma-separated id list from parsed integers, so " 3, 7 " becomes "3,7". A
	 * non-numeric entry throws NumberFormatException. Null passes through as null.
	 */
	private String toIdList(String ids) {
		if (ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.valueOf(id.trim()));
		}
		return sb.toString();
	}

	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#saveMeterByLog(java.lang.String, java.lang.String) 
	 */
	@Override
	public void saveMeterByLog(String dataBuf, String sourceDevIp) {
		// Fields are read by position. [0] is the meter log id, [2] the exit log id, [3] the
		// receivable, [4] the discount, [5] the received amount, [6] the device event and [7] the
		// charge time. At least eight fields are needed.
		String[] values = dataBuf.split(",");
		// An exit record already logged by the same device under the same exit log id is reused.
		// Otherwise a placeholder exit record with zero ids, a fixed duty name and an unknown-area
		// label is built from the log itself.
		List<ParkRecordout> parkRecordoutList = parkRecordoutBiz.findBy(new String[] { "recordoutLogId", "sourceDevIp" }, new Object[] { Integer.valueOf(values[2]), sourceDevIp });
		ParkRecordout parkRecordout = null;
		if (Validator.isNotNull(parkRecordoutList)){
			parkRecordout = parkRecordoutList.get(0);
		}else{
			parkRecordout = new ParkRecordout();
			parkRecordout.setSourceDevIp(sourceDevIp);
			parkRecordout.setRecordoutLogId(Integer.valueOf(values[2]));
			parkRecordout.setCheckOutTime(new Timestamp(System.currentTimeMillis()));
			// The photo path is the date folder, a backslash, the received-amount field, an
			// underscore, the current time as HHmmssSSS, then the exit log id. For example, field
			// [5] "5" at 10:20:30.123 with log id 34 gives "<date>\5_10203012334.jpg".
			String photoPathIn = ParkCommonUtil.getDate() + "\\" + values[5] + "_" + DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "")+values[2] + ".jpg";
			parkRecordout.setPhotoPathOut(photoPathIn);
			//从缓存tempA中读取车型
			ParkCarType parkCarType = (ParkCarType)ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
			parkRecordout.setParkCarType(parkCarType);
			parkRecordout.setEventType(ParkCommonUtil.getSoftEventByDevEvent(values[6]));//event_type字段需要根据values数组判断
			parkRecordout.setChannelOutId(0);
			parkRecordout.setChannelState((short)0);
			parkRecordout.setDutyId(0);
			parkRecordout.setDutyName("Admin");
			parkRecordout.setParkingLotId(0);
			parkRecordout.setParkingAreaId(0);
			parkRecordout.setParkingAreaName("${park_parkingArea_noExist}");
			parkRecordoutBiz.save(parkRecordout);
			// Flushing writes the new exit record out before the meter lookup and merge that
			// reference it.
			parkRecordoutBiz.flush();
		}
		
		// Keyed on exit log id plus device IP, so a repeated log line updates the same meter row
		// instead of adding a second one.
		ParkParkingMeter parkParkingMeter = (ParkParkingMeter)this.findUniqueByProperties(new String[] { "recordoutLogId", "sourceDevIp" }, new Object[] {
				Integer.valueOf(values[2]), sourceDevIp });
		if (Validator.isNull(parkParkingMeter)){
			parkParkingMeter = new ParkParkingMeter();
		}
		parkParkingMeter.setParkRecordout(parkRecordout);
		parkParkingMeter.setMeterLogId(Integer.valueOf(values[0]));
		parkParkingMeter.setRecordoutLogId(Integer.valueOf(values[2]));
		parkParkingMeter.setSourceDevIp(sourceDevIp);
		// The car type id is copied from the exit record; when that record carries no car type,
		// the meter row is saved without one.
		parkParkingMeter.setCarType(parkRecordout.getParkCarType() == null ? null : parkRecordout.getParkCarType().getId());
		parkParkingMeter.setChargingType(ParkConstUtil.CHARGE_TYPE_NORMAL);
		parkParkingMeter.setAmountReceivable(Double.valueOf(values[3]));
		parkParkingMeter.setDiscountAmount(Double.valueOf(values[4]));
		parkParkingMeter.setReceiveAmount(Double.valueOf(values[5]));
		parkParkingMeter.setReliefAmount(0.0);
		parkParkingMeter.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);
		// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form and throws
		// IllegalArgumentException on anything else.
		parkParkingMeter.setChargeTime(Timestamp.valueOf(values[7]));
		this.merge(parkParkingMeter);
	}

	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#getMaxMeterLogId(java.lang.String) 
	 */
	@Override
	public Integer getMaxMeterLogId(String sourceDevIp) {
		// Returns the device's highest meter log id plus one, or 0 when the device has no rows.
		// For example, a stored maximum of 41 gives 42.
		Integer max = 0;
		Criteria criteria = this.createCriteria();
		criteria.setProjection(Projections.max("meterLogId"));
		criteria.add(Restrictions.eq("sourceDevIp", sourceDevIp));
		if (Validator.isNotNull(criteria.uniqueResult())){
			max = (Integer)criteria.uniqueResult()+1;
		}
		return max;
	}


	/** 
	 * @see com.zk.park.biz.IParkParkingMeterBiz#getChargeByTimeAndLotId(java.util.Date, java.util.Date, java.lang.Integer) 
	 */
	@Override
	public Double getChargeByTimeAndLotId(Date beginTime, Date endTime,
			Integer parkingAreaId) {
		Criteria criteria = this.createCriteria();
		criteria.setProjection(Projections.sum("receiveAmount"));
		criteria.createAlias("parkRecordout", "parkRecordout");
		criteria.add(Restrictions.between("chargeTime",beginTime, endTime)).add(Restrictions.eq("parkRecordout.parkingAreaId", parkingAreaId));
		// Online payments are left out, so the sum covers only money taken on site. When no row
		// matches, the SUM is null and 0 is returned.
		criteria.add(Restrictions.ne("paymentMethod", ParkConstUtil.PAY_ONLINE_CHARGE));
		Double amountReceivable  = (Double) criteria.uniqueResult();
		return Validator.isNotNull(amountReceivable)?amountReceivable:0D;
	}
}
