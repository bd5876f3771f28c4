/*
 * Typed DAO of ParkTicketRecord (优惠券记录); only the generic base operations.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkTicketRecord;

public interface IParkTicketRecordDao extends IBaseDao<ParkTicketRecord> {
}
