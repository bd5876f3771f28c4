/*
 * IParkTemporaryChargeDao implementation with an empty body; the BaseDao generic operations, typed
 * to ParkTemporaryCharge, do all the work.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkTemporaryChargeDao;
import com.zk.park.entity.ParkTemporaryCharge;

import org.springframework.stereotype.Repository;

@Repository
public class ParkTemporaryChargeDao extends BaseDao<ParkTemporaryCharge> implements IParkTemporaryChargeDao {

}
