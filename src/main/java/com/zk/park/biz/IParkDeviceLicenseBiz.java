package com.zk.park.biz;

/*
 * 描述:车牌识别系统注册授权接口(许可模块按bean名"parkDeviceLicenseBiz"读取)
 */
public interface IParkDeviceLicenseBiz {

  /**
   * 当前已启用的设备(lprCamera)或门(accReader)数量
   */
  int getBeforeLicensedCount();

}
