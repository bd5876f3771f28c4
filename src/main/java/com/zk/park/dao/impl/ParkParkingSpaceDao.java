/*
 * Lists parking spaces for selection. It matches a search term against the space name or its
 * parking area's name, keeps only spaces whose status equals the unused constant, and sorts and
 * pages by name.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkParkingSpaceDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkParkingSpaceDao extends BaseDao<ParkParkingSpace> implements IParkParkingSpaceDao {

    @Override
    public List<ParkParkingSpace> getParkParkingSpaces(int pageNo, int pageSize,
            String condition, ParkAuthorize parkAuthorize) {
        Criteria criteria = this.createCriteria();
        criteria.createAlias("parkParkingArea", "parkParkingArea");
        criteria.add(Restrictions.or(
                Restrictions.like("spaceName", "%" + condition + "%").ignoreCase(),
                Restrictions.like("parkParkingArea.name", "%" + condition + "%").ignoreCase()
                ));
        // With an authorization, the space it already holds also passes even when it is not
        // unused, so that space stays selectable. parkAuthorize.getParkParkingSpace() must be
        // non-null here.
        if (Validator.isNotNull(parkAuthorize)) {
            criteria.add(Restrictions.or(
                    Restrictions.eq("status", ParkConstUtil.PARKINGSPACE_UNUSED),
                    Restrictions.eq("id", parkAuthorize.getParkParkingSpace().getId())
                    ));
        } else {
            criteria.add(Restrictions.eq("status", ParkConstUtil.PARKINGSPACE_UNUSED));
        }

        criteria.addOrder(Order.asc("spaceName"));
        // Pages are 1-based: pageNo 2 with pageSize 20 returns rows 21 to 40 of the name-sorted
        // list.
        criteria.setFirstResult((pageNo - 1) * pageSize);
        criteria.setMaxResults(pageSize);
        List<ParkParkingSpace> parkParkingSpaceList = criteria.list();

        return parkParkingSpaceList;
    }

}
