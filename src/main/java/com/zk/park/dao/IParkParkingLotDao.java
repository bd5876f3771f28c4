/*
 * Typed DAO of ParkParkingLot (停车场); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkParkingLot;

public interface IParkParkingLotDao extends IBaseDao<ParkParkingLot> {
}
