/*
 * Drives the charge rules directly through the shared static KieSession of EngineInit, with no
 * database or Redis. run inserts an exit record, an entry record, an optional authorization, the
 * rule with its periods in chargeProcess's order, an optional carried-over parameter and an empty
 * ChargingResults. It then fires all rules and returns that result as the rules filled it. Each
 * test builds a rule with byTime and the period helpers, changes its flags between calls and
 * checks the fee and charging type with assertFee. runsDoNotMix checks that a run leaves no facts
 * behind and that leftover facts do not change the next fee.
 */
package com.zk.park.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zk.park.bean.ChargingResults;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.init.EngineInit;

import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.kie.api.runtime.KieSession;

/**
 * The charge rules, fed through EngineInit's session with the facts ParkEngineProcess.chargeProcess
 * inserts, in its order and with its period ordering (chargeProcess itself reads them from the
 * database and Redis).
 */
class ParkEngineProcessTest {

    @Test
    void freeMinutesAndFirstUnit() {
        // includingFlag 0 takes the 15 free minutes off the charged time, and 1 charges them as
        // well.
        ParkTemporaryCharge temp = byTime(15, day(), night(0));
        // chargingType 2 marks a stay inside the free minutes, and 1 marks an ordinary charge.
        assertFee(0, 2, charge(temp, "10:00", "10:15"));               // inside the free minutes
        assertFee(5, 1, charge(temp, "10:00", "10:16"));               // 1 min past them: first unit
        assertFee(7, 1, charge(temp, "10:00", "11:45"));               // 90 min charged: 5 + 1 x 2
        temp.setIncludingFlag((short) 1);
        // With the free minutes charged, 105 - 60 = 45 minutes remain after the first hour. A
        // part-used 30-minute unit counts whole, so this gives two units of 2.
        assertFee(9, 1, charge(temp, "10:00", "11:45"));               // 105 min charged: 5 + 2 x 2
    }

    @Test
    void periodBoundary() {
        ParkTemporaryCharge temp = byTime(0, day(), night(0));
        // bestraddleTime 1 charges each period the stay crosses by that period's own terms. With
        // 0, the whole stay is charged by the day period it began in.
        temp.setBestraddleTime((short) 1);
        assertFee(5, 1, charge(temp, "19:00", "20:00"));               // ends on the boundary
        assertFee(10, 1, charge(temp, "19:00", "21:00"));              // day first unit + night per visit
        temp.setBestraddleTime((short) 0);
        assertFee(9, 1, charge(temp, "19:00", "21:00"));               // all by the day period: 5 + 2 x 2
        temp.setBestraddleTime((short) 1);                              // day 5, night 5, next day 2 x 2
        // Coming back into the day period at 08:00 starts at the unit price, with no second
        // first-hour charge.
        assertFee(14, 1, charge(temp, "2024-03-01 19:00", "2024-03-02 09:00"));
    }

    @Test
    void crossDayStay() {
        // The night period alone charges 1 per started hour, at most 6 per stay in the period.
        ParkTemporaryChargeExtend night = period(1, "20:00:00", "08:00:00", 0, 0, 60, 1, 6);
        ParkTemporaryCharge temp = byTime(0, night);
        temp.setBestraddleTime((short) 1);
        temp.setEnableScrollingBilling((short) 1);
        // crossDay 1 lets midnight end one stay in the period and start another, so each side gets
        // its own maximum of 6.
        night.setCrossDay((short) 1);                                   // 4 before midnight + 8 capped at 6
        assertFee(10, 4, charge(temp, "2024-03-01 20:00", "2024-03-02 08:00"));
        night.setCrossDay((short) 0);                                   // one night, one cap
        assertFee(6, 4, charge(temp, "2024-03-01 20:00", "2024-03-02 08:00"));
        temp.setEnableScrollingBilling((short) 0);                      // calendar days keep the night whole too
        assertFee(6, 4, charge(temp, "2024-03-01 20:00", "2024-03-02 08:00"));
        // This rule charges 3 per hour, capped at 5 for each 08:00-08:00 day.
        ParkTemporaryCharge allDay = byTime(0, period(1, "08:00:00", "08:00:00", 0, 0, 60, 3, 5));
        allDay.setBestraddleTime((short) 1);                            // start = end: the whole day, over midnight
        // The 2 hours would cost 6, cut to 5, because midnight does not split a period whose start
        // equals its end.
        assertFee(5, 4, charge(allDay, "2024-03-01 23:00", "2024-03-02 01:00"));
        // The 72 hours form three 08:00-08:00 days, each capped at 5, so 3 x 5 = 15.
        assertFee(15, 4, charge(allDay, "2024-03-01 08:00", "2024-03-04 08:00")); // one cap a day
    }

    @Test
    void dailyCap() {
        // There is no period maximum here, so only maxfeePreday limits the fee.
        ParkTemporaryCharge temp = byTime(0, period(1, "00:00:00", "00:00:00", 0, 0, 60, 3, 0));
        temp.setMaxfeePreday(20d);
        temp.setEnableScrollingBilling((short) 1);                      // 24 h from entry: 20 + 3 x 3
        // Under scrolling billing, the first 24 hours (10:00 to 10:00) would cost 72 and are
        // capped at 20. The last 3 hours cost 9 in a new window that opens at 10:00 on 03-02.
        ChargingResults rolling = charge(temp, "2024-03-01 10:00", "2024-03-02 13:00");
        assertFee(29, 4, rolling);
        assertEquals(Timestamp.valueOf("2024-03-02 10:00:00"), rolling.getLastCheckInTime());
        assertEquals(9d, rolling.getHaveFees());
        temp.setEnableScrollingBilling((short) 0);                      // calendar days: 20 + 20
        // On calendar days, 10:00-24:00 is 14 hours = 42 and 00:00-13:00 is 13 hours = 39, each
        // capped at 20. The last window opens at midnight and already holds its full 20.
        ChargingResults natural = charge(temp, "2024-03-01 10:00", "2024-03-02 13:00");
        assertFee(40, 4, natural);
        assertEquals(Timestamp.valueOf("2024-03-02 00:00:00"), natural.getLastCheckInTime());
        assertEquals(20d, natural.getHaveFees());
    }

    @Test
    void carriedOverFee() {
        ParkTemporaryCharge temp = byTime(0, period(1, "00:00:00", "00:00:00", 0, 0, 60, 3, 0));
        temp.setMaxfeePreday(20d);
        temp.setEnableScrollingBilling((short) 1);
        // The parameter stands for a window opened at 08:00 with 15 already paid. The stay falls
        // inside it, so the opening time is kept and the total rises to 20.
        ChargingResults sameDay = charge(temp, "12:00", "14:00", null, param("08:00", 15d));
        assertFee(5, 4, sameDay);                                       // 6 due, 5 left under the cap
        assertEquals(Timestamp.valueOf("2024-03-01 08:00:00"), sameDay.getLastCheckInTime());
        assertEquals(20d, sameDay.getHaveFees());
        // A window opened at 02-29 11:00 closes 24 hours later at 03-01 11:00, before the 12:00
        // entry. The stay therefore opens a new window at its entry time with nothing carried
        // over.
        ChargingResults nextDay = charge(temp, "12:00", "14:00", null, param("2024-02-29 11:00", 15d));
        assertFee(6, 1, nextDay);                                       // that day is over
        assertEquals(Timestamp.valueOf("2024-03-01 12:00:00"), nextDay.getLastCheckInTime());
        assertEquals(6d, nextDay.getHaveFees());
    }

    @Test
    void byCycle() {
        // In by-cycle mode, the first period covers the first 24 hours (hourLong): 5 for the first
        // hour, then 2 per hour, capped at 20. The second period charges 15 once for what follows.
        ParkTemporaryChargeExtend first = period(1, null, null, 60, 5, 60, 2, 20);
        first.setHourLong((short) 24);
        ParkTemporaryChargeExtend then = period(2, null, null, 0, 0, 0, 15, 0);
        then.setPayPerView((short) 1);
        ParkTemporaryCharge temp = byTime(0, first, then);
        temp.setChargeMode((short) 2);
        assertFee(9, 1, charge(temp, "10:00", "13:00"));               // 5 + 2 x 2
        // The first 24 of the 25.5 hours would cost 5 + 23 x 2 = 51, capped at 20. The remaining
        // 1.5 hours fall to the second period's single 15.
        assertFee(35, 4, charge(temp, "2024-03-01 10:00", "2024-03-02 11:30")); // capped 20 + 15 per visit
    }

    @Test
    void boothMinutesAndExpiredAuthorization() {
        ParkTemporaryCharge temp = byTime(0, period(1, "00:00:00", "00:00:00", 0, 0, 60, 3, 0));
        // The 60 booth minutes reach the rules as the result's free minutes. The 2 hours would
        // cost 6, and the relief takes off one hour, 3, which the result also reports as
        // reliefAmount.
        ChargingResults relief = charge(temp, "10:00", "12:00", (short) 60, null);
        assertFee(3, 1, relief);
        assertEquals(3d, relief.getReliefAmount());
        ParkAuthorize auth = new ParkAuthorize();
        auth.setEndTime(ts("11:00"));                                   // charged from 11:00 only
        // Only run takes an authorization, so this call goes around charge.
        assertFee(3, 1, run(temp, ts("10:00"), ts("12:00"), null, auth, null));
    }

    @Test
    void runsDoNotMix() {
        ParkTemporaryCharge temp = byTime(0, period(1, "00:00:00", "00:00:00", 0, 0, 60, 3, 0));
        temp.setMaxfeePreday(20d);
        // With haveFees already at the cap of 20 there is nothing left to charge, and the zero
        // amount still carries chargingType 4.
        assertFee(0, 4, charge(temp, "12:00", "14:00", null, param("08:00", 20d)));
        // A fact count of 0 shows the run removed every fact it inserted, the parameter included.
        assertEquals(0, EngineInit.kieSession.getFactCount());
        assertFee(6, 1, charge(temp, "12:00", "14:00"));               // no carry-over left behind
        // a charge that failed before firing leaves its first facts behind
        ParkRecordout stale = new ParkRecordout();
        stale.setCheckOutTime(ts("23:00"));
        // Stale exit and entry records with other times sit in the session before the next run.
        // The fee of 6 shows they did not enter the charge.
        EngineInit.kieSession.insert(stale);
        EngineInit.kieSession.insert(recordin("00:00"));
        assertFee(6, 1, charge(temp, "12:00", "14:00"));
        // Changing the car type's code to tempB still gives 6. The monthA run below leaves the
        // result untouched at 0, type 1, with no lastCheckInTime, and empties the session again.
        temp.getParkCarType().setCode("tempB");
        assertFee(6, 1, charge(temp, "12:00", "14:00"));
        temp.getParkCarType().setCode("monthA");                        // no rule of that name
        ChargingResults none = charge(temp, "12:00", "14:00");
        assertFee(0, 1, none);
        assertNull(none.getLastCheckInTime());
        assertEquals(0, EngineInit.kieSession.getFactCount());
    }

    /**
     * The amount is compared exactly, and the cast makes the charging type compare as a short.
     */
    private static void assertFee(double amount, int chargingType, ChargingResults result) {
        assertEquals(amount, result.getFinalAmount());
        assertEquals((short) chargingType, result.getChargingType());
    }

    private static ChargingResults charge(ParkTemporaryCharge temp, String in, String out) {
        return charge(temp, in, out, null, null);
    }

    /**
     * A null boothMinutes means 0 free minutes on the result, and a null param inserts no
     * carried-over parameter.
     */
    private static ChargingResults charge(ParkTemporaryCharge temp, String in, String out, Short boothMinutes,
            ParkChargingParameter param) {
        return run(temp, ts(in), ts(out), boothMinutes, null, param);
    }

    /** chargeProcess + addCondition, with the records they would read */
    private static ChargingResults run(ParkTemporaryCharge temp, Timestamp in, Timestamp out, Short boothMinutes,
            ParkAuthorize auth, ParkChargingParameter param) {
        KieSession session = EngineInit.kieSession;
        ParkRecordout recordout = new ParkRecordout();
        recordout.setCheckOutTime(out);
        session.insert(recordout);
        ChargingResults result = new ChargingResults();
        // Booth minutes reach the rules on the result itself, which is inserted last.
        result.setFreeMinutes(boothMinutes == null ? (short) 0 : boothMinutes);
        ParkRecordin recordin = recordin("00:00");
        recordin.setCheckInTime(in);
        session.insert(recordin);
        if (auth != null) {
            session.insert(auth);
        }
        // The period list is reordered before temp is inserted, so the rules see it in
        // chargeProcess's order.
        temp.setTemporaryChargeExtendList(ordered(temp, in));
        session.insert(temp);
        if (param != null) {
            session.insert(param);
        }
        session.insert(result);
        // fireAllRules writes its outcome into result, which is the only thing read back.
        session.fireAllRules();
        return result;
    }

    /** the period order chargeProcess gives the rules */
    private static List<ParkTemporaryChargeExtend> ordered(ParkTemporaryCharge temp, Timestamp in) {
        List<ParkTemporaryChargeExtend> list = temp.getTemporaryChargeExtendList();
        // By-cycle rules (mode 2) get their periods in descending id order, so in byCycle the
        // period with id 2 comes first.
        if (temp.getChargeMode() == 2) {
            list.sort((a, b) -> b.getId().compareTo(a.getId()));
            return list;
        }
        list.sort((a, b) -> a.getId().compareTo(b.getId()));
        // Time-period rules are sorted by ascending id. compare then gets the time of day reached
        // after the free minutes, which is skipped when includingFlag is 1. Entry at 10:00 with 15
        // free minutes gives "10:15:00".
        int free = temp.getIncludingFlag() == 1 ? 0 : temp.getFreeMinutes();
        String time = new Time(in.getTime() + free * 60000L).toString();
        try {
            // compare is reached by reflection on a fresh ParkEngineProcess and made accessible. A
            // reflective failure is rethrown unchecked so the test fails.
            Method compare = ParkEngineProcess.class.getDeclaredMethod("compare", ParkTemporaryCharge.class,
                    String.class);
            compare.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<ParkTemporaryChargeExtend> ret = (List<ParkTemporaryChargeExtend>) compare
                    .invoke(new ParkEngineProcess(), temp, time);
            return ret;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every rule starts in by-time mode 1 for car type code tempA, with all option flags off. The
     * periods are added as given, and ordered later re-sorts them.
     */
    private static ParkTemporaryCharge byTime(int freeMinutes, ParkTemporaryChargeExtend... periods) {
        ParkCarType carType = new ParkCarType();
        carType.setCode("tempA");
        ParkTemporaryCharge temp = new ParkTemporaryCharge();
        temp.setParkCarType(carType);
        temp.setChargeMode((short) 1);
        temp.setFreeMinutes((short) freeMinutes);
        temp.setIncludingFlag((short) 0);
        temp.setBestraddleTime((short) 0);
        temp.setCysFreeminute((short) 0);
        temp.setEnableScrollingBilling((short) 0);
        temp.getTemporaryChargeExtendList().addAll(Arrays.asList(periods));
        return temp;
    }

    /** 08:00-20:00: first hour 5, then 2 per half hour, at most 20 */
    private static ParkTemporaryChargeExtend day() {
        // The day period has id 1 and the night period id 2, so ascending order puts day first.
        return period(1, "08:00:00", "20:00:00", 60, 5, 30, 2, 20);
    }

    /** 20:00-08:00: 5 per visit */
    private static ParkTemporaryChargeExtend night(int crossDay) {
        ParkTemporaryChargeExtend night = period(2, "20:00:00", "08:00:00", 0, 0, 0, 5, 0);
        night.setPayPerView((short) 1);
        night.setCrossDay((short) crossDay);
        return night;
    }

    private static ParkTemporaryChargeExtend period(int id, String start, String end, int firstUnitTime,
            double firstTimeCharge, int unitTime, double unitTimeCharge, double maximumCharge) {
        ParkTemporaryChargeExtend ext = new ParkTemporaryChargeExtend();
        ext.setId(id);
        // Start and end may be null, as in the by-cycle periods, which use hourLong instead.
        // payPerView and crossDay start at 0.
        ext.setStartTime(start == null ? null : Time.valueOf(start));
        ext.setEndTime(end == null ? null : Time.valueOf(end));
        ext.setFirstUnitTime((short) firstUnitTime);
        ext.setFirstTimeCharge(firstTimeCharge);
        ext.setUnitTime((short) unitTime);
        ext.setUnitTimeCharge(unitTimeCharge);
        ext.setMaximumCharge(maximumCharge);
        ext.setPayPerView((short) 0);
        ext.setCrossDay((short) 0);
        return ext;
    }

    private static ParkChargingParameter param(String lastCheckIn, double haveFees) {
        ParkChargingParameter param = new ParkChargingParameter();
        // This is the same plate that recordin gives the entry record.
        param.setCarNumber("A12345");
        param.setLastCheckInTime(ts(lastCheckIn));
        param.setHaveFees(haveFees);
        return param;
    }

    private static ParkRecordin recordin(String checkIn) {
        ParkRecordin recordin = new ParkRecordin();
        recordin.setCarNumber("A12345");
        recordin.setCheckInTime(ts(checkIn));
        return recordin;
    }

    /** "HH:mm" on 2024-03-01, or "yyyy-MM-dd HH:mm" */
    private static Timestamp ts(String time) {
        // A five-character string is read as HH:mm on 2024-03-01, and ":00" supplies the seconds
        // Timestamp.valueOf needs. For example, "10:15" becomes 2024-03-01 10:15:00.
        return Timestamp.valueOf((time.length() == 5 ? "2024-03-01 " + time : time) + ":00");
    }
}
