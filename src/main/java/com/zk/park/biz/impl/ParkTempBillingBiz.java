/*
 * Looks up temporary billing records by licence plate through a Hibernate criteria built on the
 * base biz's entity.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkTempBillingBiz;
import com.zk.park.dao.IParkTempBillingDao;
import com.zk.park.entity.ParkTempBilling;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;

/**
 * @Description:临时费用结算BIZ实现层
 */
@Service
public class ParkTempBillingBiz extends BaseBiz<ParkTempBilling, IParkTempBillingDao> implements IParkTempBillingBiz {

	@Override
	public List<ParkTempBilling> getTempBillingByLicense(String license) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.eq("license", license));
		// Only records whose status equals the car-in value are returned; entries for the same
		// plate with any other status are left out.
		criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
		return criteria.list();
	}

}
