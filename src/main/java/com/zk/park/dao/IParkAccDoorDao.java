/*
 * Declares the access-door DAO: the generic operations plus the count of enabled doors that the
 * licence check reads.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkAccDoor;

public interface IParkAccDoorDao extends IBaseDao<ParkAccDoor> {

    /**
     * 已启用(status=1)的门数量
     */
    int getBeforeLicensedCount();

}
