/*
 * Declares the typed DAO for device options, using only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkDeviceOption;

public interface IParkDeviceOptionDao extends IBaseDao<ParkDeviceOption>{
}
