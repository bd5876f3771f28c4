/*
 * Declares a filtered, paged listing of entrance areas and a total count used to size those pages.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;

import java.util.List;

public interface IParkEntranceAreaDao extends IBaseDao<ParkEntranceArea>{
    /**
     * 根据页面信息查询对应的车行列表。
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkEntranceArea>
     * @Title: getParkEntranceAreas
     */
    List<ParkEntranceArea> getParkEntranceAreas(int pageNo, int pageSize, String name, short isOutOfArea, ParkParkingArea parkingArea);
    
    /**
     * 
     * @Title: getParkEntranceAreaCount
     * @Description: 获取当前车行总数
     * @return
     * int
     */
    int getParkEntranceAreaCount(String valueName);

}
