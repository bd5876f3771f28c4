/*
 * Reads, through BaseDao's generic find helper, the video channel IDs linked to every parking
 * channel except the given one, so callers can see which video channels are already taken
 * elsewhere.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkVidChannelDao;
import com.zk.park.entity.ParkVidChannel;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 车位对应视频通道表dao接口实现类
 */
@Repository
public class ParkVidChannelDao extends BaseDao<ParkVidChannel> implements IParkVidChannelDao {
    /**
     * 获取其他车位对应过的视频通道ID
     *
     * @param channelId 车位ID
     * @return 视频通道ID列表
     */
    @Override
    public List<Integer> getVidChannelIdByChannelId(int channelId) {
        String hql = "select pvd.vidChannelId from ParkVidChannel pvd where pvd.parkChannel.id !=? ";
        return find(hql, new Object[]{channelId});
    }

}
