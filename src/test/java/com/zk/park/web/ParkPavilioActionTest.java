/*
 * Tests booths, channels, shift definitions and the door-reader channel mode through their
 * actions. newBooth posts a booth on a given entrance, and channel posts a channel on a booth and
 * returns the raw answer. This lets callers check either "ok" or a refusal message. Each test
 * starts from a fresh entrance from newEntrance. Where a test changes park.runningMode or binds
 * rows, it restores the mode or unbinds before the final deletes.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkRecordin;

/** 岗亭、通道与班次 */
class ParkPavilioActionTest extends ConfigTestBase {

    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    @Autowired
    private IParkWorkRecordBiz parkWorkRecordBiz;
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    @Autowired
    private IParkAccDoorBiz parkAccDoorBiz;
    @Autowired
    private IParkVidChannelBiz parkVidChannelBiz;

    /**
     * An empty id creates a booth, and id[0] edits that booth instead. Each save gets a fresh
     * ip(), and every other flag is 0. The id is then found by name.
     */
    private Integer newBooth(String name, ParkEntranceArea ent, String applyTo, String oneChannel, String... id) throws Exception {
        ok("park_editParkPavilio.action", "entity.id", id.length > 0 ? id[0] : "", "entity.name", name, "entity.ipAddress", ip(),
                "entity.parkEntranceArea.id", ent.getId().toString(), "entity.onechannelFlag", oneChannel, "applyTo", applyTo,
                "entity.temporaryCarFree", "0", "entity.replacement", "0", "entity.opengagebyhandFlag", "0", "entity.tempcarQuickoutFlag", "0",
                "entity.widechannelFlag", "0", "entity.customDisplayPort", "0", "entity.fingerVerificationflag", "0");
        return idOf("ParkPavilio", "entity.name", name);
    }

    /**
     * monthCarOpenType 2, tempCarOpenType 1 and restrictVehicleType monthA are always sent, and
     * more adds or overrides pairs through join.
     */
    private String channel(String name, String booth, String state, String... more) throws Exception {
        return body("park_editParkChannel.action", join(new String[] {"entity.name", name, "entity.state", state, "entity.parkPavilio.id", booth,
            "entity.monthCarOpenType", "2", "entity.tempCarOpenType", "1", "entity.restrictVehicleType", "monthA"}, more));
    }

    @Test
    void boothsOfAnEntranceAndTheirFlags() throws Exception {
        ParkEntranceArea ent = newEntrance();
        page("\"ParkPavilio\"", "park_listParkPavilio.action");
        // The blank booth edit page must show 127.0.0.1.
        page("127.0.0.1", "park_getByIdParkPavilio.action");
        Integer a = newBooth("A" + sfx, ent, "0", "0");
        Integer b = newBooth("B" + sfx, ent, "0", "0");
        // Saving a booth leaves a work record for it with handoverState 1.
        assertNotNull(parkWorkRecordBiz.findUniqueByProperties(new String[] {"handoverState", "pavilioId"}, new Object[] {(short) 1, a}));
        page("A" + sfx, "park_getByIdParkPavilio.action", "id", a.toString());
        assertEquals("false", body("park_isExistParkPavilio.action", "entity.name", "A" + sfx));
        assertTrue(body("park_showParkingInfoParkPavilio.action", "parkEntranceAreaId", ent.getId().toString()).contains("A" + sfx));
        assertTrue(body("park_getAllParkPavilioNameJsonDataParkPavilio.action").contains("A" + sfx));

        // applyTo 3: 开关复制到本出入口的所有岗亭
        newBooth("A" + sfx, ent, "3", "1", a.toString());
        // Re-saving a with applyTo 3 and oneChannel 1 also set b's flag to 1.
        assertEquals(1, parkPavilioBiz.get(b).getOnechannelFlag().intValue());

        // 有通道的岗亭不删
        assertTrue(channel("C" + sfx, b.toString(), "1").contains("\"ok\""));
        // Each id is handled on its own: a is deleted, while b is refused with a message naming B
        // plus sfx, and it stays.
        assertTrue(ok("park_delParkPavilio.action", "ids", a + "," + b).contains("B" + sfx + "下有通道"));
        assertNull(parkPavilioBiz.get(a));
        assertNotNull(parkPavilioBiz.get(b));
    }

    @Test
    void channelsOfABoothAndTheirCameras() throws Exception {
        ParkEntranceArea ent = newEntrance();
        String booth = newBooth("B" + sfx, ent, "0", "0").toString();
        page("\"ParkChannel\"", "park_listParkChannel.action");
        page("optBox", "park_getByIdParkChannel.action");
        // State 5 is accepted for the first channel on the booth. A second state-5 channel on the
        // same booth is refused with the one-per-booth message, and state 1 is accepted.
        assertTrue(channel("P" + sfx, booth, "5").contains("\"ok\""));
        // 每个岗亭只一个中央收费通道
        assertTrue(channel("Q" + sfx, booth, "5").contains("每个岗亭只能有一个中央收费通道"));
        assertTrue(channel("Q" + sfx, booth, "1").contains("\"ok\""));
        Integer pay = idOf("ParkChannel", "entity.name", "P" + sfx);
        Integer in = idOf("ParkChannel", "entity.name", "Q" + sfx);
        // monthA, sent as restrictVehicleType, shows as the checked option on the edit page.
        assertTrue(page("P" + sfx, "park_getByIdParkChannel.action", "id", pay.toString()).contains("value='monthA' name='optBox' checked"));
        // The lot-name column must give L plus sfx, the lot under the entrance from newEntrance.
        assertEquals("L" + sfx, rows("ParkChannel", "entity.name", "P" + sfx, "cellMethods", "getLotNameByChannelId")
                .getJSONObject(0).getString("getLotNameByChannelId"));
        assertEquals("false", body("park_isExistParkChannel.action", "entity.name", "P" + sfx));
        // Open and relieve are called with Q's and P's ids; the answer is not checked.
        body("park_openRelieveParkChannel.action", "openArry", in.toString(), "relieveArry", pay.toString());

        // 相机 (测试放入数据库的行) 作为主相机
        ParkDevice dev = camera(null);
        // Editing Q with parkDeviceIpc1Address set to the device id binds the camera to Q.
        assertTrue(channel("Q" + sfx, booth, "1", "entity.id", in.toString(), "parkDeviceIpc1Address", dev.getId().toString(),
                "parkDeviceIpc1Avoption", "0").contains("\"ok\""));
        assertEquals(in, parkDeviceBiz.get(dev.getId()).getParkChannel().getId());
        // The ipc1 address list for Q must contain the camera's IP, and Q's edit page keeps the
        // device id in the old-value field.
        assertTrue(body("park_getIpcAddressJsonDataParkDevice.action", "type", "ipc1", "channelId", in.toString()).contains(dev.getIpAddress()));
        page("name=\"parkDeviceIpc1AddressOld\" value=\"" + dev.getId() + "\"", "park_getByIdParkChannel.action", "id", in.toString());

        // 有未出场记录的通道不删
        ParkRecordin rec = new ParkRecordin();
        // A record with status 1 entering through channel in makes that channel's delete answer
        // 500.
        rec.setChannelInId(in);
        rec.setStatus((short) 1);
        rec.setCarNumber("X" + sfx);
        rec = parkRecordinBiz.merge(rec);
        assertEquals("500", ret("park_delParkChannel.action", "ids", in.toString()).getString("ret"));
        parkRecordinBiz.deleteById(rec.getId());
        // Once the record is removed, deleting both channels succeeds and clears the camera's
        // channel, so the camera can be deleted.
        ok("park_delParkChannel.action", "ids", in + "," + pay);
        assertNull(parkDeviceBiz.get(dev.getId()).getParkChannel());
        ok("park_delParkDevice.action", "ids", dev.getId().toString());
    }

    @Test
    void shiftsOfABoothMustNotOverlap() throws Exception {
        String booth = newBooth("S" + sfx, newEntrance(), "0", "0").toString();
        page("\"ParkShiftDefinition\"", "park_listParkShiftDefinition.action");
        page("startTime", "park_getByIdParkShiftDefinition.action");
        // Each row is start, end, crossDay and expected ret. 10-14 overlaps 08-12, giving 400.
        // 23-05 lies inside 22-06, giving 400. 05-07 overlaps 22-06 from 05 to 06, giving 400.
        // 12-20 only touches 08-12 at 12:00 and is accepted.
        String[][] shifts = {{"08:00:00", "12:00:00", "0", "ok"}, {"10:00:00", "14:00:00", "0", "400"}, {"22:00:00", "06:00:00", "1", "ok"},
            {"23:00:00", "05:00:00", "1", "400"}, {"05:00:00", "07:00:00", "0", "400"}, {"12:00:00", "20:00:00", "0", "ok"}};
        for (int i = 0; i < shifts.length; i++) {
            assertEquals(shifts[i][3], ret("park_editParkShiftDefinition.action", "entity.name", "S" + i + sfx, "entity.parkPavilio.id", booth,
                    "startTime", shifts[i][0], "endTime", shifts[i][1], "entity.crossDay", shifts[i][2]).getString("ret"), shifts[i][0]);
        }
        Integer first = idOf("ParkShiftDefinition", "entity.name", "S0" + sfx);
        assertTrue(page("S0" + sfx, "park_getByIdParkShiftDefinition.action", "id", first.toString()).contains("08:00:00"));
        // 改自己的时间不与自己冲突
        ok("park_editParkShiftDefinition.action", "entity.id", first.toString(), "entity.name", "S0" + sfx, "entity.parkPavilio.id", booth,
                "startTime", "07:00:00", "endTime", "12:00:00", "entity.crossDay", "0");
        // The edit to 07-12 was accepted: it overlaps only its own old time and starts after 22-06
        // ends. The name check then answers "false" for the existing name.
        assertEquals("false", body("park_isNotExistParkShiftDefinition.action", "pavilioId", booth, "shiftDefinitionName", "S0" + sfx));
        // The current-shift answer must contain shiftName.
        assertTrue(body("park_getNowShiftParkShiftDefinition.action").contains("shiftName"));
        ok("park_delParkShiftDefinition.action", "ids", first.toString());
    }

    @Test
    void accReaderChannelsBindADoorAndVideoChannels() throws Exception {
        String booth = newBooth("R" + sfx, newEntrance(), "0", "0").toString();
        ParkAccDoor door = new ParkAccDoor();
        door.setName("G" + sfx);
        door.setDoorId(1);
        door.setStatus((short) 1);
        door = parkAccDoorBiz.merge(door);
        // The door and video-channel fields are posted in accReader mode. The finally block puts
        // lprCamera back and deletes the door even if an assertion fails.
        PropertiesUtil.setProperty("park.runningMode", "accReader");
        try {
            assertTrue(channel("V" + sfx, booth, "1", "parkAccDoorId", door.getId().toString(), "parkVidChannelList[0].ipAddress", "127.9.9.9",
                    "parkVidChannelList[0].port", "554", "parkVidChannelList[0].vidChannelId", "3").contains("\"ok\""));
            Integer id = idOf("ParkChannel", "entity.name", "V" + sfx);
            assertEquals(id, parkAccDoorBiz.get(door.getId()).getParkChannel().getId());
            assertTrue(page("127.9.9.9", "park_getByIdParkChannel.action", "id", id.toString()).contains("parkAccDoorId: \"" + door.getId()));
            // Deleting the channel clears the door's channel and leaves no video channel rows for
            // its id.
            ok("park_delParkChannel.action", "ids", id.toString());
            assertNull(parkAccDoorBiz.get(door.getId()).getParkChannel());
            assertEquals(0, parkVidChannelBiz.findBy("parkChannel.id", id).size());
        } finally {
            PropertiesUtil.setProperty("park.runningMode", "lprCamera");
            parkAccDoorBiz.deleteById(door.getId());
        }
    }
}
