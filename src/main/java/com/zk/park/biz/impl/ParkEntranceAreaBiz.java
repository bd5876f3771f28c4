/*
 * Reads entrance areas: either all of them, or the ids of the areas linked to given
 * authorizations.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.StringUtil;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.dao.IParkEntranceAreaDao;
import com.zk.park.entity.ParkEntranceArea;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkEntranceAreaBiz extends BaseBiz<ParkEntranceArea, IParkEntranceAreaDao> implements IParkEntranceAreaBiz {

    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    // 获取全部出入口区域
    @Override
    public List<ParkEntranceArea> getEntranceAreaList() {
        return dao.getAll();
    }

    /**
     * StringUtil.stringToList turns authId into a list, which is matched against the ids in each
     * area's parkAuthorizeSet through an inner join. The projection makes the result a list of
     * area ids rather than entities.
     */
    @Override
    public List<Integer> getEntrAreaIdByAuth(String authId) {
        Criteria criteria = createCriteria(new Criterion[0]);
        criteria.setProjection(Projections.property("id"));
        criteria.createAlias("parkAuthorizeSet", "parkAuthorizeSet");
        criteria.add(Restrictions.in("parkAuthorizeSet.id", StringUtil.stringToList(authId)));
        return criteria.list();
    }
}
