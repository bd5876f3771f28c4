/*
 * Empty repository for ParkChargingParameter: IParkChargingParameterDao is met entirely by the
 * BaseDao operations typed to that entity.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkChargingParameterDao;
import com.zk.park.entity.ParkChargingParameter;

import org.springframework.stereotype.Repository;

@Repository
public class ParkChargingParameterDao extends BaseDao<ParkChargingParameter> implements IParkChargingParameterDao {

}
