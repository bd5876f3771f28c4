/*
 * Parking-area DAO. Both queries walk pavilion -> entrance area -> parking area and return
 * Object[] rows; the device query puts the area itself in column 0.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkParkingAreaDao;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ParkParkingAreaDao extends BaseDao<ParkParkingArea> implements IParkParkingAreaDao {

    @Override
    public List<Object[]> getParkingAreaIdByParkPavilioIp(String ip) {
        String hql = "select ppa.id, ppa.name from ParkPavilio pp join pp.parkEntranceArea pea"
                + " join pea.parkParkingArea ppa where pp.ipAddress = ?";
        return find(hql, new Object[] { ip });
    }

    @Override
    public List<Object[]> getParkingAreaByDeviceId(Integer devId) {
        String hql = "select ppa, pd.id from ParkDevice pd join pd.parkChannel pc join pc.parkPavilio pp"
                + " join pp.parkEntranceArea pea join pea.parkParkingArea ppa where pd.id = ?";
        return find(hql, new Object[] { devId });
    }

}
