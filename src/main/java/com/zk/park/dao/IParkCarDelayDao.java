/*
 * Declares a paged query for fixed-car authorizations nearing expiry, plus a count that uses the
 * same filter so callers can size the pages.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkAuthorize;

import java.util.List;

public interface IParkCarDelayDao extends IBaseDao<ParkAuthorize> {
    /**
     * 根据页面信息查询对应的定期车延期警告列表。
     * @param pageNo
     * @param pageSize
     * @return
     * List<ParkAuthorize>
     * @Title: getParkCarDelay
     */
    List<ParkAuthorize> getParkCarDelay(int pageNo, int pageSize);

    int getParkCarDelayCount();
}
