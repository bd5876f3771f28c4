/*
 * Serves fixed-vehicle charges as a Spring service, inheriting every operation unchanged from
 * BaseBiz over IParkFixedChargeDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkFixedChargeBiz;
import com.zk.park.dao.IParkFixedChargeDao;
import com.zk.park.entity.ParkFixedCharge;

import org.springframework.stereotype.Service;

@Service
public class ParkFixedChargeBiz extends BaseBiz<ParkFixedCharge, IParkFixedChargeDao> implements IParkFixedChargeBiz {

}
