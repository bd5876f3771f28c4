/*
 * Declares the car-type DAO queries.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkCarType;

import java.util.List;

public interface IParkCarTypeDao extends IBaseDao<ParkCarType> {

    /**
     * 授权查询用的车辆类型(已启用的类型, 按id排序)
     */
    List<ParkCarType> getCarTypeAuthorizeSearch();

    /**
     * 停车场设有临时车计费的车辆类型; 每个元素实为Object[]行, [0]为ParkCarType, [1]为ParkTemporaryCharge
     * @param parkLotId 停车场id
     */
    List<ParkCarType> getTempCarType(Integer parkLotId);

}
