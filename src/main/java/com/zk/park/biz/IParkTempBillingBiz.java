package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkTempBilling;

import java.util.List;

/*
 * 描述:临时车计费的接口类
 */
public interface IParkTempBillingBiz extends IBaseBiz<ParkTempBilling> {
  
  /**
   * 根据车牌号获取结账信息
   * @param pCarNumber 车牌号
   * @return 获取最新的收费记录授权记录
   */
  List<ParkTempBilling> getTempBillingByLicense(String pCarNumber);
  
}
