/*
 * Writes a history record of an authorization for non-tempA car types. It copies the holder,
 * validity period, debt, car type, plate, card, entrance area names and, when parking spaces are
 * displayed, the space name into a new ParkLevelRecord.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.dao.IParkLevelRecordDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkLevelRecord;
import com.zk.park.util.ParkCommonUtil;

import java.sql.Timestamp;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkLevelRecordBiz extends BaseBiz<ParkLevelRecord, IParkLevelRecordDao> implements IParkLevelRecordBiz {

    @Autowired
    private IParkCarNumberBiz parkCarNumberBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    /**
     * Nothing is written when the car type code is tempA or isAddLevelRecord is false. operateType
     * and operator are stored as given, and the creation time is the current time.
     */
    @Override
    public void mergeFixedCarDelay(ParkAuthorize authorize, short operateType, boolean isAddLevelRecord, String operator) {
        if (!"tempA".equals(authorize.getParkCarType().getCode())) {
            ParkLevelRecord parkLevelRecord = new ParkLevelRecord();
            if (isAddLevelRecord) {
                parkLevelRecord.setOperateType(operateType);
                parkLevelRecord.setDebt(authorize.getDebt());
                parkLevelRecord.setStartTime(authorize.getStratTime());
                parkLevelRecord.setEndTime(authorize.getEndTime());
                parkLevelRecord.setCreateOperator(operator);
                parkLevelRecord.setCreateTime(new Timestamp(System.currentTimeMillis()));
                parkLevelRecord.setPersonId(authorize.getParkPerson().getPerson().getId());
                parkLevelRecord.setPersonName(authorize.getParkPerson().getPerson().getName());

                // The space name is recorded only when ParkCommonUtil.displayParkingSpace() is
                // true and the authorization has a parking space.
                if (ParkCommonUtil.displayParkingSpace()) {
                    if (Validator.isNotNull(authorize.getParkParkingSpace())) {
                        parkLevelRecord.setParkingSpaceName(authorize.getParkParkingSpace().getSpaceName());
                    }
                }
                // Area names are joined with commas and the trailing comma is removed; for
                // example, areas A and B give "A,B", in the set's iteration order.
                Set<ParkEntranceArea> parkEntranceAreaSet = authorize.getParkEntranceAreaSet();
                StringBuffer entranceAreasName = new StringBuffer();
                for (ParkEntranceArea parkEntranceArea : parkEntranceAreaSet) {
                    entranceAreasName.append(parkEntranceArea.getName() + ",");
                }
                if (entranceAreasName.length() > 0) {
                    entranceAreasName.deleteCharAt(entranceAreasName.length() - 1);
                }
                parkLevelRecord.setEntranceAreasName(entranceAreasName.toString());

                ParkCarType parkCarType = authorize.getParkCarType();
                parkLevelRecord.setCarTypeName(parkCarType.getName());
                // Plate and card number stay unset when no car number is attached to the
                // authorization.
                if (Validator.isNotNull(authorize.getParkCarNumber())) {
                    parkLevelRecord.setCarNumber(authorize.getParkCarNumber().getCarNumber());
                    parkLevelRecord.setCardNumber(authorize.getParkCarNumber().getCardNo());
                }
                dao.merge(parkLevelRecord);
            }

        }

    }

}
