/*
 * Exposes printed tickets as a Spring service that declares no methods of its own and relies on
 * BaseBiz with IParkPrintingTicketsDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkPrintingTicketsBiz;
import com.zk.park.dao.IParkPrintingTicketsDao;
import com.zk.park.entity.ParkPrintingTickets;

import org.springframework.stereotype.Service;

@Service
public class ParkPrintingTicketsBiz extends BaseBiz<ParkPrintingTickets, IParkPrintingTicketsDao> implements IParkPrintingTicketsBiz {

}
