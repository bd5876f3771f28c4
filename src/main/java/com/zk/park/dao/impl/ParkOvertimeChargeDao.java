/*
 * Satisfies IParkOvertimeChargeDao through inheritance alone: BaseDao typed to ParkOvertimeCharge
 * supplies every method the interface requires.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkOvertimeChargeDao;
import com.zk.park.entity.ParkOvertimeCharge;

import org.springframework.stereotype.Repository;

@Repository
public class ParkOvertimeChargeDao extends BaseDao<ParkOvertimeCharge> implements IParkOvertimeChargeDao {

}
