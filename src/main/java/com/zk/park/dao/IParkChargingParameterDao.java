/*
 * Typed DAO of ParkChargingParameter (计费参数); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkChargingParameter;

public interface IParkChargingParameterDao extends IBaseDao<ParkChargingParameter> {
}
