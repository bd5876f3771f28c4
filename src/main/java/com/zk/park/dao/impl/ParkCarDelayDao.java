/*
 * Lists fixed-car authorizations that are close to or past their end date, together with a count
 * that uses the same filter. The warning window is the number of days in park.fixedCarWarningDay,
 * added to the current time, and both methods must keep identical restrictions so the count
 * matches the pages.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.PropertiesUtil;
import com.zk.park.dao.IParkCarDelayDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.util.ParkConstUtil;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkCarDelayDao extends BaseDao<ParkAuthorize> implements IParkCarDelayDao {

    @Override
    public List<ParkAuthorize> getParkCarDelay(int pageNo, int pageSize) {
        // A non-numeric property value makes Integer.valueOf throw NumberFormatException.
        int warnTime = Integer.valueOf(PropertiesUtil.getValue("park.fixedCarWarningDay"));
        Calendar cal = Calendar.getInstance();
        // The cutoff is now plus warnTime days: with warnTime 7 on the 10th, the cutoff is the
        // 17th at the same time of day, so a record ending on the 15th is listed and one ending on
        // the 20th is not. There is no lower bound, so records that have already expired are
        // included too.
        cal.add(Calendar.DAY_OF_MONTH, warnTime);
        Criteria criteria = this.createCriteria();
        // The parkCarType alias exposes the car type's type field, so only authorizations of type
        // CAR_TYPE_FIX are kept.
        criteria.createAlias("parkCarType", "parkCarType");
        criteria.add(Restrictions.le("endTime", cal.getTime()));
        criteria.add(Restrictions.eq("parkCarType.type", ParkConstUtil.CAR_TYPE_FIX));
        //设置起始页
        criteria.setFirstResult((pageNo - 1) * pageSize);
        //设置返回记录条数
        criteria.setMaxResults(pageSize);
        List<ParkAuthorize> ParkAuthorizeList = criteria.list();
        return ParkAuthorizeList;
    }
    
    @Override
    public int getParkCarDelayCount() {
        // Rebuilds the same cutoff and filters as getParkCarDelay, so any change to one method
        // must be copied to the other or the page totals will drift.
        int warnTime = Integer.parseInt(PropertiesUtil.getValue("park.fixedCarWarningDay"));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, warnTime);
        Criteria criteria = this.createCriteria();
        criteria.createAlias("parkCarType", "parkCarType");
        criteria.add(Restrictions.le("endTime", cal.getTime()));
        criteria.add(Restrictions.eq("parkCarType.type", ParkConstUtil.CAR_TYPE_FIX));
        Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
        return Integer.valueOf(count.toString());
    }
}
