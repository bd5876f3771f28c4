package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.await;
import static org.junit.jupiter.api.Assertions.*;

import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** Change or cancel a pending exit (free minutes, other car type, cancel, delete a stray entry) */
class TrafficPendingExitTest extends ParkTestBase {

    @Test
    void freeMinutesChangeCarTypeAndCancel() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // Gives tempB a charge of 8, so the later car type change yields a fee that differs from
        // the 5 charged at exit.
        f.tempCharge("tempB", 8d);
        String tempA = f.last(ParkCarType.class, "code", "tempA").getId().toString();
        ParkCarType tempB = f.last(ParkCarType.class, "code", "tempB");
        String plate = TrafficFixture.plate();
        // From here on the entry is looked up by its id, because every action below replaces or
        // removes the meter tied to it.
        ParkRecordin in = pendingExit(f, plate);
        ParkParkingMeter m1 = f.meter(in.getId());
        assertEquals(5d, m1.getReceiveAmount(), 0.01);

        // 在免费分钟内: 只回答免费, 什么也不改
        String now = new Timestamp(System.currentTimeMillis()).toString();
        // This call carries no clientIp, devIp or carTypeId, which is what separates the plain
        // isFree question from the recalculating call that follows.
        assertTrue(body("park_freeMinutesParkRecordout.action", "carNumber", plate, "minutes", "30", "checkInTime",
                in.getCheckInTime().toString(), "checkOutTime", now, "parkParkingMeterId", m1.getId().toString()).contains("isFree"));
        assertEquals(m1.getId(), f.meter(in.getId()).getId());

        // 免费分钟重算: 原计费和出场作废, 按减去 30 分钟重新计费 (减免 5)
        action("park_freeMinutesParkRecordout.action", "carNumber", plate, "clientIp", TrafficFixture.BOOTH_IP,
                "devIp", TrafficFixture.OUT_IP, "parkParkingMeterId", m1.getId().toString(), "minutes", "30",
                "carTypeId", tempA, "centerPaymentChannelId", f.out.getId().toString());
        // The meter is fetched again by entry id because recalculation swaps in a new row. It must
        // have a new id with the whole 5 moved to relief, and there must still be a single meter
        // and a single exit.
        ParkParkingMeter m2 = f.meter(in.getId());
        assertNotEquals(m1.getId(), m2.getId());
        assertEquals(0d, m2.getReceiveAmount(), 0.01);
        assertEquals(5d, m2.getReliefAmount(), 0.01);
        assertEquals(1, f.list(ParkParkingMeter.class, "recordinId", in.getId()).size());
        assertEquals(1, f.list(ParkRecordout.class, "carNumber", plate).size());
        // The booth must get a freeMinutes message for the plate; it arrives asynchronously, so it
        // is awaited.
        assertNotNull(f.awaitBooth("freeMinutes", plate));

        // 改车辆类型: 按 tempB 的收费标准 (首小时 8) 重算
        action("park_changeCarTypeParkRecordout.action", "carNumber", plate, "clientIp", TrafficFixture.BOOTH_IP,
                "devIp", TrafficFixture.OUT_IP, "parkParkingMeterId", m2.getId().toString(), "carType", tempB.getId().toString(),
                "centerPaymentChannelId", f.out.getId().toString());
        ParkParkingMeter m3 = f.meter(in.getId());
        assertEquals(tempB.getId(), m3.getCarType());
        assertEquals(8d, m3.getReceiveAmount(), 0.01);
        // The change replaces the fee without adding a second exit row for the plate.
        assertEquals(1, f.list(ParkRecordout.class, "carNumber", plate).size());

        // 取消: 计费与出场记录删除, 入场记录回到在场
        assertEquals(2, f.entry(plate).getStatus().intValue());
        action("park_restoreDataParkRecordout.action", "parkParkingMeterId", m3.getId().toString());
        assertNull(f.meter(in.getId()));
        assertNull(f.exit(plate));
        assertEquals(1, f.entry(plate).getStatus().intValue());

        // 删除误入的入场记录
        action("park_restoreDataParkRecordin.action", "recordinId", in.getId().toString());
        // Once the entry is deleted, no row is left for the plate at all.
        assertNull(f.entry(plate));
    }

    @Test
    void cancelCentralPayRemovesThePaidEntry() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // The overtime rule is set before the car enters, so the central charge has a rule to
        // apply.
        f.overtimeRule();
        // The channel of type 5 at the central pay IP is where the central charge is posted.
        ParkChannel pay = f.channel("TrafficPay", (short) 5, TrafficCentralPayTest.PAY_IP);
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        ParkRecordin in = await(() -> f.entry(plate));
        // The plate goes as its first character plus the rest; for example 京A12345 is sent as 京
        // and A12345.
        action("park_carCenterChargeParkRecordout.action", "centerPaymentChannelId", pay.getId().toString(),
                "firNumber", plate.substring(0, 1), "secNumber", plate.substring(1), "pavilioIP", TrafficFixture.BOOTH_IP);
        // Central payment leaves a second entry row for the plate, and the cancel below must
        // remove exactly that one.
        assertEquals(2, f.entries(plate).size());
        // The meter is reached through the first entry's id.
        action("park_restoreDataParkRecordout.action", "parkParkingMeterId", f.meter(in.getId()).getId().toString());
        assertEquals(1, f.entries(plate).size());
        assertEquals(1, f.entry(plate).getStatus().intValue());
        assertNull(f.exit(plate));
    }

    /** A temp car in at TrafficIn, then read at TrafficOut (confirm lane): the exit waits at the booth */
    static ParkRecordin pendingExit(TrafficFixture f, String plate) {
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        ParkRecordin in = await(() -> f.entry(plate));
        assertNotNull(in);
        // The out-lane read comes only after the entry row has been awaited, so the exit read has
        // an entry to match.
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.OUT_IP, plate));
        assertNotNull(f.awaitBooth("tempCarCharge", plate));
        return in;
    }
}
