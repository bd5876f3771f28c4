/*
 * Declares a paged parking-space query filtered by space number and by authorization.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkParkingSpace;

import java.util.List;

public interface IParkParkingSpaceDao extends IBaseDao<ParkParkingSpace>{
    /**
     * 根据页面信息查询对应的车位列表。
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkParkingSpace>
     * @Title: getParkParkingSpaces
     */
    List<ParkParkingSpace> getParkParkingSpaces(int pageNo, int pageSize,String spaceNo,ParkAuthorize parkAuthorize);
}
