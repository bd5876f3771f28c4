/*
 * Shared base for config-page tests. Each instance gets a random six-character suffix that keeps
 * the names of its rows apart. Builders create a lot, big area and entrance chain, and a camera
 * that is saved and then opened through the device service. The other helpers post through
 * ParkTestBase's body and parse {ret,msg} replies, grid rows and rendered pages. idOf and ok
 * assert on the reply, so callers get a value only when the action behaved as expected.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.init.ControllerHolderInit;

/** 配置界面测试的小帮手: 唯一名、{ret,msg} 答复、表格 JSON 与页面. */
abstract class ConfigTestBase extends ParkTestBase {

    /** 本次运行唯一的后缀 */
    protected final String sfx = UUID.randomUUID().toString().substring(0, 6);

    /**
     * The biz beans used by the builders to save each link of the chain.
     */
    @Autowired
    protected IParkParkingLotBiz parkParkingLotBiz;
    @Autowired
    protected IParkParkingAreaBiz parkParkingAreaBiz;
    @Autowired
    protected IParkEntranceAreaBiz parkEntranceAreaBiz;
    @Autowired
    protected IParkDeviceBiz parkDeviceBiz;
    /**
     * Opens a saved device the same way devices loaded at startup are opened.
     */
    @Autowired
    protected ControllerHolderInit controllerHolderInit;

    /** 一个 10.x.x.x 地址 */
    /** 新车场 -> 大车场区域 -> 入口区域 (没有界面建入口区域) */
    protected ParkEntranceArea newEntrance() {
        ParkParkingLot lot = new ParkParkingLot();
        lot.setName("L" + sfx);
        // Each merge result is kept and used for the next link, so the child refers to the saved
        // parent.
        lot = parkParkingLotBiz.merge(lot);
        ParkParkingArea area = new ParkParkingArea();
        area.setName("A" + sfx);
        area.setParkingLot(10);
        area.setAreaType((short) 0);
        area.setParkParkingLot(lot);
        area = parkParkingAreaBiz.merge(area);
        ParkEntranceArea ent = new ParkEntranceArea();
        ent.setName("E" + sfx);
        ent.setParkParkingArea(area);
        return parkEntranceAreaBiz.merge(ent);
    }

    /** 数据库里的相机 (可绑定通道), 由设备服务打开 (同启动时载入的设备) */
    protected ParkDevice camera(ParkChannel channel) throws InterruptedException {
        ParkDevice dev = new ParkDevice();
        dev.setName("D" + sfx);
        dev.setIpAddress(ip());
        dev.setPort(80);
        dev.setStatus((short) 1);
        dev.setDisplayType((short) 0);
        dev.setPriorities((short) 0);
        dev.setAvoption((short) 0);
        dev.setParkChannel(channel);
        dev = parkDeviceBiz.merge(dev);
        // addDevice must return a positive value for the camera to count as opened.
        assertTrue(controllerHolderInit.addDevice(dev) > 0);
        // 上线后回调线程读版本并保存设备 (用上线时读到的行): 等它写完, 免得盖掉测试随后的改动
        for (int i = 0; i < 100 && parkDeviceBiz.get(dev.getId()).getFirmVersion() == null; i++) {
            Thread.sleep(100);
        }
        // Reads the row again, so the caller holds what the callback saved rather than the stale
        // merge result.
        return parkDeviceBiz.get(dev.getId());
    }

    /** 参数表 a 后接 b */
    protected static String[] join(String[] a, String... b) {
        // copyOf pads with nulls that arraycopy then overwrites; for example {x,1} joined with
        // {count,1000} gives {x,1,count,1000}.
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** {ret, msg} 答复 */
    protected JSONObject ret(String url, String... params) throws Exception {
        // The reply is parsed as JSON, so a non-JSON reply fails here.
        return new JSONObject(body(url, params));
    }

    /** 答复 ret 为 ok, 返回 msg */
    protected String ok(String url, String... params) throws Exception {
        JSONObject r = ret(url, params);
        // The whole reply is the failure message, so a refusal shows its msg.
        assertEquals("ok", r.getString("ret"), r.toString());
        return r.getString("msg");
    }

    /** park_getAll<entity>.action 的行 */
    protected JSONArray rows(String entity, String... params) throws Exception {
        // count 1000 is appended so that a single page holds every row the filters match.
        return new JSONObject(body("park_getAll" + entity + ".action", join(params, "count", "1000"))).getJSONArray("rows");
    }

    /** 按筛选参数取唯一一行的 id */
    protected Integer idOf(String entity, String... params) throws Exception {
        JSONArray rows = rows(entity, params);
        // On failure the matched rows are printed, which shows why there was not exactly one.
        assertEquals(1, rows.length(), rows.toString());
        return rows.getJSONObject(0).getInt("id");
    }

    /** 页面 (FreeMarker 视图) 渲染成功且含 text */
    protected String page(String text, String url, String... params) throws Exception {
        String html = body(url, params);
        int err = html.indexOf("FreeMarker template error");
        // On a template error, the failure shows up to 1500 characters from the error marker. The
        // message supplier runs only on failure, when err is not negative.
        assertTrue(err < 0, () -> html.substring(err, Math.min(html.length(), err + 1500)));
        // The closing html tag must be present as well, which catches pages cut short by a render
        // failure.
        assertTrue(html.contains("</html>") && html.contains(text), html);
        return html;
    }
}
