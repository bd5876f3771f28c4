/*
 * Stands in for the access-control module's combined-open-door service (bean accCombOpenDoorBiz):
 * no door uses background verification.
 */
package com.zk.stubs.modules;

import org.springframework.stereotype.Component;

@Component("accCombOpenDoorBiz")
public class AccCombOpenDoorBizStandIn {

    public Boolean validBackgroundVerify(int doorId) {
        return Boolean.FALSE;
    }
}
