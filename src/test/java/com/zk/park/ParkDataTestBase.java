/*
 * Gives data-layer tests the park biz services and helpers that build saved rows, each helper
 * saving through its biz and returning the saved entity for the next step. chain() calls lot() and
 * pavilio() and ends in device(), so a test gets a full lot-to-device path from one call; owner()
 * builds a person with plates and an authorization over the given entrances. Names carry uid, so
 * rows made here stay apart from rows already in the database. flushClear() is what makes later
 * reads come from the database rather than the Session.
 */
package com.zk.park;

import com.zk.park.biz.*;
import com.zk.park.entity.*;
import com.zk.park.util.ParkConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.Arrays;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据层测试基类: 每个测试一个事务, 结束时回滚 (自建的行不留在库里). chain() 经各 biz 保存
 * 车场 → 区域 → 出入口 → 岗亭 → 通道 → 设备; owner() 保存人员、两张车牌与一条授权.
 */
@Transactional
public abstract class ParkDataTestBase extends ParkTestBase {

    /**
     * Used only by flushClear to reach the current Hibernate Session.
     */
    @Autowired protected SessionFactory sessionFactory;
    @Autowired protected IParkParkingLotBiz lotBiz;
    @Autowired protected IParkParkingAreaBiz areaBiz;
    @Autowired protected IParkEntranceAreaBiz entranceBiz;
    @Autowired protected IParkPavilioBiz pavilioBiz;
    @Autowired protected IParkChannelBiz channelBiz;
    @Autowired protected IParkDeviceBiz deviceBiz;
    @Autowired protected IParkCarTypeBiz carTypeBiz;
    @Autowired protected IPersPersonBiz persPersonBiz;
    @Autowired protected IParkPersonBiz personBiz;
    @Autowired protected IParkCarNumberBiz carNumberBiz;
    @Autowired protected IParkAuthorizeBiz authorizeBiz;

    /** 本次运行唯一的后缀 */
    protected final String uid = Long.toString(System.nanoTime(), 36);

    /** 写库并清空 Session: 之后读到的都来自数据库 */
    protected void flushClear() {
        // Flush must come before clear: clearing first would drop the pending inserts without
        // writing them.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();
    }

    /**
     * uid is fixed per test object, so two lot() calls in one test save two lots with the same
     * name.
     */
    protected ParkParkingLot lot() {
        ParkParkingLot lot = new ParkParkingLot();
        lot.setName("lot" + uid);
        lotBiz.save(lot);
        return lot;
    }

    /** 返回链尾的设备: 启用, 主设备, AV 选项 1 */
    protected ParkDevice chain() {
        ParkParkingArea area = new ParkParkingArea();
        area.setName("area" + uid);
        area.setAreaType(ParkConstUtil.PARKAREA_BIG);
        area.setParkParkingLot(lot());
        areaBiz.save(area);
        ParkEntranceArea entrance = new ParkEntranceArea();
        entrance.setName("entrance" + uid);
        entrance.setParkParkingArea(area);
        entranceBiz.save(entrance);
        ParkChannel channel = new ParkChannel();
        channel.setName("channel" + uid);
        channel.setParkPavilio(pavilio(entrance));
        channelBiz.save(channel);
        return device(channel, ParkConstUtil.DEVICE_MASTER, ParkConstUtil.ENABLED);
    }

    protected ParkPavilio pavilio(ParkEntranceArea entrance) {
        ParkPavilio pavilio = new ParkPavilio();
        pavilio.setName("pavilio" + uid);
        pavilio.setIpAddress(ip());
        pavilio.setParkEntranceArea(entrance);
        pavilio.setOnechannelFlag((short) 0);
        pavilio.setTempcarQuickoutFlag((short) 0);
        pavilio.setWidechannelFlag((short) 0);
        pavilioBiz.save(pavilio);
        return pavilio;
    }

    protected ParkDevice device(ParkChannel channel, Short priorities, Short status) {
        ParkDevice device = new ParkDevice(channel, "device" + uid, (short) 1, ip(), null, (short) 1);
        // priorities is appended to sn, so devices with different priorities in one test get
        // distinct serial numbers; two with the same priority share one.
        device.setSn("sn" + uid + priorities);
        device.setPriorities(priorities);
        device.setStatus(status);
        deviceBiz.save(device);
        return device;
    }

    /** 人员 name/pin+uid, 车牌 P1/P2+uid; 返回 P1 的 monthA 授权, 可进给定出入口 */
    protected ParkAuthorize owner(ParkEntranceArea... entrances) {
        PersPerson pers = new PersPerson();
        pers.setPin("pin" + uid);
        pers.setName("name" + uid);
        pers.setPersonType((short) 0);
        persPersonBiz.save(pers);
        ParkPerson person = new ParkPerson(pers);
        personBiz.save(person);
        ParkAuthorize auth = new ParkAuthorize();
        auth.setParkPerson(person);
        auth.setParkCarNumber(plate(person, "P1" + uid));
        // P2 is saved for the same person but is not put on the authorization.
        plate(person, "P2" + uid);
        auth.setParkCarType(carTypeBiz.findUniqueBy("code", "monthA"));
        // An end time far in the future keeps the authorization valid whenever the test runs.
        auth.setEndTime(Timestamp.valueOf("2099-01-01 00:00:00"));
        // With no entrances passed, the authorization covers no entrance area.
        auth.getParkEntranceAreaSet().addAll(Arrays.asList(entrances));
        authorizeBiz.save(auth);
        return auth;
    }

    private ParkCarNumber plate(ParkPerson person, String number) {
        ParkCarNumber plate = new ParkCarNumber();
        plate.setCarNumber(number);
        plate.setParkPerson(person);
        carNumberBiz.save(plate);
        return plate;
    }
}
