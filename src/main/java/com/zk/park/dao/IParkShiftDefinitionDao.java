/*
 * Declares the shift-definition DAO time queries.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkShiftDefinition;

import java.sql.Time;
import java.util.List;

public interface IParkShiftDefinitionDao extends IBaseDao<ParkShiftDefinition> {

    /**
     * 岗亭中 开始时间<=now<=结束时间 的班次
     */
    List<ParkShiftDefinition> getShiftByNowTime(Time now, Integer pavilioId);

    /**
     * 岗亭中与[startTime, endTime]相交的班次, hql为追加的条件片段(别名psd)
     */
    List<ParkShiftDefinition> isExistTime(Time startTime, Time endTime, String hql, Integer pavilioId);

}
