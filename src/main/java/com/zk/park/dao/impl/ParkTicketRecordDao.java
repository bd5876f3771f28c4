/*
 * BaseDao typed to ParkTicketRecord and registered through @Repository; the class body is empty,
 * so all behaviour is inherited.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkTicketRecordDao;
import com.zk.park.entity.ParkTicketRecord;

import org.springframework.stereotype.Repository;

@Repository
public class ParkTicketRecordDao extends BaseDao<ParkTicketRecord> implements IParkTicketRecordDao {

}
