package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkFixedCharge;

/*
 * 描述:固定车计费的接口类
 */
public interface IParkFixedChargeBiz extends IBaseBiz<ParkFixedCharge> {

}
