/*
 * Hibernate-backed channel DAO: channels under one booth excluding the central-payment state, plus
 * an id-ordered paged listing with a total count.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkChannelDao;
import com.zk.park.entity.ParkChannel;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkChannelDao extends BaseDao<ParkChannel> implements IParkChannelDao {
    @Override
    public List<ParkChannel> getChannelByPavilioId(Integer pavilioId) {
        // Joins the parkPavilio association as pp to filter by booth id, drops channels whose
        // state is CHANNEL_STATE_CENT_PAY, and orders by id with the newest first.
        List<ParkChannel> ParkChannelList = this.createCriteria().createAlias("parkPavilio", "pp")
                .add(Restrictions.eq("pp.id",pavilioId)).add(Restrictions.not(Restrictions.eq("state", ParkConstUtil.CHANNEL_STATE_CENT_PAY))).addOrder(Order.desc("id")).list();
        return ParkChannelList;
    }

    @Override
    public List<ParkChannel> getParkChannel(int pageNo, int pageSize) {
        // Pages are numbered from 1: pageNo 2 with pageSize 10 returns rows 11 to 20.
        Criteria criteria = this.createCriteria();
        //设置起始页
        criteria.setFirstResult((pageNo - 1) * pageSize);
        //设置返回记录条数
        criteria.setMaxResults(pageSize);
        // Ordering by id ascending keeps each page's contents stable between requests.
        criteria.addOrder(Order.asc("id"));
        List<ParkChannel> parkChannelList = criteria.list();
        return parkChannelList;
    }

    @Override
    public int getParkChannelCount() {
        Criteria criteria = this.createCriteria();
        // The count has no state filter, so it covers every channel, including the central-payment
        // ones that getChannelByPavilioId leaves out.
        Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
        return Integer.valueOf(count.toString());
    }
}
