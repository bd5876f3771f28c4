package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkPerson;

import java.util.List;

/*
 * 描述:车主的接口类
 */
public interface IParkPersonBiz extends IBaseBiz<ParkPerson> {

  /**
   * 按姓名/编号模糊查询车主(最多20条), 非超级用户只查其所管部门的人员
   * @param name 姓名或编号
   */
  List<ParkPerson> getParkPersonByPerPersonName(String name);

}
