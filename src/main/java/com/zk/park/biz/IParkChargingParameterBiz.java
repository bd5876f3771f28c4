package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkChargingParameter;

/*
 * 描述:计费参数的接口类
 */
public interface IParkChargingParameterBiz extends IBaseBiz<ParkChargingParameter> {

}
