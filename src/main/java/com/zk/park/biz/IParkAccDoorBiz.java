package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkAccDoor;

import java.util.Date;

import org.codehaus.jettison.json.JSONArray;

/*
 * 描述:门禁道闸的接口类
 */
public interface IParkAccDoorBiz extends IBaseBiz<ParkAccDoor> {

  /**
   * 道闸事件处理(门禁模块按bean名"parkAccDoorBiz"调用)
   * @param eventTime 事件时间
   * @param doorId 门禁门id
   * @param cardNumber 卡号
   * @return 处理结果
   */
  boolean doorEvent(Date eventTime, Integer doorId, String cardNumber);

  /**
   * 过滤已被通道使用的门, 保留parkAccDoorId对应的门
   * @param parkAccDoorId 门记录id, 无时传"-1"
   * @return [{parkAccDoorId, parkAccDoorName}]
   */
  JSONArray getParkDoorFilterByChannel(String parkAccDoorId);

  /**
   * 已启用的门数量(许可校验使用)
   */
  int getBeforeLicensedCount();

  /**
   * 启用或者禁用门
   * @param status ParkConstUtil.ENABLED / DISABLE
   * @param id 门记录id
   */
  void enableOrDisableDev(Short status, Integer id);

}
