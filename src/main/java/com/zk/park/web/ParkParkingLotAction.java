package com.zk.park.web;

import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.entity.ParkParkingLot;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 停车场
 */
@Controller
@Scope("prototype")
public class ParkParkingLotAction extends CrudAction<ParkParkingLot, IParkParkingLotBiz> {

	/**
	 * 修改停车场. Declared here (not only inherited) so that the pointcut
	 * execution(* com.zk.park.web.ParkParkingLotAction.edit(..)) of ParkDiskInitInterceptor
	 * matches: Spring AOP matches an inherited method against its declaring class.
	 */
	@Override
	public String edit() {
		return super.edit();
	}
}
