/*
 * Declares a lookup of video channel ids linked to a channel id.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkVidChannel;

import java.util.List;

public interface IParkVidChannelDao extends IBaseDao<ParkVidChannel> {

    List<Integer> getVidChannelIdByChannelId(int id);

}
