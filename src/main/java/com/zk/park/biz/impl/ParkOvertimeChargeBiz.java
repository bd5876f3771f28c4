/*
 * Serves overtime charges as a Spring service whose behaviour is entirely the inherited BaseBiz
 * logic over IParkOvertimeChargeDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkOvertimeChargeBiz;
import com.zk.park.dao.IParkOvertimeChargeDao;
import com.zk.park.entity.ParkOvertimeCharge;

import org.springframework.stereotype.Service;

@Service
public class ParkOvertimeChargeBiz extends BaseBiz<ParkOvertimeCharge, IParkOvertimeChargeDao> implements IParkOvertimeChargeBiz {

}
