/*
 * Stands in for the attendance module's transaction service (bean attTransactionBiz): dataPush
 * accepts a punch record and keeps nothing.
 */
package com.zk.stubs.modules;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component("attTransactionBiz")
public class AttTransactionBizStandIn {

    private static final Logger logger = Logger.getLogger(AttTransactionBizStandIn.class);

    @SuppressWarnings("rawtypes")
    public void dataPush(Map data) {
        logger.info("att stand-in: punch " + data);
    }
}
