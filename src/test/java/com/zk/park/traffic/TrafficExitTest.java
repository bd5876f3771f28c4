/*
 * Checks exit handling: after a car enters and is read at the exit, the booth gets a tempCarCharge
 * push and the gate stays shut until the booth settles, releases the car free or opens the gate by
 * hand. enterAndExit is the common start. The fields of its returned JSON message are posted back
 * as the settle and free-release forms. Other tests cover the charge engine's fee for a set stay
 * and a car that has no entry record. Gate openings are detected as growth in the OUT_IP
 * SetIOOutputAuto count.
 */
package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.IN_IP;
import static com.zk.park.traffic.TrafficFixture.OUT_IP;
import static com.zk.park.traffic.TrafficFixture.await;
import static com.zk.park.traffic.TrafficFixture.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.bean.ChargingResults;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.dev.ParkEngineProcess;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkDiscountStrategy;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPrintingTickets;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkShop;
import com.zk.park.entity.ParkTicketRecord;
import com.zk.park.util.ParkConstUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 出场: 收费, 岗亭结算/免费放行, 无入场记录放行, 人工开闸 */
class TrafficExitTest extends ParkTestBase {

    private TrafficFixture f;

    @BeforeEach
    void fixture() {
        f = TrafficFixture.get();
    }

    /** 入口识别入场, 出口识别出场; 返回岗亭收到的收费消息 (出口车道由岗亭确认临时车收费) */
    private JSONObject enterAndExit(String plate) throws Exception {
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
        long gates = count(OUT_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(OUT_IP, plate));
        String msg = f.awaitBooth("\"msgType\":\"tempCarCharge\"", plate);
        assertNotNull(msg);
        assertEquals(gates, count(OUT_IP, "SetIOOutputAuto"));
        return new JSONObject(msg);
    }

    @Test
    void tempCarExitIsChargedAndBoothSettlesWithShopDiscount() throws Exception {
        String plate = TrafficFixture.plate();
        JSONObject charge = enterAndExit(plate);

        // Polls until the entry record's status is out, then fetches it again to return it.
        ParkRecordin in = await(() -> f.entry(plate).getStatus().equals(ParkConstUtil.CAR_STATUS_OUT) ? f.entry(plate) : null);
        assertNotNull(in);
        ParkRecordout out = f.exit(plate);
        assertEquals(f.out.getId(), out.getChannelOutId());
        ParkParkingMeter meter = f.meter(in.getId());
        assertEquals(out.getId(), meter.getParkRecordout().getId());
        // Receivable is 5 for a stay well under the first hour.
        assertEquals(5.0, meter.getAmountReceivable());
        // The meter id in the booth message is the one the settle form must send back.
        assertEquals(meter.getId().intValue(), charge.getInt("parkingMeterId"));
        assertEquals(5.0, charge.getDouble("amountReceiveble"));

        // 商户优惠 2 元, 实收 3 元, 打印小票; 未结费用 5 - 2 结转到该车牌
        ParkShop shop = new ParkShop();
        shop.setName("TrafficShop");
        shop.setPhone("123");
        // The shop and strategy rows exist so that the form can reference their ids.
        f.save(shop);
        ParkDiscountStrategy strategy = new ParkDiscountStrategy();
        strategy.setDiscountType((short) 1);
        f.save(strategy);
        long gates = count(OUT_IP, "SetIOOutputAuto");
        int frames = DeviceServiceStandIn.serialFrames(OUT_IP).size();
        int pushes = f.boothMessages().size();
        // devIp names the exit lane whose gate the settle call opens.
        String ret = body("park_saveRecordParkTicketRecord.action", "parkParkingMeterId", charge.getString("parkingMeterId"),
                "carNumber", plate, "carType", charge.getString("carType"), "receivableAmount", "5.0", "allowDiscount", "true",
                "discountAmount", "2", "receiveAmount", "3", "entity.parkShop.id", shop.getId().toString(),
                "entity.parkDiscountStrategy.id", strategy.getId().toString(), "haveFees", charge.getString("haveFees"),
                "lastCheckInTime", charge.getString("lastTime"), "clientIp", TrafficFixture.BOOTH_IP, "devIp", OUT_IP,
                "checkInTime", charge.getString("recordinTime"), "checkOutTime", charge.getString("recordoutTime"));
        assertTrue(ret.contains("\"ok\""), ret);
        // assertEquals rather than await: the gate pulse has already happened when the action
        // returns.
        assertEquals(gates + 1, count(OUT_IP, "SetIOOutputAuto"));
        assertTrue(f.boothMessages().subList(pushes, f.boothMessages().size()).stream()
                .anyMatch(m -> m.contains("\"carInfo\"") && m.contains(plate) && m.contains("\"state\":\"out\"")));
        assertTrue(await(() -> DeviceServiceStandIn.serialFrames(OUT_IP).size() > frames));

        meter = f.meter(in.getId());
        // The meter records the split between 3 received and 2 discount, and the printed ticket
        // carries the 3.
        assertEquals(3.0, meter.getReceiveAmount());
        assertEquals(2.0, meter.getDiscountAmount());
        assertEquals(3.0, f.last(ParkPrintingTickets.class, "id", meter.getPrintingTicketsId()).getAmount());
        assertEquals(shop.getId(), f.last(ParkTicketRecord.class, "id", meter.getTicketRecordId()).getParkShop().getId());
        // The carried-over fee is recorded against the plate.
        assertEquals(3.0, f.last(ParkChargingParameter.class, "carNumber", plate).getHaveFees());
    }

    @Test
    void boothLetsPendingExitOutFree() throws Exception {
        String plate = TrafficFixture.plate();
        JSONObject charge = enterAndExit(plate);
        long gates = count(OUT_IP, "SetIOOutputAuto");
        String ret = body("park_freeChargeParkTicketRecord.action", "parkParkingMeterId", charge.getString("parkingMeterId"),
                "carNumber", plate, "carType", charge.getString("carType"), "clientIp", TrafficFixture.BOOTH_IP, "devIp", OUT_IP);
        assertTrue(ret.contains("\"ok\""), ret);
        assertEquals(gates + 1, count(OUT_IP, "SetIOOutputAuto"));
        // A free release books the whole receivable of 5 as discount and 0 as received.
        ParkParkingMeter meter = f.last(ParkParkingMeter.class, "id", charge.getInt("parkingMeterId"));
        assertEquals(0.0, meter.getReceiveAmount());
        assertEquals(5.0, meter.getDiscountAmount());
        assertEquals(ParkConstUtil.CHARGE_TYPE_FREE, meter.getChargingType());
    }

    @Test
    void feeComesFromTheChargeRules() {
        String plate = TrafficFixture.plate();
        assertTrue(DeviceServiceStandIn.plateRead(IN_IP, plate));
        ParkRecordin in = await(() -> f.entry(plate));
        // 当天 08:00 入场, 10:30 出场 (150 分钟): 首 60 分钟 5, 其后每起 60 分钟 2 → 9
        String day = new java.sql.Date(System.currentTimeMillis()).toString();
        ParkEngineProcess engine = ApplicationContextUtil.getBean(ParkEngineProcess.class);
        // 引擎在调用方 (收费业务) 的事务里运行
        ChargingResults r = f.tx(s -> {
            s.get(ParkRecordin.class, in.getId()).setCheckInTime(Timestamp.valueOf(day + " 08:00:00"));
            // Flushing makes the moved check-in time visible to the engine's queries in the same
            // session.
            s.flush();
            return engine.chargeProcess(in.getId(), "tempA", (short) 0, Timestamp.valueOf(day + " 10:30:00"), null);
        });
        assertEquals(9.0, r.getFinalAmount());
    }

    @Test
    void exitWithoutEntryIsReleasedByBooth() throws Exception {
        String plate = TrafficFixture.plate();
        long gates = count(OUT_IP, "SetIOOutputAuto");
        assertTrue(DeviceServiceStandIn.plateRead(OUT_IP, plate));
        assertNotNull(f.awaitBooth("\"msgType\":\"check\"", plate,
                ApplicationContextUtil.getValue("park_tempNoCheckinRecord_tip")));
        // A plate with no entry record draws a check message naming it, and the gate stays shut.
        assertEquals(gates, count(OUT_IP, "SetIOOutputAuto"));

        String ret = body("park_unMatchOutProcessParkRecordout.action", "paIp", TrafficFixture.BOOTH_IP, "devIp", OUT_IP,
                "unMatchCarNumber", plate);
        // The unmatched-exit action answers that the car leaves free.
        assertTrue(ret.contains("\"free\":\"true\""), ret);
        ParkRecordout out = f.exit(plate);
        assertEquals(ParkConstUtil.EVENT_LICENSE_UNMATCH, out.getEventType());
        ParkParkingMeter meter = f.last(ParkParkingMeter.class, "parkRecordout.id", out.getId());
        // 计费记录挂在种子入场记录 (状态 0) 上
        ParkRecordin seed = ApplicationContextUtil.getBean(IParkRecordinBiz.class).get(meter.getRecordinId());
        // The exit's meter hangs on a seed entry record with status 0, since the car had no real
        // entry.
        assertEquals((short) 0, seed.getStatus().shortValue());
        // The booth's unmatched-exit action pulses the exit gate once.
        assertEquals(gates + 1, count(OUT_IP, "SetIOOutputAuto"));
        assertNotNull(f.awaitBooth("\"carInfo\"", plate, "\"eventType\":\"10\""));
    }

    @Test
    void boothOpensGateByHand() throws Exception {
        String plate = TrafficFixture.plate();
        long gates = count(OUT_IP, "SetIOOutputAuto");
        // A manual open needs no entry record, so a fresh plate works.
        String ret = body("park_openGrateParkTicketRecord.action", "carNumber", plate, "clientIp", TrafficFixture.BOOTH_IP,
                "inOutState", "out", "devIp", OUT_IP, "isManual", "true");
        assertTrue(ret.contains("\"ok\""), ret);
        assertEquals(gates + 1, count(OUT_IP, "SetIOOutputAuto"));
        // The hand-opened gate is reported to the booth with event type 5.
        assertNotNull(f.awaitBooth("\"carInfo\"", plate, "\"eventType\":\"5\""));
    }
}
