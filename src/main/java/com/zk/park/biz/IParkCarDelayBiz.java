package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkAuthorize;

/*
 * 描述:车辆延期的接口类
 */
public interface IParkCarDelayBiz extends IBaseBiz<ParkAuthorize> {
   /**
    * 用户延期
    * @param spId
    * @param validTime
    */
  String FixCarDelay(Integer spId, String cardNo,
      String fileName, String validTime);
  
}
