package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkShop;

/*
 * 描述:商家的接口类
 */
public interface IParkShopBiz extends IBaseBiz<ParkShop> {

}
