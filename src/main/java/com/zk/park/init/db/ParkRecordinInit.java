/*
 * Supplies startup seed data for ParkRecordin. It returns one default record, stamped with the
 * current time, only when no record with status 0 exists yet. Otherwise it returns an empty list,
 * so repeated runs add nothing.
 */
package com.zk.park.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.entity.ParkRecordin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ParkRecordinInit implements InitDBDataRunnable {

	private IParkRecordinBiz parkRecordinBiz = ApplicationContextUtil.getBean(IParkRecordinBiz.class);

	@Override
	public List<ParkRecordin> getInitDBData() {

		List<ParkRecordin> parkRecordinList = new ArrayList<ParkRecordin>();
		List<ParkRecordin> recordinList = parkRecordinBiz.findBy("status", (short)0);
		if(recordinList.size()==0) {
			parkRecordinList.add(new ParkRecordin(0, new Timestamp(System.currentTimeMillis()), "0", "0", 0, 0, (short)0));
		}
		return parkRecordinList;
	}


	@Override
	public int getInitOrder() {
		return 576;
	}

}
