package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkTemporaryCharge;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:临时车计费的接口类
 */
public interface IParkTemporaryChargeBiz extends IBaseBiz<ParkTemporaryCharge> {
  /**
   * 显示临时计费的提示
   * @param pAreaId
   * @return
   */
  boolean showTempTip(Integer pAreaId);
  
  /**
   * 根据卡类和停车场查询对应的计费
   * @param carType 卡类
   * @param parea 停车场
   * @return 临时计费
   */
  ParkTemporaryCharge getChargeByCarTypeAndLot(ParkCarType carType,
      ParkParkingLot parea);
  
  /**
   * 测试临时车费用
   * @return
   */
  JSONObject testTemporaryCharge(String impid, String getshare,String carCode,String sameAsset);
  
}
