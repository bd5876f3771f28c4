/*
 * Drives the car-type and temporary-charge actions through the ConfigTestBase helpers, then reads
 * the stored rows back through the injected biz services to check what was saved, not only what
 * the response says. Names carry the per-run suffix sfx so that idOf can find the new rows by
 * name. The rule helper posts a complete by-time charge form that both tests reuse. The first test
 * takes one car type from creation, through use by a rule and a booth and a refused then accepted
 * disable, to deletion. The second prices a rule, switches it to per-cycle charging, prices it
 * again and deletes it.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.biz.IParkTemporaryChargeExtendBiz;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.util.ParkRedisUtil;

/** 车辆类型与临时车收费标准 */
class ParkCarTypeActionTest extends ConfigTestBase {

    /**
     * The services are used only to read rows back after an action, or to look up a preset car
     * type by code.
     */
    @Autowired
    private IParkCarTypeBiz parkCarTypeBiz;
    @Autowired
    private IParkTemporaryChargeBiz parkTemporaryChargeBiz;
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    @Autowired
    private IParkTemporaryChargeExtendBiz parkTemporaryChargeExtendBiz;

    /**
     * Posts a by-time rule (chargeMode 1) with no free minutes and no daily cap. It has one
     * segment from 00:00:00 to 00:00:00 where the first 60 minutes cost 5, each further 60 minutes
     * cost 2, and the maximum is 0. The more array adds extra name-value pairs to the form through
     * join.
     */
    private String rule(String name, String carType, String lot, String... more) throws Exception {
        return ok("park_editParkTemporaryCharge.action", join(new String[] {"entity.name", name, "entity.parkCarType.id", carType, "entity.parkParkingLot.id", lot, "entity.chargeMode", "1",
            "entity.freeMinutes", "0", "entity.maxfeePreday", "0",
            "parkTemporaryChargeExtendByTime[0].startTime", "00:00:00", "parkTemporaryChargeExtendByTime[0].endTime", "00:00:00",
            "parkTemporaryChargeExtendByTime[0].firstUnitTime", "60", "parkTemporaryChargeExtendByTime[0].firstTimeCharge", "5",
            "parkTemporaryChargeExtendByTime[0].unitTime", "60", "parkTemporaryChargeExtendByTime[0].unitTimeCharge", "2",
            "parkTemporaryChargeExtendByTime[0].maximumCharge", "0"}, more));
    }

    @Test
    void carTypesAreDisabledOnlyWhenNothingUsesThem() throws Exception {
        // tempA must already be listed; the list, edit-page and getById calls below only check
        // that those pages render with the expected fields.
        assertTrue(body("park_getAllParkCarType.action").contains("tempA"));
        page("\"ParkCarType\"", "park_listParkCarType.action");
        page("entity.code", "park_getByIdParkCarType.action");
        // Type 2 with status 1 creates an enabled type, and its id is then found by its name.
        ok("park_editParkCarType.action", "entity.name", "T" + sfx, "entity.code", "c" + sfx, "entity.type", "2", "entity.status", "1");
        Integer id = idOf("ParkCarType", "entity.name", "T" + sfx);
        // Saving also stores a Redis key made from the code: PARK_CARTYPE_CODE_ followed by "c"
        // and sfx.
        assertTrue(ParkRedisUtil.exists("PARK_CARTYPE_CODE_c" + sfx));
        page("T" + sfx, "park_getByIdParkCarType.action", "id", id.toString());
        assertTrue(body("park_getFieldTreeJsonParkCarType.action").contains("T" + sfx));
        // Filtering the tree by type 1 must leave out this type-2 entry, although the unfiltered
        // tree above includes it.
        assertFalse(body("park_getFieldTreeJsonParkCarType.action", "type", "1").contains("T" + sfx));
        // The name must appear as option text between > and < in the answer for carType 2.
        assertTrue(body("park_getCarTypeByTypeParkCarType.action", "carType", "2").contains(">T" + sfx + "<"));

        // 收费标准用着时不能禁用
        ParkEntranceArea ent = newEntrance();
        String lot = ent.getParkParkingArea().getParkParkingLot().getId().toString();
        // Binding the type to a rule on the lot of a fresh entrance is what later blocks disabling
        // it.
        rule("R" + sfx, id.toString(), lot);
        // 岗亭 (按客户端 IP) 所在车场的临时车类
        ParkPavilio booth = new ParkPavilio();
        booth.setName("B" + sfx);
        booth.setIpAddress(ip());
        booth.setParkEntranceArea(ent);
        parkPavilioBiz.merge(booth);
        // The booth is found by the clientIp it was saved with, and the car types offered for it
        // must include the new type.
        assertTrue(body("park_getChangeCarTypeParkCarType.action", "clientIp", booth.getIpAddress()).contains("T" + sfx));
        // Same values as the create call, plus the id and status 0; the array is reused for both
        // the refused and the accepted disable.
        String[] disable = {"entity.id", id.toString(), "entity.name", "T" + sfx, "entity.code", "c" + sfx, "entity.type", "2", "entity.status", "0"};
        // While the rule exists, the save is refused with the in-use message, and the stored
        // status must stay 1.
        assertTrue(ret("park_editParkCarType.action", disable).getString("msg").contains("已被临时车收费规则使用"));
        assertEquals(1, parkCarTypeBiz.get(id).getStatus().intValue());
        // Deleting the rule is the only change between the refused and the accepted disable.
        ok("park_delParkTemporaryCharge.action", "ids", idOf("ParkTemporaryCharge", "entity.name", "R" + sfx).toString());
        ok("park_editParkCarType.action", disable);
        assertEquals(0, parkCarTypeBiz.get(id).getStatus().intValue());
        // Once the type is disabled and unused, delete succeeds and get returns null.
        ok("park_delParkCarType.action", "ids", id.toString());
        assertNull(parkCarTypeBiz.get(id));
    }

    @Test
    void temporaryChargeRulesAndTheirTrialFee() throws Exception {
        // Only the lot id of a fresh entrance is needed; tempB is a preset car type looked up by
        // its code.
        String lot = newEntrance().getParkParkingArea().getParkParkingLot().getId().toString();
        ParkCarType tempB = parkCarTypeBiz.findUniqueBy("code", "tempB");
        String type = tempB.getId().toString();
        page("\"ParkTemporaryCharge\"", "park_listParkTemporaryCharge.action");
        page("parkTemporaryChargeExtendByTime[0].startTime", "park_getByIdParkTemporaryCharge.action");
        rule("R" + sfx, type, lot);
        Integer id = idOf("ParkTemporaryCharge", "entity.name", "R" + sfx);
        // The single segment posted by rule is stored as exactly one extend row.
        assertEquals(1, parkTemporaryChargeExtendBiz.getParkTemporaryChargeExtend(id).size());
        assertTrue(page("R" + sfx, "park_getByIdParkTemporaryCharge.action", "id", id.toString()).contains("value=\"00:00:00\""));
        assertEquals("false", body("park_isExistParkTemporaryCharge.action", "entity.name", "R" + sfx));
        // The lot's car-type list must carry the rule's type as carTypeId. In the trial below,
        // 08:00 to 12:00 is 240 minutes: 5 for the first 60, then three more 60-minute units at 2
        // each, so 5 + 6 = 11.
        assertTrue(body("park_getCarTypeListByLotParkTemporaryCharge.action", "parkingLotId", lot).contains("\"carTypeId\":" + type));
        // 4 小时: 首小时 5, 其后每小时 2
        assertTrue(body("park_testTemporaryChargeParkTemporaryCharge.action", "carType", type, "parkingLot", lot,
                "checkInTime", "2024-01-01 08:00:00", "checkOutTime", "2024-01-01 12:00:00").contains("\"testMoney\":11"));

        // 改为按周期: 按时段的明细删掉, 换成周期明细; 保存并试算答复 isTestSubmit
        assertEquals(id.toString(), new org.codehaus.jettison.json.JSONObject(body("park_editParkTemporaryCharge.action", "entity.id", id.toString(),
                "entity.name", "R" + sfx, "entity.parkCarType.id", type, "entity.parkParkingLot.id", lot, "entity.chargeMode", "2",
                "parkTemporaryChargeExtendByCycle[0].hourLong", "24", "parkTemporaryChargeExtendByCycle[0].payPerView", "1",
                "parkTemporaryChargeExtendByCycle[0].unitTimeCharge", "7", "isTestSubmit", "true")).getString("msg"));
        // After switching to chargeMode 2, whose edit answered with the rule id as msg, the first
        // extend row is the cycle row with hourLong 24. The same 08:00 to 12:00 trial stays inside
        // one 24-hour cycle, so it costs the unitTimeCharge of 7 once.
        assertEquals(24, parkTemporaryChargeExtendBiz.getParkTemporaryChargeExtend(id).get(0).getHourLong().intValue());
        assertTrue(body("park_testTemporaryChargeParkTemporaryCharge.action", "carType", type, "parkingLot", lot,
                "checkInTime", "2024-01-01 08:00:00", "checkOutTime", "2024-01-01 12:00:00").contains("\"testMoney\":7"));
        // The edit page must now show mode 2 as the selected option.
        page("<option value=\"2\" selected>", "park_getByIdParkTemporaryCharge.action", "id", id.toString());
        ok("park_delParkTemporaryCharge.action", "ids", id.toString());
        assertNull(parkTemporaryChargeBiz.get(id));
    }
}
