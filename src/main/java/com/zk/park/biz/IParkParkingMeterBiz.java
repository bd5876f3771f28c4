package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkParkingMeter;

import java.sql.Timestamp;
import java.util.Date;

/*
 * 描述:停车计费的接口类
 */
public interface IParkParkingMeterBiz extends IBaseBiz<ParkParkingMeter> {
  
  /**
   * 获取免费出场的车辆数
   * @return 总的次数
   */
  Integer getFreeoutCarNum(Integer totalBeginCount, Timestamp time, String incomeStatic);
  
  /**
   * 免费车辆收费总计
   * @param id 付款员ID
   */
  void freeCharge(Integer id, Integer chargeReduction);

  /**
   * 获取要显示的金额
   * @param pricingPolicy
   * @param startTime 起始时间
   * @param statetInTime
   * @return
   */
  Object[] getAmount(Integer pricingPolicy, Timestamp startTime,String statetInTime);

  /**
   * 根据日志生出计费类
   * @param logRes 日志
   * @param devIp 设备IP
   */
  void saveMeterByLog(String logRes, String devIp);

  /**
   * 计费表中最大的日志ID
   * @return 最大的ID
   */
  Integer getMaxMeterLogId(String devipvalue);

  /**
   * 根据时间和停车场ID获取缴费金额
   * @param lotId 停车场ID
   * @return
   */
  Double getChargeByTimeAndLotId(Date startTimeCache, Date endTimeCache, Integer lotId);
}
