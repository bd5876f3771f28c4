/*
 * Plate-camera DAO: devices by channel, by channel and master/slave priority, by serial number or
 * IP, by entrance area, and the real count of enabled devices that the licence check reads.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkDeviceDao;
import com.zk.park.entity.ParkDevice;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkDeviceDao extends BaseDao<ParkDevice> implements IParkDeviceDao {

    @Override
    public List<ParkDevice> getDeviceList(String channelId) {
        // When Validator.isNull flags the channel id, no query runs and a new empty list comes
        // back.
        if (Validator.isNull(channelId)) {
            return new ArrayList<ParkDevice>();
        }
        // The text is trimmed and then parsed, so " 12 " selects channel 12; text that is not an
        // integer throws NumberFormatException.
        return this.createCriteria(Restrictions.eq("parkChannel.id", Integer.valueOf(channelId.trim())))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    public List<ParkDevice> getDeviceByChaIdAndPriorities(String channelId, Short priorities) {
        if (Validator.isNull(channelId)) {
            return new ArrayList<ParkDevice>();
        }
        // Parses the channel id the same way as getDeviceList, matches the priority exactly, and
        // returns the results in ascending id order.
        return this.createCriteria(Restrictions.eq("parkChannel.id", Integer.valueOf(channelId.trim())),
                Restrictions.eq("priorities", priorities)).addOrder(Order.asc("id")).list();
    }

    @Override
    public List<ParkDevice> getDeviceBySnAndIP(String sn, String ip) {
        Criteria criteria = this.createCriteria();
        // 搜索设备时序列号可能为空, 此时只按IP判断是否已添加
        if (Validator.isNotNull(sn)) {
            // Returns any device that shares either the serial number or the IP, so a single query
            // finds a clash on either field.
            criteria.add(Restrictions.or(Restrictions.eq("sn", sn), Restrictions.eq("ipAddress", ip)));
        } else {
            criteria.add(Restrictions.eq("ipAddress", ip));
        }
        return criteria.list();
    }

    @Override
    public int getBeforeLicensedCount() {
        // count(id) always yields one row, so get(0) has an element; the literal is cast to short
        // to match the Short status field.
        Object count = find("select count(id) from ParkDevice where status=?", new Object[] { (short) 1 }).get(0);
        return ((Number) count).intValue();
    }

    @Override
    public List<ParkDevice> getDevByEntranceAreaId(Integer entranceAreaId) {
        Criteria criteria = this.createCriteria();
        // Alias joins are inner, so devices without a channel, or whose channel has no pavilion,
        // are left out; unlike the other lookups the result has no ordering.
        criteria.createAlias("parkChannel", "channel");
        criteria.createAlias("channel.parkPavilio", "pavilio");
        criteria.add(Restrictions.eq("pavilio.parkEntranceArea.id", entranceAreaId));
        return criteria.list();
    }

}
