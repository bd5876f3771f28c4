/*
 * Tests the park record and report list pages, their CSV exports, the photo pages and the charging
 * booth page. Each test writes its own rows straight through the biz beans, then calls the actions
 * with body() or action() from ParkTestBase and looks for its own plate or id in the answer. JUnit
 * Jupiter creates a new instance per test method by default, so plate, now, from and to are
 * recomputed for each test, and rows left by other tests or earlier runs don't match. Exports are
 * checked by a text/csv content type plus expected text.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkDailyReportBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.biz.IParkMonthlyReportBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.entity.ParkDailyReport;
import com.zk.park.entity.ParkLevelRecord;
import com.zk.park.entity.ParkMonthlyReport;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkWorkRecord;

/** 记录与报表 (任务 34-39), 照片页与收费岗亭页: 行由测试经 biz 写入, 车牌各不相同. */
class ParkRecordReportActionTest extends ParkTestBase {

    /**
     * photoPages writes its file below this folder and stores only the part after it in the
     * record. The photo actions are expected to resolve that relative path here.
     */
    private static final String PHOTO_DIR = "/var/tmp/zkpark/BioSecurityFile/park/";

    @Autowired
    private IParkRecordinBiz recordinBiz;
    @Autowired
    private IParkRecordoutBiz recordoutBiz;
    @Autowired
    private IParkParkingMeterBiz meterBiz;
    @Autowired
    private IParkDailyReportBiz dailyBiz;
    @Autowired
    private IParkMonthlyReportBiz monthlyBiz;
    @Autowired
    private IParkWorkRecordBiz workRecordBiz;
    @Autowired
    private IParkLevelRecordBiz levelRecordBiz;

    /**
     * nanoTime modulo 100000000 is below 36^6 = 2176782336, so it takes at most six base-36 digits
     * and the plate is at most eight characters.
     */
    private final String plate = "TS" + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();
    /**
     * One minute before the instance was created, so it falls well inside the from..to window
     * below.
     */
    private final Timestamp now = new Timestamp(System.currentTimeMillis() - 60000);
    /**
     * from and to lie one day either side of the current time, in the same text format the list
     * actions receive as time bounds.
     */
    private final String from = time(-86400000L);
    private final String to = time(86400000L);

    private static String time(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Entry record with this test's plate. Status, area and photo path vary by test. The row
     * merge() returns is the persisted one, and callers take its id.
     */
    private ParkRecordin recordin(Short status, Integer areaId, String photo) {
        ParkRecordin r = new ParkRecordin();
        r.setCarNumber(plate);
        r.setUserName("u" + plate);
        r.setCheckInTime(now);
        r.setStatus(status);
        r.setChannelState((short) 1);
        r.setEventType((short) 1);
        r.setParkingAreaId(areaId);
        r.setPhotoPathIn(photo);
        return recordinBiz.merge(r);
    }

    private ParkRecordout recordout(String photo) {
        ParkRecordout r = new ParkRecordout();
        r.setCarNumber(plate);
        r.setCheckOutTime(now);
        r.setChannelState((short) 2);
        r.setEventType((short) 1);
        r.setPhotoPathOut(photo);
        return recordoutBiz.merge(r);
    }

    /**
     * A prefix check, so a charset suffix on the content type still passes. Each failure message
     * shows the actual value.
     */
    private void assertCsv(MockHttpServletResponse response, String text) throws Exception {
        assertTrue(response.getContentType().startsWith("text/csv"), response.getContentType());
        assertTrue(response.getContentAsString().contains(text), response.getContentAsString());
    }

    @Test
    void entryRecordsListAndExport() throws Exception {
        // Area 9901 is what the report list and export filters below select on.
        recordin((short) 1, 9901, null);
        // The window is given by entity.checkInTime and filter:checkInTime. The same plate with a
        // window far in the past must not be listed, so the time filter is applied and not only
        // the plate filter.
        assertTrue(body("park_getAllParkRecordin.action", "entity.carNumber", plate,
                "entity.checkInTime", from, "filter:checkInTime", to).contains(plate));
        // 时间范围之外不列出
        assertFalse(body("park_getAllParkRecordin.action", "entity.carNumber", plate,
                "entity.checkInTime", "2000-01-01 00:00:00", "filter:checkInTime", "2000-01-02 00:00:00").contains(plate));
        // The report list is filtered on entiy.parkingAreaId, spelled as the action reads it, with
        // the row's own area 9901.
        assertTrue(body("park_getAllParkRecordinReport.action", "entity.carNumber", plate, "entiy.parkingAreaId", "9901",
                "entity.checkInTime", from, "filter:checkInTime", to).contains(plate));
        // 导出: 区域按 entiy.parkingAreaId 相等, 其他区域不导出
        assertCsv(action("park_exportParkRecordin.action", "queryConditions",
                "&entity.carNumber=" + plate + "&entiy.parkingAreaId=9901&entity.checkInTime=" + from), plate);
        // With the other area 9902 the export must leave the row out. Plain body() is used here
        // because only absence is checked.
        assertFalse(body("park_exportParkRecordinReport.action", "queryConditions",
                "&entity.carNumber=" + plate + "&entiy.parkingAreaId=9902").contains(plate));
    }

    @Test
    void inLotListLeavesOutCarsThatLeft() throws Exception {
        // A row with status 2 must be missing from the recordin list yet present in the report
        // list over the same plate and window.
        recordin((short) 2, null, null);
        // The same name/value array is passed as varargs to both actions, so the two calls differ
        // only in the action.
        String[] range = {"entity.carNumber", plate, "entity.checkInTime", from, "filter:checkInTime", to};
        assertFalse(body("park_getAllParkRecordin.action", range).contains(plate));
        assertTrue(body("park_getAllParkRecordinReport.action", range).contains(plate));
    }

    @Test
    void exitRecordsListAndExport() throws Exception {
        // The exit list takes its window from entity.checkOutTime and filter:checkOutTime. The
        // export is filtered by plate only.
        recordout(null);
        assertTrue(body("park_getAllParkRecordout.action", "entity.carNumber", plate,
                "entity.checkOutTime", from, "filter:checkOutTime", to).contains(plate));
        assertCsv(action("park_exportParkRecordout.action", "queryConditions", "&entity.carNumber=" + plate), plate);
    }

    @Test
    void chargeDetailsListExportAndClear() throws Exception {
        // The charge row is linked to a new exit record, so both the list and the export filter on
        // the plate through entity.parkRecordout.carNumber.
        ParkParkingMeter m = new ParkParkingMeter();
        m.setParkRecordout(recordout(null));
        m.setChargeTime(now);
        m.setChargingType((short) 1);
        m.setPaymentMethod((short) 1);
        m.setReceiveAmount(5d);
        meterBiz.merge(m);
        assertTrue(body("park_getAllParkChargeDetail.action", "entity.parkRecordout.carNumber", plate,
                "entity.chargeTime", from, "filter:chargeTime", to).contains(plate));
        assertCsv(action("park_exportParkChargeDetail.action", "queryConditions",
                "&entity.parkRecordout.carNumber=" + plate + "&entity.paymentMethod=1"), plate);
        // The clear action answers with JSON containing "ok". Afterwards getAll() must be empty,
        // so the clear removes every charge row, not only this test's.
        assertTrue(body("park_clearDataParkChargeDetail.action").contains("\"ok\""));
        assertTrue(meterBiz.getAll().isEmpty());
    }

    @Test
    void dailyAndMonthlyReports() throws Exception {
        ParkDailyReport d = new ParkDailyReport();
        // A fixed noon timestamp far from now keeps the row away from rows other tests write with
        // the current time.
        d.setRecordTime(Timestamp.valueOf("2011-03-15 12:00:00"));
        Integer dailyId = dailyBiz.merge(d).getId();
        // count 1000 keeps the row on the first page. The regex requires "id":<id> followed by a
        // comma or brace, so id 12 matches "id":12, but not "id":123.
        assertTrue(body("park_getAllParkDailyReport.action", "entity.recordTime", "2011-03-15", "filter:recordTime", "2011-03-16",
                "count", "1000").matches("(?s).*\"id\":" + dailyId + "[,}].*"));
        // The export uses the same day as both bounds and must still contain a noon row, so a
        // one-day range covers the whole day. The expected text has a column before the id.
        assertCsv(action("park_exportParkDailyReport.action", "queryConditions",
                "&entity.recordTime=2011-03-15&filter:recordTime=2011-03-15"), "," + dailyId + ",2011-03-15");

        ParkMonthlyReport mr = new ParkMonthlyReport();
        mr.setRecordTime(Timestamp.valueOf("2011-03-15 12:00:00"));
        Integer monthlyId = monthlyBiz.merge(mr).getId();
        String idJson = "(?s).*\"id\":" + monthlyId + "[,}].*";
        // Monthly rows are chosen by a year-month recordTime parameter. The row must show for its
        // own month and not for the next.
        assertTrue(body("park_getAllParkMonthlyReport.action", "recordTime", "2011-03", "count", "1000").matches(idJson));
        assertFalse(body("park_getAllParkMonthlyReport.action", "recordTime", "2011-04", "count", "1000").matches(idJson));
        // The leading newline pins the id to the first column of a CSV line.
        assertCsv(action("park_exportParkMonthlyReport.action", "queryConditions", "&recordTime=2011-03"), "\n" + monthlyId + ",2011-03-15");
        ParkMonthlyReport monthEnd = new ParkMonthlyReport();                   // the month's last day counts too
        monthEnd.setRecordTime(Timestamp.valueOf("2011-03-31 12:00:00"));
        Integer monthEndId = monthlyBiz.merge(monthEnd).getId();
        // The row at noon on the month's last day must appear in both the list and the export.
        assertTrue(body("park_getAllParkMonthlyReport.action", "recordTime", "2011-03", "count", "1000").matches("(?s).*\"id\":" + monthEndId + "[,}].*"));
        assertCsv(action("park_exportParkMonthlyReport.action", "queryConditions", "&recordTime=2011-03"), "\n" + monthEndId + ",2011-03-31");
    }

    @Test
    void shiftWorkRecords() throws Exception {
        // The list is filtered by user name and checked for the booth name, and the export the
        // other way round, so both columns are checked.
        ParkWorkRecord w = new ParkWorkRecord();
        w.setAuthUserName("u" + plate);
        w.setPavilioName("p" + plate);
        w.setStartTime(now);
        w.setHandoverState((short) 1);
        workRecordBiz.merge(w);
        assertTrue(body("park_getAllParkWorkRecord.action", "entity.authUserName", "u" + plate).contains("p" + plate));
        assertCsv(action("park_exportParkWorkRecord.action", "queryConditions", "&entity.pavilioName=p" + plate), "u" + plate);
    }

    @Test
    void authorizationHistory() throws Exception {
        ParkLevelRecord l = new ParkLevelRecord();
        l.setCarNumber(plate);
        l.setOperateType((short) 1);
        l.setCreateTime(now);
        levelRecordBiz.merge(l);
        // Export filtered by operateType 1 must contain the row written with type 1, and with type
        // 0 must not.
        assertTrue(body("park_getAllParkLevelRecord.action", "entity.carNumber", plate).contains(plate));
        assertCsv(action("park_exportParkLevelRecord.action", "queryConditions", "&entity.carNumber=" + plate + "&entity.operateType=1"), plate);
        assertFalse(body("park_exportParkLevelRecord.action", "queryConditions", "&entity.carNumber=" + plate + "&entity.operateType=0").contains(plate));
    }

    @Test
    void photoPages() throws Exception {
        // createDirectories does nothing if the folders already exist, so reruns don't fail here.
        Files.createDirectories(Path.of(PHOTO_DIR, "test"));
        Files.write(Path.of(PHOTO_DIR, "test", plate + ".jpg"), "photo".getBytes());
        // The record stores the path relative to PHOTO_DIR, matching the file written just above.
        Integer inId = recordin((short) 1, null, "test/" + plate + ".jpg").getId();
        // The entry photo page links to the capture action for the same id. That action must
        // return the file's bytes as the body, here the five characters "photo".
        assertTrue(body("park_getPhotoPathInParkRecordin.action", "id", inId.toString())
                .contains("park_getRecordinCaptureParkRecordin.action?id=" + inId));
        assertEquals("photo", body("park_getRecordinCaptureParkRecordin.action", "id", inId.toString()));
        Integer outId = recordout("test/" + plate + ".jpg").getId();
        // The exit photo page embeds the image inline: "photo" in Base64 is cGhvdG8=, so the page
        // must contain base64,cGhvdG8=.
        assertTrue(body("park_getPhotoPathOutParkRecordout.action", "id", outId.toString())
                .contains("base64," + Base64.getEncoder().encodeToString("photo".getBytes())));
    }

    @Test
    void listPagesAndBoothPageRender() throws Exception {
        // Each list page must start the grid and wire the export with its own entity name, for
        // example parkGrid({entity: "ParkWorkRecord" ....
        for (String e : new String[] {"ParkRecordin", "ParkRecordinReport", "ParkRecordout", "ParkChargeDetail", "ParkDailyReport",
                "ParkMonthlyReport", "ParkWorkRecord", "ParkLevelRecord"}) {
            String page = body("park_list" + e + ".action");
            assertTrue(page.contains("parkGrid({entity: \"" + e + "\"") && page.contains("parkExport('" + e + "'"), page);
        }
        String booth = body("park_listParkTicketRecord.action");
        assertTrue(booth.contains("var clientIp = \"127.0.0.1\"") && booth.contains("/parkChargingWebSocket")
                && booth.contains("park_saveRecordParkTicketRecord.action"), booth);
    }
}
