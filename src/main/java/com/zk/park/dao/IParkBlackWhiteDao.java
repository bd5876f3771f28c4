/*
 * Declares the black and white list queries on top of the generic DAO.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkBlackWhite;

import java.util.List;

public interface IParkBlackWhiteDao extends IBaseDao<ParkBlackWhite> {

    /**
     * 按车牌精确匹配的名单(白名单只取今天有效的)
     */
    List<ParkBlackWhite> getBlackList(String license, Short state);

    /**
     * 某类型的有效名单, 最多1024条, 新建的在前
     */
    List<ParkBlackWhite> getValidBlackListByState(short state);

    /**
     * 按识别精度模糊匹配车牌的名单(白名单只取当前有效的)
     */
    List<ParkBlackWhite> getBlackWhiteListByPrec(Short state, String license, Short entryPrecision);

}
