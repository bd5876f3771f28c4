/*
 * Adds a vehicle with a card to a person through the edit action. It then checks that plate and
 * card appear in the search, pick and list actions and in the pages, and renames the plate. The
 * second test covers refusals: a seventh plate for a person who already has six, a plate taken by
 * someone else, a card already bound, and an authorized plate in a batch delete. It also covers
 * renaming an authorized plate.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.entity.ParkCarNumber;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 任务 15: 人员的车辆 (车牌, 卡), 人员与卡的选择 */
class ParkCarNumberActionTest extends ParkPersonTestBase {

    @Autowired
    private IPersCardBiz persCardBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    @Test
    void aVehicleIsAddedToAPersonListedPickedAndRenamed() throws Exception {
        String a = uniq();
        PersPerson p = person();
        String pin = p.getPin();
        PersCard card = new PersCard();
        card.setCardNo("K" + a);
        card.setPerson(p);
        persCardBiz.merge(card);
        // Before it is bound, the card is offered as an option for the person.
        assertTrue(body("park_getCardByPinParkPerson.action", "pin", pin).contains(">K" + a + "<"));

        assertTrue(body("park_editParkCarNumber.action", "personPin", pin, "entity.carNumber", "京E" + a,
                "entity.cardNo", "K" + a).contains("\"ok\""));
        ParkCarNumber plate = plate("京E" + a);
        // The plate's area is taken from its first character.
        assertEquals("京", plate.getCarArea());
        assertEquals(p.getId(), plate.getParkPerson().getId());

        // Searching with the plate minus its first character still finds it.
        String all = body("park_getAllParkCarNumber.action", "filterIds", "-1", "entity.carNumber", "E" + a);
        assertTrue(all.contains("京E" + a), all);
        assertTrue(body("park_getSearchCarNumberParkCarNumber.action", "pin", pin).contains(">京E" + a + "<"));
        assertTrue(body("park_getSearchCarNumberParkCarNumber.action", "pinEdit", pin).contains(">京E" + a + "<"));
        assertTrue(body("park_getCarNumberByPinParkCarNumber.action", "pin", pin).contains(">京E" + a + "<"));
        // For a plate or card already in use these checks answer false, while a person who has a
        // plate answers true.
        assertEquals("false", body("park_isExistParkCarNumber.action", "carNumber", "京E" + a));
        assertEquals("false", body("park_isExistCardParkCarNumber.action", "cardNo", "K" + a));
        assertEquals("true", body("park_isExistCarNumberParkCarNumber.action", "pin", pin));
        // 已绑定的卡只在编辑它时列出
        assertTrue(!body("park_getCardByPinParkPerson.action", "pin", pin).contains("K" + a));
        assertTrue(body("park_getCardByPinParkPerson.action", "pin", pin, "cardNoOld", "K" + a).contains("K" + a));

        assertTrue(body("park_getAllParkPerson.action", "filterIds", "-1", "entity.person.pin", pin,
                "cellMethods", "getCarNumberByParkPersonId").contains("京E" + a));
        assertTrue(body("park_getSearchPersonParkPerson.action", "name", pin).contains("value=\"" + pin + "\""));

        // 页面: 列表, 人员的车辆, 车辆编辑, 添加车辆
        assertTrue(page("park_listParkPerson.action").contains("entity: \"ParkPerson\""));
        assertTrue(page("park_listParkCarNumber.action").contains("entity: \"ParkCarNumber\""));
        assertTrue(page("park_getByIdParkPerson.action", "id", p.getId().toString()).contains("京E" + a));
        assertTrue(page("park_getByIdParkCarNumber.action", "id", plate.getId().toString()).contains(pin));
        assertTrue(page("park_getByIdParkCarNumber.action").contains("personPin"));
        assertTrue(page("park_getParkPersonInfoByIdParkCarNumber.action", "id", p.getId().toString()).contains("E" + a));

        // 改车牌
        assertTrue(body("park_editParkCarNumber.action", "personPin", pin, "entity.id", plate.getId().toString(),
                "entity.carNumber", "京H" + a, "entity.cardNo", "K" + a).contains("\"ok\""));
        // Same id with a new number: the edit updates the row in place.
        assertEquals("京H" + a, parkCarNumberBiz.get(plate.getId()).getCarNumber());
    }

    @Test
    void duplicatesASeventhPlateAndDeletingAnAuthorizedPlateAreRefused() throws Exception {
        String a = uniq();
        // A person with six plates, numbered 1 through 6.
        PersPerson p = person("1" + a, "2" + a, "3" + a, "4" + a, "5" + a, "6" + a);
        String seventh = body("park_editParkCarNumber.action", "personPin", p.getPin(), "entity.carNumber", "京7" + a);
        // The refusal is 400 and mentions 6.
        assertTrue(seventh.contains("\"400\"") && seventh.contains("6"), seventh);

        PersPerson q = person();
        // 京1 already belongs to p, so q cannot add it.
        assertTrue(body("park_editParkCarNumber.action", "personPin", q.getPin(), "entity.carNumber", "京1" + a)
                .contains("\"400\""));
        assertTrue(body("park_editParkCarNumber.action", "personPin", q.getPin(), "entity.carNumber", "京8" + a,
                "entity.cardNo", "C" + a).contains("\"ok\""));
        // Card C is bound to 京8, so a second plate using it is refused and not saved.
        assertTrue(body("park_editParkCarNumber.action", "personPin", q.getPin(), "entity.carNumber", "京9" + a,
                "entity.cardNo", "C" + a).contains("\"400\""));
        assertNull(plate("京9" + a));

        assertTrue(authorize(p, "京1" + a, "2030-12-31").contains("\"ok\""));
        // The batch deletes 京2 but keeps 京1, which is authorized; the 500 reply names 京1.
        String del = body("park_delParkCarNumber.action", "ids", plate("京1" + a).getId() + "," + plate("京2" + a).getId());
        assertTrue(del.contains("\"500\"") && del.contains("京1" + a), del);
        assertNotNull(plate("京1" + a));
        assertNull(plate("京2" + a));

        // 已授权的车牌改号: 先在设备上换掉授权的车牌, 再存
        assertTrue(body("park_editParkCarNumber.action", "personPin", p.getPin(), "entity.id", plate("京1" + a).getId().toString(),
                "entity.carNumber", "京0" + a).contains("\"ok\""));
        // The authorization follows the plate to its new number.
        assertNotNull(parkAuthorizeBiz.getAuthorByCarNumber("京0" + a));
    }
}
