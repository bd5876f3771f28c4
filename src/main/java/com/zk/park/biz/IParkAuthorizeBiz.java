package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkParkingSpace;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:权限管理的接口
 */
public interface IParkAuthorizeBiz extends IBaseBiz<ParkAuthorize> {
  
  /**
   * 据卡类查找授权
   * @param carTypeCode 卡类编码 
   * @return 对应的授权
   */
  List<ParkAuthorize> getAuthorByCarType(String carTypeCode);
  
  /**
   * 根据车牌找有效的授权
   * @param carNumber 车牌号
   * @return 授权
   */
  ParkAuthorize getAuthorByCarNumber(String carNumber);
  
  /**
   * 根据车牌找所有授权(不排除无效授权)
   * @param carNumber 车牌号
   * @return 授权表
   */
  List<ParkAuthorize> getAllAuthorByCarNumber(String carNumber);
  
  /**
   * 根据pin码找有效的授权
   * @param pin pin码
   * @return 授权
   */
  ParkAuthorize getAuthorByPrec(String pin);
  
  /**
   * 根据人员id和车库id获取有效的授权
   * @param parkAreaId 车库id
   * @param personId 人员id
   * @return 授权
   */
  List<ParkAuthorize> getValidAuthByPIdAndAreaId(Integer personId,
      String parkAreaId);
  
  /**
   * 根据人员id和车库id获取无效的授权
   * @param parkAreaId 车库id
   * @param personId 人员id
   * @return 授权
   */
  List<ParkAuthorize> getInvalidAuthByPIdAndAreaId(Integer personId,
      String parkAreaId);
  
  /**
   * 根据人员id获取有效的授权
   * @param personId 人员id
   * @return 授权
   */
  List<ParkAuthorize> getValidAuthByPersonId(Integer personId);
  
  /**
   * 根据车库id获取有效的授权
   * @param parkAreaId 车库id
   * @return 除了logout之外的权限 
   */
  List<ParkAuthorize> getValidAuthByAreaId(String parkAreaId);
   
  /**
   * 判断车牌号的授权是否存在
   * @param carNumber 车牌号
   * @return true表示存在
   */
  boolean isExist(String carNumber);
  
  /**
   * @param authBean 新建/编辑的权限bean
   * @param areaIdArr 该权限配置的车位数组
   * @param isDouble true表示双进双出;false表示否
   * @param operator 操作员
   * @return 返回日志内容
   */
  String saveAuthorize(ParkAuthorize authBean, String[] areaIdArr, boolean isDouble, String operator);
  
  /**
   * 注销权限
   * @param authIds 授权id数组
   * @param operator 操作员
   */
  String logout(Integer[] authIds, String operator);
  
  /**
   * 车位数管理,当用户切换模式时调用该方法
   * @return 返回切换之前的车位数模式 true表示固定车位;false表示数字车位
   */
  boolean parkingModelChange(String newParkModel);
  
  /**
   * 修改用户的车牌号，同时修改车位
   * @param authorize
   * @param parkingSpace 修改的车位
   */
  void updateCarNumberAndSpace(ParkAuthorize authorize,ParkParkingSpace parkingSpace);

  /**
   * 将授权同步至设备
   * @param devId IP地址
   * @return 返回JSON对象
   */
  JSONObject syncAuthorizeToDev(String devId);

  /**
   * 从设备删除授权表
   * @param parkAuthorizes 需要删除的列表
   * @return 删除数量
   */
  int delAuthorizeToDev(List<ParkAuthorize> parkAuthorizes, String devId);

  /**
   * 清空设备用户
   * @param devId 设备IP
   * @return 返回个数
   */
  int cleanAuthorizeToDev(String devId);

  /**
   * 将授权下发到设备
   * @param authorizes 授权列表
   * @param devId 设备IP
   * @return 更新数量
   */
  int addAuthorizeToDev(List<ParkAuthorize> authorizes, String devId);

  /**
   * 根据IP地址获取授权表
   * @param devId IP地址
   * @return 返回授权列表
   */
  List<ParkAuthorize> getAuthByDevId(String devId);

  /**
   * 定时分配车位
   */
  void autoParkingSpace();
  
  /**
   * 批量保存卡类权限
   * @param authorize 授权
   * @param areaIds 所选车库
   * @param spaceIds 所选车位
   */
  void batchSaveAuthorize(ParkAuthorize authorize, String areaIds, List<ParkAuthorize> spaceIds);
  
  /**
   * 判断导入的车位数是否不对应
   * @param operatorId 操作员ID
   * @return true表示对应；反之，不对应
   */
  boolean displayParkingSpaceChange(String operatorId);
}
