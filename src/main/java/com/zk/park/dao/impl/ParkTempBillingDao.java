/*
 * Spring repository for ParkTempBilling that relies entirely on the generic persistence methods
 * inherited from BaseDao.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkTempBillingDao;
import com.zk.park.entity.ParkTempBilling;

import org.springframework.stereotype.Repository;

@Repository
public class ParkTempBillingDao extends BaseDao<ParkTempBilling> implements IParkTempBillingDao {

}
