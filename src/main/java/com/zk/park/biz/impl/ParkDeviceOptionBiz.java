/*
 * Reads per-device option values by option name and device IP, and turns the supportForeignOffline
 * option into a status code.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.dao.IParkDeviceOptionDao;
import com.zk.park.entity.ParkDeviceOption;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ParkDeviceOptionBiz extends BaseBiz<ParkDeviceOption, IParkDeviceOptionDao> implements IParkDeviceOptionBiz {

    /**
     * Returns the value of the first matching option, or null when the device has no option of
     * that name.
     */
    @Override
    public String getByOptionNameAndDevIp(String optionName, String devIp) {
        String value = null;
        List<ParkDeviceOption> parkDeviceOptionList = dao.findBy(new String[] { "optionName", "parkDevice.ipAddress" },
                new Object[] { optionName, devIp });
        if (Validator.isNotNull(parkDeviceOptionList)) {
            value = parkDeviceOptionList.get(0).getOptionValue();
        }
        return value;
    }

    /**
     * Returns 0 when the option has a value other than "0", -10003 when the value is "0", and
     * -10004 when getByOptionNameAndDevIp finds no value.
     */
    @Override
    public int judgeSupportForeignOffline(String devIp) {
        int ret = 0;
        String value = getByOptionNameAndDevIp("supportForeignOffline", devIp);
        if (Validator.isNotNull(value)) {
            if ("0".equals(value)) {
                ret = -10003;
            }
        } else {
            ret = -10004;
        }
        return ret;
    }

}
