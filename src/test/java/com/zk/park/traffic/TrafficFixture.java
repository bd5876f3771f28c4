/*
 * Shared set-up for the live-traffic tests.
 *
 * Usage (from a test extending com.zk.park.ParkTestBase, in @BeforeEach or a test: the context must be up):
 *   TrafficFixture f = TrafficFixture.get();      // find-or-create once per JVM, idempotent across runs
 *   String plate = TrafficFixture.plate();        // unique plate per test, e.g. "粤T3K9Q2"
 *   DeviceServiceStandIn.plateRead(TrafficFixture.IN_IP, plate);    // entry lane camera reads it
 *   ParkRecordin in = TrafficFixture.await(() -> f.entry(plate));   // poll ≤10 s
 *   DeviceServiceStandIn.plateRead(TrafficFixture.OUT_IP, plate);   // exit lane camera reads it
 *   String msg = f.awaitBooth("\"tempCarCharge\"", plate);         // what the booth page got
 *   f.channel("MyLane", (short) 5, "127.0.2.15");  // another lane (state 1..6) with an open camera
 *   f.fixedCar(plate, endTime);                    // person + plate + monthA authorization here
 *   f.save(row); f.tx(s -> ...);                   // put rows in / change them in one transaction
 *   TrafficFixture.count(ip, "SetIOOutputAuto");   // commands the stand-in got (gate, SerialSend...)
 *
 * What it holds: its own lot "TrafficLot" -> big area "TrafficArea" (100 spaces) -> entrance area
 * "TrafficGate" -> the booth at 127.0.0.1 (the IP requests come from in ParkTestBase.action; made
 * through ParkPavilioBiz.edit, which opens its work record) -> lanes "TrafficIn" (state 1, camera
 * IN_IP; temp and fixed cars open directly) and "TrafficOut" (state 2, camera OUT_IP; the booth
 * confirms a temp car's charge, fixed cars open directly); lane settings are put back on each
 * get(), and so is the area's free-space count (Redis PARK_AREAID_, cars of earlier runs stay in). Cameras (enabled, master; IN_IP drives a two-colour LED, the others one-colour) are rows put in the
 * database (the licence refuses the add screen) and opened through ControllerHolderInit.addDevice
 * unless start-up already opened them; the device-control stand-in then hands out handles. A tempA
 * charge rule for the lot (by time period, one all-day period: 5 for the first 60 minutes, 2 per
 * begun 60 minutes after, no free minutes) and the tempA authorization with TrafficGate among its
 * entrance areas (temp cars are refused without it). If some booth at 127.0.0.1 already exists,
 * the first one is used with its own entrance area and lot. Booth pushes
 * (ParkChargingWebSocket.sendMsg) are caught by a session registered through the endpoint's own
 * onOpen: boothMessages()/awaitBooth(...).
 */
package com.zk.park.traffic;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkPerson;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkRedisUtil;
import com.zk.park.web.ParkChargingWebSocket;
import com.zk.pers.entity.PersPerson;
import com.zk.stubs.device.DeviceServiceStandIn;

import java.lang.reflect.Proxy;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public final class TrafficFixture {

    public static final String BOOTH_IP = "127.0.0.1";
    public static final String IN_IP = "127.0.2.11";
    public static final String OUT_IP = "127.0.2.12";

    private static TrafficFixture instance;
    private static final Random RANDOM = new Random();

    public ParkParkingLot lot;
    public ParkParkingArea area;
    public ParkEntranceArea entrance;
    public ParkPavilio booth;
    public ParkChannel in;
    public ParkChannel out;
    public ParkAuthorize tempAuth;

    /** Everything ParkChargingWebSocket.sendMsg pushed since get() */
    private final List<String> boothMessages = new CopyOnWriteArrayList<String>();

    private final SessionFactory sf = ApplicationContextUtil.getBean(SessionFactory.class);
    private final TransactionTemplate tx = new TransactionTemplate(ApplicationContextUtil.getBean(HibernateTransactionManager.class));

    private TrafficFixture() {
    }

    /** The fixture (built on first call in this JVM) */
    public static synchronized TrafficFixture get() {
        if (instance == null) {
            TrafficFixture f = new TrafficFixture();
            f.build();
            instance = f;
        }
        instance.in = instance.channel("TrafficIn", ParkConstUtil.CHANNEL_STATE_CART_IN, IN_IP);
        instance.out = instance.channel("TrafficOut", ParkConstUtil.CHANNEL_STATE_CART_OUT, OUT_IP);
        instance.ensureTempAuth();
        // 历次运行留在场内的车会让余位统计 (totalParkingLot 写的 PARK_AREAID_) 显示已满: 每次清掉
        ParkRedisUtil.del("PARK_AREAID_" + instance.area.getId());
        return instance;
    }

    /** A plate no other test uses: province char + letter + 5 random chars */
    public static String plate() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder("粤T");
        for (int i = 0; i < 5; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Polls every 100 ms for up to 10 s until s gives non-null (non-false); returns it, or null */
    public static <T> T await(Supplier<T> s) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            T v = s.get();
            if (v != null && !Boolean.FALSE.equals(v) || System.currentTimeMillis() > end) {
                return v;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return v;
            }
        }
    }

    // ---------------------------------------------------------------- look-ups

    /** Newest entry record of the plate, or null */
    public ParkRecordin entry(String plate) {
        return last(ParkRecordin.class, "carNumber", plate);
    }

    /** Newest exit record of the plate, or null */
    public ParkRecordout exit(String plate) {
        return last(ParkRecordout.class, "carNumber", plate);
    }

    /** Newest meter (charge) record of an entry, or null */
    public ParkParkingMeter meter(Integer recordinId) {
        return last(ParkParkingMeter.class, "recordinId", recordinId);
    }

    /** Entries of the plate, oldest first */
    public List<ParkRecordin> entries(String plate) {
        return list(ParkRecordin.class, "carNumber", plate);
    }

    public <T> T last(Class<T> type, String prop, Object value) {
        List<T> l = list(type, prop, value);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public <T> List<T> list(Class<T> type, String prop, Object value) {
        return tx.execute(s -> {
            Query<T> q = sf.getCurrentSession().createQuery("from " + type.getSimpleName() + " where " + prop + " = ?1 order by id", type);
            return q.setParameter(1, value).list();
        });
    }

    /** Commands the stand-in got for the camera at ip, of one OpType ("SetIOOutputAuto", "SerialSend"...) */
    public static long count(String ip, String opType) {
        return DeviceServiceStandIn.commands(ip).stream().filter(c -> c.startsWith(opType + " ")).count();
    }

    /** Booth messages containing all parts, waiting up to 10 s for the first; null if none */
    public String awaitBooth(String... parts) {
        return await(() -> {
            for (String m : boothMessages) {
                boolean all = true;
                for (String p : parts) {
                    all &= m.contains(p);
                }
                if (all) {
                    return m;
                }
            }
            return null;
        });
    }

    public List<String> boothMessages() {
        return boothMessages;
    }

    // ---------------------------------------------------------------- set-up

    private void build() {
        IParkPavilioBiz pavilioBiz = ApplicationContextUtil.getBean(IParkPavilioBiz.class);
        List<ParkPavilio> booths = pavilioBiz.findBy("ipAddress", BOOTH_IP, "id", true);
        if (booths.isEmpty()) {
            lot = one(ParkParkingLot.class, "name", "TrafficLot");
            if (lot == null) {
                lot = new ParkParkingLot();
                lot.setName("TrafficLot");
                save(lot);
                area = new ParkParkingArea();
                area.setName("TrafficArea");
                area.setParkingLot(100);
                area.setAreaType(ParkConstUtil.PARKAREA_BIG);
                area.setParkParkingLot(lot);
                save(area);
                entrance = new ParkEntranceArea();
                entrance.setName("TrafficGate");
                entrance.setParkParkingArea(area);
                save(entrance);
            }
            entrance = one(ParkEntranceArea.class, "name", "TrafficGate");
            ParkPavilio p = new ParkPavilio();
            p.setName("TrafficBooth");
            p.setIpAddress(BOOTH_IP);
            p.setParkEntranceArea(entrance);
            Short zero = 0;
            p.setOnechannelFlag(zero);
            p.setOpengagebyhandFlag(zero);
            p.setReplacement(zero);
            p.setTempcarQuickoutFlag(zero);
            p.setTemporaryCarFree(zero);
            p.setWidechannelFlag(zero);
            p.setCustomDisplayPort(zero);
            p.setFingerVerificationflag(zero);
            // 与页面保存岗亭相同: 同时开启值班记录
            pavilioBiz.edit(p, "0");
            booths = pavilioBiz.findBy("ipAddress", BOOTH_IP, "id", true);
        }
        booth = booths.get(0);
        IParkWorkRecordBiz workBiz = ApplicationContextUtil.getBean(IParkWorkRecordBiz.class);
        if (workBiz.findUniqueByProperties(new String[] { "handoverState", "pavilioId" },
                new Object[] { ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES, booth.getId() }) == null) {
            workBiz.addWorkRecord(booth);
        }
        entrance = booth.getParkEntranceArea();
        area = entrance.getParkParkingArea();
        lot = area.getParkParkingLot();
        // 各次运行留在场内的车逐渐累积: 区域车位取得足够大, 余位缓存删去 (定时统计按新车位数重算)
        if (area.getParkingLot() < 100000) {
            area.setParkingLot(100000);
            area = tx.execute(s -> (ParkParkingArea) sf.getCurrentSession().merge(area));
        }
        ParkRedisUtil.del("PARK_AREAID_" + area.getId());

        channel("TrafficIn", ParkConstUtil.CHANNEL_STATE_CART_IN, IN_IP);
        channel("TrafficOut", ParkConstUtil.CHANNEL_STATE_CART_OUT, OUT_IP);
        tempCharge("tempA", 5d);

        // 岗亭页面: 用端点自己的 onOpen 登记一个记下推送内容的会话
        RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RemoteEndpoint.Basic.class }, (o, m, a) -> {
                    if ("sendText".equals(m.getName())) {
                        boothMessages.add((String) a[0]);
                    }
                    return null;
                });
        Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Session.class },
                (o, m, a) -> {
                    switch (m.getName()) {
                        case "isOpen":
                            return true;
                        case "getBasicRemote":
                            return remote;
                        case "hashCode":
                            return System.identityHashCode(o);
                        case "equals":
                            return o == a[0];
                        default:
                            return null;
                    }
                });
        new ParkChargingWebSocket().onOpen(session);
    }

    /** The tempA authorization (the first, as checkTempAuthArea takes it) covers this entrance area */
    private void ensureTempAuth() {
        tempAuth = tx.execute(s -> {
            org.hibernate.Session hs = sf.getCurrentSession();
            ParkAuthorize a = (ParkAuthorize) hs.createQuery(
                    "select pa from ParkAuthorize pa join pa.parkCarType ct where ct.code = 'tempA' order by pa.id")
                    .setMaxResults(1).uniqueResult();
            if (a == null) {
                a = new ParkAuthorize();
                a.setParkCarType((ParkCarType) hs.createQuery("from ParkCarType where code = 'tempA'").uniqueResult());
                a.setRegisterTime(new Timestamp(System.currentTimeMillis()));
                hs.save(a);
            }
            ParkEntranceArea e = hs.get(ParkEntranceArea.class, entrance.getId());
            if (!a.getParkEntranceAreaSet().contains(e)) {
                a.getParkEntranceAreaSet().add(e);
            }
            return a;
        });
    }

    /**
     * The lane name under the booth (made with a master camera at camIp if missing), its camera
     * opened through ControllerHolderInit.addDevice unless already online.
     */
    public ParkChannel channel(String name, Short state, String camIp) {
        ParkChannel c = tx.execute(s -> (ParkChannel) sf.getCurrentSession()
                .createQuery("from ParkChannel where name = ?1 and parkPavilio.id = ?2")
                .setParameter(1, name).setParameter(2, booth.getId()).uniqueResult());
        if (c == null) {
            c = new ParkChannel();
            c.setName(name);
            c.setParkPavilio(booth);
        }
        // 每次恢复车道设置 (测试可能改过): 出口车道临时车由岗亭确认收费, 其余直接开闸
        c.setState(state);
        c.setLimitMode((short) 0);
        c.setRestrictVehicleType(null);
        c.setPictureCaptureMode((short) 0);
        boolean exit = state.equals(ParkConstUtil.CHANNEL_STATE_CART_OUT) || state.equals(ParkConstUtil.CHANNEL_STATE_CAR_OUT);
        c.setTempCarOpenType(exit ? ParkConstUtil.OPEN_TYPE_CONFIRM : ParkConstUtil.OPEN_TYPE_DIRECT);
        c.setMonthCarOpenType(ParkConstUtil.OPEN_TYPE_DIRECT);
        ParkChannel lane = c;
        c = tx.execute(s -> (ParkChannel) sf.getCurrentSession().merge(lane));
        ParkDevice d = one(ParkDevice.class, "ipAddress", camIp);
        if (d == null) {
            d = new ParkDevice();
            d.setName(name + "Cam");
            d.setSn("");
            d.setDeviceType((short) 1);
            d.setVendorsType("1");
            d.setIpAddress(camIp);
            d.setPort(80);
            d.setAvoption((short) 0);
            d.setPriorities(ParkConstUtil.DEVICE_MASTER);
            d.setStatus(ParkConstUtil.ENABLED);
            // 入口相机接双色屏 (新 485 协议), 其余单色屏 (旧协议)
            d.setDisplayType(IN_IP.equals(camIp) ? ParkConstUtil.LED_TWOCOLOR : ParkConstUtil.LED_ONECOLOR);
            d.setParkChannel(c);
            save(d);
        }
        open(d);
        return c;
    }

    /** Opens the camera through the module (unless online already) and waits until its handle is known */
    public void open(ParkDevice d) {
        if (!online(d.getIpAddress())) {
            ((ControllerHolderInit) ApplicationContextUtil.getBean("controllerHolderInit")).addDevice(d);
        }
        if (!await(() -> online(d.getIpAddress()))) {
            throw new IllegalStateException("camera " + d.getIpAddress() + " did not come online");
        }
    }

    /** The module holds the camera open with the handle the stand-in handed out */
    public static boolean online(String ip) {
        try {
            org.codehaus.jettison.json.JSONObject o = ControllerHolderInit.allDeviceMap.get(ip);
            long h = DeviceServiceStandIn.handleOf(ip);
            return o != null && h != 0 && "onLine".equals(o.getString("state")) && o.getLong("handle") == h
                    && ParkRedisUtil.exists("PARK_DEV_INFO_" + h);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A fixed car: person, plate and a monthA authorization (this entrance area) ending at end.
     */
    public ParkAuthorize fixedCar(String plate, Timestamp end) {
        return tx.execute(s -> {
            org.hibernate.Session hs = sf.getCurrentSession();
            PersPerson pp = new PersPerson();
            pp.setPin("T" + plate.substring(2) + RANDOM.nextInt(1000));
            pp.setName("Traffic " + plate);
            pp.setStatus((short) 0);
            hs.save(pp);
            ParkPerson person = new ParkPerson();
            person.setPerson(pp);
            person.setId(pp.getId());
            person.setPeopleType((short) 0);
            hs.save(person);
            ParkCarNumber cn = new ParkCarNumber();
            cn.setCarNumber(plate);
            cn.setParkPerson(person);
            hs.save(cn);
            ParkAuthorize a = new ParkAuthorize();
            a.setParkCarType((ParkCarType) hs.createQuery("from ParkCarType where code = 'monthA'").uniqueResult());
            a.setParkCarNumber(cn);
            a.setParkPerson(person);
            a.setRegisterTime(new Timestamp(System.currentTimeMillis()));
            a.setStratTime(new Timestamp(System.currentTimeMillis() - 86400000L * 30));
            a.setEndTime(end);
            a.setDebt(0d);
            a.getParkEntranceAreaSet().add(hs.get(ParkEntranceArea.class, entrance.getId()));
            hs.save(a);
            return a;
        });
    }

    /** The lot's charge rule for a temporary car type (made if missing): one all-day period, firstCharge for the first
     * 60 minutes, 2 per begun 60 minutes after, no free minutes */
    public ParkTemporaryCharge tempCharge(String code, double firstCharge) {
        ParkCarType type = ApplicationContextUtil.getBean(IParkCarTypeBiz.class).findBy("code", code).get(0);
        ParkTemporaryCharge charge = tx.execute(s -> (ParkTemporaryCharge) sf.getCurrentSession()
                .createQuery("from ParkTemporaryCharge where parkCarType.id = ?1 and parkParkingLot.id = ?2")
                .setParameter(1, type.getId()).setParameter(2, lot.getId()).uniqueResult());
        if (charge == null) {
            charge = new ParkTemporaryCharge();
            charge.setName(code);
            charge.setParkCarType(type);
            charge.setParkParkingLot(lot);
            charge.setChargeMode((short) 1);
            charge.setFreeMinutes((short) 0);
            charge.setIncludingFlag((short) 1);
            charge.setBestraddleTime((short) 0);
            charge.setCysFreeminute((short) 0);
            charge.setEnableScrollingBilling((short) 0);
            charge.setMaxfeePreday(0d);
            ParkTemporaryChargeExtend period = new ParkTemporaryChargeExtend();
            period.setParkTemporaryCharge(charge);
            period.setPeriodNumber((short) 1);
            period.setStartTime(Time.valueOf("00:00:00"));
            period.setEndTime(Time.valueOf("23:59:59"));
            period.setCrossDay((short) 0);
            period.setPayPerView((short) 0);
            period.setFirstUnitTime((short) 60);
            period.setFirstTimeCharge(firstCharge);
            period.setUnitTime((short) 60);
            period.setUnitTimeCharge(2d);
            period.setMaximumCharge(0d);
            period.setHourLong((short) 24);
            charge.getTemporaryChargeExtendList().add(period);
            save(charge);
        }
        return charge;
    }

    /** The access-control door bound to the lane (accReader mode), made with doorId if the lane has none */
    public ParkAccDoor door(ParkChannel lane, int doorId) {
        ParkAccDoor door = last(ParkAccDoor.class, "parkChannel.id", lane.getId());
        if (door == null) {
            door = new ParkAccDoor();
            door.setName("Door" + doorId);
            door.setDoorId(doorId);
            door.setDeviceId(1);
            door.setStatus(ParkConstUtil.ENABLED);
            door.setParkChannel(lane);
            save(door);
        }
        return door;
    }

    /** Runs work on the current Hibernate session in a transaction (small set-up changes to module rows) */
    public <T> T tx(java.util.function.Function<org.hibernate.Session, T> work) {
        return tx.execute(s -> work.apply(sf.getCurrentSession()));
    }

    /** The lot's tempA overtime rule (the seed gives one to the first lot): 15 min after a central payment, then 2 per begun hour */
    public void overtimeRule() {
        tx.execute(s -> {
            org.hibernate.Session hs = sf.getCurrentSession();
            if (hs.createQuery("from ParkOvertimeChargeExtend where parkOvertimeCharge.parkParkingLot.id = ?1 and parkCarType.code = 'tempA'")
                    .setParameter(1, lot.getId()).list().isEmpty()) {
                com.zk.park.entity.ParkOvertimeCharge oc = new com.zk.park.entity.ParkOvertimeCharge();
                oc.setParkParkingLot(lot);
                hs.save(oc);
                com.zk.park.entity.ParkOvertimeChargeExtend e = new com.zk.park.entity.ParkOvertimeChargeExtend();
                e.setParkOvertimeCharge(oc);
                e.setParkCarType((ParkCarType) hs.createQuery("from ParkCarType where code = 'tempA'").uniqueResult());
                e.setRetentionTime(15);
                e.setIncludeRetentionTime((short) 0);
                e.setAmount(2d);
                hs.save(e);
            }
            return null;
        });
    }

    /** Saves a row (e.g. a ParkBlackWhite) in its own transaction */
    public void save(Object o) {
        tx.execute(s -> sf.getCurrentSession().save(o));
    }

    private <T> T one(Class<T> type, String prop, Object value) {
        List<T> l = list(type, prop, value);
        return l.isEmpty() ? null : l.get(0);
    }
}
