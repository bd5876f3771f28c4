/*
 * Video-channel service: the video channels of one parking channel, and those of a pavilion's
 * channels that use a given AV option (the accReader counterpart of the pavilion check).
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.dao.IParkVidChannelDao;
import com.zk.park.entity.ParkVidChannel;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ParkVidChannelBiz extends BaseBiz<ParkVidChannel, IParkVidChannelDao> implements IParkVidChannelBiz {

    @Override
    public List<ParkVidChannel> getVidChannelById(Integer parkChannelId) {
        return findBy("parkChannel.id", parkChannelId);
    }

    @Override
    public List<ParkVidChannel> getVidChannelByUsed(Integer parkPavilioId, String avoption) {
        String hql = "select pvc from ParkVidChannel pvc join pvc.parkChannel pc"
                + " where pc.parkPavilio.id = ? and pvc.avoption = ?";
        return find(hql, parkPavilioId, Short.parseShort(avoption));
    }

}
