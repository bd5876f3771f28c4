/*
 * Walks the App configuration endpoints around one entrance. It looks the entrance up together
 * with its area and lot, then creates a booth and a lane through the edit endpoints and checks
 * their duplicate-name and duplicate-IP rejections. It binds a saved camera to the lane and lists
 * door candidates. It ends by showing that a booth with a lane cannot be deleted until the lane
 * is, and that deleting the lane unbinds the camera. The booth and the camera share one random
 * 127.9.x.y address.
 */
package com.zk.park.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.zk.common.util.PageUtil;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkPavilio;

/** App 配置岗亭、通道与出入口 */
class ParkAppLaneTest extends ParkMvcTestBase {

    @Test
    void boothsLanesAndEntrances() throws Exception {
        String tag = uniq();
        String ip = "127.9." + (int) (Math.random() * 250) + "." + (int) (1 + Math.random() * 250);
        ParkEntranceArea entrance = newEntranceArea(tag);
        int entId = entrance.getId();

        // 出入口与其区域、车场
        JSONObject page = app("/v1/getParkEntranceArea", "{\"parkEntranceAreaName\":\"ent" + tag + "\"}").getJSONObject("data");
        // The name filter must match exactly one entrance, the one created as ent + tag.
        assertEquals(1, page.getInt("totalCount"));
        assertEquals(entId, page.getJSONArray("rows").getJSONObject(0).getInt("parkEntranceAreaId"));
        JSONObject lotArea = app("/v1/getParkLotandAreaById", "{\"parkEntranceAreaId\":" + entId + "}").getJSONObject("data");
        assertEquals("area" + tag, lotArea.getString("parkingAreaName"));
        assertEquals(entrance.getParkParkingArea().getParkParkingLot().getId().intValue(), lotArea.getInt("parkParkingLotId"));
        assertEquals("lot" + tag, lotArea.getString("parkParkingLotName"));

        // 岗亭: 新建, 重名/重 IP 被拒, 查询, 改名
        String booth = "{\"name\":\"亭" + tag + "\",\"ipAddress\":\"" + ip + "\",\"parkEntranceAreaId\":" + entId
                + ",\"temporaryCarFree\":true,\"replacement\":false,\"opengagebyhandFlag\":true,\"tempcarQuickoutFlag\":false,\"onechannelFlag\":false}";
        assertEquals("OK", app("/v1/editParkPavilio", booth).getString("ret"));
        ParkPavilio pavilio = keep((ParkPavilio) one("from ParkPavilio where name = ?1", "亭" + tag));
        // Posting the same booth again is refused with the name-exists text; a new name with the
        // same IP gets the IP-exists text.
        assertEquals(PageUtil.i18n("${park_exitPavilioName}"), app("/v1/editParkPavilio", booth).getString("message"));
        assertEquals(PageUtil.i18n("${park_exitPavilioIpAddress}"),
                app("/v1/editParkPavilio", booth.replace("亭" + tag, "亭2" + tag)).getString("message"));
        assertTrue(postJson("/v1/getParkPavilio", "{\"pageSize\":1000}").contains("\"name\":\"亭" + tag + "\""));
        JSONObject one = app("/v1/getParkPavilioById", "{\"id\":" + pavilio.getId() + "}").getJSONObject("data");
        assertEquals("true", one.getString("temporaryCarFree"));
        // Adding the id turns the post into an update of the same booth and renames it from 亭 +
        // tag to 岗亭 + tag.
        assertEquals("OK", app("/v1/editParkPavilio", booth.replace("{\"name\":\"亭", "{\"id\":" + pavilio.getId() + ",\"name\":\"岗亭")).getString("ret"));
        assertEquals("岗亭" + tag, app("/v1/getParkPavilioById", "{\"id\":" + pavilio.getId() + "}").getJSONObject("data").getString("name"));

        // 通道: 绑一台空闲相机, 重名被拒, 查询, 原样再存
        ParkDevice camera = new ParkDevice();
        camera.setName("cam" + tag);
        camera.setIpAddress(ip);
        camera.setStatus((short) 1);
        camera.setAvoption((short) 0);
        camera.setPriorities((short) 0);
        save(camera);
        // The camera is not yet bound to a lane, so it is offered in the device list.
        assertTrue(postJson("/v1/getParkDeviceIps", "{}").contains("\"ipAddress\":\"" + ip + "\""));
        // Binds the camera as device 1 of the lane.
        String lane = "{\"name\":\"道" + tag + "\",\"state\":3,\"parkPavilioId\":" + pavilio.getId()
                + ",\"monthCarOpenType\":0,\"tempCarOpenType\":1,\"parkDevice1Id\":" + camera.getId() + ",\"avoption1\":1}";
        assertEquals("OK", app("/v1/editParkChannel", lane).getString("ret"));
        ParkChannel channel = keep((ParkChannel) one("from ParkChannel where name = ?1", "道" + tag));
        assertEquals(PageUtil.i18n("${park_exitChannelName}"), app("/v1/editParkChannel", lane).getString("message"));
        assertTrue(postJson("/v1/getParkChannel", "{\"pageSize\":1000}").contains("\"name\":\"道" + tag + "\""));
        one = app("/v1/getParkChannelById", "{\"id\":" + channel.getId() + "}").getJSONObject("data");
        // Device 1's address comes back under IPC1_IP.
        assertEquals(ip, one.getString("IPC1_IP"));
        assertEquals(1, one.getInt("tempCarOpenType"));
        // When the lane's own id is given, the camera already bound to it is still offered.
        assertTrue(postJson("/v1/getParkDeviceIps", "{\"id\":" + channel.getId() + "}").contains(ip));
        // Saving the lane unchanged with its own id is accepted, so the duplicate-name check skips
        // the record itself.
        assertEquals("OK", app("/v1/editParkChannel", lane.replace("{\"name", "{\"id\":" + channel.getId() + ",\"name")).getString("ret"));
        // Manual opening is expected to fail with the barrier-open-failed text.
        assertEquals(PageUtil.i18n("${park_terminal_barrierOpenFailed}"),
                app("/v1/ManualChannelOpening", "{\"id\":" + channel.getId() + "}").getString("message"));

        // 门禁点与视频通道候选
        ParkAccDoor door = new ParkAccDoor();
        door.setName("门" + tag);
        door.setStatus((short) 1);
        save(door);
        assertTrue(postJson("/v1/getParkDoorFilterByChannel", "{}").contains("\"parkAccDoorName\":\"门" + tag + "\""));
        assertTrue(app("/v1/getChannelInfo", "{\"channelId\":" + channel.getId() + "}").getJSONObject("data").length() > 0);

        // 有通道的岗亭不能删; 删通道 (相机解绑) 后可删
        assertEquals("岗亭" + tag + PageUtil.i18n("${park_pavilio_isChannelNotDel}"),
                app("/v1/delParkPavilio", "{\"id\":" + pavilio.getId() + "}").getString("message"));
        assertEquals("OK", app("/v1/delParkChannel", "{\"id\":" + channel.getId() + "}").getString("ret"));
        // Deleting the lane clears the camera's channel link.
        assertEquals(null, one("select d.parkChannel from ParkDevice d where d.id = ?1", camera.getId()));
        assertEquals("OK", app("/v1/delParkPavilio", "{\"id\":" + pavilio.getId() + "}").getString("ret"));
        assertEquals(null, one("from ParkPavilio where id = ?1", pavilio.getId()));
    }
}
