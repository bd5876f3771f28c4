/*
 * Queries parking charge records. It runs a templated HQL count of free exits for a duty shift,
 * and a paged, searchable list of charges with a matching count. The list and the count share the
 * same join and filters, so a total from getDetailCountBycarNoOrOperator agrees with the pages
 * from getParkChargeDetail.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkParkingMeterDao;
import com.zk.park.entity.ParkParkingMeter;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkParkingMeterDao extends BaseDao<ParkParkingMeter> implements IParkParkingMeterDao {

	@Override
	public Integer getFreeoutCarNum(Integer userId, Timestamp chargeTime, String parkChannelIds) {
		// String.format fills the named statement template with userId, chargeTime and
		// parkChannelIds in that order, so its placeholders must follow that order. The resulting
		// text goes to countByHql.
		return super.countByHql(
				String.format(SQLUtil.getSQL("park.ParkParkingMeterDao.getFreeoutCarNum"), userId, chargeTime, parkChannelIds));
	}

	@Override
	public List<ParkParkingMeter> getParkChargeDetail(String carNoOrOperator, Timestamp startTime, Timestamp endTime,
			int pageNo, int pageSize) {
		Criteria criteria = createCriteria();
		// createAlias makes an inner join, so charges with no linked outbound record are never
		// returned.
		criteria.createAlias("parkRecordout", "parkRecordout");
		// One search term matches either the plate or the duty operator name, case-insensitively.
		// For "ab", a plate "XAB1" and an operator named "Abe" both match.
		criteria.add(Restrictions.or(
				Restrictions.like("parkRecordout.carNumber", '%' + carNoOrOperator + '%').ignoreCase(),
				Restrictions.like("parkRecordout.dutyName", '%' + carNoOrOperator + '%').ignoreCase()));
		// The time window applies only when both bounds are present, and between includes both
		// ends.
		if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
			criteria.add(Restrictions.between("parkRecordout.checkOutTime", startTime, endTime));
		}

		// Newest charges come first, so page 1 holds the latest ones.
		criteria.addOrder(Order.desc("chargeTime"));
		criteria.setFirstResult((pageNo - 1) * pageSize);
		criteria.setMaxResults(pageSize);
		List<ParkParkingMeter> parkMeterList = criteria.list();

		return parkMeterList;
	}

	@Override
	public int getDetailCountBycarNoOrOperator(String carNoOrOperator, Timestamp startTime, Timestamp endTime) {
		Criteria criteria = createCriteria();
		criteria.createAlias("parkRecordout", "parkRecordout");
		criteria.add(Restrictions.or(
				Restrictions.like("parkRecordout.carNumber", '%' + carNoOrOperator + '%').ignoreCase(),
				Restrictions.like("parkRecordout.dutyName", '%' + carNoOrOperator + '%').ignoreCase()));
		if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
			criteria.add(Restrictions.between("parkRecordout.checkOutTime", startTime, endTime));
		}
		Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
		return Integer.valueOf(count.toString());
	}

}
