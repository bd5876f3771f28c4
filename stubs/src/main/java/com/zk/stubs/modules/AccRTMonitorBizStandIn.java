/*
 * Stands in for the access-control module's real-time monitor service (bean accRTMonitorBiz):
 * operateDoor answers success with the literal the park module compares ("${common_op_succeed}");
 * no door is driven.
 */
package com.zk.stubs.modules;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("accRTMonitorBiz")
public class AccRTMonitorBizStandIn {

    private static final Logger logger = Logger.getLogger(AccRTMonitorBizStandIn.class);

    public static final String OP_SUCCEED = "${common_op_succeed}";

    public String operateDoor(String operate, String interval, String doorId) {
        logger.info("acc stand-in: " + operate + " door " + doorId + " for " + interval);
        return OP_SUCCEED;
    }
}
