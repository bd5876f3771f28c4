/*
 * Drives the central pay flow end to end: a car read at the fixture's entry camera gets an entry
 * record, the booth posts the centre-charge action for a state-5 pay lane, and the tests check the
 * entry records, meters, exit records and gate pulses that follow. Every test builds its lanes and
 * a fresh plate through TrafficFixture and feeds camera reads through DeviceServiceStandIn. Plate
 * reads are handled off the test thread, so results are polled with await. A gate opening is
 * detected as growth in the lane's SetIOOutputAuto call count, snapshotted before the read. Three
 * tests call overtimeRule first; the fourth deletes the rule's extend rows and calls overtimeRule
 * again in its finally block.
 */
package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.await;
import static com.zk.park.traffic.TrafficFixture.count;
import static org.junit.jupiter.api.Assertions.*;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Central pay station (lane state 5), then the central-pay exit lane (state 6) */
class TrafficCentralPayTest extends ParkTestBase {

    /**
     * Camera address of the state-5 pay lane, separate from the fixture's entry and exit cameras
     * so that per-lane call counts do not mix.
     */
    static final String PAY_IP = "127.0.2.51";
    /**
     * Camera address of the state-6 lane where a car that paid centrally leaves.
     */
    static final String PAY_OUT_IP = "127.0.2.52";

    @Test
    void centralPayThenExitLaneReleases() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        // Both exit paths below depend on this rule: within its stay time a paid car leaves free,
        // beyond it the exit refuses the car.
        f.overtimeRule();
        // The id of this state-5 lane is what payHere sends as centerPaymentChannelId.
        ParkChannel pay = f.channel("TrafficPay", (short) 5, PAY_IP);
        f.channel("TrafficPayOut", (short) 6, PAY_OUT_IP);
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        // await keeps polling until f.entry stops returning null, because the camera read is
        // processed asynchronously.
        ParkRecordin in = await(() -> f.entry(plate));
        assertNotNull(in);

        // 中心收费: 按入场记录计费 (首小时 5), 旧入场记录离场, 另记一条状态 5 的在场记录
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        List<ParkRecordin> entries = f.entries(plate);
        // Paying splits the stay in two: the original entry, which index 0 shows with status 2,
        // and a new record at index 1 with status 1.
        assertEquals(2, entries.size());
        assertEquals(2, entries.get(0).getStatus().intValue());
        ParkRecordin paid = entries.get(1);
        assertEquals(5, paid.getChannelState().intValue());
        assertEquals(1, paid.getStatus().intValue());
        // checkinId ties the new state-5 record back to the entry it was paid for.
        assertEquals(in.getId(), paid.getCheckinId());
        // The charge is metered against the original entry's id, not the new record's.
        ParkParkingMeter meter = f.meter(in.getId());
        assertEquals(5d, meter.getReceiveAmount(), 0.01);
        ParkRecordout payOut = f.exit(plate);
        // The exit record written by the payment points at the pay lane, not at an exit lane.
        assertEquals(pay.getId(), payOut.getChannelOutId());
        assertNotNull(f.awaitBooth("centerCharge", plate));

        // 滞留时间内再到中心收费: 只提示已缴费, 不再计费
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        // A repeat payment inside the stay time adds no entry record and no exit record, which
        // shows that nothing was charged again.
        assertEquals(2, f.entries(plate).size());
        assertEquals(1, f.list(ParkRecordout.class, "carNumber", plate).size());

        // 出口 (状态 6): 滞留时间内免费放行, 开闸
        long gates = count(PAY_OUT_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(PAY_OUT_IP, plate));
        // The lambda returns 2 only once the paid record's status has turned 2, and null
        // otherwise, so await keeps polling until the exit lane has closed it.
        assertEquals(Integer.valueOf(2), await(() -> f.entries(plate).get(1).getStatus().intValue() == 2 ? 2 : null));
        assertTrue(await(() -> count(PAY_OUT_IP, "SetIOOutputAuto") > gates));
        ParkRecordout out = f.exit(plate);
        assertEquals(6, out.getChannelState().intValue());
        // The paid record's own meter is 0, so leaving within the stay time costs nothing more.
        assertEquals(0d, f.meter(paid.getId()).getReceiveAmount(), 0.01);
    }

    @Test
    void overstayAfterPayingIsChargedAgain() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        f.overtimeRule();
        ParkChannel pay = f.channel("TrafficPay", (short) 5, PAY_IP);
        ParkChannel payOut = f.channel("TrafficPayOut", (short) 6, PAY_OUT_IP);
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        // Right after paying, f.entry is taken to be the state-5 record; its check-in time is what
        // the exit compares with the rule.
        ParkRecordin paid = f.entry(plate);
        // 缴费后滞留 20 分钟 (规则 15 分钟): 出口拒绝并提示补缴
        f.tx(s -> {
            // Moving the check-in back 20 minutes inside a transaction makes the change committed
            // and visible to the exit lane's processing.
            s.get(ParkRecordin.class, paid.getId()).setCheckInTime(new Timestamp(System.currentTimeMillis() - 20 * 60000L));
            return null;
        });
        String tip = ApplicationContextUtil.getValue("park_overTimeCharge_tip");
        // Tip messages already pushed are counted first, so that only a new tip satisfies the wait
        // below.
        long tips = f.boothMessages().stream().filter(m -> m.contains(tip)).count();
        long gates = count(PAY_OUT_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(PAY_OUT_IP, plate));
        assertTrue(await(() -> f.boothMessages().stream().filter(m -> m.contains(tip)).count() > tips));
        // An unchanged gate count and a status still at 1 together show that the car was refused
        // and remains in the lot.
        assertEquals(gates, count(PAY_OUT_IP, "SetIOOutputAuto"));
        assertEquals(1, f.entry(plate).getStatus().intValue());

        // 补缴超时费 (不计滞留时间, 每小时 2), 之后出口放行
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        // The second payment adds a third entry record on top of the original and the state-5 one.
        assertEquals(3, f.entries(plate).size());
        ParkParkingMeter overtime = f.meter(paid.getId());
        // Worked check: only the overtime beyond the stay is billed, at 2 per hour, and this falls
        // in the first hour, so 2.
        assertEquals(2d, overtime.getReceiveAmount(), 0.01);
        assertEquals(ParkConstUtil.CHARGE_TYPE_OVERTIME, overtime.getChargingType());
        // Without deleting this key the second read at the same exit lane would be ignored and the
        // gate wait would time out.
        ParkRedisUtil.del("PARK_CHANNEL_" + payOut.getId()); // 同一车道 30 秒内的重复识别不处理
        assertTrue(DeviceServiceStandIn.plateRead(PAY_OUT_IP, plate));
        assertTrue(await(() -> count(PAY_OUT_IP, "SetIOOutputAuto") > gates));
    }

    @Test
    void settlingACentralChargeOpensNoGate() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        f.overtimeRule();
        ParkChannel pay = f.channel("TrafficPay", (short) 5, PAY_IP);
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        // 收费放行 as the booth page posts it: the centerCharge message names no device
        JSONObject m = new JSONObject(f.awaitBooth("centerCharge", plate));
        // Booth messages already present are skipped, so only pushes caused by the settle call are
        // checked.
        int pushes = f.boothMessages().size();
        // No devIp is posted, unlike the ordinary exit settle in TrafficExitTest, because the
        // message carries none.
        String ret = body("park_saveRecordParkTicketRecord.action", "parkParkingMeterId", m.getString("parkingMeterId"),
                "carNumber", plate, "carType", m.getString("carType"), "receivableAmount", m.getString("amountReceiveble"),
                "receiveAmount", m.getString("amountReceiveble"), "discountAmount", "0", "allowDiscount", "false",
                "haveFees", m.getString("haveFees"), "lastCheckInTime", m.getString("lastTime"), "clientIp", TrafficFixture.BOOTH_IP,
                "checkInTime", m.getString("recordinTime"), "checkOutTime", m.getString("recordoutTime"));
        assertTrue(ret.contains("\"ok\""), ret);
        String failed = ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed");
        // The test passes when no new booth push contains the barrier-open-failed text, meaning
        // settling did not try to open a gate.
        assertTrue(f.boothMessages().subList(pushes, f.boothMessages().size()).stream().noneMatch(s -> s.contains(failed)));
    }

    @Test
    void paidCarLeavesByAnOrdinaryExitWhenTheLotHasNoOvertimeRule() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        ParkChannel pay = f.channel("TrafficPay", (short) 5, PAY_IP);
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
        action("park_carCenterChargeParkRecordout.action", payHere(pay, plate));
        // Deletes the extend rows of this lot's overtime charge, leaving the lot without the rule
        // details before the paid car reaches an ordinary exit.
        f.tx(s -> s.createQuery("delete from ParkOvertimeChargeExtend where parkOvertimeCharge.id in"
                + " (select id from ParkOvertimeCharge where parkParkingLot.id = ?1)").setParameter(1, f.lot.getId()).executeUpdate());
        try {
            assertTrue(DeviceServiceStandIn.plateRead(TrafficFixture.OUT_IP, plate));
            // Polls until the latest exit record for the plate is on the fixture's ordinary out
            // lane.
            assertNotNull(await(() -> f.out.getId().equals(f.exit(plate).getChannelOutId()) ? plate : null));
            assertEquals(2, f.entry(plate).getStatus().intValue());
        } finally {
            // Runs even if an assertion fails, so that later tests get the rule back.
            f.overtimeRule();
        }
    }

    /** 中心收费的请求参数: 本岗亭在中央收费点车道 pay 为 plate 计费 */
    private static String[] payHere(ParkChannel pay, String plate) {
        // The plate is split into its first character and the rest; a plate "A12345" would post
        // "A" and "12345". An empty plate would make substring throw.
        return new String[] { "centerPaymentChannelId", pay.getId().toString(), "firNumber", plate.substring(0, 1),
                "secNumber", plate.substring(1), "pavilioIP", TrafficFixture.BOOTH_IP };
    }
}
