package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkParkingLot;

import java.util.List;

/*
 * 描述:停车场的接口类
 */
public interface IParkParkingLotBiz extends IBaseBiz<ParkParkingLot> {

  /**
   * 出入口所属的停车场(出入口->车库->停车场)
   * @param entranceAreaId 出入口id
   * @return ParkParkingLot列表
   */
  List<ParkParkingLot> getByEntId(Integer entranceAreaId);

}
