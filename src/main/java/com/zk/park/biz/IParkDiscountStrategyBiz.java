package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkDiscountStrategy;

/*
 * 描述:优惠策略的接口类
 */
public interface IParkDiscountStrategyBiz extends IBaseBiz<ParkDiscountStrategy> {

}
