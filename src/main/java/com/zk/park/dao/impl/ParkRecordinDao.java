/*
 * Queries vehicle entry records. It finds a car still inside by plate, with an optional fuzzy
 * fallback, and counts today's entries for a parking area. It also counts manual entries in a duty
 * shift through a templated statement, and lists or counts entries by channel, plate and time
 * range. The channel lookups run one named HQL statement either in full for a count or paged. The
 * plate search and its count share filters, so totals match the pages.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkRecordinDao;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkRecordinDao extends BaseDao<ParkRecordin> implements IParkRecordinDao {

    // 创建该类的日志
    private static Logger logger = Logger.getLogger(ParkRecordinDao.class);

    @SuppressWarnings("unchecked")
	@Override
    public List<ParkRecordin> getRecordinInfo(String carNumber, int entryPrecision, List<Short> channelStates, Integer parkLotId) {
        Criteria criteria = this.createCriteria();

        criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
        criteria.add(Restrictions.in("channelState", channelStates));
        criteria.add(Restrictions.eq("parkingLotId", parkLotId));
        criteria.add(Restrictions.eq("carNumber",carNumber));
        criteria.addOrder(Order.desc("checkInTime"));
        List<ParkRecordin> parkRecordinList = criteria.list();

        // The fallback runs only when precision is not exact match, the plate is longer than
        // entryPrecision, and Validator.isNotNull rejects the exact result. Otherwise the exact
        // list is returned as is.
        if(entryPrecision != ParkConstUtil.EXACT_MATCH && carNumber.length() > entryPrecision && !Validator.isNotNull(parkRecordinList)) {
            Criteria criteria2 = this.createCriteria();
            criteria2.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
            criteria2.add(Restrictions.in("channelState", channelStates));
            criteria2.add(Restrictions.eq("parkingLotId", parkLotId));
            criteria2.addOrder(Order.desc("checkInTime"));
            Disjunction dis = Restrictions.disjunction();
            // ParkCommonUtil.getLicenseCondition turns the plate and precision into LIKE patterns.
            // The disjunction ORs them, so any one matching is enough.
            List<String> queryCons = ParkCommonUtil.getLicenseCondition(carNumber,entryPrecision);
            for(String queryCon : queryCons){
                dis.add(Restrictions.like("carNumber", queryCon));
            }
            criteria2.add(dis);
            return criteria2.list();
        }

        return parkRecordinList;
    }

	@SuppressWarnings("unchecked")
	@Override
	public Integer totalCarToday(Integer parkingAreaId) {
		try {
			Object result = null;
			// Today's bounds come from formatting the current date as yyyy-MM-dd and parsing it
			// back with 00:00:00 and 23:59:59 appended, in the JVM default time zone. Both
			// formatters are local to the call, which matters because SimpleDateFormat instances
			// are not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(new Date());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date todayStart = sdf2.parse(dateStr + " 00:00:00");
			Date todayEnd = sdf2.parse(dateStr + " 23:59:59");
			 result = createCriteria()
	         .setProjection(Projections.projectionList().add(Projections.count("id")))
	        .add(Restrictions.ne("channelState", (short)5))
	        .add(Restrictions.eq("parkingAreaId", parkingAreaId))
	         .add(Restrictions.between("checkInTime", todayStart, todayEnd))
	         .uniqueResult();
			 // The count projection yields a Long. A null result counts as 0, and the value is
			 // narrowed to int.
			 long totalCarToday = (result == null) ? 0 : ((Long) result).longValue();
		     return (int)totalCarToday;
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Integer getHandNumInByDuty(Integer userId, Timestamp dutyStartTime,
			String parkChannelIds) {
		// String.format fills the named template with userId, dutyStartTime and parkChannelIds in
		// that order, and countByHql runs the result.
		return super.countByHql(
				String.format(SQLUtil.getSQL("park.ParkRecordinDao.getHandNumInByDuty"), userId, dutyStartTime, parkChannelIds));
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<ParkRecordin> getRecordinByChannelAndLicense(Integer channelId, String license, Timestamp inTime) {
		// Returns entries through the given inbound channel for this exact plate at or after
		// inTime.
		Criteria criteria = this.createCriteria()
				.add(Restrictions.eq("channelInId", channelId))
				.add(Restrictions.eq("carNumber", license))
				.add(Restrictions.ge("checkInTime", inTime));
		return criteria.list();
	}


	@Override
	public List<ParkRecordin> getSearchNumber(String carNum) {
		// Substring match on the plate among cars still inside; it is case-sensitive and unpaged.
		List<ParkRecordin> ParkRecordinList = createCriteria().add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN))
				.add(Restrictions.like("carNumber",'%'+carNum+'%')).list();
		return ParkRecordinList;
	}

	@Override
	public Long getRecordinCountByChannelId(Timestamp startTime, Timestamp endTime, Integer channelId) {
		Object[] objVal = new Object[] {startTime, endTime, channelId};
		// Counts by loading every matching record and taking the list size. The same statement and
		// parameter order back the paged variant below.
		List<ParkRecordin> recordinList = find(SQLUtil.getHQL("park.parkRecordinDao.getCheckinInfo"), objVal);
		return (long)recordinList.size();
	}

	@Override
	public Page getRecordinByChannelId(Timestamp startTime, Timestamp endTime, Integer channelId, int pageNo, int pageSize) {
		Object[] objVal = new Object[] {startTime, endTime, channelId};
		return pagedQuery(SQLUtil.getHQL("park.parkRecordinDao.getCheckinInfo"), pageNo, pageSize, objVal);
	}

	@Override
	public List<ParkRecordin> getParkRecordin(String carNumber, Timestamp startTime, Timestamp endTime, int pageNo,
									int pageSize) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.like("carNumber", '%' + carNumber + '%').ignoreCase());
		// The time bounds apply only when both are present; ge and le make them inclusive.
		if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
			criteria.add(Restrictions.ge("checkInTime", startTime));
			criteria.add(Restrictions.le("checkInTime", endTime));
		}
		// Only cars still inside are listed, newest check-in first.
		criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN)).addOrder(Order.desc("checkInTime"));
		criteria.setFirstResult((pageNo - 1) * pageSize);
		criteria.setMaxResults(pageSize);
		List<ParkRecordin> parkRecordinList = criteria.list();

		return parkRecordinList;
	}

	@Override
	public int getRecordinCountByCarNumber(String carNumber, Timestamp startTime, Timestamp endTime) {
		Criteria criteria = createCriteria();
		criteria.add(Restrictions.like("carNumber", '%' + carNumber + '%').ignoreCase());
		if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
			criteria.add(Restrictions.ge("checkInTime", startTime));
			criteria.add(Restrictions.le("checkInTime", endTime));
		}
		criteria.add(Restrictions.eq("status", ParkConstUtil.CAR_STATUS_IN));
		Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
		return Integer.valueOf(count.toString());
	}

}
