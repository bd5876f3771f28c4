/*
 * Checks entry handling: start-up opens cameras, and a plate read at the fixture's entry camera
 * leads to an entry record, a gate pulse, display and voice frames and a booth push. It also
 * checks the rules that refuse a car or let it in. Every test snapshots DeviceServiceStandIn call
 * counts or frame lists before acting and compares afterwards. This is needed because the fixture
 * and cameras are shared and the counts accumulate across tests. readIn ties a read to the booth
 * push it causes, failing if none arrives.
 */
package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.IN_IP;
import static com.zk.park.traffic.TrafficFixture.OUT_IP;
import static com.zk.park.traffic.TrafficFixture.await;
import static com.zk.park.traffic.TrafficFixture.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.entity.ParkBlackWhite;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.websocket.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 入场: 启动连相机, 识别→入场记录/开闸/屏显语音/岗亭推送及其规则 */
class TrafficEntryTest extends ParkTestBase {

    /**
     * The shared fixture, fetched again before each test.
     */
    private TrafficFixture f;

    @BeforeEach
    void fixture() {
        f = TrafficFixture.get();
    }

    /** 车牌在入口相机识别后, 等到岗亭收到含 parts 的消息 */
    private String readIn(String plate, String... parts) {
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, plate));
        String[] all = new String[parts.length + 1];
        all[0] = plate;
        System.arraycopy(parts, 0, all, 1, parts.length);
        String msg = f.awaitBooth(all);
        assertNotNull(msg, "booth got nothing for " + plate);
        return msg;
    }

    @Test
    void startUpOpensEveryCameraInTheDatabase() throws Exception {
        List<ParkDevice> devices = ApplicationContextUtil.getBean(IParkDeviceBiz.class).getAll();
        Map<String, Long> opens = new HashMap<String, Long>();
        for (ParkDevice d : devices) {
            // Per-address OpenDevice counts before init, so that each device's reopen can be
            // detected on its own.
            opens.put(d.getIpAddress(), count(d.getIpAddress(), "OpenDevice"));
        }
        // Removing this cache key makes the check after init prove that init loaded the car type
        // codes again.
        ParkRedisUtil.del("PARK_CARTYPE_CODE_tempA");
        Session old = ControllerHolderInit.session;
        ((ControllerHolderInit) ApplicationContextUtil.getBean("controllerHolderInit")).init();
        // The session that was current before init is closed only after init has run.
        old.close();
        for (ParkDevice d : devices) {
            assertTrue(await(() -> count(d.getIpAddress(), "OpenDevice") > opens.get(d.getIpAddress())), d.getIpAddress());
        }
        // The fixture's entry and exit cameras must both be on line again after the restart.
        assertTrue(await(() -> TrafficFixture.online(IN_IP) && TrafficFixture.online(OUT_IP)));
        assertTrue(ParkRedisUtil.exists("PARK_CARTYPE_CODE_tempA"));
    }

    @Test
    void tempCarEntersOpensGateShowsAndTellsBooth() {
        String plate = TrafficFixture.plate();
        long gates = count(IN_IP, "SetIOOutputAuto");
        // Serial frames already sent are skipped in the check below.
        int frames = DeviceServiceStandIn.serialFrames(IN_IP).size();
        String msg = readIn(plate, "\"msgType\":\"carInfo\"", "\"state\":\"in\"");
        assertTrue(msg.contains("\"pavilioIP\":\"127.0.0.1\""));

        ParkRecordin in = await(() -> f.entry(plate));
        assertEquals(ParkConstUtil.CAR_STATUS_IN, in.getStatus());
        assertEquals(f.in.getId(), in.getChannelInId());
        assertEquals(ParkConstUtil.EVENT_GENERAL_CARD, in.getEventType());
        assertEquals("tempA", in.getParkCarType().getCode());
        assertEquals(f.area.getId(), in.getParkingAreaId());
        assertNotNull(in.getPhotoPathIn());
        // Exactly one gate pulse for one read.
        assertTrue(await(() -> count(IN_IP, "SetIOOutputAuto") == gates + 1));
        // 双色屏: 语音 177 (0xB1) 与实时显示 174 (0xAE) 帧经 SerialSend 到相机串口
        assertTrue(await(() -> {
            List<byte[]> l = DeviceServiceStandIn.serialFrames(IN_IP);
            l = l.subList(frames, l.size());
            // Byte 4 of each new frame is compared; both kinds must appear among the frames sent
            // after the read.
            return l.stream().anyMatch(b -> (b[4] & 0xFF) == 0xB1) && l.stream().anyMatch(b -> (b[4] & 0xFF) == 0xAE);
        }));
    }

    @Test
    void sameReadInsideIntervalIsDropped() throws Exception {
        String plate = TrafficFixture.plate();
        long gates = count(IN_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, plate));
        // Two reads in a row; after a 1.5-second pause there is still one record and one pulse, so
        // the second read was dropped, not merely delayed.
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
        Thread.sleep(1500);
        assertEquals(1, f.entries(plate).size());
        assertEquals(gates + 1, count(IN_IP, "SetIOOutputAuto"));
    }

    @Test
    void refusedBlacklistedAndWhenLotIsFull() {
        long gates = count(IN_IP, "SetIOOutputAuto");
        String black = TrafficFixture.plate();
        ParkBlackWhite bw = new ParkBlackWhite();
        bw.setCarNumber(black);
        bw.setState(ParkConstUtil.OPEN_TYPE_BLACK);
        bw.setCreateTime(new Timestamp(System.currentTimeMillis()));
        f.save(bw);
        // A blacklisted plate draws a warning and gets no entry record.
        readIn(black, "\"msgType\":\"warning\"", ApplicationContextUtil.getValue("park_recordin_blacklist_notInto"));
        assertNull(f.entry(black));

        String full = TrafficFixture.plate();
        // Setting the area's Redis value to 0 makes a temporary car draw the lot-full warning;
        // finally removes the key so that other tests see the lot as usual.
        ParkRedisUtil.set("PARK_AREAID_" + f.area.getId(), "0");
        try {
            readIn(full, "\"msgType\":\"warning\"", ApplicationContextUtil.getValue("park_recordin_lotFull_notAllowTempCar"));
        } finally {
            ParkRedisUtil.del("PARK_AREAID_" + f.area.getId());
        }
        assertNull(f.entry(full));
        // Neither refused car pulsed the entry gate.
        assertEquals(gates, count(IN_IP, "SetIOOutputAuto"));
    }

    @Test
    void fixedCarEntersWhileValidExitsAndIsRefusedWhenExpired() {
        long day = 86400000L;
        String valid = TrafficFixture.plate();
        // A fixed car valid for another 30 days enters under the monthly event type with the
        // monthA car type.
        f.fixedCar(valid, new Timestamp(System.currentTimeMillis() + 30 * day));
        long gates = count(IN_IP, "SetIOOutputAuto");
        readIn(valid, "\"msgType\":\"carInfo\"");
        ParkRecordin in = await(() -> f.entry(valid));
        assertEquals(ParkConstUtil.EVENT_MONTHLY_FEE, in.getEventType());
        assertEquals("monthA", in.getParkCarType().getCode());
        assertTrue(await(() -> count(IN_IP, "SetIOOutputAuto") == gates + 1));

        long outGates = count(OUT_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(OUT_IP, valid));
        assertNotNull(await(() -> f.exit(valid)));
        assertTrue(await(() -> count(OUT_IP, "SetIOOutputAuto") == outGates + 1));
        // Leaving through the exit lane turns the entry record's status to out.
        assertEquals(ParkConstUtil.CAR_STATUS_OUT, f.entry(valid).getStatus());

        String expired = TrafficFixture.plate();
        // A fixed car that expired a day ago is refused, and the entry gate count stays at one
        // pulse.
        f.fixedCar(expired, new Timestamp(System.currentTimeMillis() - day));
        readIn(expired, "\"msgType\":\"warning\"", ApplicationContextUtil.getValue("park_recordin_expired_notAllowedInto"));
        assertNull(f.entry(expired));
        assertEquals(gates + 1, count(IN_IP, "SetIOOutputAuto"));
    }

    @Test
    void restrictionWithNoCarTypesStopsNoFixedCar() throws Exception {
        String plate = TrafficFixture.plate();
        f.fixedCar(plate, new Timestamp(System.currentTimeMillis() + 86400000L));
        // Both fixture lanes, comma-joined, are the ids for the restrict and release actions.
        String lanes = f.in.getId() + "," + f.out.getId();
        body("park_openRelieveParkChannel.action", "openArry", lanes);   // 开启限行, 未选限行车型
        try {
            // A limit mode of 1 confirms the restriction took effect; finally lifts it so that
            // later tests run unrestricted.
            assertEquals(1, f.last(ParkChannel.class, "id", f.in.getId()).getLimitMode().intValue());
            readIn(plate, "\"msgType\":\"carInfo\"");
            assertNotNull(await(() -> f.entry(plate)));
            assertTrue(DeviceServiceStandIn.plateRead(OUT_IP, plate));
            assertNotNull(await(() -> f.exit(plate)));
        } finally {
            body("park_openRelieveParkChannel.action", "relieveArry", lanes);
        }
    }

    @Test
    void unplatedCarEntersAsEmptyAndNeedsOperatorAtExit() {
        // Unplated cars are stored under the plate "Empty", so the test counts those records
        // before and after.
        int before = f.entries("Empty").size();
        long gates = count(IN_IP, "SetIOOutputAuto");
        // 只识别到车头: 相机送来空白车牌
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, " "));
        assertTrue(await(() -> f.entries("Empty").size() == before + 1));
        assertTrue(await(() -> count(IN_IP, "SetIOOutputAuto") == gates + 1));

        long outGates = count(OUT_IP, "SetIOOutputAuto");
        // At the exit, a blank plate asks the booth for manual correction, and the exit gate count
        // stays the same.
        assertTrue(DeviceServiceStandIn.plateRead(OUT_IP, " "));
        assertNotNull(f.awaitBooth("\"msgType\":\"check\"", ApplicationContextUtil.getValue("park_manualCorrection_tip")));
        assertEquals(outGates, count(OUT_IP, "SetIOOutputAuto"));
    }
}
