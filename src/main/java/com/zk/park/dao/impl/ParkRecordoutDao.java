/*
 * Queries vehicle exit records, in parallel with the entry record queries. It provides today's
 * exit count for a parking area, manual exits in a duty shift through a templated statement, and
 * exits by channel and plate from a given time. It also runs channel counts or pages from one
 * named HQL statement.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.SQLUtil;
import com.zk.park.dao.IParkRecordoutDao;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkRecordoutDao extends BaseDao<ParkRecordout> implements IParkRecordoutDao {

    // 创建该类的日志
    private static Logger logger = Logger.getLogger(ParkRecordoutDao.class);

	@SuppressWarnings("unchecked")
	@Override
	public Integer totalCarToday(Integer parkingAreaId) {
		try {
			Object result = null;
			// Day bounds are built as in the entry count: the local date is formatted, then
			// reparsed with the first and last second of the day. Here they are compared against
			// checkOutTime.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(new Date());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date todayStart = sdf2.parse(dateStr + " 00:00:00");
			Date todayEnd = sdf2.parse(dateStr + " 23:59:59");
			 result = createCriteria()
	         .setProjection(Projections.projectionList().add(Projections.count("id")))
	        .add(Restrictions.in("channelState", new Object[] {(short)2, (short)4, (short)6}))
	        .add(Restrictions.eq("parkingAreaId", parkingAreaId))
	         .add(Restrictions.between("checkOutTime", todayStart, todayEnd))
	         .uniqueResult();
			 // A null count becomes 0, and the Long is narrowed to int.
			 long totalCarToday = (result == null) ? 0 : ((Long) result).longValue();
		     return (int)totalCarToday;
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Integer getHandNumByDuty(Integer userId, Timestamp dutyStartTime,
			String parkChannelIds) {
		// String.format fills the template with userId, dutyStartTime and parkChannelIds in that
		// order before countByHql runs it.
		return super.countByHql(
				String.format(SQLUtil.getSQL("park.parkRecordoutDao.getHandNumByDuty"), userId, dutyStartTime, parkChannelIds));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ParkRecordout> getRecordoutByChannelAndLicense(Integer channelId, String license, Timestamp outTime) {
		// Returns exits through the given outbound channel for this exact plate at or after
		// outTime.
		Criteria criteria = this.createCriteria()
				.add(Restrictions.eq("channelOutId", channelId))
				.add(Restrictions.eq("carNumber", license))
				.add(Restrictions.ge("checkOutTime", outTime));
		return criteria.list();
	}

	@Override
	public Long getRecordoutCountByChannelId(Timestamp startTime, Timestamp endTime, Integer channelId) {
		Object[] objVal = new Object[] { startTime, endTime, channelId };
		// Counts by loading every matching row and taking the list size. The paged variant below
		// uses the same statement and parameter order.
		List<ParkRecordin> recordinList = find(SQLUtil.getHQL("park.parkRecordoutDao.getCheckoutInfo"), objVal);
		return (long) recordinList.size();
	}

	@Override
	public Page getRecordoutByChannelId(Timestamp startTime, Timestamp endTime, Integer channelId, int pageNo,
			int pageSize) {
		Object[] objVal = new Object[] { startTime, endTime, channelId };
		return pagedQuery(SQLUtil.getHQL("park.parkRecordoutDao.getCheckoutInfo"), pageNo, pageSize, objVal);
	}

}
