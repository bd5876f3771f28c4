/*
 * Saves and deletes persons through persPersonBiz and checks the park records kept with them. A
 * park person exists under the same id, and plates are added, renamed or removed through the
 * savePerson parameter map. Plates go with the person on deletion, and deletion is refused while
 * the person holds an authorization. plate looks a plate up by its full number and gives null once
 * it is gone.
 */
package com.zk.park.innerinvoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.exception.ZKBusinessException;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.web.ParkPersonTestBase;
import com.zk.pers.entity.PersPerson;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 任务 14: 人员模块保存/删除人员时, 停车模块的钩子 (ParkPersonInnerInvoke) 跟着改停车人员与车牌 */
class ParkPersonInnerInvokeTest extends ParkPersonTestBase {

    @Autowired
    private IParkPersonBiz parkPersonBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    @Test
    void savingAndDeletingAPersonKeepsParkPersonAndPlatesInStep() {
        String a = uniq(), b = uniq();
        PersPerson p = person("A" + a, "");
        // The park person carries the same id as the person.
        assertNotNull(parkPersonBiz.get(p.getId()));
        ParkCarNumber plate = plate("京A" + a);
        assertEquals(p.getId(), plate.getParkPerson().getId());
        assertEquals(1, parkCarNumberBiz.findBy("parkPerson.id", p.getId()).size());

        // 改名的车牌 (同 id) 与新加的车牌
        Map<String, Object> params = new HashMap<String, Object>();
        // parkCarNumbers lists the row prefixes, and each row's fields are keyed as prefix#field.
        // Row x carries the existing plate's id, so that plate is renamed in place. Row y has no
        // id and becomes a new plate.
        params.put("parkCarNumbers", "x,y");
        params.put("x#id", plate.getId().toString());
        params.put("x#carArea", "京");
        params.put("x#carNumber", "B" + a);
        params.put("y#carArea", "京");
        params.put("y#carNumber", "C" + b);
        persPersonBiz.savePerson(p, params);
        // carArea and carNumber are joined into the stored number, so 京 and "B" + a give "京B" + a
        // under the same id.
        assertEquals("京B" + a, parkCarNumberBiz.get(plate.getId()).getCarNumber());
        assertNotNull(plate("京C" + b));

        // delCar 删除车牌
        params.clear();
        // The map is cleared first so rows x and y are not sent again, and delCar names the id of
        // the plate to remove.
        params.put("delCar", plate.getId().toString());
        persPersonBiz.savePerson(p, params);
        assertNull(parkCarNumberBiz.get(plate.getId()));

        // Deleting the person also removes the park person and the one plate still left.
        persPersonBiz.delPerson(p.getId().toString());
        assertNull(parkPersonBiz.get(p.getId()));
        assertNull(plate("京C" + b));
    }

    @Test
    void deletingAPersonWithAuthorizationsIsRefused() throws Exception {
        String a = uniq();
        PersPerson p = person("D" + a);
        // The authorization call answers with JSON text containing "ok".
        assertTrue(authorize(p, "京D" + a, "2030-12-31").contains("\"ok\""));
        // The refusal comes as a ZKBusinessException and leaves the park person and its single
        // authorization in place.
        assertThrows(ZKBusinessException.class, () -> persPersonBiz.delPerson(p.getId().toString()));
        assertNotNull(parkPersonBiz.get(p.getId()));
        assertEquals(1, parkAuthorizeBiz.findBy("parkPerson.id", p.getId()).size());
    }
}
