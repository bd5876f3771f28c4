/*
 * Stands in for the device-control WebSocket service that the park module reaches at the settings
 * key park.wsPort (a ws:// URI on 127.0.0.1). It commands no device: it answers each request the
 * module sends ({Mode, MsgId, OpType, Data}, see sdk/ParkWebSocketFun) in the reply shape that
 * util/ParkWebSocketClient files in Redis ({MsgId, Ret, OpType, Data}), keeping per-camera state
 * from what it was sent (handles, plate lists, offline parameters, device data, a command log).
 * Tests and people tell it "the camera at IP x read plate y" (plateRead) or "went off/online"
 * (deviceOffline/deviceOnline); it then sends the OnPlateInfo / OnCommonNotify callbacks. Cameras
 * announced on the LAN (deviceFound) are reported with an OnDeviceFound callback on every search.
 * The server (Java-WebSocket) starts with the Spring context and stops when it closes; a busy port
 * is logged and start-up carries on.
 */
package com.zk.stubs.device;

import com.zk.common.util.B64;
import com.zk.common.util.PropertiesUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class DeviceServiceStandIn implements InitializingBean, DisposableBean {

    private static final Logger logger = Logger.getLogger(DeviceServiceStandIn.class);

    /** OnCommonNotify 的 ENotify：3 上线（道闸状态），4 离线 */
    private static final int ENOTIFY_ONLINE = 3;
    private static final int ENOTIFY_OFFLINE = 4;

    /** 功能列表：普通相机，不支持脱机（全 0） */
    public static final String PLAIN_FUN_LIST = "00000000000000000000000000000000";

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 相机状态，按 IP */
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<String, Device>();
    private static final Map<Long, Device> BY_HANDLE = new ConcurrentHashMap<Long, Device>();
    private static final Map<Long, Device> BY_SERIAL = new ConcurrentHashMap<Long, Device>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1000);
    /** SetParamInfo 收到的服务参数（DevCount、PicFilePath、BenableImage、CountryCode） */
    private static final Map<String, String> PARAM_INFO = new ConcurrentHashMap<String, String>();
    /** 局域网上宣告过的相机 (IP -> 名称), 每次 StartFindDevice 都报 */
    private static final Map<String, String> FOUND = new ConcurrentHashMap<String, String>();

    /** 正在监听的服务（同一端口只有一个） */
    private static volatile Server running;

    private Server own;

    @Override
    public void afterPropertiesSet() {
        String wsUri = PropertiesUtil.getValue("park.wsPort");
        try {
            URI uri = new URI(wsUri.trim());
            String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
            Server server = new Server(new InetSocketAddress(host, uri.getPort() < 0 ? 80 : uri.getPort()));
            server.setReuseAddr(true);
            server.setDaemon(true);
            server.start();
            if (server.ready.await(5, TimeUnit.SECONDS) && server.bound) {
                own = server;
                running = server;
                logger.info("device-service stand-in listening on " + wsUri);
            } else {
                logger.warn("device-service stand-in: cannot listen on " + wsUri + " (port busy?), carrying on without it");
                server.stop(500);
            }
        } catch (Exception e) {
            logger.warn("device-service stand-in not started (" + wsUri + "): " + e);
        }
    }

    @Override
    public void destroy() throws InterruptedException {
        if (own != null) {
            if (running == own) {
                running = null;
            }
            own.stop(1000);
            own = null;
            logger.info("device-service stand-in stopped");
        }
    }

    // ---------------------------------------------------------------- 给测试和页面用

    /** IP 为 ip 的相机识别到车牌 plate：发 OnPlateInfo 回调（相机须已被打开且在线） */
    public static boolean plateRead(String ip, String plate) {
        Device dev = DEVICES.get(ip);
        if (dev == null || dev.handle == 0 || !dev.reachable || running == null || plate == null || plate.isEmpty()) {
            logger.warn("device-service stand-in: plate " + plate + " at " + ip + " not sent (camera not open, offline or no service)");
            return false;
        }
        Date now = new Date();
        String picFileName = picDir() + "/" + new SimpleDateFormat("yyyy-MM-dd").format(now) + "/"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + "_" + plate.replace('/', '_').replace('\\', '_') + ".jpg";
        try {
            writeJpeg(picFileName);
            JSONObject info = new JSONObject();
            // The picture is the drawn image from writeJpeg, and the colour is always "blue"
            // whatever the plate, whereas a real reading carries the captured image and the
            // detected colour.
            info.put("Handle", dev.handle).put("License", plate).put("Color", "blue")
                    .put("PicFileName", picFileName).put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            dev.log("OnPlateInfo", info);
            return callback("OnPlateInfo", B64.getBase64(info.toString()));
        } catch (JSONException | IOException e) {
            logger.error("device-service stand-in: plate read " + plate + " at " + ip, e);
            return false;
        }
    }

    /** 相机离线：之后打不开、不在线；已打开的发 OnCommonNotify(ENotify=4) */
    public static boolean deviceOffline(String ip) {
        Device dev = device(ip);
        dev.reachable = false;
        return dev.handle != 0 && notify(dev, ENOTIFY_OFFLINE);
    }

    /** 相机恢复：模块下次 OpenDevice 成功；仍打开的发 OnCommonNotify(ENotify=3) */
    public static boolean deviceOnline(String ip) {
        Device dev = device(ip);
        dev.reachable = true;
        return dev.handle == 0 || notify(dev, ENOTIFY_ONLINE);
    }

    /** IP 为 ip 的相机 (名称 name) 在局域网上：之后每次搜索都以 OnDeviceFound 报它 */
    public static void deviceFound(String ip, String name) {
        FOUND.put(ip, name == null || name.isEmpty() ? "Camera " + ip : name);
    }

    /** 该 IP 当前的句柄，未打开为 0 */
    public static long handleOf(String ip) {
        Device dev = DEVICES.get(ip);
        return dev == null ? 0 : dev.handle;
    }

    /** 收到的命令（"OpType Data"），按 IP，按到达顺序 */
    public static List<String> commands(String ip) {
        Device dev = DEVICES.get(ip);
        return dev == null ? new ArrayList<String>() : dev.copy(dev.commands);
    }

    /** 收到的串口帧（RS-485 屏/语音），按 IP */
    public static List<byte[]> serialFrames(String ip) {
        Device dev = DEVICES.get(ip);
        return dev == null ? new ArrayList<byte[]>() : dev.copy(dev.serialFrames);
    }

    /** 名单 t（0 白、1 黑、2 授权）里的车牌 */
    public static List<String> plateList(String ip, int t) {
        List<String> plates = new ArrayList<String>();
        Device dev = DEVICES.get(ip);
        if (dev != null) {
            for (byte[] slot : dev.copy(dev.plates(t))) {
                plates.add(plateOf(slot));
            }
        }
        return plates;
    }

    /** 设备数据表 type（3 临时收费、4 收费扩展、5 进出记录、7 收费记录），每条一个记录，可直接预置 */
    public static List<String> deviceData(String ip, int type) {
        return device(ip).data(type);
    }

    /** 设定该 IP 相机的功能位串（位置 i 对应字典 parkDeviceOption 的键 i+1） */
    public static void setFunctionList(String ip, String bits) {
        device(ip).funList = bits;
    }

    // ---------------------------------------------------------------- 协议

    /** 回答一条请求，返回回复文本（不认识的报文返回 null） */
    static synchronized String answer(String text) {
        try {
            JSONObject req = new JSONObject(text);
            String msgId = req.getString("MsgId");
            String op = req.getString("OpType");
            Object raw = req.opt("Data");
            JSONObject data = raw instanceof JSONObject ? (JSONObject) raw
                    : (raw instanceof String && !((String) raw).isEmpty() ? new JSONObject(B64.getFromBase64((String) raw)) : new JSONObject());
            Device dev = "OpenDevice".equals(op) ? device(data.optString("IpAddr"))
                    : data.has("Serialhandle") ? BY_SERIAL.get(data.optLong("Serialhandle")) : BY_HANDLE.get(data.optLong("Handle"));
            if (dev != null) {
                dev.log(op, data);
            }
            logger.debug("device-service stand-in <- " + op + " " + data);
            int ret = 0;
            Object out = new JSONObject();
            switch (op) {
                case "ZKWebSvrInfo":
                    out = new JSONObject().put("Version", "1.0.0").put("DevCount", PARAM_INFO.getOrDefault("DevCount", ""))
                            .put("OpenCount", String.valueOf(BY_HANDLE.size()));
                    break;
                case "SetParamInfo":
                    for (Iterator<?> it = data.keys(); it.hasNext();) {
                        String key = (String) it.next();
                        if (!"-1".equals(data.optString(key))) {
                            PARAM_INFO.put(key, data.optString(key));
                        }
                    }
                    break;
                case "GetParamInfo":
                    out = new JSONObject(new HashMap<String, String>(PARAM_INFO));
                    break;
                // No network search happens: each call reports exactly the cameras given to
                // deviceFound, every time, with DeviceType "1" and port "80" fixed, whereas a real
                // search reports the cameras that answer on the LAN.
                case "StartFindDevice":
                    for (Map.Entry<String, String> found : FOUND.entrySet()) {
                        // DeviceType 1: 字典 vendorList 的车牌识别相机
                        callback("OnDeviceFound", new JSONObject().put("IP", found.getKey()).put("DeviceName", found.getValue())
                                .put("DeviceType", "1").put("PortListen", "80"));
                    }
                    break;
                case "StopFindDevice":
                    break;
                case "OpenDevice":
                    // Opening succeeds for any IP, with no camera behind it, unless deviceOffline
                    // has marked that IP unreachable, whereas a real service opens only a camera
                    // it can connect to.
                    if (dev.reachable && dev.handle == 0) {
                        dev.handle = NEXT_HANDLE.incrementAndGet();
                        dev.serialHandle = NEXT_HANDLE.incrementAndGet();
                        BY_HANDLE.put(dev.handle, dev);
                        BY_SERIAL.put(dev.serialHandle, dev);
                    }
                    // Ret 是句柄；连不上为 0
                    ret = dev.reachable ? (int) dev.handle : 0;
                    out = new JSONObject().put("Serialhandle", String.valueOf(dev.reachable ? dev.serialHandle : 0)).put("CountryCode", countryCode());
                    break;
                case "IsDeviceConnected":
                    ret = dev != null && dev.reachable ? 0 : -1;
                    out = new JSONObject().put("CountryCode", countryCode());
                    break;
                default:
                    if (dev == null) {
                        ret = -1;
                        out = "";
                    } else {
                        Object[] r = answerDevice(dev, op, data);
                        ret = (Integer) r[0];
                        out = r[1];
                    }
            }
            return new JSONObject().put("MsgId", msgId).put("Ret", String.valueOf(ret)).put("OpType", op).put("Data", out).toString();
        } catch (JSONException | RuntimeException e) {
            logger.error("device-service stand-in: bad request " + text, e);
            return null;
        }
    }

    /** 针对一台已打开相机的命令：{Ret, Data} */
    private static Object[] answerDevice(Device dev, String op, JSONObject data) throws JSONException {
        int ret = 0;
        Object out = new JSONObject();
        switch (op) {
            case "CloseDevice":
                BY_HANDLE.remove(dev.handle);
                BY_SERIAL.remove(dev.serialHandle);
                dev.handle = 0;
                dev.serialHandle = 0;
                break;
            case "GetDeviceFunList":
                // The function list stays all zeros (a plain camera without offline support)
                // unless setFunctionList changed it, whereas a real camera reports its own
                // features.
                out = dev.funList;
                break;
            case "GetDevVerInfo":
                // The versions are fixed at "1.0.0" for every camera, whereas a real device
                // reports the versions it runs.
                out = new JSONObject().put("Algorithm_Ver", "1.0.0").put("Firm_Ver", "1.0.0").put("SDK_Ver", "1.0.0");
                break;
            case "SetDateTime":
                // The time text is only stored on the Device, and no clock is set.
                dev.dateTime = data.optString("DTInfo");
                break;
            case "SaveSnapImageToJpeg":
                try {
                    // The snapshot is the drawn 160x90 grey image with a blue rectangle from
                    // writeJpeg, not a camera frame; a failed write answers Ret -1.
                    writeJpeg(data.optString("FilePathName"));
                } catch (IOException e) {
                    logger.warn("device-service stand-in: snapshot " + data.optString("FilePathName") + ": " + e);
                    ret = -1;
                }
                break;
            case "SetIOOutputAuto":
                // 开闸：已记入命令日志
                break;
            case "SerialStart":
                // No serial port is opened: SerialStart returns the serial handle allocated at
                // OpenDevice, and SerialSend below only keeps the decoded frame for serialFrames
                // instead of putting it on a serial line.
                ret = (int) dev.serialHandle;
                out = new JSONObject().put("Serialhandle", String.valueOf(dev.serialHandle));
                break;
            case "SerialSend":
                synchronized (dev) {
                    dev.serialFrames.add(Base64.getMimeDecoder().decode(data.optString("Data")));
                }
                break;
            case "SerialStop":
                break;
            case "AddPlateList":
            case "DelPlateList":
            case "ClearPlateList": {
                byte[] buf = Base64.getMimeDecoder().decode(data.optString("PlateList"));
                List<byte[]> slots = new ArrayList<byte[]>();
                for (int i = 0; i < data.optInt("Count") && (i + 1) * 24 <= buf.length; i++) {
                    byte[] slot = new byte[24];
                    System.arraycopy(buf, i * 24, slot, 0, 24);
                    slots.add(slot);
                }
                dev.changePlates(op.substring(0, 3), intOf(data, "t"), slots);
                break;
            }
            case "AddPlateListExt":
            case "DelPlateListExt":
            case "ClearPlateListExt": {
                List<byte[]> slots = new ArrayList<byte[]>();
                JSONArray list = data.optJSONArray("PlateList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    slots.add(slot(p.optString("Plate"), p.optString("FromDate"), p.optString("ToDate")));
                }
                dev.changePlates(op.substring(0, 3), intOf(data, "t"), slots);
                break;
            }
            case "ExportPlateList":
            case "ExportPlateListExt": {
                List<byte[]> slots = dev.copy(dev.plates(intOf(data, "t")));
                int count = Math.min(slots.size(), data.has("Count") ? intOf(data, "Count") : slots.size());
                StringBuilder text = new StringBuilder();
                JSONArray array = new JSONArray();
                for (byte[] slot : slots.subList(0, count)) {
                    String from = dateOf(slot, 16);
                    String to = dateOf(slot, 20);
                    text.append(text.length() > 0 ? ";" : "").append(plateOf(slot)).append(' ').append(from).append(' ').append(to);
                    array.put(new JSONObject().put("Plate", plateOf(slot)).put("FromDate", from).put("ToDate", to));
                }
                JSONObject result = new JSONObject().put("Count", count).put("PlateList", op.endsWith("Ext") ? array : text.toString());
                out = B64.getBase64(result.toString());
                break;
            }
            case "SetOfflineParam":
                dev.offlineParam = new JSONObject(data.toString());
                dev.offlineParam.remove("Handle");
                break;
            case "GetOfflineParam":
                out = B64.getBase64((dev.offlineParam == null ? new JSONObject() : dev.offlineParam).toString());
                break;
            case "SetDeviceData":
                synchronized (dev) {
                    for (String record : data.optString("DataBuf").split(";")) {
                        if (!record.trim().isEmpty()) {
                            dev.data(intOf(data, "Type")).add(record.trim());
                        }
                    }
                }
                break;
            case "GetDeviceDataCount":
                out = new JSONObject().put("Count", Math.max(0, dev.data(intOf(data, "Type")).size() - intOf(data, "Offset")));
                break;
            case "GetDeviceData": {
                List<String> records = dev.copy(dev.data(intOf(data, "Type")));
                int from = Math.min(Math.max(0, intOf(data, "Offset")), records.size());
                int to = data.has("Count") ? Math.min(records.size(), from + Math.max(0, intOf(data, "Count"))) : records.size();
                StringBuilder buf = new StringBuilder();
                for (String record : records.subList(from, to)) {
                    buf.append(record).append(';');
                }
                out = B64.getBase64(new JSONObject().put("Count", to - from).put("DataBuf", buf.toString()).toString());
                break;
            }
            case "ClearDeviceData":
                dev.data(intOf(data, "Type")).clear();
                break;
            case "ResetFactory":
            // Reset and reboot change nothing here: plate lists, device data, offline parameters
            // and the open handle stay as they were, whereas a real device drops its connection on
            // reboot and its settings on a factory reset.
            case "RebootDevice":
                break;
            default:
                ret = -1;
                out = "";
        }
        return new Object[] {ret, out};
    }

    // ---------------------------------------------------------------- 内部

    private static Device device(String ip) {
        return DEVICES.computeIfAbsent(ip == null ? "" : ip, Device::new);
    }

    private static String countryCode() {
        return PARAM_INFO.getOrDefault("CountryCode", "0");
    }

    /** 图片目录：SetParamInfo 的 PicFilePath，否则 park.photoSavePath + park.photoFixPath（去掉末尾分隔符） */
    private static String picDir() {
        String dir = PARAM_INFO.get("PicFilePath");
        if (dir == null || dir.trim().isEmpty()) {
            String path = PropertiesUtil.getValue("park.photoSavePath") + PropertiesUtil.getValue("park.photoFixPath");
            dir = path.substring(0, path.length() - 1);
        }
        return dir;
    }

    private static boolean notify(Device dev, int eNotify) {
        try {
            JSONObject info = new JSONObject().put("Handle", dev.handle).put("ENotify", eNotify);
            dev.log("OnCommonNotify", info);
            return callback("OnCommonNotify", info);
        } catch (JSONException e) {
            return false;
        }
    }

    /** 回调发给所有已连接的客户端（Ret 0） */
    private static boolean callback(String opType, Object data) throws JSONException {
        Server server = running;
        if (server == null || server.getConnections().isEmpty()) {
            return false;
        }
        String text = new JSONObject().put("MsgId", UUID.randomUUID().toString()).put("Ret", "0").put("OpType", opType).put("Data", data).toString();
        for (WebSocket conn : server.getConnections()) {
            if (conn.isOpen()) {
                conn.send(text);
            }
        }
        return true;
    }

    private static int intOf(JSONObject data, String key) {
        try {
            return Integer.parseInt(data.optString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 一个 24 字节名单槽位：16 字节车牌（GB2312），起止日期各 4 字节（年低字节在前、月、日） */
    private static byte[] slot(String plate, String from, String to) {
        byte[] slot = new byte[24];
        byte[] p = plate.getBytes(GB2312);
        System.arraycopy(p, 0, slot, 0, Math.min(16, p.length));
        putDate(slot, 16, from);
        putDate(slot, 20, to);
        return slot;
    }

    private static void putDate(byte[] slot, int off, String ymd) {
        String[] f = ymd == null ? new String[0] : ymd.trim().split("-");
        try {
            int y = Integer.parseInt(f[0]);
            slot[off] = (byte) y;
            slot[off + 1] = (byte) (y >> 8);
            slot[off + 2] = (byte) Integer.parseInt(f[1]);
            slot[off + 3] = (byte) Integer.parseInt(f[2]);
        } catch (RuntimeException e) {
            // 没有日期：保持 0
        }
    }

    private static String plateOf(byte[] slot) {
        int n = 0;
        while (n < 16 && slot[n] != 0) {
            n++;
        }
        return new String(slot, 0, n, GB2312);
    }

    private static String dateOf(byte[] slot, int off) {
        int y = (slot[off] & 0xFF) | ((slot[off + 1] & 0xFF) << 8);
        int m = slot[off + 2] & 0xFF;
        int d = slot[off + 3] & 0xFF;
        return y == 0 && m == 0 && d == 0 ? "0-0-0" : String.format("%04d-%02d-%02d", y, m, d);
    }

    /** 写一张小 JPEG（javax.imageio，不画文字） */
    private static void writeJpeg(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(new Color(90, 90, 90));
            g.fillRect(0, 0, 160, 90);
            g.setColor(new Color(20, 60, 170));
            g.fillRect(45, 55, 70, 22);
            g.setColor(Color.WHITE);
            g.drawRect(47, 57, 65, 17);
        } finally {
            g.dispose();
        }
        if (!ImageIO.write(img, "jpg", file)) {
            throw new IOException("no JPEG writer");
        }
    }

    /** 一台相机的状态 */
    private static final class Device {
        final String ip;
        volatile long handle;
        volatile long serialHandle;
        volatile boolean reachable = true;
        volatile String funList = PLAIN_FUN_LIST;
        volatile String dateTime;
        JSONObject offlineParam;
        final List<String> commands = new ArrayList<String>();
        final List<byte[]> serialFrames = new ArrayList<byte[]>();
        final Map<Integer, List<byte[]>> plateLists = new HashMap<Integer, List<byte[]>>();
        final Map<Integer, List<String>> deviceData = new HashMap<Integer, List<String>>();

        Device(String ip) {
            this.ip = ip;
        }

        synchronized void log(String op, JSONObject data) {
            commands.add(op + " " + data);
        }

        synchronized <T> List<T> copy(List<T> list) {
            synchronized (list) {
                return new ArrayList<T>(list);
            }
        }

        synchronized List<byte[]> plates(int t) {
            return plateLists.computeIfAbsent(t, k -> new ArrayList<byte[]>());
        }

        synchronized List<String> data(int type) {
            return deviceData.computeIfAbsent(type, k -> Collections.synchronizedList(new ArrayList<String>()));
        }

        /** Add：同车牌替换；Del：按车牌删；Cle(ar)：清空 */
        synchronized void changePlates(String how, int t, List<byte[]> slots) {
            List<byte[]> list = plates(t);
            if ("Cle".equals(how)) {
                list.clear();
                return;
            }
            for (byte[] slot : slots) {
                String plate = plateOf(slot);
                list.removeIf(s -> plateOf(s).equals(plate));
                if ("Add".equals(how)) {
                    list.add(slot);
                }
            }
        }
    }

    /** WebSocket 服务端：每条文本请求一条回复 */
    private static final class Server extends WebSocketServer {
        final CountDownLatch ready = new CountDownLatch(1);
        volatile boolean bound;

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            bound = true;
            ready.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            logger.info("device-service stand-in: client connected " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            logger.info("device-service stand-in: client closed " + code);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            String reply = answer(message);
            if (reply != null && conn.isOpen()) {
                conn.send(reply);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                logger.warn("device-service stand-in: server error: " + ex);
                ready.countDown();
            } else {
                logger.warn("device-service stand-in: connection error: " + ex);
            }
        }
    }
}
