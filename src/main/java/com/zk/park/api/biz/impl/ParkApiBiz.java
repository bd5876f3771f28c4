/*
 * Stores, changes or removes a plate's black/white list entry through IParkBlackWhiteBiz and
 * mirrors each change on every park device. It also pages entry and exit reports into API beans.
 * Each write first looks up the current row by carNumber, and add rejects a plate that is already
 * present. The device push comes after the database write. Only the add push's result string is
 * checked; the results of the per-device deletes are never read. The methods keep no state between
 * calls besides the injected services.
 */
package com.zk.park.api.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.park.api.biz.IParkApiBiz;
import com.zk.park.bean.ParkRecordInApiBean;
import com.zk.park.bean.ParkRecordOutApiBean;
import com.zk.park.bean.ParkRecordinReport;
import com.zk.park.bean.ParkRecordoutReport;
import com.zk.park.bean.ResultMessageBean;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkDevice;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkApiBiz implements IParkApiBiz {

    @Autowired
    private IParkBlackWhiteBiz parkBlackWhiteBiz;
    
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    
    @Autowired
    private IParkRecordoutBiz parkRecordoutBiz;
    
    private Logger logger = Logger.getLogger(ParkApiBiz.class);
    
	@Override
	public ResultMessageBean delBlackWhite(String carNumber) {
		
		ResultMessageBean rm = new ResultMessageBean();
		ParkBlackWhite oldParkBlackWhite = parkBlackWhiteBiz.findUniqueBy("carNumber", carNumber);
		if(Validator.isNull(oldParkBlackWhite)){
		    return new ResultMessageBean(-225, PageUtil.i18n("${docking_api_balck_white_is_not_exists}"));
		}
		// The device delete call takes a list, so the single entry is wrapped in a one-element
		// list that is reused for every device.
		List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
		List<ParkDevice> parkDeviceList =  parkDeviceBiz.getAll();
		parkBlackWhiteList.add(oldParkBlackWhite);
		// Each known device is sent the delete by its IP address. With no devices the loop is
		// skipped and only the row is removed. A device that fails the delete turns the response
		// into -226, as in addBlackWhite.
		for(ParkDevice parkDevice : parkDeviceList){
		   if(parkBlackWhiteBiz.delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress()) < 0){
		       rm = new ResultMessageBean(-226, PageUtil.i18n("${docking_api_park_device_error}"));
		   }
		}
		// The row is deleted after the devices, so an exception from a device call leaves the
		// stored entry in place.
		parkBlackWhiteBiz.deleteById(oldParkBlackWhite.getId());
   
        return rm;
	}

	@Override
	public ResultMessageBean addBlackWhite(String type,String carNumber, String fromTime, String toTime) throws Exception {
	    ResultMessageBean rm = new ResultMessageBean();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ParkBlackWhite oldParkBlackWhite =  parkBlackWhiteBiz.findUniqueBy("carNumber", carNumber);
        if(Validator.isNotNull(oldParkBlackWhite)){
            return new ResultMessageBean(-224, PageUtil.i18n("${docking_api_balck_white_exists}"));
        }
        
        ParkBlackWhite parkBlackWhite = new ParkBlackWhite();
        // The first character of the plate is stored as its area, so an empty carNumber would
        // throw here.
        parkBlackWhite.setCarArea(carNumber.substring(0,1));
        parkBlackWhite.setCarNumber(carNumber);
        parkBlackWhite.setCreateTime(new Timestamp(System.currentTimeMillis()));
        parkBlackWhite.setCreateOperator(AuthPermUtil.getUsername());
        // type becomes the state, and a value that is not a short number throws
        // NumberFormatException. Type "1" has no time window. Any other type gets fromTime and
        // toTime parsed as yyyy-MM-dd, at midnight in the default time zone.
        parkBlackWhite.setState(Short.valueOf(type));
        if("1".equals(type)){
            parkBlackWhite.setStratTime(null);
            parkBlackWhite.setEndTime(null);
        }else{
            parkBlackWhite.setStratTime(new Timestamp(sdf.parse(fromTime).getTime()));
            parkBlackWhite.setEndTime(new Timestamp(sdf.parse(toTime).getTime()));
        }
        
        // The row is saved before the device push, so a -226 result leaves the entry stored.
        parkBlackWhiteBiz.save(parkBlackWhite);
        String result = parkBlackWhiteBiz.addBlackWhiteToDev(parkBlackWhite);
        // The push reports failure as text inside its returned string. Either marker turns the
        // response into -226; otherwise the default bean is returned.
        if(result.contains("park_deviceErrorCode") || result.contains("common_op_failed")){
            rm = new ResultMessageBean(-226, PageUtil.i18n("${docking_api_park_device_error}"));
        }
        return rm;
	   
	}

	@Override
	public ResultMessageBean editBlackWhite(String type,String carNumber, String oldCarNumber, String fromTime,
			String toTime) throws Exception {
	    // The existing entry is found by oldCarNumber, which lets an edit change the plate itself.
	    ParkBlackWhite oldParkBlackWhite = parkBlackWhiteBiz.findUniqueBy("carNumber", oldCarNumber);
		if(Validator.isNull(oldParkBlackWhite)){
		    return new ResultMessageBean(-225, PageUtil.i18n("${docking_api_balck_white_is_not_exists}"));
		}
		if(!carNumber.equals(oldCarNumber) && Validator.isNotNull(parkBlackWhiteBiz.findUniqueBy("carNumber", carNumber))){
		    return new ResultMessageBean(-224, PageUtil.i18n("${docking_api_balck_white_exists}"));
		}
		ResultMessageBean rm = new ResultMessageBean();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// A fresh entity is filled in rather than the loaded one being modified. createTime is
		// copied from the old row, and it takes the old row's id just before the merge.
		ParkBlackWhite parkBlackWhite = new ParkBlackWhite();
        parkBlackWhite.setCreateTime(oldParkBlackWhite.getCreateTime());
        parkBlackWhite.setCarArea(carNumber.substring(0,1));
        parkBlackWhite.setCarNumber(carNumber);
        parkBlackWhite.setCreateOperator(AuthPermUtil.getUsername());
        parkBlackWhite.setState(Short.valueOf(type));
        if("1".equals(type)){
            parkBlackWhite.setStratTime(null);
            parkBlackWhite.setEndTime(null);
        }else{
            parkBlackWhite.setStratTime(new Timestamp(sdf.parse(fromTime).getTime()));
            parkBlackWhite.setEndTime(new Timestamp(sdf.parse(toTime).getTime()));
        }
        
        List<ParkDevice> parkDeviceList =  parkDeviceBiz.getAll();
        List<ParkBlackWhite> parkBlackWhiteList = new ArrayList<ParkBlackWhite>();
        parkBlackWhiteList.add(oldParkBlackWhite);
        // Because the old entry is removed from every device before the new one is pushed, a
        // changed plate does not stay on the devices under its previous number.
        // A device that fails this delete gives -226 too.
        for(ParkDevice parkDevice : parkDeviceList){
           if(parkBlackWhiteBiz.delBlackWhiteToDev(parkBlackWhiteList, parkDevice.getIpAddress()) < 0){
               rm = new ResultMessageBean(-226, PageUtil.i18n("${docking_api_park_device_error}"));
           }
        }
        parkBlackWhite.setId(oldParkBlackWhite.getId());
        // merge writes the new values under the old id. A device failure then gives -226 as in
        // addBlackWhite, with the database already updated.
        parkBlackWhiteBiz.merge(parkBlackWhite);
        String result = parkBlackWhiteBiz.addBlackWhiteToDev(parkBlackWhite);
        if(result.contains("park_deviceErrorCode") || result.contains("common_op_failed")){
            rm = new ResultMessageBean(-226, PageUtil.i18n("${docking_api_park_device_error}"));
        }
        return rm;
	   
	}

	

    @Override
    public List<ParkRecordInApiBean> getParkRecordinList(Integer pageNo, Integer showCount) {
        Page page = parkRecordinBiz.getParkRecordinList(pageNo,showCount);
        // getResult returns Object, which is cast to a raw List of report rows. When Validator
        // finds it null, an empty list is returned.
        Object object = page.getResult();
        List<ParkRecordinReport> parkRecordins = (List)object;
        List<ParkRecordInApiBean> apiParkRecords = new ArrayList<ParkRecordInApiBean>();
        
        if (Validator.isNotNull(parkRecordins)) {
            for (ParkRecordinReport in : parkRecordins) {
                // Rows are converted one to one, so the result keeps the page's order and size.
                ParkRecordInApiBean apiParkRecord = ParkRecordInApiBean.createParkRecordin(in);
                
                apiParkRecords.add(apiParkRecord);
            }
        }
        return apiParkRecords;
    }

    @Override
    public List<ParkRecordOutApiBean> getParkRecordoutList(Integer pageNo, Integer showCount) {
        Page page = parkRecordoutBiz.getParkRecordoutList(pageNo,showCount);
        Object object = page.getResult();
        // Same paging and conversion as the entry list, but with exit reports and
        // createParkRecordout.
        List<ParkRecordoutReport> parkRecordouts = (List)object;
        List<ParkRecordOutApiBean> apiParkRecords = new ArrayList<ParkRecordOutApiBean>();
        
        if (Validator.isNotNull(parkRecordouts)) {
            for (ParkRecordoutReport out : parkRecordouts) {
                ParkRecordOutApiBean apiParkRecord = ParkRecordOutApiBean.createParkRecordout(out);
                
                apiParkRecords.add(apiParkRecord);
            }
        }
        return apiParkRecords;
    }
}
