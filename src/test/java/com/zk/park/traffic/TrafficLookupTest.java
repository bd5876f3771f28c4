/*
 * Drives the booth's record look-up actions against the shared fixture. One plate is taken through
 * entry and exit, and a second is left parked; both get card numbers written straight into their
 * entry rows. Each step calls an action through body or action and checks the text it returns, so
 * later steps depend on the rows that earlier steps wrote.
 */
package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.await;
import static org.junit.jupiter.api.Assertions.*;

import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTempBilling;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** Booth look-ups on entries, photos and online payments */
class TrafficLookupTest extends ParkTestBase {

    @Test
    void boothLookups() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        String plate = TrafficFixture.plate();
        ParkRecordin in = TrafficPendingExitTest.pendingExit(f, plate);
        // The card is made from the plate minus its first two chars, e.g. "粤T3K9Q2" gives
        // "K3K9Q2".
        String card = "K" + plate.substring(2);
        f.tx(s -> {
            s.get(ParkRecordin.class, in.getId()).setCardNumber(card);
            return null;
        });

        // 出口车道按车牌查在场记录 (入口状态 1/5); 模糊查车牌 (去掉省份字)
        String exitLane = "park_getRecordinInfoParkRecordin.action";
        // The first plate has already left (the test reads its exit record later), so the exit
        // lane must not list it.
        assertFalse(body(exitLane, "outCarNumber", plate, "pavilioIp", TrafficFixture.BOOTH_IP,
                "deviceIp", TrafficFixture.OUT_IP).contains(plate));
        String again = TrafficFixture.plate();
        in2(f, again);
        String info = body(exitLane, "outCarNumber", again, "pavilioIp", TrafficFixture.BOOTH_IP, "deviceIp", TrafficFixture.OUT_IP);
        assertTrue(info.contains(again) && info.contains("TrafficIn"), info);
        // Searching "3K9Q2" for "粤T3K9Q2" must offer an option valued "T3K9Q2", which is the plate
        // without its province char.
        assertTrue(body("park_getSearchNumberParkRecordin.action", "carNum", again.substring(2))
                .contains("<option value=\"" + again.substring(1) + "\">"));

        // 按卡号取回车牌与车类 (在场的); 是否有该通道状态的在场记录
        f.tx(s -> {
            // The suffix "2" keeps this card apart from the exited plate's card, so the next
            // look-ups can tell a present car from one that has left.
            s.get(ParkRecordin.class, f.entry(again).getId()).setCardNumber(card + "2");
            return null;
        });
        String back = body("park_backDataByRecordinParkRecordin.action", "cardNumber", card + "2");
        assertTrue(back.contains(again.substring(1)) && back.contains("tempA"), back);
        // The exited plate's card yields the literal text "null".
        assertEquals("null", body("park_backDataByRecordinParkRecordin.action", "cardNumber", card));
        assertEquals("true", body("park_isExistPassParkRecordin.action", "cardNumber", card + "2", "channelState", "1"));
        assertEquals("false", body("park_isExistPassParkRecordin.action", "cardNumber", card + "2", "channelState", "5"));

        // 照片: 入场图片原样输出, 页面引用它; 出场图片 base64 嵌入页面
        byte[] jpeg = action("park_getRecordinCaptureParkRecordin.action", "id", in.getId().toString()).getContentAsByteArray();
        // The first two bytes must be the JPEG start marker FF D8; masking with 0xFF is needed
        // because Java bytes are signed.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
        assertTrue(body("park_getPhotoPathInParkRecordin.action", "id", in.getId().toString())
                .contains("park_getRecordinCaptureParkRecordin.action?id=" + in.getId()));
        ParkRecordout out = f.exit(plate);
        // "/9j/" is how base64 begins for bytes starting FF D8 FF, so the page embeds the JPEG
        // itself.
        assertTrue(body("park_getPhotoPathOutParkRecordout.action", "id", out.getId().toString()).contains("data:image/jpeg;base64,/9j/"));

        // 线上支付状态 (临时计费记录)
        assertTrue(body("park_whetherPayParkRecordout.action", "carNumber", plate).contains("NONE"));
        assertTrue(body("park_judgeWechatPayParkRecordout.action", "carNumber", plate).contains("NONE"));
        // A temp billing row marked as paid online and linked to the entry moves both payment
        // checks off NONE.
        f.tx(s -> {
            ParkTempBilling b = new ParkTempBilling();
            b.setLicense(plate);
            b.setStatus(ParkConstUtil.CAR_STATUS_IN);
            b.setRecordinId(in.getId());
            b.setPaymentMethod(ParkConstUtil.PAY_ONLINE_COMPLETE);
            b.setCreateTime(new Timestamp(System.currentTimeMillis()));
            return s.save(b);
        });
        assertTrue(body("park_whetherPayParkRecordout.action", "carNumber", plate).contains("SUCCESS"));
        assertTrue(body("park_judgeWechatPayParkRecordout.action", "carNumber", plate).contains("\"pay\""));
    }

    private static void in2(TrafficFixture f, String plate) {
        assertTrue(com.zk.stubs.device.DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate));
        assertNotNull(await(() -> f.entry(plate)));
    }
}
