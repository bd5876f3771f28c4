package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkOvertimeCharge;

/*
 * 描述:超时计费的接口类
 */
public interface IParkOvertimeChargeBiz extends IBaseBiz<ParkOvertimeCharge> {

}
