/*
 * Writes one lot, one area with 7 spaces, one entry and one exit stamped now in that area, a meter
 * payment of 12.34 on that exit, and a Redis count of 7 under the area's key. It then calls the
 * flow, charge and space chart actions for the lot. The checks confirm that each action places
 * these rows at the current hour, month or day.
 */
package com.zk.park.echarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkRedisUtil;

/** 任务 40: 一个停车场 (一个区域) 的流量, 收费与剩余车位图数据; 行由测试写入. */
class ParkChartActionTest extends ParkTestBase {

    @Autowired
    private IParkParkingLotBiz lotBiz;
    @Autowired
    private IParkParkingAreaBiz areaBiz;
    @Autowired
    private IParkRecordinBiz recordinBiz;
    @Autowired
    private IParkRecordoutBiz recordoutBiz;
    @Autowired
    private IParkParkingMeterBiz meterBiz;

    @Test
    void flowChargeAndSpaceCharts() throws Exception {
        // The nanoTime suffix keeps the lot and area names distinct from other rows, and the flow
        // series is checked under that name.
        String name = "chart" + System.nanoTime();
        ParkParkingLot lot = new ParkParkingLot();
        lot.setName(name);
        lot = lotBiz.merge(lot);
        ParkParkingArea area = new ParkParkingArea();
        area.setName(name);
        area.setParkingLot(7); // 车位数 (余位统计任务逐区域读取, 不可为空)
        area.setParkParkingLot(lot);
        area = areaBiz.merge(area);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber(name);
        in.setCheckInTime(now);
        in.setParkingAreaId(area.getId());
        recordinBiz.merge(in);
        ParkRecordout out = new ParkRecordout();
        out.setCarNumber(name);
        out.setCheckOutTime(now);
        out.setParkingAreaId(area.getId());
        ParkParkingMeter meter = new ParkParkingMeter();
        // The meter refers to the exit record that merge returns, which carries its id.
        meter.setParkRecordout(recordoutBiz.merge(out));
        meter.setChargeTime(now);
        meter.setPaymentMethod((short) 1);
        meter.setReceiveAmount(12.34);
        meterBiz.merge(meter);
        // The remaining-space count is stored as the string "7" under PARK_AREAID_ plus the area
        // id.
        ParkRedisUtil.set("PARK_AREAID_" + area.getId(), "7");
        // The hour, month and day are read after the rows are written and used as indexes into the
        // chart arrays.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String lotId = lot.getId().toString();

        JSONObject flow = new JSONObject(body("park_getFlowForEchartParkChart.action", "lotId", lotId, "flowTimeType", "todayFlow", "flowType", "in"));
        JSONArray series = flow.getJSONArray("seriesData");
        assertEquals(name, series.getJSONObject(0).getString("name"));
        // Today's flow has one value per hour, 24 in all, and the single entry sits at index hour.
        assertEquals(1, series.getJSONObject(0).getJSONArray("data").getInt(hour));
        assertEquals(24, flow.getJSONArray("xAxisData").length());
        // 本年按月: 12 个月, 本月出场 1
        JSONObject year = new JSONObject(body("park_getFlowForEchartParkChart.action", "lotId", lotId, "flowType", "out"));
        // Calendar.MONTH counts from 0, so it indexes the month array directly.
        assertEquals(1, year.getJSONArray("seriesData").getJSONObject(0).getJSONArray("data").getInt(Calendar.getInstance().get(Calendar.MONTH)));

        JSONObject charge = new JSONObject(body("park_getChargeForEchartParkChart.action", "lotId", lotId, "chargeTimeType", "dayCharge"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The day chart puts day 1 at index 0, and 12.34 comes back as the string "12.3" with one
        // decimal place.
        assertEquals("12.3", charge.getJSONArray("seriesData").getJSONObject(0).getJSONArray("data").getString(day - 1));

        String space = body("park_getSpaceForEchartParkChart.action", "lotId", lotId);
        // The space series holds three values with the Redis count in the middle, still quoted as
        // a string. The check is a substring match on the raw reply.
        assertTrue(space.contains("\"data\":[0,\"7\",0]"), space);
    }
}
