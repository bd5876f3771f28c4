/*
 * Stands in for the access-control module's device service (bean accDeviceBiz): get(id) gives a
 * device whose parent class holds the field "alias" (the park grid reads it reflectively).
 */
package com.zk.stubs.modules;

import java.io.Serializable;

import org.springframework.stereotype.Component;

@Component("accDeviceBiz")
public class AccDeviceBizStandIn {

    /** 设备基类（alias 在父类中） */
    public static class BaseDevice {
        protected String alias;

        public String getAlias() {
            return alias;
        }
    }

    /** 门禁设备 */
    public static class AccDevice extends BaseDevice {
        private final Serializable id;

        AccDevice(Serializable id) {
            this.id = id;
            this.alias = "acc-device-" + id;
        }

        public Serializable getId() {
            return id;
        }
    }

    public Object get(Serializable id) {
        return id == null ? null : new AccDevice(id);
    }
}
