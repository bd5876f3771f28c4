/*
 * Repository for ParkTemporaryChargeExtend rows with no methods of its own; a query beyond the
 * inherited BaseDao ones must be added here and in IParkTemporaryChargeExtendDao.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkTemporaryChargeExtendDao;
import com.zk.park.entity.ParkTemporaryChargeExtend;

import org.springframework.stereotype.Repository;

@Repository
public class ParkTemporaryChargeExtendDao extends BaseDao<ParkTemporaryChargeExtend> implements IParkTemporaryChargeExtendDao {

}
