/*
 * Exercises the app's park-settings endpoints through the MVC base class. The first test builds a
 * setParkParams body from the current properties and saves a new company name. It then reads the
 * settings back and checks that a switch from multi-space to single-space mode is refused while a
 * fixed-car authorization exists. The second test checks car-type and plate-prefix reference data,
 * then the fixed-charge lookup by car type name before and after a charge row is saved. Settings
 * live in global properties, so the first test restores the model and company name in its finally
 * block.
 */
package com.zk.park.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkFixedCharge;

/** App 取/存停车参数与参考数据 */
class ParkAppSettingsTest extends ParkMvcTestBase {

    /**
     * Each key is copied from the property park.<key> into the request body, so a save changes
     * only the fields the test overrides afterwards.
     */
    private static final String[] KEYS = {"companyName", "fixedCarWarningDay", "entryPrecision", "defaultPlate",
        "consumptionDiscount", "fixedCarGoMore", "temporaryCarGoMore", "printReceipts", "fixedIntoTemporary",
        "fixedFeeScale", "fixedStatistical", "shift", "manualProcess", "chargeOpen"};

    /** setParkParams 的正文: 现有设置, 改 companyName 与 parkingLotModel */
    private static String params(String companyName, String model) throws Exception {
        JSONObject body = new JSONObject();
        for (String key : KEYS) {
            body.put(key, PropertiesUtil.getValue("park." + key));
        }
        // parkCarTypeIds is sent as the text "true" or "false", chosen by whether the stored value
        // equals "tempA", rather than as the stored value itself.
        body.put("parkCarTypeIds", "tempA".equals(PropertiesUtil.getValue("park.parkCarTypeIds")) ? "true" : "false");
        // put returns the same JSONObject, so this chain replaces the copied companyName and adds
        // parkingLotModel before serializing.
        return body.put("companyName", companyName).put("parkingLotModel", model).toString();
    }

    @Test
    void paramsAreReadAndSavedAndAModelSwitchIsRefused() throws Exception {
        String model = PropertiesUtil.getValue("park.parkingLotModel");
        String company = PropertiesUtil.getValue("park.companyName");
        try {
            // The uniq() suffix makes the company name new on each run, so the read-back checks
            // below can only pass if this save actually wrote it.
            JSONObject saved = app("/v1/setParkParams", params("公司" + uniq(), model));
            assertEquals("OK", saved.getString("ret"), saved.toString());
            JSONObject data = app("/v1/getParkParams", "{}").getJSONObject("data");
            // The response and the stored property must agree, so getParkParams must read the same
            // property that setParkParams wrote.
            assertEquals(PropertiesUtil.getValue("park.companyName"), data.getString("companyName"));
            assertTrue(data.getString("companyName").startsWith("公司"));
            assertEquals(model, app("/v1/getParkingLotModel", "{}").getJSONObject("data").getString("parkingLotModel"));
            assertEquals("OK", app("/v1/isModelExist", "{}").getString("ret"));

            // 多车位模式下有固定车授权: 不能切回单车位
            ParkAuthorize fixed = new ParkAuthorize();
            // monthA is one of the seeded fixed car types; save() also registers the authorization
            // for deletion after the test.
            fixed.setParkCarType((ParkCarType) one("from ParkCarType where code = 'monthA'"));
            save(fixed);
            // The model is forced to "many" so that the request for "one" is a real change and
            // reaches the refusal path.
            PropertiesUtil.setProperty("park.parkingLotModel", "many");
            JSONObject refused = app("/v1/setParkParams", params(company, "one"));
            assertEquals("400", refused.getString("ret"));
            assertEquals(PageUtil.i18n("${park_parkingLotSet_modelNoChange!}"), refused.getString("message"));
            // After the refusal the stored model is still "many".
            assertEquals("many", PropertiesUtil.getValue("park.parkingLotModel"));

            // With an empty model, isModelExist answers with the setup prompt message instead of a
            // plain OK.
            PropertiesUtil.setProperty("park.parkingLotModel", "");
            assertEquals(PageUtil.i18n("${park_parkingLotModel_tip}"), app("/v1/isModelExist", "{}").getString("message"));
        } finally {
            // Restores both properties even when an assertion above fails, since later tests read
            // the same global settings.
            PropertiesUtil.setProperty("park.parkingLotModel", model);
            PropertiesUtil.setProperty("park.companyName", company);
        }
    }

    @Test
    void referenceData() throws Exception {
        // The raw response text is checked: the fixed type monthA must appear and the temporary
        // type tempA must not.
        String types = postJson("/v1/getParkCarType", "{}");
        assertTrue(types.contains("\"carTypeCode\":\"monthA\"") && !types.contains("tempA"), types);
        assertTrue(postJson("/v1/getParkCarLicensePlate", "{}").contains("{\"licensePlate\":\"京\"}"));

        String tag = uniq();
        ParkCarType type = new ParkCarType();
        type.setName("月租" + tag);
        type.setCode("m" + tag);
        type.setType((short) 1);
        type.setStatus((short) 1);
        save(type);
        // A car type that has no fixed charge yet gives ret 400 with a message that begins with
        // the type's name.
        JSONObject none = app("/v1/getFixCarChargeByCarTypeId", "{\"carTypeName\":\"月租" + tag + "\"}");
        assertEquals("400", none.getString("ret"));
        assertTrue(none.getString("message").startsWith("月租" + tag), none.toString());

        ParkFixedCharge charge = new ParkFixedCharge();
        charge.setName("包月" + tag);
        charge.setParkCarType(type);
        charge.setBillingMethod((short) 1);
        charge.setHourLong((short) 1);
        charge.setAmount(150.5);
        save(charge);
        // Once one charge is saved, the first data row carries that charge's name and amount and
        // the id of the car type it belongs to.
        JSONObject row = app("/v1/getFixCarChargeByCarTypeId", "{\"carTypeName\":\"月租" + tag + "\"}").getJSONArray("data").getJSONObject(0);
        assertEquals("包月" + tag, row.getString("name"));
        assertEquals(150.5, row.getDouble("amount"));
        assertEquals(type.getId().intValue(), row.getInt("parkCarTypeId"));
    }
}
