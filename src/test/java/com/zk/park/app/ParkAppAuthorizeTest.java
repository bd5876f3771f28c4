/*
 * Drives the App /v1 endpoints for owners, fixed-car authorizations, renewals and cancellations,
 * using a token from AuthSignInStandIn.appToken(). The first test builds an entrance, a free
 * space, an owner with two plates and a second owner with status 1. It authorizes both plates,
 * renews one, cancels the other, and shows that logout is refused while the car is inside. The
 * second test attaches a temporary-car authorization to a new entrance, re-posts the entrance ids
 * that were linked before, and deletes the new entrance's link rows in finally.
 */
package com.zk.park.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.auth.signin.AuthSignInStandIn;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

/** App 授权、延期、注销与车主 (令牌由平台签发, 解出用户) */
class ParkAppAuthorizeTest extends ParkMvcTestBase {

    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Test
    void authorizationsRenewalsAndOwners() throws Exception {
        String tag = uniq();
        String token = AuthSignInStandIn.appToken();
        ParkEntranceArea entrance = newEntranceArea(tag);
        ParkParkingSpace space = new ParkParkingSpace();
        space.setSpaceName("位" + tag);
        space.setStatus((short) 0);
        space.setParkParkingArea(entrance.getParkParkingArea());
        save(space);
        PersPerson person = new PersPerson();
        person.setPin("P" + tag);
        person.setName("车主" + tag);
        // Plate rows for savePerson: parkCarNumbers lists the row keys, and each key prefixes
        // #carArea and #carNumber. The stored plate is the area followed by the number, e.g. 闽 + A
        // + tag.
        Map<String, Object> cars = new HashMap<String, Object>();
        cars.put("parkCarNumbers", "r1,r2");
        cars.put("r1#carArea", "闽");
        cars.put("r1#carNumber", "A" + tag);
        cars.put("r2#carArea", "闽");
        cars.put("r2#carNumber", "B" + tag);
        PersDepartment dept = new PersDepartment();
        dept.setName("部门" + tag);
        dept.setStatus((short) 0);
        person.setDept(save(dept));
        person = keep(persPersonBiz.savePerson(person, cars));
        keep(one("from ParkPerson where id = ?1", person.getId()));
        // Has the same name as person and a pin that extends P + tag, but status 1; the single row
        // expected below shows it is left out.
        PersPerson gone = new PersPerson();
        gone.setPin("P" + tag + "D");
        gone.setName("车主" + tag);
        gone.setDept(dept);
        gone.setStatus((short) 1);
        gone = keep(persPersonBiz.savePerson(gone, new HashMap<String, Object>()));
        keep(one("from ParkPerson where id = ?1", gone.getId()));

        // 车主 (已删除的人员不列出)、其未授权车牌、空闲车位
        JSONObject page = app("/v1/getParkPerson", "{\"name\":\"P" + tag + "\",\"token\":\"" + token + "\"}").getJSONObject("data");
        assertEquals(1, page.getJSONArray("rows").length());
        assertEquals("车主" + tag, page.getJSONArray("rows").getJSONObject(0).getString("personName"));
        String plates = postJson("/v1/getCarNumberByPersonPin", "{\"personPin\":\"P" + tag + "\"}");
        assertTrue(plates.contains("闽A" + tag) && plates.contains("闽B" + tag), plates);
        assertTrue(postJson("/v1/getParkParkingSpace", "{\"condition\":\"位" + tag + "\"}").contains("\"parkSpaceId\":" + space.getId()));

        // 两个固定车授权, 三天后到期
        ParkCarType month = (ParkCarType) one("from ParkCarType where code = 'monthA'");
        // The end date is three days out, so plate A shows up in the delay list further down.
        String end = LocalDate.now().plusDays(3).toString();
        for (String plate : new String[] {"A", "B"}) {
            Integer carId = (Integer) one("select id from ParkCarNumber where carNumber = ?1", "闽" + plate + tag);
            // Only plate A gets the parking space. The request key is spelled stratTime, and debt
            // starts at 100.
            assertEquals("OK", app("/v1/editFixCarLience", "{\"personId\":" + person.getId() + ",\"carNumberId\":" + carId
                    + (plate.equals("A") ? ",\"parkSpaceId\":" + space.getId() : "") + ",\"entranceAreaId\":\"" + entrance.getId()
                    + "\",\"token\":\"" + token + "\",\"parkCarTypeId\":" + month.getId() + ",\"stratTime\":\"2024-01-01\",\"endTime\":\""
                    + end + "\",\"debt\":100}").getString("ret"));
        }
        ParkAuthorize a = keep((ParkAuthorize) one("from ParkAuthorize where parkCarNumber.carNumber = ?1", "闽A" + tag));
        ParkAuthorize b = keep((ParkAuthorize) one("from ParkAuthorize where parkCarNumber.carNumber = ?1", "闽B" + tag));
        // Once both plates are authorized, the plate lookup answers with the already-authorized
        // message.
        assertEquals(PageUtil.i18n("${park_authorize_editAuthorized}"),
                app("/v1/getCarNumberByPersonPin", "{\"personPin\":\"P" + tag + "\"}").getString("message"));
        assertTrue(postJson("/v1/getParkAuthorize", "{\"pageSize\":1000,\"token\":\"" + token + "\"}").contains("\"parkCarNumber\":\"闽A" + tag + "\""));
        JSONObject one = app("/v1/getParkAuthorizeById", "{\"id\":" + a.getId() + "}").getJSONObject("data");
        // entranceAreaId comes back as a string.
        assertEquals(String.valueOf(entrance.getId()), one.getString("entranceAreaId"));
        assertEquals("位" + tag, one.getString("parkSpaceName"));

        // 将到期: 延期列表, 延期, 取消延期 (注销)
        String delays = postJson("/v1/getParkCarDelay", "{\"pageSize\":1000,\"token\":\"" + token + "\"}");
        assertTrue(delays.contains("\"parkCarNumber\":\"闽A" + tag + "\""), delays);
        assertEquals(end, app("/v1/getParkCarDelayById", "{\"id\":" + a.getId() + "}").getJSONObject("data").getString("endTime"));
        String later = LocalDate.now().plusDays(60).toString();
        // Renewal adds delayMoney to the debt and moves the end to the last second of the new day:
        // 100 + 50 = 150, with the end at later 23:59:59.
        assertEquals("OK", app("/v1/editParkCarDelay", "{\"id\":" + a.getId() + ",\"token\":\"" + token
                + "\",\"delayMoney\":\"50\",\"delayTime\":\"" + later + "\"}").getString("ret"));
        a = (ParkAuthorize) one("from ParkAuthorize where id = ?1", a.getId());
        assertEquals(Timestamp.valueOf(later + " 23:59:59"), a.getEndTime());
        assertEquals(150.0, a.getDebt());
        // Cancelling plate B passes its id as a string and deletes the authorization row.
        assertEquals("OK", app("/v1/FixCarCancel", "{\"id\":\"" + b.getId() + "\",\"token\":\"" + token + "\"}").getString("ret"));
        assertNull(one("from ParkAuthorize where id = ?1", b.getId()));

        // 车在场内不能注销; 出场后可注销
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber("闽A" + tag);
        in.setStatus((short) 1);
        in.setChannelState((short) 1);
        in.setCheckInTime(new Timestamp(System.currentTimeMillis()));
        save(in);
        String logout = "{\"id\":" + a.getId() + ",\"token\":\"" + token + "\"}";
        JSONObject refused = app("/v1/parkAuthorizeLogout", logout);
        assertEquals("400", refused.getString("ret"));
        assertTrue(refused.getString("message").contains("P" + tag) && refused.getString("message").endsWith(ApplicationContextUtil.getValue("park_authorize_noLogout")));
        dropKept(in);
        assertEquals("OK", app("/v1/parkAuthorizeLogout", logout).getString("ret"));
        assertNull(one("from ParkAuthorize where id = ?1", a.getId()));

        // 非平台签发的令牌: 不给数据
        assertThrows(Exception.class, () -> postJson("/v1/getParkAuthorize", "{\"token\":\"not-a-token\"}"));
    }

    @Test
    void temporaryCarAuthorization() throws Exception {
        ParkEntranceArea entrance = newEntranceArea(uniq());
        // Reads the entrance ids already linked to tempA authorizations, in a separate session,
        // before anything changes.
        List<?> old;
        try (Session s = sessionFactory.openSession()) {
            old = s.createQuery("select ea.id from ParkAuthorize a join a.parkEntranceAreaSet ea where a.parkCarType.code = 'tempA'").list();
        }
        try {
            String token = AuthSignInStandIn.appToken();
            assertEquals("OK", app("/v1/editTempCarLience", "{\"entranceAreaId\":\"" + entrance.getId() + "\",\"token\":\"" + token + "\"}").getString("ret"));
            // Assumes exactly one tempA authorization row.
            ParkAuthorize temp = (ParkAuthorize) one("from ParkAuthorize a where a.parkCarType.code = 'tempA'");
            JSONObject one = app("/v1/getParkAuthorizeById", "{\"id\":" + temp.getId() + "}").getJSONObject("data");
            assertEquals(String.valueOf(entrance.getId()), one.getString("entranceAreaId"));
            // The existence check answers with the message key PARK_CARDNUM_MSG13 after the
            // temporary authorization has been saved.
            assertEquals("PARK_CARDNUM_MSG13", app("/v1/isTempCarExist", "{}").getString("message"));
            // Re-posts the earlier ids, joined by commas, so the tempA authorization lists them
            // again; skipped when there were none.
            if (!old.isEmpty()) {
                app("/v1/editTempCarLience", "{\"entranceAreaId\":\"" + old.stream().map(String::valueOf).collect(Collectors.joining(","))
                        + "\",\"token\":\"" + token + "\"}");
            }
        } finally {
            // Runs even on failure, removing the new entrance's link rows in a separately
            // committed transaction.
            try (Session s = sessionFactory.openSession()) {
                s.beginTransaction();
                s.createNativeQuery("delete from park_authorize_entrance_area where entrance_area_id = ?1").setParameter(1, entrance.getId()).executeUpdate();
                s.getTransaction().commit();
            }
        }
    }
}
