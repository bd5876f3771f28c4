/*
 * Repository for ParkParkingLot whose behaviour is all inherited from BaseDao; it declares no
 * methods.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkParkingLotDao;
import com.zk.park.entity.ParkParkingLot;

import org.springframework.stereotype.Repository;

@Repository
public class ParkParkingLotDao extends BaseDao<ParkParkingLot> implements IParkParkingLotDao {

}
