/*
 * Provides the device option repository, relying only on the inherited generic operations.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkDeviceOptionDao;
import com.zk.park.entity.ParkDeviceOption;

import org.springframework.stereotype.Repository;

@Repository
public class ParkDeviceOptionDao extends BaseDao<ParkDeviceOption> implements IParkDeviceOptionDao {
}
