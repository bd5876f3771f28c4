/*
 * Checks scheduled jobs that nothing in the module calls directly. It first confirms that Spring
 * registered them, then calls each job once and observes the effect on Redis, records, photo
 * folders, authorizations or a camera's serial output. Rows come from ParkRows, so each test
 * builds its own lot, area and plates. The camera test polls with sleeps, because connecting to
 * the camera and sending to it do not finish inside the call.
 */
package com.zk.park.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.biz.impl.ParkAuthorizeBiz;
import com.zk.park.biz.impl.ParkRecordinBiz;
import com.zk.park.dev.ParkSendCmd;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/** 模块内无调用方的定时任务: 已登记到调度器, 各调用一次看效果. */
class ParkScheduledJobsTest extends ParkTestBase {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private ParkRecordinBiz parkRecordinBiz;
    @Autowired
    private ParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private DataSource dataSource;

    @Test
    void jobsAreScheduled() {
        List<String> jobs = new ArrayList<String>();
        for (ScheduledTaskHolder holder : context.getBeansOfType(ScheduledTaskHolder.class).values()) {
            for (ScheduledTask task : holder.getScheduledTasks()) {
                // The cast expects every registered task to wrap a scheduled bean method.
                ScheduledMethodRunnable run = (ScheduledMethodRunnable) task.getTask().getRunnable();
                for (String name : new String[] { "parkRecordinBiz", "parkAuthorizeBiz", "parkSendCmd" }) {
                    // Identity comparison with the bean from the context, so only methods of these
                    // three beans are collected, as "bean.method".
                    if (run.getTarget() == context.getBean(name)) {
                        jobs.add(name + "." + run.getMethod().getName());
                    }
                }
            }
        }
        // containsAll, so other scheduled jobs may exist alongside these five.
        assertTrue(jobs.containsAll(List.of("parkRecordinBiz.totalParkingLot", "parkRecordinBiz.statisticsRecord",
                "parkRecordinBiz.moveRecordToSide", "parkAuthorizeBiz.updateExpireAuthStatus",
                "parkSendCmd.viewDefaContent")), jobs.toString());
    }

    @Test
    void freeSpaceCountFollowsEntriesAndExits() {
        ParkParkingArea area = ParkRows.area(5);
        ParkRecordin in = ParkRows.recordin("京R" + ParkRows.uid(), "tempA", ParkConstUtil.CAR_STATUS_IN, area,
                ParkRows.daysFromNow(0));
        parkRecordinBiz.totalParkingLot();
        // Capacity 5 with one car in leaves 4 free, which totalParkingLot writes under
        // PARK_AREAID_<area id>; once the car is out the value returns to 5.
        assertEquals("4", ParkRedisUtil.get("PARK_AREAID_" + area.getId()));
        in.setStatus(ParkConstUtil.CAR_STATUS_OUT);
        // The status change is saved before the job runs again, so the job sees the car as gone.
        parkRecordinBiz.merge(in);
        parkRecordinBiz.totalParkingLot();
        assertEquals("5", ParkRedisUtil.get("PARK_AREAID_" + area.getId()));
    }

    @Test
    void housekeepingClosesStaleEntriesDropsOldPhotosAndArchives() {
        ParkParkingArea area = ParkRows.area(5);
        // One car has been in for 40 days; the other left 400 days ago.
        ParkRecordin stale = ParkRows.recordin("京S" + ParkRows.uid(), "tempA", ParkConstUtil.CAR_STATUS_IN, area,
                ParkRows.daysFromNow(-40));
        ParkRecordin old = ParkRows.recordin("京O" + ParkRows.uid(), "tempA", ParkConstUtil.CAR_STATUS_OUT, area,
                ParkRows.daysFromNow(-400));
        // The folder is photoSavePath + photoFixPath + the date 40 days ago as yyyy-MM-dd, and it
        // is created if missing so its removal can be observed.
        File photoDir = new File(ApplicationContextUtil.getValue("park.photoSavePath")
                + ApplicationContextUtil.getValue("park.photoFixPath")
                + new SimpleDateFormat("yyyy-MM-dd").format(ParkRows.daysFromNow(-40)));
        assertTrue(photoDir.isDirectory() || photoDir.mkdirs());

        // statisticsRecord marks the 40-day entry as out and deletes that day's photo folder.
        parkRecordinBiz.statisticsRecord();
        assertEquals(ParkConstUtil.CAR_STATUS_OUT, parkRecordinBiz.get(stale.getId()).getStatus());
        assertFalse(photoDir.exists());

        // moveRecordToSide moves the 400-day-old finished record from park_recordin to
        // park_recordin_side under the same id.
        parkRecordinBiz.moveRecordToSide();
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        assertEquals(0, jdbc.queryForObject("select count(*) from park_recordin where id = ?", Integer.class, old.getId()));
        assertEquals(1, jdbc.queryForObject("select count(*) from park_recordin_side where id = ?", Integer.class, old.getId()));
    }

    @Test
    void expiredFixedAuthorizationIsLoggedOutOnlyWhenTheCarIsOut() {
        String outPlate = "京E" + ParkRows.uid();
        String inPlate = "京F" + ParkRows.uid();
        ParkEntranceArea entrance = ParkRows.entrance();
        // Both authorizations are monthA, ended yesterday and share one entrance; only inPlate
        // gets an in-record below.
        ParkAuthorize out = ParkRows.authorize(ParkRows.personWithCar(outPlate, "c" + ParkRows.uid()), "monthA",
                ParkRows.daysFromNow(-1), entrance);
        ParkAuthorize in = ParkRows.authorize(ParkRows.personWithCar(inPlate, "c" + ParkRows.uid()), "monthA",
                ParkRows.daysFromNow(-1), entrance);
        ParkRows.recordin(inPlate, "monthA", ParkConstUtil.CAR_STATUS_IN, ParkRows.area(5), ParkRows.daysFromNow(0));

        // Afterwards the parked-out car's authorization is gone, the parked-in car's is kept, and
        // an operate_type 3 row is logged for the out plate.
        parkAuthorizeBiz.updateExpireAuthStatus();
        assertNull(parkAuthorizeBiz.get(out.getId()));
        assertEquals(inPlate, parkAuthorizeBiz.get(in.getId()).getParkCarNumber().getCarNumber());
        assertEquals(1, new JdbcTemplate(dataSource).queryForObject(
                "select count(*) from park_level_record where car_number = ? and operate_type = 3", Integer.class, outPlate));
    }

    @Test
    void idleScreenShowsDefaultContentOnOnlineCameras() throws Exception {
        // A lane whose camera is enabled, has display type 1 and is tied to the lane's channel.
        ParkChannel lane = ParkRows.lane(ParkConstUtil.CHANNEL_STATE_CART_IN);
        ParkDevice dev = new ParkDevice();
        dev.setName("cam" + ParkRows.uid());
        dev.setIpAddress(ip());
        dev.setPort(80);
        dev.setVendorsType("1");
        dev.setStatus(ParkConstUtil.ENABLED);
        dev.setDisplayType((short) 1);
        dev.setParkChannel(lane);
        dev = context.getBean(IParkDeviceBiz.class).merge(dev);
        // 相机行由测试放入 (设备数在许可之后), 再像 ParkDeviceBiz.editDevice 一样打开它
        context.getBean(ControllerHolderInit.class).addDevice(dev);
        JSONObject devObj = null;
        for (int i = 0; i < 100 && (devObj == null || !"onLine".equals(devObj.getString("state"))); i++) {
            Thread.sleep(100);
            devObj = ControllerHolderInit.allDeviceMap.get(dev.getIpAddress());
        }
        assertEquals("onLine", devObj.getString("state"));

        // Frames already sent are counted first, so the check below needs at least one new serial
        // frame from viewDefaContent, polled every 100 ms for up to 5 s.
        int before = DeviceServiceStandIn.serialFrames(dev.getIpAddress()).size();
        context.getBean("parkSendCmd", ParkSendCmd.class).viewDefaContent();
        for (int i = 0; i < 50 && DeviceServiceStandIn.serialFrames(dev.getIpAddress()).size() <= before; i++) {
            Thread.sleep(100);
        }
        assertTrue(DeviceServiceStandIn.serialFrames(dev.getIpAddress()).size() > before);
    }
}
