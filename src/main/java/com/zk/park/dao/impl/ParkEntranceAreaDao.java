/*
 * Looks up entrance areas with Hibernate Criteria, filtering by name, by the type of the linked
 * parking area, and by that area or its parent. It also counts matches, but by name alone. Because
 * the list and the count use different filters, a total from getParkEntranceAreaCount can be
 * larger than what a type or area filter returns.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkEntranceAreaDao;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkEntranceAreaDao extends BaseDao<ParkEntranceArea> implements
        IParkEntranceAreaDao {

    /** {@inheritDoc} */
    @Override
    public List<ParkEntranceArea> getParkEntranceAreas(int pageNo, int pageSize,
            String parkEntranceAreaName, short parkEntranceAreaType, ParkParkingArea parkParkingArea) {
        Criteria criteria = this.createCriteria();
        // -1 means no type filter. Otherwise a fresh criteria joins the linked parking area so its
        // areaType can be compared. The criteria from the line above is replaced before anything
        // is added to it, so nothing is lost.
        if (parkEntranceAreaType != -1) {
        	criteria = this.createCriteria().createAlias("parkParkingArea", "parkParkingArea")
        			.add(Restrictions.eq("parkParkingArea.areaType", parkEntranceAreaType));
        }
        if (parkParkingArea != null) {
        	// When the given area has a parent, entrances attached to either the area itself or
        	// its parent match.
        	if(parkParkingArea.getParkParkingArea() != null) {
        		criteria.add(Restrictions.or(Restrictions.eq("parkParkingArea.id", parkParkingArea.getId()),
        				Restrictions.eq("parkParkingArea.id",parkParkingArea.getParkParkingArea().getId())));
        	} else {
        		criteria.add(Restrictions.eq("parkParkingArea.id", parkParkingArea.getId()));
        	}
        }
        criteria.add(Restrictions.like("name", "%" + parkEntranceAreaName + "%").ignoreCase());

        // pageNo is 1-based: pageNo 3 with pageSize 10 skips 30 rows and returns rows 31 to 40.
        criteria.setFirstResult((pageNo - 1) * pageSize);
        criteria.setMaxResults(pageSize);
        List<ParkEntranceArea> entranceAreaList = criteria.list();

        return entranceAreaList;
    }

    /** {@inheritDoc} */
    @Override
    public int getParkEntranceAreaCount(String parkEntranceAreaName) {
        Criteria criteria = this.createCriteria();
        criteria.add(Restrictions.like("name", "%" + parkEntranceAreaName + "%").ignoreCase());
        Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();

        return Integer.valueOf(count.toString());
    }

}
