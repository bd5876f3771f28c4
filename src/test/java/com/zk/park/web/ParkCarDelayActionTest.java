/*
 * Authorizes two plates of one person, one ending in three days and one in 2030. It checks that
 * only the near one appears in the delay list with its warning days. It then extends that
 * authorization and checks the stored end date, the added debt, the unchanged start and a level
 * record of type 2.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 任务 19: 将到期的固定车延期 */
class ParkCarDelayActionTest extends ParkPersonTestBase {

    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkLevelRecordBiz parkLevelRecordBiz;

    @Test
    void aFixedCarAboutToExpireIsListedAndExtended() throws Exception {
        String a = uniq(), soon = "京U" + a, later = "京V" + a;
        PersPerson p = person("U" + a, "V" + a);
        // An end date three days from today puts the plate inside the delay list's warning window;
        // 2030 keeps the other plate out.
        authorize(p, soon, LocalDate.now().plusDays(3).toString());
        authorize(p, later, "2030-12-31");
        String list = body("park_getAllParkCarDelay.action", "orderBy", "id desc", "cellMethods", "getWarnDayById");
        assertTrue(list.contains(soon) && !list.contains(later), list);
        // Both 3 and 4 are accepted as the warning days for an end date three days ahead.
        assertTrue(list.contains("\"getWarnDayById\":\"3\"") || list.contains("\"getWarnDayById\":\"4\""), list);
        assertTrue(page("park_listParkCarDelay.action").contains("getWarnDayById"));

        ParkAuthorize auth = parkAuthorizeBiz.findUniqueBy("parkCarNumber.id", plate(soon).getId());
        assertTrue(page("park_getByIdParkCarDelay.action", "id", auth.getId().toString()).contains(soon));
        assertTrue(body("park_editParkCarDelay.action", "parkAuthorize.id", auth.getId().toString(),
                "delayEndTime", "2031-01-31", "delayDebt", "50.5").contains("\"ok\""));
        auth = parkAuthorizeBiz.get(auth.getId());
        // The new end day is stored at its last second.
        assertEquals(Timestamp.valueOf("2031-01-31 23:59:59"), auth.getEndTime());
        // The delay debt is added to what was owed: 150.5 means 50.5 went on top of the 100
        // already there.
        assertEquals(150.5, auth.getDebt());
        assertEquals(Timestamp.valueOf("2024-01-01 00:00:00"), auth.getStratTime());
        assertEquals(1, parkLevelRecordBiz.findBy(new String[] {"personId", "operateType"}, new Object[] {p.getId(), (short) 2}).size());
        // Once extended to 2031, the plate drops out of the delay list.
        assertTrue(!body("park_getAllParkCarDelay.action", "orderBy", "id desc").contains(soon));
    }
}
