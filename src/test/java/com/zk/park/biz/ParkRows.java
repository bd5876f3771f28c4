/*
 * Static builders that create rows through the running application's biz beans, fetched from
 * ApplicationContextUtil, rather than through a test session. Each builder merges its row and
 * returns the merged object. Larger builders call smaller ones: lane calls entrance, which calls
 * area, which creates a lot. Nothing here deletes rows, so callers clean up on their own or rely
 * on uid suffixes to keep names apart.
 */
package com.zk.park.biz;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkWorkRecord;
import com.zk.park.util.ParkConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/** 测试自建的行 (名字带随机后缀): 车场→区域→出入口→岗亭(值班中)→通道, 人员与车牌, 授权, 入场记录. */
public final class ParkRows {

    private static final Random RANDOM = new Random();

    private ParkRows() {
    }

    public static String uid() {
        // Six-digit text from 100000 to 999999; two calls can collide, only rarely.
        return Integer.toString(100000 + RANDOM.nextInt(900000));
    }

    public static Timestamp daysFromNow(int days) {
        // 86400000L is the number of milliseconds in a day; the long literal makes the product
        // long, so -400 days gives -34,560,000,000 ms without int overflow.
        return new Timestamp(System.currentTimeMillis() + days * 86400000L);
    }

    public static ParkParkingArea area(int capacity) {
        ParkParkingLot lot = new ParkParkingLot();
        lot.setName("lot" + uid());
        // The object returned by merge is the one kept, because later links and ids
        // (area.getParkParkingLot().getId()) are read from it.
        lot = bean(IParkParkingLotBiz.class).merge(lot);
        ParkParkingArea area = new ParkParkingArea();
        area.setName("area" + uid());
        area.setParkingLot(capacity);
        area.setAreaType(ParkConstUtil.PARKAREA_BIG);
        area.setParkParkingLot(lot);
        return bean(IParkParkingAreaBiz.class).merge(area);
    }

    /** 一条通道 (state 1 大车场入口), 其岗亭 IP 唯一且有值班记录, 开闸方式为自动 */
    public static ParkEntranceArea entrance() {
        ParkEntranceArea entrance = new ParkEntranceArea();
        entrance.setName("entrance" + uid());
        entrance.setParkParkingArea(area(10));
        return bean(IParkEntranceAreaBiz.class).merge(entrance);
    }

    public static ParkChannel lane(Short state) {
        // Each lane gets a new entrance, and so its own area and lot.
        ParkEntranceArea entrance = entrance();
        ParkPavilio pavilio = new ParkPavilio();
        pavilio.setName("booth" + uid());
        pavilio.setIpAddress(ParkTestBase.ip());
        pavilio.setParkEntranceArea(entrance);
        pavilio = bean(IParkPavilioBiz.class).merge(pavilio);
        ParkWorkRecord work = new ParkWorkRecord();
        work.setAuthUserId(1);
        work.setAuthUserName("admin");
        // An open duty record for the booth, in the same handover state that
        // ParkDataTest.workRecord looks up, started now and linked to the booth by id and name.
        work.setHandoverState(ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES);
        work.setPavilioId(pavilio.getId());
        work.setPavilioName(pavilio.getName());
        work.setStartTime(daysFromNow(0));
        bean(IParkWorkRecordBiz.class).merge(work);
        ParkChannel channel = new ParkChannel();
        channel.setName("lane" + uid());
        channel.setState(state);
        channel.setLimitMode((short) 0);
        channel.setTempCarOpenType((short) 0);
        channel.setMonthCarOpenType((short) 0);
        channel.setParkPavilio(pavilio);
        return bean(IParkChannelBiz.class).merge(channel);
    }

    /** 人员经人员模块 (替身) 保存, 车场的人员钩子建 ParkPerson 和车牌 */
    public static ParkCarNumber personWithCar(String plate, String card) {
        PersPerson person = new PersPerson();
        person.setPin("p" + uid());
        person.setName("person" + uid());
        Map<String, Object> params = new HashMap<String, Object>();
        // "r1" names one car row, and the keys prefixed "r1#" give that row's plate and card
        // number.
        params.put("parkCarNumbers", "r1");
        params.put("r1#carNumber", plate);
        params.put("r1#cardNo", card);
        // Saving through the person biz runs the park person hook, which creates the ParkPerson
        // and the car number; the lookup below takes the first row with that plate.
        bean(IPersPersonBiz.class).savePerson(person, params);
        return bean(IParkCarNumberBiz.class).findBy("carNumber", plate).get(0);
    }

    public static ParkAuthorize authorize(ParkCarNumber car, String carTypeCode, Timestamp end, ParkEntranceArea... entrances) {
        ParkAuthorize auth = new ParkAuthorize();
        auth.setParkCarType(carType(carTypeCode));
        auth.setParkCarNumber(car);
        auth.setParkPerson(car.getParkPerson());
        // Registered and started 60 days ago, so an end such as daysFromNow(-1) gives an expired
        // authorization with a start before its end.
        auth.setRegisterTime(daysFromNow(-60));
        auth.setStratTime(daysFromNow(-60));
        auth.setEndTime(end);
        auth.setDebt(0d);
        // The varargs entrances become the authorization's entrance set; with no arguments the set
        // is empty.
        auth.setParkEntranceAreaSet(new HashSet<ParkEntranceArea>(java.util.Arrays.asList(entrances)));
        return bean(IParkAuthorizeBiz.class).merge(auth);
    }

    public static ParkRecordin recordin(String plate, String carTypeCode, Short status, ParkParkingArea area, Timestamp in) {
        ParkRecordin r = new ParkRecordin();
        r.setCarNumber(plate);
        r.setParkCarType(carType(carTypeCode));
        r.setStatus(status);
        r.setParkingAreaId(area.getId());
        // The lot id is read from the area's lot, so the area passed in must have its lot set, as
        // the areas from area() do.
        r.setParkingLotId(area.getParkParkingLot().getId());
        r.setCheckInTime(in);
        return bean(IParkRecordinBiz.class).merge(r);
    }

    public static ParkCarType carType(String code) {
        // Takes the first type with that code; get(0) throws when no type has it.
        return bean(IParkCarTypeBiz.class).findBy("code", code).get(0);
    }

    private static <T> T bean(Class<T> type) {
        return ApplicationContextUtil.getBean(type);
    }
}
