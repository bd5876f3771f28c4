/*
 * Declares charge-record queries: a count of free exits for a car type since a given time, and a
 * paged charge-detail listing with its matching count.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkParkingMeter;

import java.sql.Timestamp;
import java.util.List;

public interface IParkParkingMeterDao extends IBaseDao<ParkParkingMeter>{
    /**
     * 获得收费的免费次数
     * @param cartypeId
     * @param prevTime
     * @param carNumbers
     * @return
     * Integer
     * @Title: getFreeoutCarNum
     */
    Integer getFreeoutCarNum(Integer cartypeId, Timestamp prevTime, String carNumbers);

    /**
     * 获取特定时间段的交易明细 分页{carNo为null检索全部时间段}
     * @param carNo
     * @param startTime
     * @param endTime 
     * @return
     * List<ParkParkingMeter>
     * @Title: getParkChargeDetail
     */
    List<ParkParkingMeter> getParkChargeDetail(String carNo, Timestamp startTime, Timestamp endTime, int pageNo, int pageSize);

    /**
     * 获取操作员或者车场的交易明细总数
     * @param carNo
     * @param startTime
     * @param endTime
     * @return
     * int
     * @Title: getDetailCountBycarNoOrOperator
     */
    int getDetailCountBycarNoOrOperator(String carNo, Timestamp startTime, Timestamp endTime);
}
