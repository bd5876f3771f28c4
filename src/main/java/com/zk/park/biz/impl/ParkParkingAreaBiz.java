/*
 * Parking-area service that answers area lookups. Lookups by lane IP and by device id go straight
 * to the DAO and return raw rows. Lookup by entrance is a Criteria query over the area's entrance
 * links.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.dao.IParkParkingAreaDao;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkParkingAreaBiz extends BaseBiz <ParkParkingArea, IParkParkingAreaDao> implements IParkParkingAreaBiz {
    
   

	@Autowired
    private IParkParkingSpaceBiz parkParkingSpaceBiz;
    
    /** 
     *@see com.zk.park.biz.IParkParkingAreaBiz#getParkingAreaIdByParkPavilioIp(java.lang.String)
     */
    @Override
    public List<Object[]> getParkingAreaIdByParkPavilioIp(String parkPavilioIp) {
        return this.dao.getParkingAreaIdByParkPavilioIp(parkPavilioIp);
    }

    /** 
     *@see com.zk.park.biz.IParkParkingAreaBiz#getParkingAreaByDeviceId(java.lang.Integer)
     */
    @Override
    public List<Object[]> getParkingAreaByDeviceId(Integer devId) {
        return this.dao.getParkingAreaByDeviceId(devId);
    }

    /** 
     * @see com.zk.park.biz.IParkParkingAreaBiz#getAreaByEntranceId(java.lang.Integer) 
     */
    @Override
    public List<ParkParkingArea> getAreaByEntranceId(Integer entranceId) {
        Criteria c = this.createCriteria();
        // The inner join through the area's entrance-link collection keeps only the areas linked
        // to the given entrance. An area linked to several entrances still matches on the one id.
        c.createAlias("parkEntranceAreaSet", "parkEntranceAreaSet");
        c.add(Restrictions.eq("parkEntranceAreaSet.id", entranceId));
        return c.list();
    }

    
}
