/*
 * Serves temporary-charge time periods as a Spring service, adding one lookup of every period that
 * belongs to a given charge.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkTemporaryChargeExtendBiz;
import com.zk.park.dao.IParkTemporaryChargeExtendDao;
import com.zk.park.entity.ParkTemporaryChargeExtend;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ParkTemporaryChargeExtendBiz extends BaseBiz<ParkTemporaryChargeExtend, IParkTemporaryChargeExtendDao>
        implements IParkTemporaryChargeExtendBiz {

    @Override
    public List<ParkTemporaryChargeExtend> getParkTemporaryChargeExtend(Integer temporaryChargeId) {
        // Matches periods by the id of their parkTemporaryCharge association and orders the result
        // by the period id.
        return findBy("parkTemporaryCharge.id", temporaryChargeId, "id", true);
    }

}
