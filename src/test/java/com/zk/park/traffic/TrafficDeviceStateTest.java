/*
 * Simulates a camera that goes off line and comes back, checking that the module closes it,
 * reopens it, and imports the records it kept meanwhile exactly once. The test first enables
 * offline support through the device's function list. It then fills two of the camera's record
 * lists in DeviceServiceStandIn with records numbered after the highest log ids already imported.
 * The records must sit at those positions for the import to pick them up. A second close and
 * reopen then checks that nothing is imported twice.
 */
package com.zk.park.traffic;

import static com.zk.park.traffic.TrafficFixture.await;
import static com.zk.park.traffic.TrafficFixture.count;
import static org.junit.jupiter.api.Assertions.*;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkDeviceOption;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkRedisUtil;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A camera goes off and on line; what it kept meanwhile is imported once */
class TrafficDeviceStateTest extends ParkTestBase {

    /**
     * A separate camera address keeps this camera's call counts apart from those in other tests.
     */
    static final String IP = "127.0.2.55";

    @Test
    void offlineCameraComesBackAndItsRecordsAreImportedOnce() throws Exception {
        TrafficFixture f = TrafficFixture.get();
        ParkChannel lane = f.channel("TrafficOffline", (short) 1, IP);
        // The device row for the lane is found by its address; its id drives the option read and
        // f.open below.
        ParkDevice cam = f.last(ParkDevice.class, "ipAddress", IP);
        // 支持脱机的相机 (功能位 1 = supportOffline): 从设备读取选项
        DeviceServiceStandIn.setFunctionList(IP, "1" + DeviceServiceStandIn.PLAIN_FUN_LIST.substring(1));
        assertTrue(body("park_getOptFromDevParkDevice.action", "ids", cam.getId().toString()).contains("ok"));
        // findFirst().get() throws if no supportOffline option was stored, failing the test.
        assertEquals("1", f.list(ParkDeviceOption.class, "parkDevice.id", cam.getId()).stream()
                .filter(o -> "supportOffline".equals(o.getOptionName())).findFirst().get().getOptionValue());

        // 掉线: 模块收到通知后关闭设备, 记为离线
        long handle = DeviceServiceStandIn.handleOf(IP);
        assertTrue(DeviceServiceStandIn.deviceOffline(IP));
        assertTrue(await(() -> "offLine".equals(ControllerHolderInit.allDeviceMap.get(IP).optString("state"))));
        // Off line counts as done only when CloseDevice has been called and the camera no longer
        // has a handle.
        assertTrue(await(() -> count(IP, "CloseDevice") > 0 && DeviceServiceStandIn.handleOf(IP) == 0));
        assertFalse(ParkRedisUtil.exists("PARK_DEV_INFO_" + handle));

        // 离线期间相机记下的一进一出与一笔收费 (记录号接着已导入的)
        int io = Math.max(ApplicationContextUtil.getBean(IParkRecordinBiz.class).getMaxRecordinLogId(IP),
                ApplicationContextUtil.getBean(IParkRecordoutBiz.class).getMaxRecordoutLogId(IP));
        int mo = ApplicationContextUtil.getBean(IParkParkingMeterBiz.class).getMaxMeterLogId(IP);
        String plate = TrafficFixture.plate();
        // This plate is expected to produce no entry record at all.
        String other = TrafficFixture.plate();                          // 事件 10 不是进出场事件
        // The entry time is one hour before the exit time t2.
        String t1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
        String t2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // With fill, the entry sits at index io, the exit at io + 1 and the other plate's record
        // at io + 2.
        fill(DeviceServiceStandIn.deviceData(IP, 5), io,
                io + "," + t1 + "," + plate + ",0,0," + IP + ",103,0,0,0,0," + IP,
                (io + 1) + "," + t2 + "," + plate + ",0,1," + IP + ",103,0,0,1," + io + "," + IP,
                (io + 2) + "," + t1 + "," + other + ",0,0," + IP + ",10,0,0,0,0," + IP);
        // The charge record sits at index mo; its third field repeats io + 1, the exit's record
        // number.
        fill(DeviceServiceStandIn.deviceData(IP, 7), mo, mo + ",0," + (io + 1) + ",6,1,5,103," + t2 + ",0,0");

        // 恢复: 设备监控线程 (每 30 秒) 重新打开, 打开后拉取脱机记录
        assertTrue(DeviceServiceStandIn.deviceOnline(IP));
        // A manual loop allows up to 35 seconds, which covers one full 30-second monitor cycle
        // before the reopen.
        long end = System.currentTimeMillis() + 35000;
        while (!TrafficFixture.online(IP) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(TrafficFixture.online(IP));
        // Polls until the exit exists and its meter carries a meterLogId, which marks the meter as
        // imported from the camera.
        ParkParkingMeter meter = await(() -> {
            ParkRecordout out = f.exit(plate);
            ParkParkingMeter m = out == null ? null : f.last(ParkParkingMeter.class, "parkRecordout.id", out.getId());
            return m != null && m.getMeterLogId() != null ? m : null;
        });
        assertNotNull(meter);
        ParkRecordin in = f.entry(plate);
        // The entry's log id equals io, which proves it came from the imported record rather than
        // a live read.
        assertEquals(Integer.valueOf(io), in.getRecordinLogId());
        assertEquals(lane.getId(), in.getChannelInId());
        assertEquals(2, in.getStatus().intValue());
        assertEquals(in.getId(), meter.getRecordinId());
        assertEquals(5d, meter.getReceiveAmount(), 0.01);
        assertEquals(Integer.valueOf(mo), meter.getMeterLogId());
        assertTrue(f.entries(other).isEmpty());

        // 再次打开: 已导入的不再导入
        long reads = count(IP, "GetDeviceData");
        assertTrue(DeviceServiceStandIn.deviceOffline(IP));
        assertTrue(await(() -> DeviceServiceStandIn.handleOf(IP) == 0));
        DeviceServiceStandIn.deviceOnline(IP);
        // Reopens directly instead of waiting for the monitor thread.
        f.open(cam);
        // At least two new reads show the lists were read again; the counts below then prove
        // nothing was duplicated.
        assertTrue(await(() -> count(IP, "GetDeviceData") >= reads + 2));
        assertEquals(1, f.entries(plate).size());
        assertEquals(1, f.list(ParkRecordout.class, "carNumber", plate).size());
        assertEquals(1, f.list(ParkParkingMeter.class, "recordinId", in.getId()).size());
    }

    /** The device's record list: placeholders up to the next record number, then the records */
    private static void fill(List<String> data, int from, String... records) {
        data.clear();
        for (int i = 0; i < from; i++) {
            data.add("-");
        }
        for (String r : records) {
            data.add(r);
        }
    }
}
