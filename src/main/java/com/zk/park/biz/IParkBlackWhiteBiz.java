package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkBlackWhite;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:黑白名单的接口类
 */
public interface IParkBlackWhiteBiz extends IBaseBiz<ParkBlackWhite> {
  
  /**
   * 根据黑白名单类型查找出对应的黑白名单
   * @param carNumber 犯疑车辆的车牌号
   * @param blackWhiteTypeCode 黑白名单的代码
   * @return 犯疑黑名单列表
   */
  List<ParkBlackWhite> getBlackList(String carNumber,
      Short blackWhiteTypeCode);
  
  /**
   * 接收VIS发送的黑名单车牌
   * @param paramsObj 请求vis传入的json参数
   * @return 处理结果
   */
  int sendBlackWhiteFromVis(JSONObject paramsObj);
 
  /**
   * 根据黑白名单状态和卡号查询信息
   * @param recordState 黑白名单状态
   * @param carNumber 车辆车主的编号
   * @param blackWhiteTypeCode 黑白名单类型代码
   * @return 比对的黑白名单信息
   */
  List<ParkBlackWhite> getBlackWhiteListByPrec(Short blackWhiteTypeCode,
      String carNumber, Short recordState);
  
  /**
   * 修改一条黑白名单的车牌信息
   * @param blackWhiteBean 传入的修改bean
   * @return 修改成功或失败信息
   */
  String editParkBlackWhite(ParkBlackWhite blackWhiteBean);
  
  /**
   * 通过id集合删除或注销黑白名单
   * @param idArr id集合
   * @return 删除或者注销的成功信息
   */
  String delParkBlackWhite(Integer[] idArr);
  
  /**
   * 将黑白名单同步至设备
   * @param identificationType 名单类型
   * @param channelId 通道id
   * @param parkBlackWhites 黑白名单列表
   * @return 同步数量
   */
  int syncBlackWhiteToDev(Short identificationType,
      String channelId, List<ParkBlackWhite> parkBlackWhites);

  /**
   * 根据有效状态查找黑白名单
   * @param recordState 有效状态
   * @return 黑白名单信息
   */
  List<ParkBlackWhite> getValidBlackListByState(Short recordState);
  
  /**
   * 增加车牌到设备中
   * @param blackWhiteBean 黑白名单
   * @return 返回信息
   */
  String addBlackWhiteToDev(ParkBlackWhite blackWhiteBean);
  
  /**
   * 从设备删除黑名单
   * @param blackWhites 需要删除的列表
   * @param devId 设备地址
   * @return 删除数量
   */
  int delBlackWhiteToDev(List<ParkBlackWhite> blackWhites, String devId);
  
  /**
   * 清空指定类型白名单或者黑名单
   * @param type 要清空的黑名单或者白名单
   * @param devId 设备IP
   * @return 返回个数
   */
  int cleanBlackWhiteToDev(Short type, String devId);
  
}
