/*
 * Access-door DAO. The licence count is a real count of the enabled door rows.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkAccDoorDao;
import com.zk.park.entity.ParkAccDoor;

import org.springframework.stereotype.Repository;

@Repository
public class ParkAccDoorDao extends BaseDao<ParkAccDoor> implements IParkAccDoorDao {

    @Override
    public int getBeforeLicensedCount() {
        Object count = find("select count(id) from ParkAccDoor where status=?", new Object[] { (short) 1 }).get(0);
        return ((Number) count).intValue();
    }

}
