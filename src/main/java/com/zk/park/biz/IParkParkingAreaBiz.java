/*
 * Declares garage lookups for ParkParkingArea on top of IBaseBiz.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

/*
 * 描述:车库的接口类
 */
public interface IParkParkingAreaBiz extends IBaseBiz<ParkParkingArea> {
  /**
   * Returns untyped Object[] rows for the pavilion at devIp. The implementation sets each row's
   * column layout.
   */
  List<Object[]> getParkingAreaIdByParkPavilioIp(String devIp);

  /**
   * Also returns Object[] rows, keyed by an Integer device id instead of an IP.
   */
  List<Object[]> getParkingAreaByDeviceId(Integer deviceId);

  /**
   * 获取当前入口下面包含的车库
   * @param areaId
   * @return
   */
  List<ParkParkingArea> getAreaByEntranceId(Integer areaId);
  
}
