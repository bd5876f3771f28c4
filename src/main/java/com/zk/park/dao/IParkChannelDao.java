/*
 * Declares channel queries: the channels under one booth, plus an unfiltered paged listing with a
 * total count that pairs with it.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkChannel;

import java.util.List;

public interface IParkChannelDao extends IBaseDao<ParkChannel>  {
    List<ParkChannel> getChannelByPavilioId(Integer parkPavilioId);

    /**
     * 根据页面信息查询对应渠道的列表。
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkChannel>
     * @Title: getParkChannel
     */
    List<ParkChannel> getParkChannel(int pageNo, int pageSize);

    int getParkChannelCount();
}
