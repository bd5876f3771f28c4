package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zk.park.ParkTestBase;

class ParkCarTypeActionTest extends ParkTestBase {

    @Test
    void seededCarTypesAreListed() throws Exception {
        String json = body("park_getAllParkCarType.action");
        assertTrue(json.contains("tempA") && json.contains("monthD"), json);
    }
}
