/*
 * Declares the typed DAO for temporary billing, using only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkTempBilling;

public interface IParkTempBillingDao extends IBaseDao<ParkTempBilling> {
}
