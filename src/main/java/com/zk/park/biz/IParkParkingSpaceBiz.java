package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkParkingSpace;

import java.util.List;

/*
 * 描述:车位的接口
 */
public interface IParkParkingSpaceBiz extends IBaseBiz<ParkParkingSpace> {

  /**
   * 随机获取空闲车位
   * @return 返回空闲车位
   */
  ParkParkingSpace getRandomSpace(String spaceIds,String emptyParkingNumber);
  
  /**
   * 根据车位ID删除车位
   * @param spaceIds 车位IDs
   * @param operatorId 操作员ID
   */
  void delByIds(Integer[] spaceIds, String operatorId);

  /**
   * 编辑车位
   * @param authList 授权
   * @param dateSpaceId 数据的车位ID
   * @param spaceId 车位Id
   * @param checkedValue 选中的ID
   */
  void edit(String authList, String dateSpaceId, String spaceId, String checkedValue);

  /**
   * 获取某一车库指定状态的车位数 
   * @param areaId 车库Id
   * @param pState 停车状态
   * @return 返回整型
   */
  int getCountByAreaIdAndStatus(Integer areaId, Short pState);
  
  /**
   * 根据有效的条件过滤车位
   * @return 返回集合
   */
  List<Integer> filterSpaceIds();

}
