package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkShiftDefinition;

import java.sql.Time;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/*
 * 描述:班次定义的接口类
 */
public interface IParkShiftDefinitionBiz extends IBaseBiz<ParkShiftDefinition> {

  /**
   * 获取岗亭当前时间所在的班次
   * @param pavilioId 岗亭id
   * @return {shiftName, shiftId}
   */
  JSONObject getShiftByNowTime(Integer pavilioId);

  /**
   * 查询岗亭中与[startTime, endTime]相交的班次
   * @param hql 追加的条件片段, 别名psd, 如"and psd.id <>5"
   */
  List<ParkShiftDefinition> isExistTime(Time startTime, Time endTime, String hql, Integer pavilioId);

}
