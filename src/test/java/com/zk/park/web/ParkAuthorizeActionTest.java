/*
 * Exercises fixed-car authorization through the web actions and checks the stored results through
 * the biz beans. It covers single authorization with edit, listing and logout; batch authorization
 * by plate and, in the many-lot model, by person; the entrance areas of the single temp-car
 * authorization; and the refusal of automatic space assignment. Each test creates its own persons
 * and plates with a unique suffix. The temp authorization and the spaceless area are shared, so
 * those tests reuse what they find. Properties switched for a test are set back in finally blocks.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.util.ParkConstUtil;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 任务 16-18: 固定车授权 (单个, 批量, 车位), 临时车可进的入口区域, 注销 */
class ParkAuthorizeActionTest extends ParkPersonTestBase {

    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkLevelRecordBiz parkLevelRecordBiz;
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;

    /**
     * Finds the one authorization held by the plate's ParkCarNumber row.
     */
    private ParkAuthorize authOf(String carNumber) {
        return parkAuthorizeBiz.findUniqueBy("parkCarNumber.id", plate(carNumber).getId());
    }

    /** 授权的入口区域, 如 ents出入口 */
    private List<?> entrances(ParkAuthorize auth) {
        // The HQL prefixes each entrance name with 'ents', the form the actions accept in
        // parkEntZoneIds; an area named X yields entsX.
        return parkAuthorizeBiz.find("select 'ents' || e.name from ParkAuthorize a join a.parkEntranceAreaSet e where a.id = ?", auth.getId());
    }

    @Test
    void aFixedCarIsAuthorizedEditedListedAndLoggedOutUnlessItIsInTheLot() throws Exception {
        // Both plates belong to one person: M is authorized first, and the edit moves the
        // authorization to N.
        String a = uniq(), m = "京M" + a, n = "京N" + a;
        PersPerson p = person("M" + a, "N" + a);
        String plateM = plate(m).getId().toString();
        // Before authorization, the existence check answers data false.
        assertTrue(body("park_isExistParkAuthorize.action", "parkCarNumber", plateM).contains("\"data\":false"));
        assertTrue(page("park_getByIdParkAuthorize.action").contains("parkAuthorizePerson"));
        assertTrue(page("park_listParkAuthorize.action").contains("isModelExist"));
        assertEquals("true", body("park_isModelExistParkAuthorize.action"));

        assertTrue(authorize(p, m, "2030-12-31").contains("\"ok\""));
        ParkAuthorize auth = authOf(m);
        // An end date given as a day is stored at the last second of that day.
        assertEquals(Timestamp.valueOf("2030-12-31 23:59:59"), auth.getEndTime());
        assertEquals(Timestamp.valueOf("2024-01-01 00:00:00"), auth.getStratTime());
        assertEquals(p.getId(), auth.getParkPerson().getId());
        // Authorization writes one level record of operate type 1 for the person; logout writes
        // one of type 0.
        assertEquals(1, parkLevelRecordBiz.findBy(new String[] {"personId", "operateType"}, new Object[] {p.getId(), (short) 1}).size());
        String id = auth.getId().toString();
        assertTrue(body("park_isExistParkAuthorize.action", "parkCarNumber", plateM).contains("\"data\":true"));
        assertTrue(body("park_getAllParkAuthorize.action", "parkAuthorize.parkCarNumber.carNumber", m).contains(m));
        // Searching by the entrance area name finds the plate as well.
        assertTrue(body("park_getAllParkAuthorize.action", "searchName", entrance(), "orderBy", "id desc").contains(m));
        // A fixed-car authorization opens its own edit page; for the temp authorization this
        // answers false.
        assertEquals("true", body("park_isTempEditPageParkAuthorize.action", "id", id));
        String edit = page("park_getByIdParkAuthorize.action", "id", id);
        // The edit page must show the person's pin and the quoted entrance id.
        assertTrue(edit.contains(p.getPin()) && edit.contains("\"" + entrance() + "\""), edit);

        // 编辑: 换车牌、结束日期
        assertTrue(body("park_editParkAuthorize.action", "parkAuthorize.id", id, "editPersonId", p.getPin(),
                "parkAuthorize.registerTime", auth.getRegisterTime().toString().substring(0, 19),
                "parkAuthorize.parkCarNumber.id", plate(n).getId().toString(), "parkAuthorize.parkCarType.id", carTypeId("monthB").toString(),
                "parkAuthorize.stratTime", "2024-01-01", "parkAuthorize.endTime", "2031-06-30", "parkAuthorize.debt", "100",
                "parkEntZoneIds", entrance()).contains("\"ok\""));
        // Reloaded through the biz so the checks see the stored row and not the object held before
        // the edit.
        auth = parkAuthorizeBiz.get(auth.getId());
        assertEquals(n, auth.getParkCarNumber().getCarNumber());
        assertEquals("monthB", auth.getParkCarType().getCode());
        assertNotNull(auth.getRegisterTime());

        // 车在场内不能注销
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber(n);
        in.setStatus(ParkConstUtil.CAR_STATUS_IN);
        in.setChannelState(ParkConstUtil.CHANNEL_STATE_CART_IN);
        in.setCheckInTime(new Timestamp(System.currentTimeMillis()));
        in = parkRecordinBiz.merge(in);
        try {
            String refused = body("park_logoutParkAuthorize.action", "ids", id);
            // The refusal names the person's pin, and the authorization survives it.
            assertTrue(refused.contains(p.getPin()) && refused.contains("不能注销"), refused);
            assertNotNull(parkAuthorizeBiz.get(auth.getId()));
        } finally {
            parkRecordinBiz.delete(in);
        }
        // With the entry gone, the same logout succeeds and deletes the authorization.
        assertTrue(body("park_logoutParkAuthorize.action", "ids", id).contains("\"ok\""));
        assertNull(parkAuthorizeBiz.get(auth.getId()));
        assertEquals(1, parkLevelRecordBiz.findBy(new String[] {"personId", "operateType"}, new Object[] {p.getId(), (short) 0}).size());
    }

    @Test
    void platesAreAuthorizedInABatch() throws Exception {
        String a = uniq();
        PersPerson p = person("P" + a), q = person("Q" + a, "R" + a);
        // q's R plate is already authorized, yet the batch page still lists it by id.
        authorize(q, "京R" + a, "2030-12-31");
        String batch = page("park_batchAddParkAuthorize.action");
        assertTrue(batch.contains("ParkCarNumber") && batch.contains(plate("京R" + a).getId().toString()), batch);

        // One id is sent as a number and one as a string, so both forms must be accepted.
        String selected = "[{\"id\":" + plate("京P" + a).getId() + "},{\"id\":\"" + plate("京Q" + a).getId() + "\"}]";
        assertTrue(body("park_batchAddAuthorizeParkAuthorize.action", "selectResult", selected,
                "parkAuthorize.parkCarType.id", carTypeId("monthA").toString(), "parkAuthorize.stratTime", "2024-01-01",
                "parkAuthorize.endTime", "2030-12-31", "parkAuthorize.debt", "0", "parkEntZoneIds", entrance()).contains("\"ok\""));
        // Each authorization goes to the owner of its plate rather than to a single person.
        assertEquals(p.getId(), authOf("京P" + a).getParkPerson().getId());
        assertEquals(q.getId(), authOf("京Q" + a).getParkPerson().getId());
        assertEquals(Timestamp.valueOf("2030-12-31 23:59:59"), authOf("京Q" + a).getEndTime());
        assertEquals(List.of(entrance()), entrances(authOf("京Q" + a)));
        // A non-numeric id makes the batch answer 500.
        assertTrue(body("park_batchAddAuthorizeParkAuthorize.action", "selectResult", "[{\"id\":\"x\"}]",
                "parkAuthorize.parkCarType.id", carTypeId("monthA").toString(), "parkEntZoneIds", entrance()).contains("\"500\""));
    }

    @Test
    void inTheManyLotModelPersonsAreAuthorizedInABatch() throws Exception {
        String a = uniq();
        PersPerson p = person("W" + a, "X" + a);
        try {
            // In the many-lot model the batch page reflects displayParkingSpace, which shows in
            // its many/spaces text.
            PropertiesUtil.setProperty("park.parkingLotModel", "many");
            PropertiesUtil.setProperty("park.displayParkingSpace", "true");
            assertTrue(page("park_batchAddParkAuthorize.action").contains("many = true, spaces = true"));
            PropertiesUtil.setProperty("park.displayParkingSpace", "false");
            assertTrue(page("park_batchAddParkAuthorize.action").contains("many = true, spaces = false"));
            // filterIds -1 leaves the person in the list; filtering by the pin removes it.
            assertTrue(body("park_getAllParkPerson.action", "filterIds", "-1", "entity.person.pin", p.getPin()).contains(p.getPin()));
            assertTrue(!body("park_getAllParkPerson.action", "filterIds", p.getPin(), "entity.person.pin", p.getPin()).contains(p.getPin()));

            // Here selectResult carries person pins, so the authorization is created without a
            // plate.
            assertTrue(body("park_batchAddAuthorizeParkAuthorize.action", "selectResult", "[{\"id\":\"" + p.getPin() + "\"}]",
                    "parkAuthorize.parkCarType.id", carTypeId("monthA").toString(), "parkAuthorize.stratTime", "2024-01-01",
                    "parkAuthorize.endTime", "2030-12-31", "parkEntZoneIds", entrance()).contains("\"ok\""));
            ParkAuthorize auth = parkAuthorizeBiz.findUniqueBy("parkPerson.id", p.getId());
            assertNull(auth.getParkCarNumber());
            assertTrue(body("park_logoutParkAuthorize.action", "ids", auth.getId().toString()).contains("\"ok\""));
            assertNull(parkAuthorizeBiz.get(auth.getId()));
        } finally {
            // Restores the one-lot model with spaces off even when an assertion fails.
            PropertiesUtil.setProperty("park.parkingLotModel", "one");
            PropertiesUtil.setProperty("park.displayParkingSpace", "false");
        }
        // Back in the one-lot model, the page reports many false while spaces still follows the
        // property.
        PropertiesUtil.setProperty("park.displayParkingSpace", "true");
        try {
            assertTrue(page("park_batchAddParkAuthorize.action").contains("many = false, spaces = true"));
        } finally {
            PropertiesUtil.setProperty("park.displayParkingSpace", "false");
        }
    }

    @Test
    void theTemporaryCarAuthorizationOpensEntranceAreas() throws Exception {
        // temp is null when no temp-car authorization exists yet, and the exists action then
        // answers true.
        ParkAuthorize temp = parkAuthorizeBiz.findUniqueBy("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP);
        assertEquals(String.valueOf(temp == null), body("park_isTempExistParkAuthorize.action"));
        assertTrue(page("park_getByIdParkAuthorize.action", "temp", "1").contains("park_editTempParkAuthorize.action"));
        // 保留已开放的入口区域 (别的测试也用这个唯一的临时车授权), 加上第一个出入口区域
        Set<Object> ents = new LinkedHashSet<Object>(temp == null ? List.of() : entrances(temp));
        ents.add(entrance());
        // An empty entity.id creates the temp authorization; otherwise the existing one is edited.
        assertTrue(body("park_editTempParkAuthorize.action", "entity.id", temp == null ? "" : temp.getId().toString(),
                "parkEntZoneIds", ents.stream().map(String::valueOf).collect(Collectors.joining(","))).contains("\"ok\""));
        temp = parkAuthorizeBiz.findUniqueBy("parkCarType.type", ParkConstUtil.CAR_TYPE_TEMP);
        // The temp authorization uses car type tempA.
        assertEquals("tempA", temp.getParkCarType().getCode());
        assertEquals(ents, new LinkedHashSet<Object>(entrances(temp)));
        // Once the temp authorization exists, the exists check answers false and its id is not a
        // fixed-car edit page.
        assertEquals("false", body("park_isTempExistParkAuthorize.action"));
        assertEquals("false", body("park_isTempEditPageParkAuthorize.action", "id", temp.getId().toString()));
        assertTrue(page("park_getByIdParkAuthorize.action", "id", temp.getId().toString()).contains("park_editTempParkAuthorize.action"));
    }

    @Test
    void spacesAreNotAssignedAutomaticallyWhileAnAreaHasTooFew() throws Exception {
        // 一个没有车位的区域与其入口区域, 给它一个固定车授权
        ParkParkingArea area = parkParkingAreaBiz.findUniqueBy("name", "无车位区域");
        // The area is created only when missing, so a single area with that name remains for
        // findUniqueBy.
        if (area == null) {
            area = new ParkParkingArea();
            area.setName("无车位区域");
            area.setParkingLot(1);
            area.setAreaType(ParkConstUtil.PARKAREA_BIG);
            // It is attached to the lot of the first existing area.
            area.setParkParkingLot(parkParkingAreaBiz.getAll().get(0).getParkParkingLot());
            area = parkParkingAreaBiz.merge(area);
            ParkEntranceArea ent = new ParkEntranceArea();
            ent.setName("无车位入口");
            ent.setParkParkingArea(area);
            parkEntranceAreaBiz.merge(ent);
        }
        String a = uniq();
        PersPerson p = person("S" + a);
        // One authorization on the entrance of the spaceless area.
        assertTrue(body("park_editParkAuthorize.action", "parkAuthorizePerson", p.getPin(),
                "parkAuthorize.parkCarNumber.id", plate("京S" + a).getId().toString(),
                "parkAuthorize.parkCarType.id", carTypeId("monthA").toString(), "parkAuthorize.endTime", "2030-12-31",
                "parkEntZoneIds", "ents无车位入口").contains("\"ok\""));
        // Auto assignment refuses because this area has fewer spaces than authorizations, and the
        // new authorization gets no space.
        String refused = body("park_autoParkingSpaceParkAuthorize.action");
        assertTrue(refused.contains("车位数少于授权数"), refused);
        assertNull(authOf("京S" + a).getParkParkingSpace());
    }
}
