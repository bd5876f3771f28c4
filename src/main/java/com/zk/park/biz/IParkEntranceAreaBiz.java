/*
 * Declares entrance-area lookups for ParkEntranceArea on top of IBaseBiz.
 */
package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkEntranceArea;

import java.util.List;

/*
 * 描述:进场范围的接口类
 */
public interface IParkEntranceAreaBiz extends IBaseBiz<ParkEntranceArea> {
  /**
   * 找出所有进场范围的列表
   * @return 返回所有
   */
  List<ParkEntranceArea> getEntranceAreaList();

  /**
   * Maps an authorization id, passed as a String, to Integer entrance-area ids.
   */
  List<Integer> getEntrAreaIdByAuth(String authId);
  
  
  
}
