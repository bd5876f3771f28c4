package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkTemporaryChargeExtend;

import java.util.List;

/*
 * 描述:临时车计费时段的接口类
 */
public interface IParkTemporaryChargeExtendBiz extends IBaseBiz<ParkTemporaryChargeExtend> {

  /**
   * 临时车计费的全部时段, 按id排序
   * @param temporaryChargeId 临时车计费id
   */
  List<ParkTemporaryChargeExtend> getParkTemporaryChargeExtend(Integer temporaryChargeId);

}
