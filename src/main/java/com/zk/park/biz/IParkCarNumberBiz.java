package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkCarNumber;

import java.util.List;

/*
 * 描述:车牌号码的接口
 */
public interface IParkCarNumberBiz extends IBaseBiz<ParkCarNumber> {

  
  /**
   * 查询所有无授权的车牌号
   * @return 返回所有无授权的车牌号
   */
  List<Object> getCarNumberIdNotAuthorizeSet();
  
  /**
   * 根据人员姓名找出该用户下的所有车牌号
   * @param personName 人员姓名
   * @return 查找出来的车牌号列表
   */
  List<ParkCarNumber> getCarNumberByPerName(String personName);
  
  /**
   * 根据卡号获取有效的车牌号
   * @param paramPin pin码
   * @return 车牌号
   */
  ParkCarNumber getLicenseByCard(String paramPin);
  
  /**
   * 根据车牌获取该车牌号对象
   * @param carNumber 车牌号
   * @return 车牌号对象
   */
  ParkCarNumber getCarNumberByLicense(String carNumber);
  
  /**
   * 根据人员id和车库id获取该人下的所有车牌号，包括无效的
   * @param parkAreaId 车库id
   * @param personId 人员id
   * @return 所有车牌号
   */
  List<String> getAllLicenseByPers(Integer personId,String parkAreaId);
  
  /**
   * 获取pin和license集合用于导出excel文件
   * @return pin和license集合
   */
  List<?> getPinAndPlate();

  /**
   * 判断车牌号是否存在
   * @param carNumber 车牌号
   * @param carTypeCode 卡类代码
   * @param ffid 车牌ID
   * @return 验证结果
   */
  String validCarPlate(String carNumber, String carTypeCode, String[] ffid);

  /**
   * 修改车牌号给设备发送图片
   * @param devIp 设备IP
   * @param jpg 传入base64
   * @return json格式的结果
   */
  String updateCarNumberSendToDev(String devIp, String jpg);
}
