package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkDeviceOptionBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkDeviceOption;
import com.zk.stubs.device.DeviceServiceStandIn;

/** 车场参数设置与黑白名单 */
class ParkParkingLotSetActionTest extends ConfigTestBase {

    /** getParam 页面提交的设置 (参数名 = 设置键, 支付域名的参数名为 wxDomain; 照片路径不提交: 空时保持原值) */
    private static final String[] KEYS = ("parkingLotModel displayParkingSpace companyName fixedCarWarningDay entryPrecision defaultPlate "
        + "parkCarTypeIds consumptionDiscount fixedCarGoMore temporaryCarGoMore printReceipts fixedIntoTemporary fixedFeeScale fixedStatistical "
        + "shift manualProcess chargeOpen notAppearDay customCurrency viewCode domain showParkingLot showSmallParkingLot vioceCarNumber "
        + "vioceProvince firstLineDisplayColor secondLineDisplayColor oneChannelWaitTime normalModelWaitTime recordPrecision").split(" ");

    /**
     * The services merge and delete the rows that trigger the settings refusals, and read plate
     * entries back.
     */
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkCarTypeBiz parkCarTypeBiz;
    @Autowired
    private IParkDeviceOptionBiz parkDeviceOptionBiz;
    @Autowired
    private IParkBlackWhiteBiz parkBlackWhiteBiz;

    /** 当前设置作为表单参数, extra (名, 值...) 覆盖或添加 */
    private String[] form(String... extra) {
        // LinkedHashMap keeps KEYS order, and put on an existing key keeps its position. So
        // form("companyName", "C1") replaces that value in place, while a name not in KEYS, such
        // as onlineFlag, is appended at the end.
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String key : KEYS) {
            // Each value is read from the property park.<key>; only domain is posted under the
            // name wxDomain.
            p.put("domain".equals(key) ? "wxDomain" : key, PropertiesUtil.getValue("park." + key));
        }
        // extra is read in name-value pairs; an odd length throws ArrayIndexOutOfBoundsException
        // at extra[i + 1].
        for (int i = 0; i < extra.length; i += 2) {
            p.put(extra[i], extra[i + 1]);
        }
        List<String> list = new ArrayList<String>();
        // Flattened into name, value, name, value, the shape the action helpers take.
        p.forEach((k, v) -> { list.add(k); list.add(v); });
        return list.toArray(new String[0]);
    }

    @Test
    void lotSettingsAreSavedAndTheirRefusals() throws Exception {
        // Kept so the company name can be put back after the change below.
        String oldName = PropertiesUtil.getValue("park.companyName");
        assertEquals("true", body("park_isModelExistParkAuthorize.action"));
        page("name=\"companyName\"", "park_getParamParkParkingLotSet.action");
        // The save updates park.companyName right away, and the settings page then shows the new
        // value; the next save restores the old one.
        ok("park_editParkParkingLotSet.action", form("companyName", "C" + sfx));
        assertEquals("C" + sfx, PropertiesUtil.getValue("park.companyName"));
        page("value=\"C" + sfx + "\"", "park_getParamParkParkingLotSet.action");
        ok("park_editParkParkingLotSet.action", form("companyName", oldName));
        // 盘符 = 第一个分隔符前的部分 (为 Windows 盘符写的: 这里用工作目录下的相对路径)
        assertTrue(body("park_getDiskInfoParkParkingLotSet.action", "disk", "src/main").contains("\"validator\":true"));
        // The first part before the separator, "no" plus sfx, does not exist, so validator is
        // false.
        assertTrue(body("park_getDiskInfoParkParkingLotSet.action", "disk", "no" + sfx + "/x").contains("\"validator\":false"));

        // 在线模式: 有不支持离线的相机时不改
        ParkDevice dev = new ParkDevice();
        // A status-1 device with the option supportOffline set to 0 is what blocks leaving online
        // mode.
        dev.setName("D" + sfx);
        dev.setIpAddress(ip());
        dev.setStatus((short) 1);
        dev = parkDeviceBiz.merge(dev);
        ParkDeviceOption opt = new ParkDeviceOption();
        opt.setOptionName("supportOffline");
        opt.setOptionValue("0");
        opt.setParkDevice(dev);
        opt = parkDeviceOptionBiz.merge(opt);
        // Posting onlineFlag 0 answers 400, and park.onlineFlag stays "1".
        assertEquals("400", ret("park_editParkParkingLotSet.action", form("onlineFlag", "0")).getString("ret"));
        assertEquals("1", PropertiesUtil.getValue("park.onlineFlag"));
        // The option row refers to the device, so it is removed before the device.
        parkDeviceOptionBiz.deleteById(opt.getId());
        parkDeviceBiz.deleteById(dev.getId());

        // 多车位改回单车位: 有固定车授权时不改
        ParkAuthorize auth = new ParkAuthorize();
        // A fixed-car authorization with the monthA type blocks going back to the single-lot
        // model.
        auth.setParkCarType(parkCarTypeBiz.findUniqueBy("code", "monthA"));
        auth = parkAuthorizeBiz.merge(auth);
        // Forcing "many" makes "one" the change under test.
        PropertiesUtil.setProperty("park.parkingLotModel", "many");
        try {
            // The change to "one" answers 400 and the stored model stays "many".
            assertTrue(ret("park_editParkParkingLotSet.action", form("parkingLotModel", "one")).getString("ret").equals("400"));
            assertEquals("many", PropertiesUtil.getValue("park.parkingLotModel"));
        } finally {
            // The finally block restores "one" and removes the authorization even when an
            // assertion fails.
            PropertiesUtil.setProperty("park.parkingLotModel", "one");
            parkAuthorizeBiz.deleteById(auth.getId());
        }
    }

    @Test
    void qrCodeCheckIsRefusedWithoutALicence() throws Exception {
        // The whole answer must equal the no-formal-licence message for online payment.
        assertEquals("未获得正式许可，不能使用在线支付", ok("park_createQRCodeParkParkingLotSet.action"));
    }

    @Test
    void blackAndWhitePlates() throws Exception {
        page("\"ParkBlackWhite\"", "park_listParkBlackWhite.action");
        page("entity.carArea", "park_getByIdParkBlackWhite.action");
        ParkDevice cam = camera(null);
        // State 1 with a validity window; the plate is 京 followed by A and sfx.
        ok("park_editParkBlackWhite.action", "entity.carArea", "京", "entity.carNumber", "京A" + sfx, "entity.state", "1",
                "entity.stratTime", "2024-01-01 00:00:00", "entity.endTime", "2099-01-01 00:00:00");
        assertTrue(DeviceServiceStandIn.plateList(cam.getIpAddress(), 1).contains("京A" + sfx));
        Integer id = idOf("ParkBlackWhite", "entity.carNumber", "京A" + sfx);
        // The edit page shows the plate split into area 京 and the rest, A plus sfx.
        assertTrue(page("value=\"A" + sfx + "\"", "park_getByIdParkBlackWhite.action", "id", id.toString()).contains("value=\"京\""));
        assertEquals("false", body("park_isExistParkBlackWhite.action", "name", "京A" + sfx));
        // The sync for state 1 is only checked for success.
        ok("park_syncBlackWhitelistParkBlackWhite.action", "state", "1");
        ok("park_delParkBlackWhite.action", "ids", id.toString());
        assertNull(parkBlackWhiteBiz.get(id));
        // After delete, the plate is also gone from the device's list.
        assertFalse(DeviceServiceStandIn.plateList(cam.getIpAddress(), 1).contains("京A" + sfx));
        // Removes the camera created above.
        ok("park_delParkDevice.action", "ids", cam.getId().toString());
    }
}
