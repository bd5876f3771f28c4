/*
 * Reads barrier gate records, mostly through named HQL statements fetched from SQLUtil and bound
 * with positional parameters. It also provides a plain paged list and a total count over all
 * gates. Each lookup passes its arguments in the order its statement's parameters expect.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.park.dao.IParkPavilioDao;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.springframework.stereotype.Repository;

/**
 * 道闸DAO实现类
 * <p>
 * Description: 道闸DAO实现类
 * </p>
 */
@Repository
public class ParkPavilioDao extends BaseDao<ParkPavilio> implements IParkPavilioDao {
    /**
     * 根据IP地址查询设备
     * 
     * @param ipAddress ip地址
     */
    @Override
    public List<ParkDevice> getParkDeviceByParkPavilio(String ipAddress) {
        return this.find(SQLUtil.getHQL("park.parkPavilioDao.getParkDeviceByParkPavilio"),
                new Object[] { ipAddress });
    }

	@Override
	public List<ParkPavilio> getPavilioByIdAndAvoption(Integer id, String avoption) {
		// avoption arrives as text and is parsed to a short before binding. A null or non-numeric
		// value throws NumberFormatException before any query runs.
		return this.find(SQLUtil.getHQL("park.ParkPavilioDao.getPavilioByIdAndAvoption"),
        		new Object[] { id, Short.parseShort(avoption) });
	}

	@Override
	public List<ParkPavilio> getByIdAndWidechannel(Integer id, Short widechannelFlag) {
		return this.find(SQLUtil.getHQL("park.ParkPavilioDao.getByIdAndWidechannel"),
        		new Object[] { id, widechannelFlag });
	}

	@Override
	public List<ParkPavilio> getByParkLotId(Integer id) {
		return this.find(SQLUtil.getHQL("park.ParkPavilioDao.getByParkLotId"),
        		new Object[] { id });
	}

	@Override
	public List<ParkPavilio> getByParkEntId(Integer id) {
		return this.find(SQLUtil.getHQL("park.ParkPavilioDao.getByParkEntId"),
        		new Object[] { id });
	}

	@Override
	public List<ParkPavilio> getParkPavilio(int pageNo, int pageSize) {
		Criteria criteria = this.createCriteria();
		// pageNo is 1-based: pageNo 2 with pageSize 10 returns gates 11 to 20 in id order.
		// Ordering by id keeps page contents consistent between calls.
		criteria.setFirstResult((pageNo - 1) * pageSize);
        criteria.setMaxResults(pageSize);
        criteria.addOrder(Order.asc("id"));
        List<ParkPavilio> parkPavilioList = criteria.list();
        return parkPavilioList;
	}

	@Override
	public int getParkPavilioCount() {
		Criteria criteria = this.createCriteria();
		// rowCount yields a numeric object; going through toString converts it to int whatever its
		// exact numeric type.
		Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
		return Integer.valueOf(count.toString());
	}

}
