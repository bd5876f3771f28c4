/*
 * Backs the temporary-car charge standards. It reports whether a tip should appear because a lot
 * has no charge for the temporary car type, and it fetches the charge for one car type and lot
 * pair. It also trial-runs a fee: a throwaway entry record is persisted, the record-out service
 * computes the fee against it, and the record is deleted, so those three calls must keep that
 * order.
 */
package com.zk.park.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.park.bean.ChargingResults;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.dao.IParkTemporaryChargeDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description:临时车收费标准定义BIZ实现层
 */
@Service
public class ParkTemporaryChargeBiz extends BaseBiz<ParkTemporaryCharge, IParkTemporaryChargeDao>
		implements IParkTemporaryChargeBiz {
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	@Autowired
	private IParkRecordoutBiz parkRecordoutBiz;
	
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;

	@Override
	public boolean showTempTip(Integer parkLotId) {
		boolean showTip = false;

		// No authorization for temporary cars means no tip; otherwise the tip is shown when the
		// lot has no charge row for the car type cached under the key tempA.
		List<ParkAuthorize> parkAuthorizeList = parkAuthorizeBiz.findBy("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP);
		if (Validator.isNotNull(parkAuthorizeList)) {
			ParkCarType carType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
			Criteria criteria = createCriteria();
			criteria.createAlias("parkCarType", "carType");
			criteria.add(Restrictions.eq("carType.id", carType.getId()));
			criteria.createAlias("parkParkingLot", "parkingLot");
			criteria.add(Restrictions.eq("parkingLot.id", parkLotId));

			showTip = !Validator.isNotNull(criteria.list());
		}
		return showTip;
	}

	@Override
	public ParkTemporaryCharge getChargeByCarTypeAndLot(ParkCarType carType, ParkParkingLot parkParkingLot) {
		// Matches on the car type and lot entities together, so the pair is expected to hold one
		// standard.
		String[] propertyNames = { "parkCarType", "parkParkingLot" };
		Object[] values = { carType, parkParkingLot };
		return this.findUniqueByProperties(propertyNames, values);
	}

	@Override
	public JSONObject testTemporaryCharge(String carType, String parkingLot, String checkInTime, String checkOutTime) {
		// carType and parkingLot must be numeric id strings or parseInt throws
		// NumberFormatException; Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss text.
		ParkCarType parkCarType = parkCarTypeBiz.get(Integer.parseInt(carType));

		// 构建入场待出场车辆信息
		ParkRecordin recordin = new ParkRecordin();
		recordin.setCarNumber("Empty");
		recordin.setParkCarType(parkCarType);
		recordin.setCheckInTime(Timestamp.valueOf(checkInTime));
		recordin.setParkingLotId(Integer.parseInt(parkingLot));
		recordin.setStatus(ParkConstUtil.CAR_STATUS_IN);

		AuthUser authUser = AuthPermUtil.getCurrentUser();
		recordin.setDutyId(authUser.getId());
		recordin.setDutyName(authUser.getUsername());
		recordin.setPhotoPathIn("photoPathIn");
		recordin.setParkingAreaId(1);
		recordin.setParkingAreaName("parkingAreaName");

		// merge returns the persisted copy, whose id the charging call uses to reach the entry;
		// recordin itself is not used after this.
		ParkRecordin parkRecordinTemp = parkRecordinBiz.merge(recordin);

		ChargingResults chargingResults = parkRecordoutBiz.getTestChargingRet(parkRecordinTemp.getId(),
				parkCarType.getCode(), Timestamp.valueOf(checkOutTime));

		// The temporary entry is removed once the fee is known, so the returned parkRecordinId
		// names a row that no longer exists.
		parkRecordinBiz.delete(parkRecordinTemp);

		JSONObject resultJson = new JSONObject();
		JSONObjectUtil.setToJson(resultJson, "parkRecordinId", parkRecordinTemp.getId());
		JSONObjectUtil.setToJson(resultJson, "testMoney", chargingResults.getFinalAmount());
		return resultJson;
	}
}
