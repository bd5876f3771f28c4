/*
 * Checks temporary-vehicle charging end to end against the database. Each test builds a
 * ParkTemporaryCharge through rule and period, saves it with chargeBiz and calls flushClear. It
 * then either posts the trial-fee action or calls ParkEngineProcess.chargeProcess. The first test
 * reads the fee from the action's JSON reply. The second reads it from the returned
 * ChargingResults, where a ParkChargingParameter saved under the same plate limits the amount. The
 * periods are added to the rule's list before save.
 */
package com.zk.park.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zk.park.ParkDataTestBase;
import com.zk.park.bean.ChargingResults;
import com.zk.park.biz.*;
import com.zk.park.entity.*;

import java.sql.*;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 保存的临时车收费标准经真实的 biz、缓存与规则计费 (规则本身的算术见 ParkEngineProcessTest). */
class ParkChargeEngineTest extends ParkDataTestBase {

    @Autowired private IParkTemporaryChargeBiz chargeBiz;
    @Autowired private IParkRecordinBiz recordinBiz;
    @Autowired private IParkChargingParameterBiz parameterBiz;
    @Autowired private ParkEngineProcess engine;

    /** 试算: 白天首小时 5 元、之后每半小时 2 元, 免费 15 分钟; 10:00-11:45 计 90 分钟 = 5 + 2 */
    @Test
    void trialFeeOfSavedRule() throws Exception {
        ParkParkingLot lot = lot();
        ParkTemporaryCharge rule = rule(lot, "tempA", 15);
        // In the day period the first 60 minutes cost 5, each later started 30 minutes costs 2,
        // and the period is capped at 20. The night period charges 5 once per visit because
        // payPerView is 1.
        period(rule, "08:00:00", "20:00:00", 60, 5, 30, 2, 20, 0);
        period(rule, "20:00:00", "08:00:00", 0, 0, 0, 5, 0, 1);
        chargeBiz.save(rule);
        flushClear();
        // The car type and the lot go by id and the times as "yyyy-MM-dd HH:mm:ss" strings. The
        // reply holds the fee as testMoney and the id of the entry record the trial made.
        JSONObject trial = new JSONObject(body("park_testTemporaryChargeParkTemporaryCharge.action",
                "carType", String.valueOf(rule.getParkCarType().getId()), "parkingLot", String.valueOf(lot.getId()),
                "checkInTime", "2024-03-01 10:00:00", "checkOutTime", "2024-03-01 11:45:00"));
        assertEquals(7d, trial.getDouble("testMoney"));
        assertNull(recordinBiz.get(trial.getInt("parkRecordinId")));    // 试算用的入场记录已删
    }

    /** 同一天已交 15 元, 日封顶 20: 本次应收 6 只收 5, 参数按车牌从库里取 */
    @Test
    void chargeProcessWithPlateParameter() {
        ParkParkingLot lot = lot();
        ParkTemporaryCharge rule = rule(lot, "tempB", 0);
        // The daily cap of 20 limits this charge. With scrolling billing, the window opened at
        // 08:00 lasts 24 hours, so it still covers the 12:00-14:00 stay.
        rule.setMaxfeePreday(20d);
        rule.setEnableScrollingBilling((short) 1);
        // There is one all-day period, since start equals end. It charges 3 per started hour and
        // has no period maximum.
        period(rule, "00:00:00", "00:00:00", 0, 0, 60, 3, 0, 0);
        chargeBiz.save(rule);
        ParkRecordin in = new ParkRecordin();
        in.setCarNumber("C" + uid);
        in.setParkCarType(rule.getParkCarType());
        in.setCheckInTime(Timestamp.valueOf("2024-03-01 12:00:00"));
        in.setParkingLotId(lot.getId());
        in.setStatus((short) 1);
        recordinBiz.save(in);
        ParkChargingParameter parameter = new ParkChargingParameter();
        parameter.setCarNumber("C" + uid);
        parameter.setLastCheckInTime(Timestamp.valueOf("2024-03-01 08:00:00"));
        parameter.setHaveFees(15d);
        parameterBiz.save(parameter);
        flushClear();
        // chargeProcess gets the stay's id, the car-type code and the exit time. The result shows
        // the window total at the cap and chargingType 4, which is the value the capped cases of
        // ParkEngineProcessTest also expect.
        ChargingResults result = engine.chargeProcess(in.getId(), "tempB", (short) 0,
                Timestamp.valueOf("2024-03-01 14:00:00"), null);
        assertEquals(5d, result.getFinalAmount());
        assertEquals((short) 4, result.getChargingType());
        assertEquals(20d, result.getHaveFees());
    }

    /**
     * Builds an unsaved rule for the given lot, with its car type looked up by code through
     * carTypeBiz. Charge mode 1 is the by-time-period mode. Free-minute inclusion, period
     * straddling and scrolling billing all start off, so each test turns on only what it checks.
     */
    private ParkTemporaryCharge rule(ParkParkingLot lot, String code, int freeMinutes) {
        ParkTemporaryCharge rule = new ParkTemporaryCharge();
        rule.setName("rule" + uid);
        rule.setParkCarType(carTypeBiz.findUniqueBy("code", code));
        rule.setParkParkingLot(lot);
        rule.setChargeMode((short) 1);
        rule.setFreeMinutes((short) freeMinutes);
        rule.setIncludingFlag((short) 0);
        rule.setBestraddleTime((short) 0);
        rule.setCysFreeminute((short) 0);
        rule.setEnableScrollingBilling((short) 0);
        return rule;
    }

    /**
     * Appends one period to the rule's list with a back reference to the rule. No id is set here,
     * and crossDay stays 0. Times are "HH:mm:ss", and firstUnitTime and unitTime are minutes.
     */
    private static void period(ParkTemporaryCharge rule, String start, String end, int firstUnitTime,
            double firstCharge, int unitTime, double unitCharge, double maximum, int payPerView) {
        ParkTemporaryChargeExtend period = new ParkTemporaryChargeExtend();
        period.setParkTemporaryCharge(rule);
        period.setStartTime(Time.valueOf(start));
        period.setEndTime(Time.valueOf(end));
        period.setFirstUnitTime((short) firstUnitTime);
        period.setFirstTimeCharge(firstCharge);
        period.setUnitTime((short) unitTime);
        period.setUnitTimeCharge(unitCharge);
        period.setMaximumCharge(maximum);
        period.setPayPerView((short) payPerView);
        period.setCrossDay((short) 0);
        rule.getTemporaryChargeExtendList().add(period);
    }
}
