/*
 * Shift-definition DAO. Times compare by clock time; a cross-day shift (start after end) never
 * matches these plain comparisons, and the callers test it separately.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkShiftDefinitionDao;
import com.zk.park.entity.ParkShiftDefinition;

import java.sql.Time;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ParkShiftDefinitionDao extends BaseDao<ParkShiftDefinition> implements IParkShiftDefinitionDao {

    @Override
    public List<ParkShiftDefinition> getShiftByNowTime(Time now, Integer pavilioId) {
        String hql = "from ParkShiftDefinition psd where psd.parkPavilio.id = ?"
                + " and psd.startTime <= ? and psd.endTime >= ? order by psd.startTime";
        return find(hql, new Object[] { pavilioId, now, now });
    }

    @Override
    public List<ParkShiftDefinition> isExistTime(Time startTime, Time endTime, String hql, Integer pavilioId) {
        // 首尾相接(一个班次的结束时间等于另一个的开始时间)不算相交
        String query = "from ParkShiftDefinition psd where psd.parkPavilio.id = ?"
                + " and psd.startTime < ? and psd.endTime > ? " + (hql == null ? "" : hql);
        return find(query, new Object[] { pavilioId, endTime, startTime });
    }

}
