/*
 * Service for parking spaces and the space count stored on their parking area. It picks the
 * lowest-id unused space in an area, optionally skipping given ids. It also batch-creates numbered
 * spaces and deletes spaces that have no authorizations, rewriting the area's parkingLot count
 * after each change. Counting by status and listing the ids of used spaces are plain Criteria
 * projections.
 */
package com.zk.park.biz.impl;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.dao.IParkParkingSpaceDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * Description: 车位Biz接口实现类
 */
@Service
public class ParkParkingSpaceBiz extends BaseBiz<ParkParkingSpace, IParkParkingSpaceDao>implements IParkParkingSpaceBiz
{

	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	
	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;


	/** 
	 * @see com.zk.park.biz.IParkParkingSpaceBiz#getRandomSpace(java.lang.String, java.lang.String)
	 */
	@Override
	public ParkParkingSpace getRandomSpace(String filterIds,String parkingAreaId){
	    // Returns null when the area has no unused space left after the exclusions. parkingAreaId
	    // must be numeric, or Integer.valueOf throws.
	    ParkParkingSpace parkParkingSpace = null;
	    Criteria criteria = this.createCriteria();
	    if(Validator.isNotNull(filterIds)){
    	    // 排除指定的车位
    	    List<Integer> filterIdsList =  BaseStringUtil.stringToList(filterIds);
    	    // Spaces listed in filterIds are excluded from the pick.
    	    criteria.add(Restrictions.not(Restrictions.in("id", filterIdsList)));
	    }
		criteria.add(Restrictions.eq("status", ParkConstUtil.PARKINGSPACE_UNUSED));
        criteria.createAlias("parkParkingArea", "ppa");
        criteria.add(Restrictions.eq("ppa.id", Integer.valueOf(parkingAreaId)));
		// Ordering by id makes the pick deterministic: the lowest-id unused space is returned.
		criteria.addOrder(Order.asc("id"));
		if(Validator.isNotNull(criteria.list())){
		    //返回可用车位组中的第一个车位
		    parkParkingSpace = (ParkParkingSpace) criteria.list().get(0);
		}
		return parkParkingSpace;
	}
	/** 
	 * @see com.zk.park.biz.IParkParkingSpaceBiz#delByIds(java.lang.Integer[], java.lang.String) 
	 */
	@Override
	public void delByIds(Integer[] idsArr, String parkingAreaId) {
		// If any id has an authorization record, nothing is deleted and a business exception is
		// raised.
		if (!allowDelete(idsArr))
	    {
	      throw new ZKBusinessException("500", "${park_parkingArea_noDelSpaceForAuth!}");
	    }
		this.deleteByIds(idsArr);
		//更新区域的车位数
		ParkParkingArea parkParkingArea =  parkParkingAreaBiz.get(Integer.valueOf(parkingAreaId));
		// The area count drops by the number of ids passed in, counting each array entry once.
		parkParkingArea.setParkingLot(parkParkingArea.getParkingLot() - idsArr.length);
		parkParkingAreaBiz.merge(parkParkingArea);
	}
	
	  /** 
	   * 存在授权记录的车位不允许删除
	   */
	  private boolean allowDelete(Integer[] idsArr) {
		boolean allowDelete = true;
		// One matching authorization for any of the ids is enough to refuse the whole batch.
		List<ParkAuthorize> parkAuthorizeList = parkAuthorizeBiz.findIn("parkParkingSpace.id", idsArr);
	    if (Validator.isNotNull(parkAuthorizeList)) {
	      allowDelete = false;
	    }
	    return allowDelete;
	}
	
	/** 
	 * @see com.zk.park.biz.IParkParkingSpaceBiz#edit(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void edit(String parkingAreaId, String parkingSpacePrefix,String parkingSpaceStart, String parkingSpaceTotal){
		//批量新增车位并更新区域的车位数
		ParkParkingArea parkParkingArea =  parkParkingAreaBiz.get(Integer.valueOf(parkingAreaId));
		// Both values must be numeric strings. The start string's length also fixes the
		// zero-padding width below.
		int spaceStart = Integer.valueOf(parkingSpaceStart);
		int spaceTotal = Integer.valueOf(parkingSpaceTotal);
		
		// The existing count is taken before any insert, so the new total below is existing +
		// created.
		int spaceNow = this.countByProperties(new String[]{"parkParkingArea.id"}, new Object[]{parkParkingArea.getId()});
		
		for (int i = 0; i < spaceTotal; i++)
	    {
	      ParkParkingSpace parkParkingSpace = new ParkParkingSpace();
	      parkParkingSpace.setParkParkingArea(parkParkingArea);
	      // The number is zero-padded to the width of the start string. Prefix "A", start "007"
	      // and total 3 give A007, A008, A009. Start "7" gives A7, A8, A9.
	      String spaceName =  parkingSpacePrefix + String.format("%0"+parkingSpaceStart.length()+"d", spaceStart + i);
	      parkParkingSpace.setSpaceName(spaceName);
	      parkParkingSpace.setStatus((short)0);
	      // Name uniqueness is checked against every space, not just this area. The first clash
	      // throws and stops the loop.
	      if(Validator.isNotNull(this.findBy("spaceName", spaceName))){
	    	  throw new ZKBusinessException("500", "${park_parkingArea_spaceNumberExist!}");
	      }
	      this.dao.merge(parkParkingSpace);
	    }
		  // For example, 10 existing spaces and 3 new ones set parkingLot to 13.
		  parkParkingArea.setParkingLot(spaceNow + spaceTotal);
	      parkParkingAreaBiz.merge(parkParkingArea);
	}
	/** 
	 * @see com.zk.park.biz.IParkParkingSpaceBiz#getCountByAreaIdAndStatus(java.lang.Integer, java.lang.Short) 
	 */
	@Override
	public int getCountByAreaIdAndStatus(Integer areaId,Short status) {
		Criteria criteria = this.createCriteria();
	    criteria.setProjection(Projections.rowCount());
	    criteria.add(Restrictions.eq("status", status));
	    criteria.createAlias("parkParkingArea", "ppa");
	    criteria.add(Restrictions.eq("ppa.id", areaId));
		// The row-count projection always yields one number, converted here through its string
		// form.
		return Integer.valueOf(criteria.uniqueResult().toString());
	}
	/** 
	 * @see com.zk.park.biz.IParkParkingSpaceBiz#filterSpaceIds() 
	 */
	@Override
	public List<Integer> filterSpaceIds() {
		Criteria criteria  = this.createCriteria();
		criteria.setProjection(Projections.property("id"));
    	// Lists only the ids of spaces marked used, without loading the entities.
    	criteria.add(Restrictions.eq("status", ParkConstUtil.PARKINGSPACE_USED));
    	return criteria.list();
	}
}
