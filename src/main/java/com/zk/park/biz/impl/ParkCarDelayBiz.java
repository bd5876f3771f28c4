/*
 * Extends a fixed car's authorization to a new end date and records the charge. It first saves a
 * delay record for just the extension period and fee, then adds the fee to the stored debt. It
 * then pushes the updated authorization to each device that getOfflineDevice returns for it. The
 * method returns the names of devices that could not be updated, or an empty string when all
 * succeed.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarDelayBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.dao.IParkCarDelayDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkDevice;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * @Description 固定车延期
 */
@Service
public class ParkCarDelayBiz extends BaseBiz<ParkAuthorize, IParkCarDelayDao> implements IParkCarDelayBiz {
    @Autowired
    private IParkLevelRecordBiz parkLevelRecordBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    /** 
     * 固定车延期
     */
    @Override
    public String FixCarDelay(Integer authorizeId, String delayMoney, String delayTime, String operator) {
        String result = "";
        // An unparseable delayMoney throws NumberFormatException here, before any record is
        // changed.
        ParkAuthorize parkAuthorize = (ParkAuthorize) get(authorizeId);
        SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysShortDataFmt());
        Double delayDebt = Double.parseDouble(delayMoney);
        try {
            Timestamp oldStartTime = parkAuthorize.getStratTime();
            Timestamp oldEndTime = parkAuthorize.getEndTime();
            Double oldDebt = parkAuthorize.getDebt();
            Date delayEndTime = sdf.parse(delayTime);
            Timestamp endTime = new Timestamp(delayEndTime.getTime());
            // The new authorization runs to the last second of the chosen day, so a date of the
            // 10th keeps it valid until 23:59:59 on the 10th.
            endTime.setHours(23);
            endTime.setMinutes(59);
            endTime.setSeconds(59);
            parkAuthorize.setEndTime(endTime);
            // Start time and debt are swapped in only for the delay record, so that record covers
            // the span from the old end to the new end and holds just this delay's fee.
            parkAuthorize.setStratTime(oldEndTime);
            parkAuthorize.setDebt(delayDebt);
            parkLevelRecordBiz.mergeFixedCarDelay(parkAuthorize, (short) 2, true, operator);//保存延期记录
            // The original start time is restored before the authorization itself is merged, so
            // the extension never moves its start.
            parkAuthorize.setStratTime(oldStartTime);
            //更新授权信息
            BigDecimal bd = BigDecimal.valueOf(oldDebt + delayDebt);
            // Rounds half up to one decimal: an old debt of 100.0 plus a fee of 50.25 gives
            // 150.25, stored as 150.3.
            Double debt = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();//欠款为原来的欠款加延期金额
            parkAuthorize.setDebt(debt);
            ParkAuthorize parkAuthorizeEx = (ParkAuthorize)merge(parkAuthorize);
            //更新设备信息
            StringBuffer resultsb = new StringBuffer();
            List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, parkAuthorizeEx.getId());
            List<ParkAuthorize> addParkAuthorizeList = new ArrayList<>();
            addParkAuthorizeList.add(parkAuthorize);
            for (ParkDevice parkDevice : parkDeviceList) {
                // A negative return counts as a failure, and that device's name goes into the
                // comma-separated failure list.
                if(parkAuthorizeBiz.addAuthorizeToDev(addParkAuthorizeList, parkDevice.getIpAddress())<0){
                    resultsb.append(parkDevice.getName()).append(",");
                }
            }
            if(Validator.isNotNull(resultsb.toString())){
                resultsb.append(ApplicationContextUtil.getValue("park_device_syncAuthFail"));
                result = resultsb.toString();
            }
        } catch (ParseException e) {
            // A delayTime that does not match the system short date format ends as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        return result;
    }
}
