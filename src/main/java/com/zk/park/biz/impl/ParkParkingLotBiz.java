/*
 * Parking-lot service. getByEntId walks entrance area -> parking area -> parking lot, the same path
 * the other services navigate in memory.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.dao.IParkParkingLotDao;
import com.zk.park.entity.ParkParkingLot;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ParkParkingLotBiz extends BaseBiz<ParkParkingLot, IParkParkingLotDao> implements IParkParkingLotBiz {

    @Override
    public List<ParkParkingLot> getByEntId(Integer entranceAreaId) {
        String hql = "select ppl from ParkEntranceArea pea join pea.parkParkingArea ppa"
                + " join ppa.parkParkingLot ppl where pea.id = ?";
        return find(hql, entranceAreaId);
    }

}
