package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkCarType;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:卡类Type服务类
 */
public interface IParkCarTypeBiz extends IBaseBiz<ParkCarType> {
  /**
   * 返回搜索卡类的列表
   * @return 返回一定条件的列表 
   */
  List<ParkCarType> getCarTypeAuthorizeSearch();

  /**
   * 通过卡类代码找到卡类ID
   * @param carTypeCode 卡类代码
   * @return 卡类ID
   */
  int getCarTypeIdByCode(String carTypeCode);

  /**
   * 获取字段的JSON
   * @return 返回JSON格式
   */
  JSONArray getFieldJson();

  /**
   * 获取临时车卡类
   * @param carCode 卡类代码
   * @return 卡类列表
   */
  List<ParkCarType> getTempCarType(String carCode);

  /**
   * 获取临时车的Json
   * @return 返回json
   */
  JSONObject getTempCarJson(String carCode);

  /**
   * 根据设备IP和设备事件获取卡类
   * @param devIp 设备IP地址
   * @param recordoutCode 设备出场代码
   * @return 对象
   */
  ParkCarType getCarTypeByDevEvent(String devIp, String recordoutCode);

  /**
   * 将种类存入redis
   * @param carType 对象
   */
  void setTypeToRedis(ParkCarType carType);
}
