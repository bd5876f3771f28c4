/*
 * Hibernate-backed black and white list DAO. Each query filters by a state code; for the whitelist
 * state it also adds a validity window, comparing either against today's midnight or against the
 * current instant, depending on the method. getBlackWhiteListByPrec reuses the same exact or fuzzy
 * plate matching as the authorization lookups, with the precision supplied by the caller.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkBlackWhiteDao;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkBlackWhiteDao extends BaseDao<ParkBlackWhite> implements IParkBlackWhiteDao  {

    @Override
    public List<ParkBlackWhite> getBlackList(String license, Short state) {
        // Matches the plate exactly and the state together; the date window is added below only
        // for the whitelist state.
        Criteria criteria = this.createCriteria().add(
                Restrictions.eq("carNumber", license)).add(
                        Restrictions.eq("state", state));
        
        if (state == ParkConstUtil.OPEN_TYPE_WHITE) {
            Timestamp nowDate = new Timestamp(System.currentTimeMillis());
            // Cuts the current time back to midnight, so a whitelist entry is valid today if it
            // starts by 00:00 and ends at or after 00:00. An entry ending today at 10:00 still
            // matches at 18:00, while one starting today at 09:00 does not match at all today.
            nowDate.setHours(0);
            nowDate.setMinutes(0);
            nowDate.setSeconds(0);
            nowDate.setNanos(0);
            criteria.add(Restrictions.le("stratTime", nowDate));
            criteria.add(Restrictions.ge("endTime", nowDate));
            
        }
        return criteria.list();
    }

    @Override
    public List<ParkBlackWhite> getValidBlackListByState(short state) {
        // Takes a primitive short, so unlike getBlackList it cannot receive null.
        Criteria criteria = this.createCriteria(Restrictions.eq("state", state));
        if (state == ParkConstUtil.OPEN_TYPE_WHITE) {
            Timestamp nowDate = new Timestamp(System.currentTimeMillis());
            nowDate.setHours(0);
            nowDate.setMinutes(0);
            nowDate.setSeconds(0);
            nowDate.setNanos(0);
            // Only the end date is checked here, so a whitelist entry whose start is still in the
            // future is also returned.
            criteria.add(Restrictions.ge("endTime", nowDate));
        }
        // Returns at most the 1024 most recently created entries, newest first.
        criteria.setMaxResults(1024);
        criteria.addOrder(Order.desc("createTime"));
        return criteria.list();
    }

    @Override
    public List<ParkBlackWhite> getBlackWhiteListByPrec(Short state, String license,
            Short entryPrecision) {
        Criteria criteria = this.createCriteria().add(
                Restrictions.eq("state", state));
        // entryPrecision must not be null: equals would return false, and the length comparison
        // would then unbox null and throw.
        if (!ParkConstUtil.EXACT_MATCH.equals(entryPrecision) && 
                license.length() > entryPrecision) {
            // Any one of the LIKE patterns built from the plate and precision is enough for a row
            // to match.
            Disjunction dis = Restrictions.disjunction();
            List<String> conditions = ParkCommonUtil.getLicenseCondition(license, entryPrecision);
            for (String condition : conditions) {
                dis.add(Restrictions.like("carNumber", condition));
            }
            criteria.add(dis);
        } else {
            criteria.add(Restrictions.eq("carNumber", license));
        }
        // 如果是白名单有效期内
        if (state == ParkConstUtil.OPEN_TYPE_WHITE) {
            // Compares against the current instant rather than midnight, so an entry ending today
            // at 10:00 no longer matches at 11:00.
            Timestamp nowDate = new Timestamp((new Date()).getTime());
            criteria.add(Restrictions.le("stratTime", nowDate));
            criteria.add(Restrictions.ge("endTime", nowDate));
        }
        return criteria.list();
    }

}
