/*
 * Registers a camera at a random 127.8.x.y address, then adds, edits and deletes black/white-list
 * plates over POST /api/parkAuthorize/{op}. Each step checks the result code, the database row
 * fetched by plate, and the plate list that DeviceServiceStandIn reports for that address and list
 * type. The validation codes and the behaviour once the camera stops answering are checked last.
 * The camera is removed from controllerHolderInit in finally.
 */
package com.zk.park.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.app.ParkMvcTestBase;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkDevice;
import com.zk.park.init.ControllerHolderInit;
import com.zk.stubs.device.DeviceServiceStandIn;

/** REST 增、改、删黑白名单, 同步到每台相机 */
class ParkAuthorizeRestfulTest extends ParkMvcTestBase {

    @Autowired
    private ControllerHolderInit controllerHolderInit;

    /** POST /api/parkAuthorize/{op}, 参数 名, 值 ... → 结果码 */
    private int code(String op, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post("/api/parkAuthorize/" + op);
        // Arguments must come in name/value pairs.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return new JSONObject(perform(request)).getInt("code");
    }

    private ParkBlackWhite row(String plate) {
        return (ParkBlackWhite) one("from ParkBlackWhite where carNumber = ?1", plate);
    }

    @Test
    void blackWhiteListIsWrittenAndPushedToCameras() throws Exception {
        String tag = uniq();
        // Takes the last five characters of tag, so tag must be at least five long; both plates
        // share that suffix.
        String plate = "京X" + tag.substring(tag.length() - 5);
        String plate2 = "沪Y" + tag.substring(tag.length() - 5);
        // The third octet is 0..249 and the fourth is 1..250.
        String ip = "127.8." + (int) (Math.random() * 250) + "." + (int) (1 + Math.random() * 250);
        ParkDevice camera = new ParkDevice();
        camera.setName("cam" + tag);
        camera.setIpAddress(ip);
        camera.setPort(80);
        camera.setStatus((short) 1);
        save(camera);
        controllerHolderInit.addDevice(camera);
        try {
            assertNotEquals(0, DeviceServiceStandIn.handleOf(ip));

            assertEquals(0, code("addBlackWhite", "type", "1", "carNumber", plate));
            assertEquals(Short.valueOf((short) 1), row(plate).getState());
            assertEquals("admin", row(plate).getCreateOperator());
            assertTrue(DeviceServiceStandIn.plateList(ip, 1).contains(plate));
            // Adding the same plate a second time must return -224.
            assertEquals(-224, code("addBlackWhite", "type", "1", "carNumber", plate));
            // Kept to prove later that an edit preserves the original creation time.
            Timestamp created = row(plate).getCreateTime();
            assertNotNull(created);

            // Renames plate to plate2 and switches it to type 0 with a date range. Afterwards the
            // old row is gone, the end time is stored as midnight of toTime, and the camera moves
            // the plate from list 1 to list 0.
            assertEquals(0, code("editBlackWhite", "type", "0", "carNumber", plate2, "oldCarNumber", plate,
                    "fromTime", "2024-01-01", "toTime", "2024-12-31"));
            assertNull(row(plate));
            assertEquals(Timestamp.valueOf("2024-12-31 00:00:00"), row(plate2).getEndTime());
            assertEquals(created, row(plate2).getCreateTime());
            assertFalse(DeviceServiceStandIn.plateList(ip, 1).contains(plate));
            assertTrue(DeviceServiceStandIn.plateList(ip, 0).contains(plate2));
            // Editing from a plate that no longer exists returns -225.
            assertEquals(-225, code("editBlackWhite", "type", "1", "carNumber", plate, "oldCarNumber", plate));
            assertEquals(0, code("addBlackWhite", "type", "1", "carNumber", plate));
            // Renaming onto a plate that already exists returns -224, the same code as a duplicate
            // add.
            assertEquals(-224, code("editBlackWhite", "type", "1", "carNumber", plate2, "oldCarNumber", plate));
            assertEquals(0, code("delBlackWhite", "carNumber", plate));

            assertEquals(0, code("delBlackWhite", "carNumber", plate2));
            assertNull(row(plate2));
            assertFalse(DeviceServiceStandIn.plateList(ip, 0).contains(plate2));
            // A second delete finds nothing and returns -225.
            assertEquals(-225, code("delBlackWhite", "carNumber", plate2));

            // 入参检查
            assertEquals(-223, code("addBlackWhite", "type", "1", "carNumber", "XX12345"));
            // Type 0 needs both dates. A fromTime after toTime returns -222, and type 2 is
            // rejected with -221.
            assertEquals(-227, code("addBlackWhite", "type", "0", "carNumber", plate, "fromTime", "2024-01-01"));
            assertEquals(-222, code("addBlackWhite", "type", "0", "carNumber", plate, "fromTime", "2024-02-01", "toTime", "2024-01-01"));
            assertEquals(-221, code("addBlackWhite", "type", "2", "carNumber", plate));
            // None of the rejected calls wrote a row.
            assertNull(row(plate));

            // 相机不再应答: 写入库 / 删行, 回 -226
            ControllerHolderInit.parkWebSocketFun.deviceClose(DeviceServiceStandIn.handleOf(ip));
            // With the camera closed, the add still stores the row but returns -226; the delete
            // likewise removes the row and returns -226.
            assertEquals(-226, code("addBlackWhite", "type", "1", "carNumber", plate));
            keep(row(plate));
            assertEquals(-226, code("delBlackWhite", "carNumber", plate));
            assertNull(row(plate));
        } finally {
            controllerHolderInit.delDevice(ip);
        }
    }
}
