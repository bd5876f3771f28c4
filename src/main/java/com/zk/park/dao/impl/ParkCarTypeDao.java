/*
 * Car-type DAO. getTempCarType returns Object[] rows (car type, its charge) because the caller
 * reads the car type from column 0.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkCarTypeDao;
import com.zk.park.entity.ParkCarType;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkCarTypeDao extends BaseDao<ParkCarType> implements IParkCarTypeDao {

    @Override
    public List<ParkCarType> getCarTypeAuthorizeSearch() {
        // Keeps only car types whose status equals ParkConstUtil.ENABLED, sorted by ascending id
        // so the list order stays stable between calls.
        return this.createCriteria(Restrictions.eq("status", ParkConstUtil.ENABLED))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    public List<ParkCarType> getTempCarType(Integer parkLotId) {
        // The inner join keeps only car types that have a temporary charge in the given lot; a
        // type with several charges there appears once per charge, sorted by car type id.
        String hql = "select pct, ptc from ParkTemporaryCharge ptc join ptc.parkCarType pct"
                + " where ptc.parkParkingLot.id = ? order by pct.id";
        return find(hql, new Object[] { parkLotId });
    }

}
