/*
 * Stands in for the access-control module's door service (bean accDoorBiz): get(id) gives a door
 * with the field "name" (the park grid reads it reflectively).
 */
package com.zk.stubs.modules;

import java.io.Serializable;

import org.springframework.stereotype.Component;

@Component("accDoorBiz")
public class AccDoorBizStandIn {

    /** 门 */
    public static class AccDoor {
        private final Serializable id;
        private final String name;

        AccDoor(Serializable id) {
            this.id = id;
            this.name = "door-" + id;
        }

        public Serializable getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public Object get(Serializable id) {
        return id == null ? null : new AccDoor(id);
    }
}
