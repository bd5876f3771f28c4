/*
 * Tests parking lots, the two parking-area screens and parking spaces through their actions.
 * newLot creates a lot named from sfx. newArea creates an area in that lot through either the Ex
 * action or the older area action, depending on the entity name passed. The first test checks the
 * refusals that keep an area with a child area, an entrance area or a space count from being
 * deleted. The second adds numbered spaces to an area and checks the duplicate-number and
 * authorization refusals and the area's space count.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkEntranceArea;

/** 停车场、停车区域 (菜单入口 park_listParkParkingAreaEx.action?type=custom) 与车位 */
class ParkParkingAreaActionTest extends ConfigTestBase {

    @Autowired
    private IParkParkingSpaceBiz parkParkingSpaceBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    /**
     * Also loads the lot list and edit page as a render check before saving a lot named L plus
     * sfx.
     */
    private Integer newLot() throws Exception {
        page("停车场", "park_listParkParkingLot.action");
        page("entity.name", "park_getByIdParkParkingLot.action");
        ok("park_editParkParkingLot.action", "entity.name", "L" + sfx);
        return idOf("ParkParkingLot", "entity.name", "L" + sfx);
    }

    /**
     * entity chooses both the action and the idOf class; "ParkParkingAreaEx" gives
     * park_editParkParkingAreaEx.action. The space count starts at 0, and parent is the parent
     * area's id, or "" for a top-level area.
     */
    private Integer newArea(String entity, String name, String lotId, String type, String parent) throws Exception {
        ok("park_edit" + entity + ".action", "entity.name", name, "entity.parkingLot", "0", "entity.areaType", type,
                "entity.parkParkingLot.id", lotId, "parkParkingAreaParent", parent);
        return idOf(entity, "entity.name", name);
    }

    @Test
    void areasOfALotAndTheirRefusals() throws Exception {
        // The custom area list page must contain the temporary-charge list action.
        page("park_listParkTemporaryCharge.action", "park_listParkParkingAreaEx.action", "type", "custom");
        String lot = newLot().toString();
        Integer big = newArea("ParkParkingAreaEx", "B" + sfx, lot, "0", "");
        // Area type 1 with big as parent; the next line checks that the stored parent is big.
        Integer small = newArea("ParkParkingAreaEx", "S" + sfx, lot, "1", big.toString());
        assertEquals(big, parkParkingAreaBiz.get(small).getParkParkingArea().getId());
        page("S" + sfx, "park_getByIdParkParkingAreaEx.action", "id", small.toString());
        page("B" + sfx, "park_getByIdParkParkingArea.action", "id", big.toString());
        assertTrue(body("park_getParkingJsonParkParkingAreaEx.action").contains("B" + sfx));
        assertTrue(body("park_getFieldTreeJsonParkParkingArea.action", "parkParkingLotId", lot).contains("B" + sfx));

        // 有小车场、有入口区域时不删
        assertTrue(ok("park_delParkParkingAreaEx.action", "ids", big.toString()).contains("下有小车场"));
        // Big was refused because it holds small; next, an entrance under small makes small's
        // delete name small in the refusal.
        ParkEntranceArea ent = new ParkEntranceArea();
        ent.setName("E" + sfx);
        ent.setParkParkingArea(parkParkingAreaBiz.get(small));
        ent = parkEntranceAreaBiz.merge(ent);
        assertTrue(ok("park_delParkParkingAreaEx.action", "ids", small.toString()).contains("S" + sfx + "下有入口区域"));
        // With the entrance removed, small and big are deleted in one call, with small listed
        // before big, and big is then gone.
        parkEntranceAreaBiz.deleteById(ent.getId());
        ok("park_delParkParkingAreaEx.action", "ids", small + "," + big);
        assertNull(parkParkingAreaBiz.get(big));

        // 旧的区域界面: 有车位数时也不删
        Integer old = newArea("ParkParkingArea", "O" + sfx, lot, "0", "");
        // Re-saving the old-screen area with parkingLot 5 gives it a space count, which alone
        // makes its delete refuse with the spaces-set message and keep the row.
        ok("park_editParkParkingArea.action", "entity.id", old.toString(), "entity.name", "O" + sfx, "entity.parkingLot", "5",
                "entity.areaType", "0", "entity.parkParkingLot.id", lot);
        assertTrue(ok("park_delParkParkingArea.action", "ids", old.toString()).contains("已设置车位"));
        assertNotNull(parkParkingAreaBiz.get(old));
    }

    @Test
    void spacesAreAddedAndDeletedInAnArea() throws Exception {
        String lot = newLot().toString();
        String area = newArea("ParkParkingAreaEx", "P" + sfx, lot, "0", "").toString();
        page("P" + sfx, "park_getByIdForSpaceParkParkingArea.action", "id", area);
        page("parkingSpacePrefix", "park_getByIdParkParkingSpace.action");
        page("\"ParkParkingSpace\"", "park_listParkParkingSpace.action");
        // Prefix sfx, start "01" and total 3 create sfx01, sfx02 and sfx03. The area's parkingLot
        // becomes 3, and the filter -1@<area># lists three rows.
        ok("park_editParkParkingSpace.action", "parkingAreaId", area, "parkingSpacePrefix", sfx, "parkingSpaceStart", "01", "parkingSpaceTotal", "3");
        assertEquals(3, parkParkingAreaBiz.get(Integer.valueOf(area)).getParkingLot().intValue());
        assertEquals(3, rows("ParkParkingSpace", "filterIds", "-1@" + area + "#").length());
        // Every space here is named sfx0 followed by a digit, so any random pick contains sfx0.
        assertTrue(body("park_getRandomSpaceParkParkingSpace.action", "parkingAreaId", area).contains(sfx + "0"));
        page("filterIds: \"-1\"", "park_filterParkingSpaceParkParkingSpace.action");

        // 编号重复时不加
        assertEquals("500", ret("park_editParkParkingSpace.action", "parkingAreaId", area, "parkingSpacePrefix", sfx,
                "parkingSpaceStart", "03", "parkingSpaceTotal", "1").getString("ret"));
        // The call above would create sfx03 a second time, so it answers 500. sfx01 is then looked
        // up to test the authorization refusal.
        Integer one = idOf("ParkParkingSpace", "filterIds", "-1", "entity.spaceName", sfx + "01");
        // 已授权的车位不删
        ParkAuthorize auth = new ParkAuthorize();
        // An authorization that points at the space makes its delete answer 500.
        auth.setParkParkingSpace(parkParkingSpaceBiz.get(one));
        auth = parkAuthorizeBiz.merge(auth);
        assertEquals("500", ret("park_delParkParkingSpace.action", "ids", one.toString(), "parkingAreaId", area).getString("ret"));
        parkAuthorizeBiz.deleteById(auth.getId());
        // After the authorization is removed, delete succeeds and the area count drops from 3 to
        // 2.
        ok("park_delParkParkingSpace.action", "ids", one.toString(), "parkingAreaId", area);
        assertEquals(2, parkParkingAreaBiz.get(Integer.valueOf(area)).getParkingLot().intValue());
    }
}
