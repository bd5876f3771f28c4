package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkPrintingTickets;

/*
 * 描述:打印小票的接口类
 */
public interface IParkPrintingTicketsBiz extends IBaseBiz<ParkPrintingTickets> {

}
