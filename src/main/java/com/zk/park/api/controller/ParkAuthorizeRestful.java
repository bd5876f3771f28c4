/*
 * Exposes POST endpoints that add, edit and delete a plate's black/white list entry. Each handler
 * checks its inputs in a fixed order and returns a ResultMessageBean with a negative code at the
 * first failure. Only after every check passes does it call IParkApiBiz, whose own codes are
 * passed through unchanged. Any exception from the checks or the service is logged and becomes
 * code -1, so handler failures come back as a JSON result.
 */
package com.zk.park.api.controller;

import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.park.api.biz.IParkApiBiz;
import com.zk.park.bean.ResultMessageBean;
import com.zk.park.util.ParkCommonUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Prototype scope creates a new controller instance per lookup. The logger is static and shared
 * across those instances.
 */
@Controller
@Scope("prototype")
@RequestMapping("/parkAuthorize")
public class ParkAuthorizeRestful {

    private static Logger logger = Logger.getLogger(ParkAuthorizeRestful.class);
    
    @Autowired
    private IParkApiBiz parkApiBiz;
	
	@ApiOperation(value = "Add Black White", notes = "Return Result Object", response = ResultMessageBean.class)
	@ResponseBody
	@RequestMapping(value = "/addBlackWhite", method = RequestMethod.POST, produces = "application/json")
	public ResultMessageBean addBlackWhite(
	        @ApiParam(name = "type", value = "type", required = true) 
            @RequestParam String type,
	        @ApiParam(name = "carNumber", value = "carNumber", required = true) 
			@RequestParam String carNumber,
			@ApiParam(name = "fromTime", value = "fromTime", required = false) 
			@RequestParam(required=false) String fromTime,
			@ApiParam(name = "toTime", value = "toTime", required = false) 
			@RequestParam(required=false) String toTime) {
		// rm starts as the default bean and is replaced either by the service result or by the -1
		// error.
		ResultMessageBean rm = new ResultMessageBean();
		try {
			// The plate is checked first, so a bad plate gives -223 even when the type is also
			// invalid.
			if(!ParkCommonUtil.verifyCarNumber(carNumber)){
			    return new ResultMessageBean(-223, PageUtil.i18n("${docking_api_park_wrong_carNumber}"));
			}
			// Type "0" needs both times: a missing one gives -227, and a bad format or a fromTime
			// after toTime gives -222. Type "1" needs no times, and any times sent with it are
			// ignored by the service. Every other type gives -221.
			if("0".equals(type)){
			    if(Validator.isNull(fromTime)||Validator.isNull(toTime)){
                    return new ResultMessageBean(-227, PageUtil.i18n("${docking_api_park_empty_time}"));
			    }
                if(!ParkCommonUtil.verifyDateFomatt(fromTime)
                        || !ParkCommonUtil.verifyDateFomatt(toTime) 
                        || fromTime.compareTo(toTime)>0){
                    return new ResultMessageBean(-222, PageUtil.i18n("${docking_api_park_wrong_time}"));
                }
			}else if("1".equals(type)){
			    //do nothing
			}else{
			    return new ResultMessageBean(-221, PageUtil.i18n("${docking_api_park_wrong_type}"));
			}
			
			rm = parkApiBiz.addBlackWhite(type,carNumber, fromTime, toTime);
		}catch(Exception e){
			logger.error("api ParkCarNumberRestful/addBlackWhite error", e);
			rm = new ResultMessageBean(-1, PageUtil.i18n("${docking_api_programError}"));
		}

		return rm;
	}
	
	@ApiOperation(value = "Del Black White", notes = "Return Result Object", response = ResultMessageBean.class)
	@ResponseBody
	@RequestMapping(value = "/delBlackWhite", method = RequestMethod.POST, produces = "application/json")
	public ResultMessageBean delBlackWhite(
			@ApiParam(name = "carNumber", value = "carNumber", required = true) 
			@RequestParam String carNumber) {
		ResultMessageBean rm = new ResultMessageBean();
		try {
			// Deletion needs only a well-formed plate. A plate with no entry comes back from the
			// service as -225.
			if(!ParkCommonUtil.verifyCarNumber(carNumber)){
                return new ResultMessageBean(-223, PageUtil.i18n("${docking_api_park_wrong_carNumber}"));
            }
			rm = parkApiBiz.delBlackWhite(carNumber);
		}catch(Exception e){
			logger.error("api ParkCarNumberRestful/delBlackWhite error", e);
			rm = new ResultMessageBean(-1, PageUtil.i18n("${docking_api_programError}"));
		}

		return rm;
	}
	
	@ApiOperation(value = "Edit Black White", notes = "Return Result Object", response = ResultMessageBean.class)
	@ResponseBody
	@RequestMapping(value = "/editBlackWhite", method = RequestMethod.POST, produces = "application/json")
	public ResultMessageBean editBlackWhite(
	        @ApiParam(name = "type", value = "type", required = true) 
            @RequestParam String type,
			@ApiParam(name = "carNumber", value = "carNumber", required = true) 
			@RequestParam String carNumber,
			@ApiParam(name = "oldCarNumber", value = "oldCarNumber", required = true) 
			@RequestParam String oldCarNumber,
			@ApiParam(name = "fromTime", value = "fromTime", required = false) 
			@RequestParam(required=false) String fromTime,
			@ApiParam(name = "toTime", value = "toTime", required = false) 
			@RequestParam(required=false) String toTime) {
		ResultMessageBean rm = new ResultMessageBean();
		try {
			// Both the new and the old plate must pass the plate check; if either fails, the
			// result is -223.
			if(!ParkCommonUtil.verifyCarNumber(carNumber) || !ParkCommonUtil.verifyCarNumber(oldCarNumber)){
                return new ResultMessageBean(-223, PageUtil.i18n("${docking_api_park_wrong_carNumber}"));
            }
			// Same type and time rules as addBlackWhite.
			if("0".equals(type)){
                if(Validator.isNull(fromTime)||Validator.isNull(toTime)){
                    return new ResultMessageBean(-227, PageUtil.i18n("${docking_api_park_empty_time}"));
                }
                if(!ParkCommonUtil.verifyDateFomatt(fromTime)
                        || !ParkCommonUtil.verifyDateFomatt(toTime) 
                        || fromTime.compareTo(toTime)>0){
                    return new ResultMessageBean(-222, PageUtil.i18n("${docking_api_park_wrong_time}"));
                }
            }else if("1".equals(type)){
                //do nothing
            }else{
                return new ResultMessageBean(-221, PageUtil.i18n("${docking_api_park_wrong_type}"));
            }
			// The edit results -225 and -226 come from the service.
			rm = parkApiBiz.editBlackWhite(type,carNumber, oldCarNumber, fromTime, toTime);
		}catch(Exception e){
			logger.error("api ParkCarNumberRestful/editBlackWhite error", e);
			rm = new ResultMessageBean(-1, PageUtil.i18n("${docking_api_programError}"));
		}

		return rm;
	}

}
