/*
 * Declares exit-record queries that mirror the entry DAO: today's exit total for a lot, handheld
 * exits per shift, a plate's exits through a channel on a date, and per-channel shift exits as a
 * count and as a page. The count and the paged query take the same start, end and channel, so they
 * agree on the rows.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.park.entity.ParkRecordout;

import java.sql.Timestamp;
import java.util.List;

public interface IParkRecordoutDao extends IBaseDao<ParkRecordout> {

    /**
     * 统计当天车场总共出了多少车。
     * @param parkingLotId 车场id
     * @return
     * Integer
     * @Title: totalCarToday
     */
    Integer totalCarToday(Integer parkingLotId);

    /**
     * 统计当班出口手持机出场数量
     * @param type
     * @return
     * Integer
     * @Title: getHandNumByDuty
     */
    Integer getHandNumByDuty(Integer type, Timestamp startTime, String endTime);

    /**
     * 根据岗亭和车牌号，查询当天的出场记录。
     * @param channelId
     * @param carNumber
     * @param date
     * @return
     * List<ParkRecordout>
     * @Title: getRecordoutByChannelAndLicense
     */
    List<ParkRecordout> getRecordoutByChannelAndLicense(Integer channelId, String carNumber, Timestamp date);
    
    /**
     * 出口岗亭日志 获得当班时间段出场数
     * @param start
     * @param end
     * @param channelId
     * @return
     * Long
     */
    Long getRecordoutCountByChannelId(Timestamp start, Timestamp end, Integer channelId);
    
    /**
     * 出口岗亭日志 获得当班时间段出场信息 带分页
     * @param start
     * @param end
     * @param channelId
     * @param pageNo
     * @param pageSize
     * @return
     * Page
     */
    Page getRecordoutByChannelId(Timestamp start, Timestamp end, Integer channelId, int pageNo, int pageSize);
    
}
