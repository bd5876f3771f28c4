/*
 * Tests the camera, offline-data and access-door actions. Rows are merged directly through the biz
 * services wherever the actions refuse to create them without a licence. The channel helper builds
 * a booth on a fresh entrance and a channel on that booth. Tests bind a device or door to that
 * channel to show that binding blocks disable and delete, then unbind it so the final delete
 * succeeds.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.init.ControllerHolderInit;

/** 车牌识别相机、离线设备数据与门禁读头: 新增与启用被许可挡住, 其余用测试放入数据库的行 */
class ParkDeviceActionTest extends ConfigTestBase {

    /**
     * Refusals are matched with contains, so this text may be only part of a longer message.
     */
    private static final String NO_LICENCE = "未获得许可授权";

    /**
     * The services merge booths, channels and doors directly and read them back after each action.
     */
    @Autowired
    private IParkAccDoorBiz parkAccDoorBiz;
    @Autowired
    private IParkChannelBiz parkChannelBiz;
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;

    /**
     * The booth is merged first, and the merged copy is set on the channel so the channel refers
     * to the stored booth. Booth flags are all 0; the channel has state 1, limit mode 0, open type
     * 1 for temporary cars and 2 for monthly cars. The merged channel is returned so callers can
     * bind to it.
     */
    private ParkChannel channel() {
        ParkPavilio booth = new ParkPavilio();
        booth.setName("B" + sfx);
        booth.setIpAddress(ip());
        booth.setParkEntranceArea(newEntrance());
        booth.setOnechannelFlag((short) 0);
        booth.setTempcarQuickoutFlag((short) 0);
        booth.setWidechannelFlag((short) 0);
        ParkChannel channel = new ParkChannel();
        channel.setName("C" + sfx);
        channel.setState((short) 1);
        channel.setLimitMode((short) 0);
        channel.setTempCarOpenType((short) 1);
        channel.setMonthCarOpenType((short) 2);
        channel.setParkPavilio(parkPavilioBiz.merge(booth));
        return parkChannelBiz.merge(channel);
    }

    @Test
    void camerasAreAddedOnlyWithALicenceAndKeptWhileBound() throws Exception {
        // The list, edit page and device search calls are only checked for rendering or answering.
        page("\"ParkDevice\"", "park_listParkDevice.action");
        page("parkChargingWebSocket", "park_getByIdParkDevice.action", "type", "searchDev");
        body("park_searchDevParkDevice.action");
        body("park_stopSearchDevParkDevice.action");
        String newIp = ip();
        // Creating through the action with a fresh IP must answer ret 500 with the licence text.
        JSONObject r = ret("park_editParkDevice.action", "entity.name", "N" + sfx, "entity.ipAddress", newIp, "entity.port", "80", "entity.displayType", "0");
        assertTrue("500".equals(r.getString("ret")) && r.getString("msg").contains(NO_LICENCE), r.toString());
        // A null lookup by that IP shows nothing was stored for it.
        assertNull(parkDeviceBiz.getDevByIP(newIp));

        // camera(null) supplies a stored device with no channel, standing in for the create that
        // the action refuses.
        ParkDevice dev = camera(null);
        String id = dev.getId().toString();
        // cellMethods asks the list for an extra column, getParkDeviceStatus, computed from
        // ipAddress; for this device the cell must contain green.
        JSONObject row = rows("ParkDevice", "entity.name", "D" + sfx, "cellMethods", "getParkDeviceStatus:ipAddress").getJSONObject(0);
        assertTrue(row.getString("getParkDeviceStatus").contains("green"), row.toString());
        page("D" + sfx, "park_getByIdParkDevice.action", "id", id);
        // Editing an existing device is allowed without a licence; here it renames the device from
        // D to E.
        ok("park_editParkDevice.action", "entity.id", id, "entity.name", "E" + sfx, "entity.ipAddress", dev.getIpAddress(), "entity.port", "80",
                "entity.displayType", "0", "entity.priorities", "0", "entity.avoption", "0");
        assertEquals("false", body("park_isExistParkDevice.action", "entity.name", "E" + sfx));
        String names = body("park_getAllParkDeviceNameJsonDataParkDevice.action");
        assertTrue(names.contains("E" + sfx), names);

        // Disable sets status 0, while enable answers with the licence text and leaves the status
        // at 0.
        ok("park_disableParkDevice.action", "ids", id);
        assertEquals(0, parkDeviceBiz.get(dev.getId()).getStatus().intValue());
        assertTrue(ok("park_enableParkDevice.action", "ids", id).contains(NO_LICENCE));
        assertEquals(0, parkDeviceBiz.get(dev.getId()).getStatus().intValue());

        // 绑定通道的相机不禁用、不删
        ParkDevice bound = parkDeviceBiz.get(dev.getId());
        // Binding the device to a new channel makes both disable and delete answer with the
        // bound-channel message.
        bound.setParkChannel(channel());
        parkDeviceBiz.merge(bound);
        assertTrue(ok("park_disableParkDevice.action", "ids", id).contains("已绑定通道"));
        assertTrue(ok("park_delParkDevice.action", "ids", id).contains("已绑定通道，不能删除"));
        // Clearing the channel and merging again is what lets the delete below go through.
        bound.setParkChannel(null);
        parkDeviceBiz.merge(bound);
        ok("park_delParkDevice.action", "ids", id);
        assertNull(parkDeviceBiz.get(dev.getId()));
        // Delete also drops the device's IP from ControllerHolderInit.allDeviceMap.
        assertFalse(ControllerHolderInit.allDeviceMap.containsKey(dev.getIpAddress()));
    }

    @Test
    void offlineCameraDataIsSyncedReadAndCleaned() throws Exception {
        // The camera is bound to a channel here. Each op is "action:type"; for example, split
        // turns "read:version" into park_readParkDevice.action with type version.
        ParkDevice dev = camera(channel());
        String id = dev.getId().toString();
        for (String op : new String[] {"sync:params", "sync:black", "sync:white", "sync:auth", "sync:charging", "sync:time", "read:params",
            "read:black", "read:auth", "read:charging", "read:version", "clean:black", "clean:auth", "clean:charging", "clean:recovery"}) {
            String[] p = op.split(":");
            String json = body("park_" + p[0] + "ParkDevice.action", "ids", id, "type", p[1]);
            // Each answer must be a JSON array whose first element starts with a title key and
            // contains a message, with no unfilled ${ template left in it.
            assertTrue(json.startsWith("[{\"title\"") && json.contains("message") && !json.contains("${"), op + " " + json);
        }
        // These single-purpose endpoints are only checked for success.
        ok("park_syncTimeParkDevice.action", "ids", id);
        ok("park_getOptFromDevParkDevice.action", "ids", id);
        ok("park_readDevVerInfoParkDevice.action", "ids", id);
        // Unbinding comes first because a camera bound to a channel is refused on delete, as the
        // first test shows.
        dev.setParkChannel(null);
        parkDeviceBiz.merge(dev);
        ok("park_delParkDevice.action", "ids", id);
    }

    @Test
    void accessDoorsAreAddedOnlyWithALicenceAndKeptWhileBound() throws Exception {
        page("\"ParkAccDoor\"", "park_listParkAccDoor.action");
        page("entity.doorId", "park_getByIdParkAccDoor.action");
        // As with cameras, creating a door through the action answers ret 500 with the licence
        // text.
        JSONObject r = ret("park_editParkAccDoor.action", "entity.name", "N" + sfx, "entity.doorId", "777", "entity.deviceId", "7");
        assertTrue("500".equals(r.getString("ret")) && r.getString("msg").contains(NO_LICENCE), r.toString());

        ParkAccDoor door = new ParkAccDoor();
        door.setName("G" + sfx);
        // The doorId is derived from sfx's hash, made non-negative with Math.abs; deviceId 3 is
        // used again in the edit below.
        door.setDoorId(Math.abs(sfx.hashCode()));
        door.setDeviceId(3);
        door.setStatus((short) 1);
        door = parkAccDoorBiz.merge(door);
        String id = door.getId().toString();
        page("G" + sfx, "park_getByIdParkAccDoor.action", "id", id);
        // The extra column getDoorNameByAccDoorId, computed from doorId, must read "door-"
        // followed by that id.
        JSONObject row = rows("ParkAccDoor", "entity.name", "G" + sfx, "cellMethods", "getDoorNameByAccDoorId:doorId").getJSONObject(0);
        assertEquals("door-" + door.getDoorId(), row.getString("getDoorNameByAccDoorId"));
        ok("park_editParkAccDoor.action", "entity.id", id, "entity.name", "H" + sfx, "entity.doorId", door.getDoorId().toString(),
                "entity.deviceId", "3", "entity.status", "1");
        assertTrue(ok("park_getExistDoorIdsParkAccDoor.action").contains(door.getDoorId().toString()));
        // With parkAccDoorId -1, the filter must list the door under its new name H.
        assertTrue(body("park_getParkDoorFilterByChannelParkAccDoor.action", "parkAccDoorId", "-1").contains("H" + sfx));
        // Disable sets status 0, and the enable that follows leaves it at 0.
        ok("park_disableParkAccDoor.action", "ids", id);
        assertEquals(0, parkAccDoorBiz.get(door.getId()).getStatus().intValue());
        ok("park_enableParkAccDoor.action", "ids", id);
        assertEquals(0, parkAccDoorBiz.get(door.getId()).getStatus().intValue());

        // 绑定通道的门不删、不禁用
        ParkAccDoor bound = parkAccDoorBiz.get(door.getId());
        // While the door is bound to a channel, delete answers 500 and disable answers with the
        // bound-channel message; the row stays.
        bound.setParkChannel(channel());
        parkAccDoorBiz.merge(bound);
        assertEquals("500", ret("park_delParkAccDoor.action", "ids", id).getString("ret"));
        assertTrue(ok("park_disableParkAccDoor.action", "ids", id).contains("已绑定通道"));
        assertNotNull(parkAccDoorBiz.get(door.getId()));
        // After unbinding, delete succeeds and get returns null.
        bound.setParkChannel(null);
        parkAccDoorBiz.merge(bound);
        ok("park_delParkAccDoor.action", "ids", id);
        assertNull(parkAccDoorBiz.get(door.getId()));
    }
}
