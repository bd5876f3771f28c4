/*
 * Declares entry-record queries: lookups by plate and lot, today's entry total, handheld entries
 * per shift, per-channel entries for a shift (count and page), a fuzzy plate search, and a paged
 * plate search over a time window. Each paged method has a count method with the same filters for
 * sizing its pages.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.park.entity.ParkRecordin;

import java.sql.Timestamp;
import java.util.List;

public interface IParkRecordinDao extends IBaseDao<ParkRecordin> {
    /**
     * Filters by plate, lot, a list of entrance option types and a type code, and returns every
     * match rather than only the first.
     */
    List<ParkRecordin> getRecordinInfo(String license, int parkingLotId, List<Short> avOptionTypes, Integer type);

    Integer totalCarToday(Integer parkingLotId);

    /**
     * The shift start is a Timestamp but the end is a String, so callers must pass the end in
     * whatever text form the query compares against.
     */
    Integer getHandNumInByDuty(Integer type, Timestamp startTime, String endTime);

    /**
     * The channel id, plate and date are all used together to find that plate's entries through
     * one channel.
     */
    List<ParkRecordin> getRecordinByChannelAndLicense(Integer id, String carNumber, Timestamp date);

    /**
     * 根据查询的车牌号模糊查询出车场中的所有信息
     * @param searchText
     * @return
     *List<ParkRecordin>
     */
    List<ParkRecordin> getSearchNumber(String searchText);

    /**
     * @Title: getRecordinCountByChannelId
     * @Description: 进口岗亭日志 获得当班时间段入场数
     * @param start
     * @param end
     * @param channelId
     * @return
     * Long
     */
    Long getRecordinCountByChannelId(Timestamp start, Timestamp end, Integer channelId);

    /**
     * @Title: getRecordinByChannelId
     * @Description: 进口岗亭日志 获得当班时间段入场信息 带分页
     * @return
     * Page
     */
    Page getRecordinByChannelId(Timestamp start, Timestamp end, Integer channelId, int pageNo, int pageSize);
    
    /**
     * 根据车号和选择的日期取没有出场中间出场 没有出场的车
     * @param carNumber
     * @param startTime
     * @param endTime
     * @return
     * List<ParkRecordin>
     */
    List<ParkRecordin> getParkRecordin(String carNumber, Timestamp startTime, Timestamp endTime, int pageNo, int pageSize);

    /**
     * Takes the same plate and time window as getParkRecordin without paging, so it gives the
     * total for those pages.
     */
    int getRecordinCountByCarNumber(String carNumber, Timestamp startTime, Timestamp endTime);
}
