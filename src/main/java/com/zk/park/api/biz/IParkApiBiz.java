/*
 * Declares the service contract behind the park REST controllers. Three calls keep one plate's
 * black/white list entry in step between storage and the park devices. Two paged reads turn entry
 * and exit records into API beans. List outcomes come back as a ResultMessageBean whose negative
 * codes mark each rejection.
 */
package com.zk.park.api.biz;

import com.zk.park.bean.ParkRecordInApiBean;
import com.zk.park.bean.ParkRecordOutApiBean;
import com.zk.park.bean.ResultMessageBean;

import java.util.List;

/**
 * Both controllers check plate, type and dates before they call these methods.
 */
public interface IParkApiBiz {

	/**
	 * 
	 * @param type
	 * @param carNumber
	 * @param fromTime
	 * @param toTime
	 * @return result : -224: this carNumber exists. -226: park device error
	 * @throws Exception
	 */
	public ResultMessageBean addBlackWhite(String type,String carNumber, String fromTime, String toTime) throws Exception;
	
	/**
	 * 
	 * @param type
	 * @param carNumber
	 * @param oldCarNumber
	 * @param fromTime
	 * @param toTime
	 * @return result : -224: the new carNumber exists. -225: the car to edit does not exist. -226: park device error
	 * @throws Exception
	 */
	public ResultMessageBean editBlackWhite(String type,String carNumber, String oldCarNumber, String fromTime, String toTime) throws Exception;

	/**
	 * 
	 * @param carNumber
	 * @return result : -225: this carNumber does not exist. -226: park device error
	 */
	public ResultMessageBean delBlackWhite(String carNumber); 
	
	/**
     * 
     * @param pageNo
     * @param showCount
     */
    public List<ParkRecordInApiBean> getParkRecordinList(Integer pageNo, Integer showCount) ;
    
    /**
     * 
     * @param pageNo
     * @param showCount
     */
    public List<ParkRecordOutApiBean> getParkRecordoutList(Integer pageNo, Integer showCount) ;
}
