/*
 * Reports how many enabled items count against the licence: devices with status 1 in lprCamera
 * running mode, otherwise access doors with status 1.
 */
package com.zk.park.biz.impl;

import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.common.util.PropertiesUtil;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDeviceLicenseBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 车牌识别系统注册授权接口
 *
 */
@Service("parkDeviceLicenseBiz")
@InmutableClassSign(module = "park")
public class ParkDeviceLicenseBiz implements IParkDeviceLicenseBiz {

    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    @Override
    public int getBeforeLicensedCount() {
        // 返回当前已启用的设备数量
        long parkDevCount = 0;
        // Every mode other than lprCamera counts ParkAccDoor rows, even though that query is also
        // run through parkDeviceBiz.
        String runMode = PropertiesUtil.getValue("park.runningMode");
        
        if ( runMode.equals("lprCamera")){
            // The count query returns a single long in the first list element, which is later
            // narrowed to int.
            parkDevCount = (long) parkDeviceBiz.find("select count(id) from ParkDevice where status=1",new Object[0]).get(0);
        }else{
            parkDevCount = (long) parkDeviceBiz.find("select count(id) from ParkAccDoor where status=1",new Object[0]).get(0);
        }
        
        return (int) parkDevCount;
    }


}
