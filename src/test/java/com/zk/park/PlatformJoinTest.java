/*
 * Saves a car type through the Struts form action and checks the stored row through the biz layer.
 * It then checks that the list action shows both the name and the id. The finally block always
 * deletes the rows and the Redis key, whether or not the asserts pass.
 */
package com.zk.park;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.park.biz.*;
import com.zk.park.entity.*;
import com.zk.park.util.ParkRedisUtil;

import java.util.*;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 模块经平台的 DAO、biz 与 Action 基类做一件真事: 车辆类型表单保存后出现在列表里. */
class PlatformJoinTest extends ParkTestBase {

    @Autowired
    private IParkCarTypeBiz carTypeBiz;

    @Test
    void carTypeSavedByFormIsListed() throws Exception {
        // nanoTime in base 36 keeps the name unique per run; the same value is also sent as the
        // code.
        String name = "join" + Long.toString(System.nanoTime(), 36);
        try {
            JSONObject ret = new JSONObject(body("park_editParkCarType.action", "entity.name", name,
                    "entity.code", name, "entity.type", "2", "entity.status", "1"));
            assertEquals("ok", ret.getString("ret"));
            List<ParkCarType> saved = carTypeBiz.findBy("name", name);
            assertEquals(1, saved.size());
            // The form value "2" must be stored as the short 2.
            assertEquals((short) 2, saved.get(0).getType());
            String list = body("park_getAllParkCarType.action", "entity.name", name);
            assertTrue(list.contains(name) && list.contains(String.valueOf(saved.get(0).getId())), list);
        } finally {
            carTypeBiz.delete(carTypeBiz.findBy("name", name));
            // The key ends in the code, which equals name here.
            ParkRedisUtil.del("PARK_CARTYPE_CODE_" + name);
        }
    }
}
