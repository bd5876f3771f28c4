/*
 * Declares the parking-area DAO queries that return raw rows.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

public interface IParkParkingAreaDao extends IBaseDao<ParkParkingArea> {

    /**
     * 岗亭IP所在入口的车库: 行[0]车库id, [1]车库名称
     */
    List<Object[]> getParkingAreaIdByParkPavilioIp(String ip);

    /**
     * 设备所在通道->岗亭->入口的车库: 行[0]ParkParkingArea, [1]设备id
     */
    List<Object[]> getParkingAreaByDeviceId(Integer devId);

}
