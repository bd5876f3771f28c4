package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.await;
import static com.zk.park.traffic.TrafficFixture.count;
import static org.junit.jupiter.api.Assertions.*;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkConstUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** Entries and exits by hand, plate corrections */
class TrafficManualTest extends ParkTestBase {

    /**
     * This lane has a camera IP of its own, so channel() makes and opens a separate camera here,
     * with a one-colour LED because it is not IN_IP.
     */
    static final String CONFIRM_IN_IP = "127.0.2.53";

    @Test
    void entryByHandConfirmAndCorrect() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // 临时车需岗亭确认的入口: 识别后只推给岗亭, 确认后入场开闸
        ParkChannel lane = f.channel("TrafficInConfirm", (short) 1, CONFIRM_IN_IP);
        // Set after channel(), because channel() puts an entry lane back to direct opening on
        // every call.
        f.tx(s -> {
            s.get(ParkChannel.class, lane.getId()).setTempCarOpenType(ParkConstUtil.OPEN_TYPE_CONFIRM);
            return null;
        });
        String p1 = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(CONFIRM_IN_IP, p1));
        assertNotNull(f.awaitBooth("\"direct\"", p1));
        // The car is held for the booth, so there is no entry row until the confirm action runs.
        assertNull(f.entry(p1));
        // Gate commands so far; the await below only passes once the confirm adds one more.
        long gates = count(CONFIRM_IN_IP, "SetIOOutputAuto");
        action("park_confirmParkRecordin.action", "carNumber", p1, "photoPathIn", "p1.jpg", "devIp", CONFIRM_IN_IP);
        // Read without polling, relying on the confirm action having written the row by the time
        // it returns.
        assertEquals(lane.getId(), f.entry(p1).getChannelInId());
        assertTrue(await(() -> count(CONFIRM_IN_IP, "SetIOOutputAuto") > gates));

        // 人工入场: 人工放行事件, 备注
        String p2 = TrafficFixture.plate();
        // The plate is split as the form sends it: the province char, then the rest.
        action("park_editParkRecordin.action", "parkCarProvince", p2.substring(0, 1), "parkPlateNumber", p2.substring(1),
                "remark", "by hand", "devIp", TrafficFixture.IN_IP, "photoName", "p2.jpg", "channelId", f.in.getId().toString());
        ParkRecordin in2 = f.entry(p2);
        assertEquals(ParkConstUtil.EVENT_ARTIFICIAL_GATE, in2.getEventType());
        assertEquals("by hand", in2.getRemark());

        // 纠正车牌后入场
        String p3 = TrafficFixture.plate();
        action("park_manualCorrectParkRecordin.action", "firCorrectNumber", p3.substring(0, 1), "secCorrectNumber", p3.substring(1),
                "phoPath", "p3.jpg", "devIp", TrafficFixture.IN_IP);
        assertEquals(f.in.getId(), f.entry(p3).getChannelInId());

        // 临时车入场权限: 入口区域不在 tempA 授权里时拒绝
        assertFalse(body("park_validAuthorizationParkRecordin.action", "parkChannelId", f.in.getId().toString()).contains("noPermissions"));
        try {
            f.tx(s -> s.get(ParkAuthorize.class, f.tempAuth.getId()).getParkEntranceAreaSet()
                    .remove(s.get(ParkEntranceArea.class, f.entrance.getId())));
            assertTrue(body("park_validAuthorizationParkRecordin.action", "parkChannelId", f.in.getId().toString()).contains("noPermissions"));
        } finally {
            // get() runs ensureTempAuth, which adds the entrance area back to the tempA
            // authorization even if an assertion failed.
            TrafficFixture.get();
        }
    }

    @Test
    void exitByHandAndPlateCorrection() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // 人工出场: 计费后等岗亭收费, 出场记录为人工放行
        String p1 = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, p1));
        ParkRecordin in1 = await(() -> f.entry(p1));
        action("park_editParkRecordout.action", "parkCarProvince", p1.substring(0, 1), "parkPlateNumber", p1.substring(1),
                "remark", "by hand", "devIp", TrafficFixture.OUT_IP, "channelId", f.out.getId().toString(), "photoName", "o1.jpg");
        ParkRecordout out1 = f.exit(p1);
        assertEquals(ParkConstUtil.EVENT_ARTIFICIAL_GATE, out1.getEventType());
        assertEquals("by hand", out1.getRemark());
        // The entry moves to status 2 once the exit is written.
        assertEquals(2, f.entry(p1).getStatus().intValue());
        // 5 is the fixture's tempA first charge, covering the first 60 minutes; the car leaves
        // within that hour, so no 2-per-hour units are added.
        assertEquals(5d, f.meter(in1.getId()).getReceiveAmount(), 0.01);

        // 入场时认错成 x 的固定车 y: 纠正后入场记录改为 y 与其车类, 按固定车出场开闸
        String x = TrafficFixture.plate();
        String y = TrafficFixture.plate();
        // The authorization is valid for 30 days ahead (86400000 ms per day), so y counts as a
        // current monthA car.
        f.fixedCar(y, new Timestamp(System.currentTimeMillis() + 86400000L * 30));
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, x));
        ParkRecordin wrong = await(() -> f.entry(x));
        long gates = count(TrafficFixture.OUT_IP, "SetIOOutputAuto");
        action("park_manualCorrectParkRecordout.action", "firCorrectNumber", y.substring(0, 1), "secCorrectNumber", y.substring(1),
                "paIp", TrafficFixture.BOOTH_IP, "phoPath", "o2.jpg", "devIp", TrafficFixture.OUT_IP, "recordinId", wrong.getId().toString());
        // Reloaded in a new transaction to see what the correction action wrote.
        ParkRecordin corrected = f.tx(s -> s.get(ParkRecordin.class, wrong.getId()));
        assertEquals(y, corrected.getCarNumber());
        assertEquals("monthA", corrected.getParkCarType().getCode());
        assertEquals(2, corrected.getStatus().intValue());
        assertEquals(ParkConstUtil.EVENT_MONTHLY_FEE, f.exit(y).getEventType());
        assertTrue(await(() -> count(TrafficFixture.OUT_IP, "SetIOOutputAuto") > gates));
    }

    @Test
    void registerAtDoorLanes() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // door() reuses any door already on the lane, so these IDs matter only when a door is
        // first made.
        f.door(f.in, 9101);
        f.door(f.out, 9102);
        String p = TrafficFixture.plate();
        String mode = PropertiesUtil.getValue("park.runningMode");
        // Switched in the shared properties so the actions take the access-control path; the old
        // value is put back in finally.
        PropertiesUtil.getProperties().setProperty("park.runningMode", "accReader");
        try {
            // 门禁车道 (accReader): 登记入场 (卡号), 再登记出场
            action("park_vehicleRecordinParkRecordin.action", "photoNameTemp", "v.jpg", "parkCarProvinceTemp", p.substring(0, 1),
                    "parkPlateNumberTemp", p.substring(1), "cardNumberTemp", "C" + p.substring(2), "carTypeTemp", "tempA",
                    "channelNameTemp", f.in.getId().toString());
            ParkRecordin in = f.entry(p);
            assertEquals("C" + p.substring(2), in.getCardNumber());
            assertEquals(ParkConstUtil.EVENT_ARTIFICIAL_GATE, in.getEventType());
            action("park_vehicleRecordoutParkRecordout.action", "photoNameTemp", "v.jpg", "parkCarProvinceTemp", p.substring(0, 1),
                    "parkPlateNumberTemp", p.substring(1), "cardNumberTemp", "C" + p.substring(2), "carTypeTemp", "tempA",
                    "channelNameTemp", f.out.getId().toString());
        } finally {
            PropertiesUtil.getProperties().setProperty("park.runningMode", mode);
            // 门只属于门禁模式的车道: 共用的相机车道上不留门
            f.tx(s -> s.createQuery("delete from ParkAccDoor where parkChannel.id in (?1, ?2)")
                    .setParameter(1, f.in.getId()).setParameter(2, f.out.getId()).executeUpdate());
        }
        // Checked after the finally block, reading rows that the register actions wrote while the
        // mode was still accReader.
        ParkRecordout out = f.exit(p);
        assertEquals(f.out.getId(), out.getChannelOutId());
        assertEquals(ParkConstUtil.EVENT_ARTIFICIAL_GATE, out.getEventType());
        assertEquals(2, f.entry(p).getStatus().intValue());
    }
}
