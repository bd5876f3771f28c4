/*
 * Declares the data-access operations for parking authorizations: a lookup by car type, a lookup
 * by plate number, and a paged listing with a matching row count.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkAuthorize;

import java.util.List;

public interface IParkAuthorizeDao extends IBaseDao<ParkAuthorize>{
    List<ParkAuthorize> getAuthorByCarType(String parkCartypeEnum);

    ParkAuthorize getAuthorByPrec(String carNumber);

    /**
     * 根据页面信息查询对应的授权列表。
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkAuthorize>
     * @Title: getParkAuthorize
     */
    List<ParkAuthorize> getParkAuthorize(int pageNo, int pageSize);

    /**
     * Counts every authorization row with no filter, so it matches the unfiltered getParkAuthorize
     * listing when computing page totals.
     */
    int getParkAuthorizeCount();
}
