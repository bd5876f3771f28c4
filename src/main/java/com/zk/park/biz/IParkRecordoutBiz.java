/*
 * Declares the exit-record operations for ParkRecordout on top of IBaseBiz. An exit runs through
 * checkoutProcess with a ParkProcessParameter. The same object feeds carCenterCharge and recount.
 * Exits with no matching entry go through unMatchOutProcess with a ParkUnmatched record. WeChat
 * payment has its own path: weChatCheckoutCharge pairs an entry record with a ParkWeChatCharge,
 * rollBackCheckoutInfo undoes an unpaid or cancelled checkout and returns the entry record, and
 * refreshPayResult and judgeWechatPay query an order by its id. restoreData rolls back an exit by
 * its id. Exit records are also rebuilt from device logs, tracked by the highest stored log id per
 * device. Counting and paging mirror IParkRecordinBiz.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.park.bean.ChargingResults;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.bean.ParkUnmatched;
import com.zk.park.bean.ParkWeChatCharge;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:出场的接口类
 */
public interface IParkRecordoutBiz extends IBaseBiz<ParkRecordout> {
  
  
  /**
   * 是否出场处理
   * @param parkBill 流程开始
   * @return true 成功处理 或者false 为失败处理
   */
  boolean checkoutProcess(ParkProcessParameter parkBill);

  /**
   * 处理未匹配的车辆出场
   * @param symbolBean 未匹配记录
   */
  void unMatchOutProcess(ParkUnmatched symbolBean);
  
  /**
   * 中心收费
   * @param parameter 流程对象
   */
  void carCenterCharge(ParkProcessParameter parameter);
  
  /**
   * 今日出场手动数
   * @param duty
   * @return
   */
  Integer totalCarToday(Integer duty);
  
  /**
   * 获取当前班次，注销用户手动录入多少
   * @param pid
   * @return
   */
  Integer getHandNumByDuty(Integer pid, Timestamp startTime,String isManualinput);

  /**
   * Takes the same ParkProcessParameter as checkoutProcess and carCenterCharge and returns
   * nothing. Any recomputed outcome therefore reaches the caller only through that object or
   * through stored data.
   */
  void recount(ParkProcessParameter parameter);

  /**
   * 回滚
   * @param recordoutId
   */
  void restoreData(Integer recordoutId);
  
  /**
   * 根据时间和车牌查询该时间下面是否有该车牌
   * @param channelId 通道id
   * @param carNumber 车牌号
   * @param dateTime 时间
   * @return 出场信息
   */
  List<ParkRecordout> getRecordoutByChannelAndLicense(Integer channelId, String carNumber, Timestamp dateTime);

  /**
   * 获取某一车库某段时间内的出场的数量
   * @param startTimeCache 起始时间
   * @param endTimeCache 结束时间
   * @param lotId 停车场ID
   * @return 
   */
  Integer getCountByTimeAndLotId(Date startTimeCache, Date endTimeCache, Integer lotId);
  
  
  /**
   *  查询一次离线缴费记录 
   * @param cardNo 入场的唯一卡号
   * @param queryKey 收费的唯一号
   * @param startTime 开始时间
   * @return
   */
  ChargingResults getTestChargingRet(Integer cardNo, String queryKey, Timestamp startTime);

  
  /**
   * 根据停车场ID获取页面的总出场记录数
   * @param startTime 开始时间
   * @param endTime 结束时间
   * @param parkingLotId 停车场ID
   * @return 总记录数
   */
  Long getRecordoutCount(Timestamp startTime,Timestamp endTime,Integer parkingLotId);
  
  /**
   * 根据停车场ID获取页面的总出场记录
   * @param startTime 开始时间
   * @param endTime 结束时间
   * @param lotId 停车场ID
   * @param startIndex 起始记录
   * @param pageSize 每页数量
   * @return  出场记录
   */
  List<JSONObject> getRecordoutJsonList(
      Timestamp startTime, Timestamp endTime,
      Integer lotId, Integer startIndex,
      Integer pageSize);

  /**
   * 根据设备IP获取处理数量
   * @return 处理数量
   */
  long getHandleByDev(String devipvalue);

  /**
   * 保存出场图片
   * @param id Id
   * @param logFileSubDir 保存图片
   * @return 更新成功返回true
   */
  boolean updatePhotoPath(String id, String logFileSubDir);
  
  /**
   * 根据日志生成的出场记录
   * @param logRes 日志
   */
  void saveRecordoutByLog(String logRes);
   
  /**
   * 查询最大的出场日志ID
   * @return 最大的ID
   */
  Integer getMaxRecordoutLogId(String devipvalue);
  
  /**
   * 更新权限或者停车场
   * @param authorize 授权
   */
  void updateAuthOrLotStatus(ParkAuthorize authorize);
  
  /**
   * 微信出场缴费
   * @param parkCommon 基础对象
   * @param resultVal 微信缴费对象
   */
  ParkWeChatCharge weChatCheckoutCharge(ParkRecordin parkCommon,
      ParkWeChatCharge resultVal);
  
  /**
   * 因为微信扫码没有付款或者取消放款等情况删除进场进场记录
   * @param recordoutId
   * @param id
   */
  ParkRecordin rollBackCheckoutInfo(Integer recordoutId, Integer id);
  
  
  /**
   * 微信缴费时点击刷新订单，发起订单查询接口
   * @param outTradeNo 商户内部订单号
   * @return 返回信息
   */
  String refreshPayResult(String outTradeNo);

  /**
   * 判断微信支付结果
   * @param orderId
   * @return 返回构建Json
   */
  String judgeWechatPay(String orderId);
  
  /**
   * 根据车牌号与进场时间,查找出场数据
   * @param carNumber
   * @param timestamp
   * @return
   */
  ParkRecordout getByCarNumberAndRecordinTime(String carNumber,
      Timestamp timestamp);
  
  /**
   * 获取出场的信息
   * @param parkLotId
   * @param currentId
   * @return
   */
  Page getParkRecordoutList(Integer parkLotId, Integer currentId);

}
