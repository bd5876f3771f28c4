/*
 * Switches the park's running mode from plate camera to door reader and back through
 * ParkCommonUtil. It checks that a card swipe on a door bound to an entry lane becomes an in-lot
 * entry, and that the license count then follows the enabled doors. Leftover doors and video
 * channels are deleted before the switch. The finally block waits for named monitor threads before
 * restoring mode 0, so mode, country code and the door table are checked only after the switch
 * back.
 */
package com.zk.park.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkDeviceLicenseBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.biz.ParkRows;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkChannel;

import java.util.Date;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 宿主切换运行模式到门禁读头, 门禁模块报来授权卡的刷卡事件成为入场记录;
 * 许可计数此时数门. 最后切回车牌识别 (许可拒绝: 国家码 86).
 */
class ParkRunningModeTest extends ParkTestBase {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private DataSource dataSource;

    @Test
    void doorReaderModeTurnsAuthorizedCardIntoEntry() throws InterruptedException {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // The door biz is fetched by bean name and reused for the door, the swipe and the cleanup.
        IParkAccDoorBiz accDoorBiz = context.getBean("parkAccDoorBiz", IParkAccDoorBiz.class);
        // 车牌识别模式下没有门与视频通道 (切到该模式时清空); 别的测试留下的行先清掉, 否则删通道违反外键
        accDoorBiz.deleteAll();
        context.getBean(IParkVidChannelBiz.class).deleteAll();
        try {
            // Mode 1 is the door-reader mode, reported as accReader in the property; mode 0 in
            // finally brings back lprCamera.
            ParkCommonUtil.setParkRunningMode(1);
            assertEquals("accReader", PropertiesUtil.getValue("park.runningMode"));

            ParkChannel lane = ParkRows.lane(ParkConstUtil.CHANNEL_STATE_CART_IN);
            ParkAccDoor door = new ParkAccDoor();
            // The same unique number is used as door id and device id, and doorEvent addresses the
            // door by it.
            int doorId = Integer.parseInt(ParkRows.uid());
            door.setName("door" + doorId);
            door.setDoorId(doorId);
            door.setDeviceId(doorId);
            door.setStatus(ParkConstUtil.ENABLED);
            door.setParkChannel(lane);
            accDoorBiz.merge(door);
            String plate = "京D" + ParkRows.uid();
            String card = "c" + ParkRows.uid();
            // Authorizes the card holder for 30 days on the lane's entrance area, so the swipe on
            // that lane passes authorization.
            ParkRows.authorize(ParkRows.personWithCar(plate, card), "monthA", ParkRows.daysFromNow(30),
                    lane.getParkPavilio().getParkEntranceArea());

            assertTrue(accDoorBiz.doorEvent(new Date(), doorId, card));
            // Exactly one in-lot (status 1) entry must carry the plate, the lane and the card.
            assertEquals(1, jdbc.queryForObject("select count(*) from park_recordin where car_number = ? and status = 1"
                    + " and channel_in_id = ? and card_number = ?", Integer.class, plate, lane.getId(), card));
            // In door-reader mode the licensed count must equal the number of enabled (status 1)
            // doors.
            assertEquals(jdbc.queryForObject("select count(*) from park_acc_door where status = 1", Integer.class),
                    context.getBean("parkDeviceLicenseBiz", IParkDeviceLicenseBiz.class).getBeforeLicensedCount());
        } finally {
            // 切到门禁模式时停掉的相机监控线程先结束 (人切回来总要些时间), 切回时才会重新建起
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().matches("Park(CallBackLicense|CallBackOther|Device|Service)MonitorThread")) {
                    // Waits at most 10 seconds per thread; join returns as soon as the thread
                    // ends.
                    t.join(10000);
                }
            }
            ParkCommonUtil.setParkRunningMode(0);
        }
        assertEquals("lprCamera", PropertiesUtil.getValue("park.runningMode"));
        assertEquals("86", PropertiesUtil.getValue("park.countryCode"));
        // Switching back to plate-camera mode leaves no door rows.
        assertEquals(0, jdbc.queryForObject("select count(*) from park_acc_door", Integer.class));
    }
}
