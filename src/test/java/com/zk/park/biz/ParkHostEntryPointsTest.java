/*
 * Calls entry points that the platform or other modules reach by bean name or interface, checking
 * only the park side of each call. One test drives the video module's white-list add,
 * duplicate-add and delete. Another checks that the person service can find the park person hook.
 * The third compares the licence count with a direct SQL count of enabled devices.
 */
package com.zk.park.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkDevice;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.innerinvoke.ParkPersonInnerInvoke;
import com.zk.park.util.ParkConstUtil;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;

import javax.sql.DataSource;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** 平台或其他模块按 bean 名与接口调用的入口, 测试只做宿主那一步. */
class ParkHostEntryPointsTest extends ParkTestBase {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private DataSource dataSource;

    @Test
    void videoModuleAddsAndDeletesWhiteListEntries() throws Exception {
        // 程序启动时库里的相机都已打开 (createService); 别的测试直接放入、尚未打开的相机行同样打开
        for (ParkDevice dev : context.getBean(IParkDeviceBiz.class).getAll()) {
            // allDeviceMap is keyed by IP, so only cameras not yet opened are connected, and
            // devices opened at startup are not connected twice.
            if (!ControllerHolderInit.allDeviceMap.containsKey(dev.getIpAddress())) {
                context.getBean(ControllerHolderInit.class).connDevWS(dev);
            }
        }
        IParkBlackWhiteBiz biz = context.getBean("parkBlackWhiteBiz", IParkBlackWhiteBiz.class);
        String plate = "京W" + ParkRows.uid();
        // An add request with type "0", a window reaching 2099 and an empty oldLicense.
        JSONObject add = new JSONObject().put("option", "add").put("type", "0").put("license", plate)
                .put("fromTime", "2020-01-01 00:00:00").put("toTime", "2099-01-01 00:00:00").put("oldLicense", "");
        assertEquals(0, biz.sendBlackWhiteFromVis(add));
        assertEquals(ParkConstUtil.OPEN_TYPE_WHITE, biz.findUniqueBy("carNumber", plate).getState());
        // A second add of the same plate returns -1 and creates no second row.
        assertEquals(-1, biz.sendBlackWhiteFromVis(add)); // 同一车牌再加
        // The delete body is a copy of the add body made through toString, so changing option
        // leaves the add object untouched.
        assertEquals(0, biz.sendBlackWhiteFromVis(new JSONObject(add.toString()).put("option", "del")));
        assertEquals(0, biz.findBy("carNumber", plate).size());
    }

    @Test
    void personServiceFindsTheParkHook() {
        assertTrue(context.getBeansOfType(PersPersonInnerInvokeAbstract.class).values().stream()
                .anyMatch(hook -> hook instanceof ParkPersonInnerInvoke));
    }

    @Test
    void licenceGuardCountsEnabledCameras() {
        IParkDeviceLicenseBiz biz = context.getBean("parkDeviceLicenseBiz", IParkDeviceLicenseBiz.class);
        ParkDevice dev = new ParkDevice();
        dev.setName("cam" + ParkRows.uid());
        dev.setIpAddress(ip());
        dev.setPort(80);
        dev.setVendorsType("1");
        dev.setStatus(ParkConstUtil.ENABLED);
        IParkDeviceBiz deviceBiz = context.getBean(IParkDeviceBiz.class);
        dev = deviceBiz.merge(dev);
        // The expected value counts rows with status 1 straight from the table, including the
        // device just merged.
        assertEquals(new JdbcTemplate(dataSource).queryForObject("select count(*) from park_device where status = 1",
                Integer.class), biz.getBeforeLicensedCount());
        // The camera was never opened here, so removing it keeps other tests from finding an
        // unconnected enabled device.
        deviceBiz.delete(dev); // 未打开的相机行不留给别的测试

    }
}
