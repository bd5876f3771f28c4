/*
 * Stands in for the attendance module's attendance-point service (bean attPointBiz): no camera is an
 * attendance point (empty list).
 */
package com.zk.stubs.modules;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component("attPointBiz")
public class AttPointBizStandIn {

    public List<Object> findByPark(Integer deviceId) {
        return Collections.emptyList();
    }
}
