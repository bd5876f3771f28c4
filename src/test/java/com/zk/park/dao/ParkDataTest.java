/*
 * Verifies seed data, Hibernate mappings and the DAO and biz queries against real rows. Rows are
 * built with helpers and fields from ParkDataTestBase (chain, device, owner, uid and the biz
 * beans) and saved through biz beans. Each test calls flushClear before reading rows back through
 * the mappings and the query methods. The private recordin and meter helpers build the in, out and
 * meter rows for the duty statistics, and workRecord finds a booth's current duty record. ids
 * turns any rows into a sorted id list, so comparisons do not depend on set order.
 */
package com.zk.park.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.park.ParkDataTestBase;
import com.zk.park.biz.*;
import com.zk.park.entity.*;
import com.zk.park.util.ParkConstUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 启动后的种子数据; 各聚合的映射关系经 biz 保存后从库里读回; 补上的 DAO/biz 查询与查询文件
 * (sql/park-sql.xml) 的键, 各经用到它的代码在真实的行上跑一次.
 */
class ParkDataTest extends ParkDataTestBase {

    @Autowired private IParkAccDoorBiz accDoorBiz;
    @Autowired private IParkVidChannelBiz vidChannelBiz;
    @Autowired private IParkShiftDefinitionBiz shiftBiz;
    @Autowired private IParkWorkRecordBiz workRecordBiz;
    @Autowired private IParkTemporaryChargeBiz chargeBiz;
    @Autowired private IParkTemporaryChargeExtendBiz chargeExtendBiz;
    @Autowired private IParkOvertimeChargeBiz overtimeChargeBiz;
    @Autowired private IParkRecordinBiz recordinBiz;
    @Autowired private IParkRecordoutBiz recordoutBiz;
    @Autowired private IParkParkingMeterBiz meterBiz;

    @Test
    void seedData() {
        for (String suffix : new String[] { "A", "B", "C", "D" }) {
            // For each of the four suffixes, the temp type must be a temporary type and the month
            // type a fixed one.
            assertEquals(ParkConstUtil.CAR_TYPE_TEMP, carTypeBiz.findUniqueBy("code", "temp" + suffix).getType());
            assertEquals(ParkConstUtil.CAR_TYPE_FIX, carTypeBiz.findUniqueBy("code", "month" + suffix).getType());
        }
        assertTrue(entranceBiz.getAll().stream().anyMatch(e -> e.getParkParkingArea() != null
                && e.getParkParkingArea().getParkParkingLot() != null), "no lot with an area and an entrance area");
        // The seed must include at least one in-record with status 0.
        assertFalse(recordinBiz.findBy("status", (short) 0).isEmpty(), "no ParkRecordin placeholder");
    }

    @Test
    void devicesLanesAndLicenceCounts() {
        // The licence counts are taken before any row is added, so the checks below compare
        // against these starting numbers.
        int devices = deviceBiz.getBeforeLicensedCount();
        int doors = accDoorBiz.getBeforeLicensedCount();
        ParkDevice master = chain();
        ParkChannel channel = master.getParkChannel();
        ParkPavilio pavilio = channel.getParkPavilio();
        ParkParkingArea area = pavilio.getParkEntranceArea().getParkParkingArea();
        // The slave is disabled, so only master (from chain) can raise the device count by the
        // expected 1.
        ParkDevice slave = device(channel, ParkConstUtil.DEVICE_SLAVE, ParkConstUtil.DISABLE);
        // One enabled door and one disabled door, so the door count must rise by exactly 1.
        for (Short status : new Short[] { ParkConstUtil.ENABLED, ParkConstUtil.DISABLE }) {
            ParkAccDoor door = new ParkAccDoor();
            door.setStatus(status);
            door.setParkChannel(channel);
            accDoorBiz.save(door);
        }
        ParkVidChannel vid = new ParkVidChannel();
        vid.setAvoption((short) 1);
        vid.setParkChannel(channel);
        vidChannelBiz.save(vid);
        flushClear();
        // 许可计数只数启用的设备与门
        assertEquals(devices + 1, deviceBiz.getBeforeLicensedCount());
        assertEquals(doors + 1, accDoorBiz.getBeforeLicensedCount());
        // Reads the chain from the device up to the lot, then back down through the inverse sets,
        // taking the first element at each level.
        ParkParkingLot lot = deviceBiz.get(master.getId()).getParkChannel().getParkPavilio().getParkEntranceArea()
                .getParkParkingArea().getParkParkingLot();                    // 链往上读回, 再经反向集合往下
        assertEquals("lot" + uid, lot.getName());
        assertEquals(ids(master, slave), ids(lotBiz.get(lot.getId()).getParkParkingAreaSet().iterator().next()
                .getParkEntranceAreaSet().iterator().next().getParkPavilioSet().iterator().next().getParkChannel()
                .iterator().next().getParkDeviceSet().toArray()));

        String chId = String.valueOf(channel.getId());
        String both = ids(master, slave);
        assertEquals(both, ids(deviceBiz.getDeviceListByChannelId(chId).toArray()));
        assertEquals(ids(slave), ids(deviceBiz.getDeviceByChaIdAndPriorities(chId, ParkConstUtil.DEVICE_SLAVE).toArray()));
        // A correct sn with a non-matching IP, and an empty sn with a correct IP, each find their
        // device, so either field alone is enough to match.
        assertEquals(ids(master), ids(deviceBiz.getDeviceBySnAndIP(master.getSn(), "0.0.0.0").toArray()));
        assertEquals(ids(slave), ids(deviceBiz.getDeviceBySnAndIP("", slave.getIpAddress()).toArray()));
        assertEquals(both, ids(deviceBiz.getDevByEntranceAreaId(pavilio.getParkEntranceArea().getId()).toArray()));
        assertEquals(both, ids(pavilioBiz.getParkDeviceByParkPavilio(pavilio.getIpAddress()).toArray()));
        // Each row is an Object[] of [device, channel].
        assertTrue(deviceBiz.getAllDevByChanId().stream().map(row -> (Object[]) row)          // [设备, 通道]
                .anyMatch(row -> ids(row[0]).equals(ids(master)) && ids(row[1]).equals(ids(channel))));

        // The row holds [area id, area name] for the area above the booth's IP.
        assertArrayEquals(new Object[] { area.getId(), "area" + uid },
                areaBiz.getParkingAreaIdByParkPavilioIp(pavilio.getIpAddress()).get(0));
        assertEquals(ids(area), ids(areaBiz.getParkingAreaByDeviceId(master.getId()).get(0)[0]));
        // Avoption "1" matches the video channel saved with avoption 1, and "2" matches nothing.
        assertEquals(1, pavilioBiz.getPavilioByIdAndAvoption(pavilio.getId(), "1").size());
        assertEquals(0, pavilioBiz.getPavilioByIdAndAvoption(pavilio.getId(), "2").size());
        // The booth matches WIDECHANNELFLAG_FALSE and does not match 1.
        assertEquals(1, pavilioBiz.getByIdAndWidechannel(pavilio.getId(), ParkConstUtil.WIDECHANNELFLAG_FALSE).size());
        assertEquals(0, pavilioBiz.getByIdAndWidechannel(pavilio.getId(), (short) 1).size());
        assertEquals(ids(vid), ids(vidChannelBiz.getVidChannelById(channel.getId()).toArray()));
        assertEquals(ids(vid), ids(vidChannelBiz.getVidChannelByUsed(pavilio.getId(), "1").toArray()));
        assertEquals(0, vidChannelBiz.getVidChannelByUsed(pavilio.getId(), "2").size());
    }

    /** 岗亭保存: 应用到本车场 (getByEntId) 或本出入口的车道; 开交班记录 (当前班次, 当前用户) */
    @Test
    void laneEditShiftsAndWorkRecord() throws Exception {
        ParkPavilio first = chain().getParkChannel().getParkPavilio();
        ParkShiftDefinition shift = new ParkShiftDefinition();
        shift.setName("shift" + uid);
        shift.setStartTime(Time.valueOf("00:00:00"));
        shift.setEndTime(Time.valueOf("23:59:59"));
        shift.setCrossDay(ParkConstUtil.SHIFT_CROSSDAY_NO);
        shift.setParkPavilio(first);
        shiftBiz.save(shift);
        // The shift spans 00:00:00 to 23:59:59 without crossing midnight, so getShiftByNowTime
        // finds it at nearly any time of day.
        assertEquals("shift" + uid, shiftBiz.getShiftByNowTime(first.getId()).getString("shiftName"));
        Time ten = Time.valueOf("10:00:00");
        Time eleven = Time.valueOf("11:00:00");
        assertEquals(1, shiftBiz.isExistTime(ten, eleven, null, first.getId()).size());
        // The extra HQL clause leaves the shift itself out, so the 10:00–11:00 window then
        // overlaps nothing, as when a shift is edited.
        assertEquals(0, shiftBiz.isExistTime(ten, eleven, "and psd.id <> " + shift.getId(), first.getId()).size());

        ParkPavilio second = new ParkPavilio();
        second.setIpAddress(ip());
        second.setParkEntranceArea(first.getParkEntranceArea());
        second.setOnechannelFlag((short) 0);
        second.setTempcarQuickoutFlag((short) 0);
        second.setReplacement((short) 1);
        // With mode "1" the new booth's replacement value is copied to the existing booth, which
        // the assert on first below shows.
        pavilioBiz.edit(second, "1");
        flushClear();
        assertEquals((short) 1, pavilioBiz.get(first.getId()).getReplacement());
        ParkPavilio saved = pavilioBiz.findUniqueBy("ipAddress", second.getIpAddress());
        assertEquals(IAuthUserBiz.ADMIN_USERNAME, workRecord(saved).getAuthUserName());
        // The second booth has no shift, so its duty record gets a placeholder shift name rather
        // than an empty one.
        assertFalse(workRecord(saved).getShiftDefinitionName().isEmpty());   // 无班次: "未设置"

        ParkPavilio edited = pavilioBiz.get(first.getId());
        edited.setTemporaryCarFree((short) 1);
        // Mode "3" copies temporaryCarFree from the first booth to the second one at the same
        // entrance.
        pavilioBiz.edit(edited, "3");
        flushClear();
        assertEquals((short) 1, pavilioBiz.get(saved.getId()).getTemporaryCarFree());
        assertEquals("shift" + uid, workRecord(first).getShiftDefinitionName());
    }

    @Test
    void carTypesOwnersAndCharges() throws Exception {
        ParkPavilio pavilio = chain().getParkChannel().getParkPavilio();
        ParkParkingLot lot = pavilio.getParkEntranceArea().getParkParkingArea().getParkParkingLot();
        ParkCarType tempA = carTypeBiz.findUniqueBy("code", "tempA");
        ParkCarType disabled = new ParkCarType();
        disabled.setCode("off" + uid);
        disabled.setStatus(ParkConstUtil.DISABLE);
        carTypeBiz.save(disabled);
        ParkTemporaryCharge charge = new ParkTemporaryCharge();
        charge.setParkCarType(tempA);
        charge.setParkParkingLot(lot);
        // The periods are added in the order 3, 1, 2; both reads below return that order, because
        // they sort by id and not by period number.
        for (int number : new int[] { 3, 1, 2 }) {
            ParkTemporaryChargeExtend period = new ParkTemporaryChargeExtend();
            period.setParkTemporaryCharge(charge);
            period.setPeriodNumber((short) number);
            charge.getTemporaryChargeExtendList().add(period);
        }
        chargeBiz.save(charge);                                           // 时段随收费标准级联保存
        ParkOvertimeCharge overtime = new ParkOvertimeCharge();
        overtime.setParkParkingLot(lot);
        overtimeChargeBiz.save(overtime);
        ParkOvertimeChargeExtend overtimeExtend = new ParkOvertimeChargeExtend();
        overtimeExtend.setParkOvertimeCharge(overtime);
        overtimeExtend.setParkCarType(tempA);
        // This entity has no biz, so the row goes straight into the current session.
        sessionFactory.getCurrentSession().save(overtimeExtend);         // 无 biz: 只在库里放一行
        ParkEntranceArea second = new ParkEntranceArea();
        second.setParkParkingArea(pavilio.getParkEntranceArea().getParkParkingArea());
        entranceBiz.save(second);
        // owner gives a person with pin and name from uid and two plates: P1 is authorized on both
        // entrances and P2 is not.
        ParkAuthorize auth = owner(pavilio.getParkEntranceArea(), second);
        ParkAuthorize tempAuth = new ParkAuthorize();
        tempAuth.setParkCarType(tempA);
        authorizeBiz.save(tempAuth);
        flushClear();

        List<String> enabled = carTypeBiz.getCarTypeAuthorizeSearch().stream().map(ParkCarType::getCode)
                .collect(Collectors.toList());
        assertTrue(enabled.contains("tempA") && !enabled.contains("off" + uid), enabled.toString());
        // Only tempA has a charge in this lot, so exactly one item comes back.
        JSONObject temp = carTypeBiz.getTempCarJson(pavilio.getIpAddress());   // 岗亭 IP 所在车场有收费标准的临时车类
        assertEquals(1, temp.getJSONArray("item").length());
        assertEquals("tempA", temp.getJSONArray("item").getJSONObject(0).getString("code"));
        for (List<ParkTemporaryChargeExtend> periods : List.of(chargeBiz.get(charge.getId()).getTemporaryChargeExtendList(),
                chargeExtendBiz.getParkTemporaryChargeExtend(charge.getId()))) {        // 按 id 排序
            assertEquals("[3, 1, 2]", periods.stream().map(ParkTemporaryChargeExtend::getPeriodNumber)
                    .collect(Collectors.toList()).toString());
        }
        ParkPerson person = personBiz.get(auth.getParkPerson().getId());
        assertEquals("pin" + uid, person.getPerson().getPin());
        assertEquals(2, person.getParkCarNumberSet().size());
        ParkAuthorize back = person.getParkAuthorizeSet().iterator().next();
        assertEquals("P1" + uid, back.getParkCarNumber().getCarNumber());
        assertEquals("monthA", back.getParkCarType().getCode());
        assertEquals(ids(pavilio.getParkEntranceArea(), second), ids(back.getParkEntranceAreaSet().toArray()));
        assertEquals(ids(auth), ids(entranceBiz.get(second.getId()).getParkAuthorizeSet().toArray()));
        // The private method is called on the unwrapped target, with the lot id and car type code
        // as arguments.
        Object found = ReflectionTestUtils.invokeMethod((Object) AopTestUtils.getTargetObject(recordoutBiz),
                "getOvertimeChargeExtendByParkLot", lot.getId(), "tempA");    // 中央缴费的超时规则
        assertEquals(ids(overtimeExtend), ids(found));

        assertEquals(ids(auth.getParkPerson()), ids(personBiz.getParkPersonByPerPersonName("name" + uid).toArray()));
        // Only P2 is left, because P1 already has an authorization.
        List<ParkCarNumber> free = carNumberBiz.getCarNumberByPerName("pin" + uid);   // 尚未授权的车牌
        assertEquals("[P2" + uid + "]", free.stream().map(ParkCarNumber::getCarNumber).collect(Collectors.toList()).toString());
        assertTrue(carNumberBiz.getCarNumberIdNotAuthorizeSet().contains(auth.getParkCarNumber().getId()));
        List<?> tempAuths = authorizeBiz.getAuthorByCarType("tempA");           // 行是 Object[], [0] 为授权
        assertTrue(tempAuths.stream().anyMatch(row -> ids(((Object[]) row)[0]).equals(ids(tempAuth))));
    }

    /** 设备通道的进出记录、当班统计与抓拍照片回填 */
    @Test
    void recordsOfChannelAndDuty() {
        ParkDevice device = chain();
        Integer channelId = device.getParkChannel().getId();
        ParkAuthorize auth = owner(device.getParkChannel().getParkPavilio().getParkEntranceArea());
        // nanoTime modulo 1,000,000,000 fits in an int and changes between runs, so the duty
        // counts below only see this test's rows.
        int duty = (int) (System.nanoTime() % 1000000000);
        ParkRecordin in = recordin("P1" + uid, "10:00", channelId, duty);
        // A plate with no owner and no duty still counts toward the channel's in total of 2 for
        // the day.
        recordin("T" + uid, "11:00", channelId, null);                   // 未登记的车牌也算
        ParkRecordout out = new ParkRecordout();
        out.setCarNumber("P1" + uid);
        out.setCheckOutTime(Timestamp.valueOf("2024-03-01 12:00:00"));
        out.setChannelOutId(channelId);
        out.setEventType((short) 5);                                       // 人工开闸
        out.setDutyId(duty);
        out.setPhotoPathOut("out" + uid);
        recordoutBiz.save(out);
        // Two meters on one exit: a free charge of 6 discounted by 6, and a type-1 charge of 4
        // paid in full; getAmount adds receivable 10, discount 6, relief 0, received 4 over 2
        // meters.
        meter(in, out, ParkConstUtil.CHARGE_TYPE_FREE, 6, 6, 0);
        meter(in, out, (short) 1, 4, 0, 4);
        flushClear();

        Timestamp from = Timestamp.valueOf("2024-03-01 00:00:00");
        Timestamp to = Timestamp.valueOf("2024-03-01 23:59:59");
        assertEquals(2L, recordinBiz.getRecordinCount(from, to, device.getId()));
        assertEquals(1L, recordoutBiz.getRecordoutCount(from, to, device.getId()));
        ParkParkingMeter meter = recordoutBiz.get(out.getId()).getParkingMeterSet().iterator().next();
        assertEquals(in.getCheckInTime(), recordinBiz.get(meter.getRecordinId()).getCheckInTime());
        for (JSONObject row : List.of(recordinBiz.getRecordinJsonList(from, to, device.getId(), 1, 10).get(0),
                recordoutBiz.getRecordoutJsonList(from, to, device.getId(), 1, 10).get(0))) {
            assertEquals("P1" + uid, row.optString("carNumber"));
            assertEquals(auth.getParkPerson().getId().intValue(), row.optInt("personId"));
        }
        String channels = String.valueOf(channelId);
        // Only rows with event type 5 on this duty count: one entry, one exit and one free exit.
        assertEquals(1, recordinBiz.getHandNumInByDuty(duty, from, channels));
        assertEquals(1, recordoutBiz.getHandNumByDuty(duty, from, channels));
        assertEquals(1, meterBiz.getFreeoutCarNum(duty, from, channels));
        assertEquals("[10.0, 6.0, 0.0, 4.0, 2]", Arrays.toString(meterBiz.getAmount(duty, from, channels)));

        // The update matches rows whose photo path still holds the "in"+uid placeholder, so a
        // second call returns false once none remain.
        assertTrue(recordinBiz.updatePhotoPath("in" + uid, "/photo/in" + uid + ".jpg"));
        assertTrue(recordoutBiz.updatePhotoPath("out" + uid, "/photo/out" + uid + ".jpg"));
        assertFalse(recordinBiz.updatePhotoPath("in" + uid, "/photo/again.jpg"));
        flushClear();
        assertEquals("/photo/in" + uid + ".jpg", recordinBiz.get(in.getId()).getPhotoPathIn());
        assertEquals("/photo/out" + uid + ".jpg", recordoutBiz.get(out.getId()).getPhotoPathOut());
    }

    private ParkRecordin recordin(String plate, String time, Integer channelId, Integer duty) {
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber(plate);
        in.setCheckInTime(Timestamp.valueOf("2024-03-01 " + time + ":00"));
        in.setChannelInId(channelId);
        in.setStatus(ParkConstUtil.CAR_STATUS_IN);
        // Event type 5 is set only when a duty id is given, so the row without a duty is not
        // counted as a hand-operated entry.
        in.setEventType(duty == null ? null : (short) 5);
        in.setDutyId(duty);
        in.setPhotoPathIn("in" + uid);
        recordinBiz.save(in);
        return in;
    }

    private void meter(ParkRecordin in, ParkRecordout out, Short chargingType, double receivable, double discount, double receive) {
        ParkParkingMeter meter = new ParkParkingMeter();
        meter.setParkRecordout(out);
        meter.setRecordinId(in.getId());
        meter.setChargingType(chargingType);
        meter.setAmountReceivable(receivable);
        meter.setDiscountAmount(discount);
        meter.setReliefAmount(0d);
        meter.setReceiveAmount(receive);
        meter.setChargeTime(out.getCheckOutTime());
        meterBiz.save(meter);
    }

    private ParkWorkRecord workRecord(ParkPavilio pavilio) {
        return workRecordBiz.findUniqueByProperties(new String[] { "handoverState", "pavilioId" },
                new Object[] { ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, pavilio.getId() });
    }

    /** 各行 id, 排序后的文本 */
    private static String ids(Object... rows) {
        // Ids are read through the "id" getter and sorted as strings, so "10" sorts before "9";
        // both sides of each comparison are sorted the same way.
        return Arrays.stream(rows).map(r -> String.valueOf(ReflectionTestUtils.invokeGetterMethod(r, "id")))
                .sorted().collect(Collectors.toList()).toString();
    }
}
