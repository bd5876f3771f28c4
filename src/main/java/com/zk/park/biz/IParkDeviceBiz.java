/*
 * Declares the ParkDevice business operations on top of IBaseBiz. Devices are found by channel,
 * IP, serial number plus IP, entrance area or numeric id. The same device is therefore keyed both
 * by an Integer id and by an IP string, and most operations take the IP. A large group of sync,
 * read, clean and recovery calls sends a command to the device at devIp and reports the outcome as
 * a JSONObject. Other methods enable or disable a device, count the data stored on it, validate
 * the device count and query offline capability.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkDevice;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:设备业务接口
 */
public interface IParkDeviceBiz extends IBaseBiz<ParkDevice> {

  /**
   * Deletes devices named in a single String of ids rather than an array, the same form
   * IParkChannelBiz.del takes for chaIds. Callers must use the id format the implementation
   * parses.
   */
  void del(String ids);

  /**
   * Returns the devices of a channel identified by its String id. getDeviceByChaIdAndPriorities
   * narrows the same channel lookup by an entry or exit type.
   */
  List<ParkDevice> getDeviceListByChannelId(String channelId);
  
  /**
   * 获取同一通道的设备进出场范围内的设备集合
   * @param channelId 通道 id
   * @param type 设备进出场状态
   * @return
   */
  List<ParkDevice> getDeviceByChaIdAndPriorities(String channelId, Short type);
  
  /**
   * 根据设备IP获取设备 
   * @param deviceIp 设备IP
   * @return 
   */
  ParkDevice getDevByIP(String deviceIp);
  
  /**
   * Takes no filter arguments and returns an untyped list, so callers must cast each element to
   * whatever the implementation puts in it.
   */
  List<?> getAllDevByChanId();
   
  /**
   * 更改设备的有效状态
   * @param valid 有效状态
   * @param devId 设备id
   */
  void enableOrDisableDev(short valid,Integer devId);
   
  /**
   * 根据设备序列号和IP获取设备
   * @param deviceSn 设备序列号
   * @param deviceIp 设备IP
   * @return ParkDevice
   */
  List<ParkDevice> getDeviceBySnAndIP(String deviceSn, String deviceIp);

  /**
   * 获取自动登记车辆的数量
   * @return
   */
  int getBeforeLicensedCount();

  /**
   * 根据进场范围id返回设备
   * @param enteranceAreaId
   * @return
   */
  List<ParkDevice> getDevByEntranceAreaId(Integer enteranceAreaId);

  /**
   * 根据设备ID获取通道ID
   * @param id 设备id
   * @return 通道id
   */
  String getChanelIdByDevId(String id);

  /**
   *  发送车牌号到中心
   * @param carNumber 车牌号
   * @param timestamp 时间
   * @param parkDevice 设备
   */
  void sendCarInfoToAtt(String carNumber, Timestamp timestamp,
      ParkDevice parkDevice);

  /*
   * 根据设备ID获取信息
   * @param devId 设备ID
   * @return 返回某些值
   */
  Object getInfoByDevId(Integer devId);
  
  /**
   * 路由操作
   * @param devIp 设备IP
   * @param types 操作类型
   * @param value 操作值
   */
  void routeBusiness(String devIp, long types, String value);

  /**
   * Pushes parameters to the device at devIp. It reports the outcome as a JSONObject, the same
   * result shape as syncCharging, syncTime and the read and clean methods below.
   */
  JSONObject syncParams(String devIp);
  
  /**
   * 同步计费参数
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject syncCharging(String devIp);
  
  /**
   * 同步系统时间
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject syncTime(String devIp);
  
  /**
   * 读取设备参数
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject readParams(String devIp);
  
  /**
   * 读取白名单黑名单或者全部
   * @param devIp 设备IP
   * @param type 白名单或者黑名单
   * @return 串口服务集合列表
   */
  JSONObject readPlateList(String devIp, Short type);
   
  /**
   * 读取设备计费参数
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject readCharging(String devIp);
   
  /**
   * 读取出入场记录
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject readInOutRecord(String devIp);
  
  /**
   * 读取收费记录
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject readChargeRecord(String devIp);
    
  /**
   * 读取中心系统版本信息
   * @return 串口服务集合列表
   */
  JSONObject readVersion();
  
  /**
   * 读取设备系统版本信息
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject readDevVerInfo(String devIp);
  
  /**
   * 清空设备黑白名单或者全部
   * @param devIp 设备IP
   * @param types 清空黑白名单或者全部
   * @return 串口服务集合列表
   */
  JSONObject cleanBlackWhite(String devIp,Short types);
  
  /**
   * 清除计费参数
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject cleanCharging(String devIp);
  
  /**
   * 恢复出厂配置
   * @param devIp 设备IP
   * @return 串口服务集合列表
   */
  JSONObject recovery(String devIp);
  
  /**
   * 根据设备类型获取黑白名单或者黑白名单设备有效的条数
   * @param types 设备类型
   * @param devIp 设备IP
   * @return 返回条数
   */
  int getDeviceDataCount(Short types, String devIp);

  /**
   * Clears authorizations on the device at devIp and returns a JSONObject.
   * IParkAuthorizeBiz.cleanAuthorizeToDev clears the same device IP but returns an int count
   * instead.
   */
  JSONObject cleanAuthorize(String devIp);

  /**
   * 保存编辑设备信息
   * @param device 设备
   * @return 返回信息
   */
  String editDevice(ParkDevice device);

  /**
   * Answers a yes/no question about a device option picked by a long value, the same type
   * routeBusiness takes for types. No device IP is passed, so this signature does not tie the
   * answer to one device.
   */
  boolean getDeviceOption(long value);
  
  /**
   * 验证设备数量
   * @return
   */
  String validDevCount();

  /**
   * 查询离线设备
   * @param userId
   * @param vipId
   * @param vsmuId
   * @return
   */
  List<ParkDevice> getOfflineDevice(Integer userId, Integer vipId,
      Integer vsmuId);
  
  /**
   * 判断设备是否支持离线
   * @param devId ip
   * @return
   */
  boolean isSupportOffline(String devId);
  
  
  /**
   * 判断是否存在不支持离线的设备
   * @return
   */
  boolean isExistNonOfflineDev();
 
}
