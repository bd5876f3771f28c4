package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkLevelRecord;

/*
 * 描述:固定车延期服务类
 */
public interface IParkLevelRecordBiz extends IBaseBiz<ParkLevelRecord> {

  /**
   * 修改固定权限的延期，添加延期日志
   * @param authorize 授权
   * @param accountType 操作类型
   * @param isRenew 是否续费
   */
  void mergeFixedCarDelay(ParkAuthorize authorize, short accountType, boolean isRenew,
      String parkLevel);
  
}
