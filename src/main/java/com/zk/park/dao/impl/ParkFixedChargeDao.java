/*
 * ParkFixedCharge persistence goes wholly through the inherited BaseDao methods; this class only
 * types and registers them.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkFixedChargeDao;
import com.zk.park.entity.ParkFixedCharge;

import org.springframework.stereotype.Repository;

@Repository
public class ParkFixedChargeDao extends BaseDao<ParkFixedCharge> implements IParkFixedChargeDao {

}
