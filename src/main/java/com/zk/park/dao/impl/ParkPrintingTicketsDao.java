/*
 * ParkPrintingTickets rows are read and written only through BaseDao here; the class just types it
 * and registers it with Spring.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkPrintingTicketsDao;
import com.zk.park.entity.ParkPrintingTickets;

import org.springframework.stereotype.Repository;

@Repository
public class ParkPrintingTicketsDao extends BaseDao<ParkPrintingTickets> implements IParkPrintingTicketsDao {

}
