/*
 * Exposes two GET endpoints that return one page of park entry records or exit records as API
 * beans in a ResultMessageBean's data field. Both handlers run the same checks in the same order
 * before asking IParkApiBiz for the page. Any exception is logged and turned into code -1.
 */
package com.zk.park.api.controller;

import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.park.api.biz.IParkApiBiz;
import com.zk.park.bean.ParkRecordInApiBean;
import com.zk.park.bean.ParkRecordOutApiBean;
import com.zk.park.bean.ResultMessageBean;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("prototype")
@RequestMapping("/parkTransaction")
public class ParkTransactionRestful {

    private static Logger logger = Logger.getLogger(ParkTransactionRestful.class);
	
    @Autowired
	private IParkApiBiz parkApiBiz;

    @ApiOperation(value = "Get Park Recordin List", notes = "Return Park Recordin List", response = ResultMessageBean.class)
    @ResponseBody
    @RequestMapping(value = "/listParkRecordin", method = RequestMethod.GET, produces = "application/json")
    public ResultMessageBean listParkRecordin(@ApiParam(name = "pageNo", value = "Page Index", required = true)@RequestParam Integer pageNo,
                                              @ApiParam(name = "pageSize", value = "One Page Size", required = true)@RequestParam Integer pageSize) {
        // rs starts as the default bean, which is returned with the list as its data on success.
        ResultMessageBean rs = new ResultMessageBean();
        try {
            // Checks run from outer to inner: a null pageNo or pageSize gives -92, a value of zero
            // or below gives -90, and a pageSize above 1000 gives -91. For example, pageNo=3 with
            // pageSize=50 fetches records and pageSize=1001 gets -91. pageNo=0 with pageSize=2000
            // gets -90, because the sign check comes first.
            if (!Validator.isNull(pageNo) && !Validator.isNull(pageSize)) {
                if (pageNo > 0 && pageSize > 0) {
                    // 1000 is the largest page a caller may request, and exactly 1000 is allowed.
                    if(pageSize > 1000){
                    	rs = new ResultMessageBean(-91, PageUtil.i18n("${docking_app_pageValid2}"));
                    }else{
                    	List<ParkRecordInApiBean> apiParkRecordList = parkApiBiz.getParkRecordinList(pageNo, pageSize);
                        // An empty page returns an empty list as data, not an error code.
                        rs.setData(apiParkRecordList);
                    }
                }else {
                    rs = new ResultMessageBean(-90, PageUtil.i18n("${docking_app_pageValid}"));
                }
            }else {
                rs = new ResultMessageBean(-92, PageUtil.i18n("${docking_api_pageNotNull}"));
            }
        }catch(Exception e){
            logger.error("ParkTransactionRestful/listParkRecordin error", e);
            rs = new ResultMessageBean(-1, PageUtil.i18n("${docking_api_programError}"));
        }
        return rs;
    }
    
    @ApiOperation(value = "Get Park Recordout List", notes = "Return Park Recordout List", response = ResultMessageBean.class)
    @ResponseBody
    @RequestMapping(value = "/listParkRecordout", method = RequestMethod.GET, produces = "application/json")
    public ResultMessageBean listParkRecordout(@ApiParam(name = "pageNo", value = "Page Index", required = true)@RequestParam Integer pageNo,
                                              @ApiParam(name = "pageSize", value = "One Page Size", required = true)@RequestParam Integer pageSize) {
        ResultMessageBean rs = new ResultMessageBean();
        try {
            // Same null, sign and 1000-size rules as the entry list, with the same codes.
            if (!Validator.isNull(pageNo) && !Validator.isNull(pageSize)) {
                if (pageNo > 0 && pageSize > 0) {
                	if(pageSize > 1000){
                    	rs = new ResultMessageBean(-91, PageUtil.i18n("${docking_app_pageValid2}"));
                    }else{
                    	List<ParkRecordOutApiBean> apiParkRecordList = parkApiBiz.getParkRecordoutList(pageNo, pageSize);
                        // The list holds exit records converted by
                        // ParkApiBiz.getParkRecordoutList.
                        rs.setData(apiParkRecordList);
                    }
                }else {
                    rs = new ResultMessageBean(-90, PageUtil.i18n("${docking_app_pageValid}"));
                }
            }else {
                rs = new ResultMessageBean(-92, PageUtil.i18n("${docking_api_pageNotNull}"));
            }
        }catch(Exception e){
            // Logged under this endpoint's path before the generic -1 result replaces any partial
            // data.
            logger.error("ParkTransactionRestful/listParkRecordout error", e);
            rs = new ResultMessageBean(-1, PageUtil.i18n("${docking_api_programError}"));
        }
        return rs;
    }
}
