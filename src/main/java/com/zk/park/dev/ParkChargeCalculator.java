/*
 * The arithmetic behind the temporary-car charge rules (rules/park-charge.drl): from the entry and
 * exit times, the optional authorization and carry-over parameter and the car type's charge
 * standard it fills in a ChargingResults.
 *
 * - The stay starts at check-in, or at the end of an authorization that ran out during the stay.
 *   A stay no longer than freeMinutes is free (CHARGE_TYPE_FREETIME). Past it, charging starts at
 *   the start of the stay when includingFlag is 1, otherwise freeMinutes later.
 * - Days: 24-hour windows from the start of the stay when enableScrollingBilling is 1, otherwise
 *   calendar days. A carry-over parameter whose lastCheckInTime opens the day the stay starts in
 *   makes that day the first one, its haveFees already counted against maxfeePreday.
 * - chargeMode 1 (by time period): the periods are times of day (end not after start: the period
 *   runs over midnight). With bestraddleTime 1 each part of the stay is charged by the period it
 *   falls in; otherwise the whole stay goes by the period in which charging starts. One stretch
 *   in one period, cut where a day ends (with calendar days a period that runs over midnight and
 *   has crossDay 0 stays whole) and at midnight when the period's crossDay is 1, is charged:
 *   payPerView 1: unitTimeCharge once; otherwise firstTimeCharge for the first firstUnitTime
 *   minutes (only the first charged stretch of the stay) and unitTimeCharge for each begun
 *   unitTime minutes after; at most maximumCharge when that is above 0. Time outside every
 *   period is free.
 * - chargeMode 2 (by cycle): the rows, by ascending id, are consecutive cycles of hourLong hours
 *   (24 when unset) from the start of charging, the last one repeating. Each cycle is charged as
 *   above with its own first unit and maximumCharge; with cysFreeminute 1 every cycle after the
 *   first also starts with freeMinutes free.
 * - Each charge counts on the day it starts in; a day is held to maxfeePreday when that is above
 *   0 (CHARGE_TYPE_MAXCHARGEFULL when a cap cut the fee).
 * - ChargingResults.freeMinutes (granted at the booth) is taken off the end of the stay:
 *   finalAmount is the fee without those minutes, reliefAmount what they saved. lastCheckInTime
 *   and haveFees are the start of the last day of the stay and the fees counted on it, for the
 *   next visit of the plate.
 */
package com.zk.park.dev;

import com.zk.park.bean.ChargingResults;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.util.ParkConstUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 临时车计费（规则引擎调用）
 */
public class ParkChargeCalculator {
    private static final Logger logger = Logger.getLogger(ParkChargeCalculator.class);
    private static final long MINUTE = 60 * 1000L;

    /** 计费规则：按收费标准计算本次费用 */
    public static void charge(ParkRecordin recordin, ParkRecordout recordout, ParkTemporaryCharge temp,
            List<?> auths, List<?> params, ChargingResults result) {
        LocalDateTime start = recordin.getCheckInTime().toLocalDateTime();
        // 授权在场内过期：从授权结束时起计费
        ParkAuthorize auth = auths.isEmpty() ? null : (ParkAuthorize) auths.get(0);
        if (auth != null && auth.getEndTime() != null && auth.getEndTime().toLocalDateTime().isAfter(start)) {
            start = auth.getEndTime().toLocalDateTime();
        }
        LocalDateTime end = recordout.getCheckOutTime().toLocalDateTime();
        if (end.isBefore(start)) {
            end = start;
        }
        ParkChargingParameter param = params.isEmpty() ? null : (ParkChargingParameter) params.get(0);
        Days days = new Days(temp, start, param);
        Bill full = bill(temp, days, start, end);
        Bill paid = full;
        int extra = num(result.getFreeMinutes());
        if (extra > 0) {
            paid = bill(temp, days, start, end.minusMinutes(extra));
        }
        result.setFinalAmount(paid.total);
        result.setReliefAmount(round(full.total - paid.total));
        result.setHaveFees(paid.lastFees);
        result.setLastCheckInTime(Timestamp.valueOf(paid.lastStart));
        result.setChargingType(full.free ? ParkConstUtil.CHARGE_TYPE_FREETIME
                : paid.capped ? ParkConstUtil.CHARGE_TYPE_MAXCHARGEFULL : ParkConstUtil.CHARGE_TYPE_NORMAL);
    }

    /** 结束规则：没有匹配的计费规则时结果记 0 */
    public static void finish(ChargingResults result) {
        if (result.getFinalAmount() == null) {
            logger.warn("no charge rule matched, fee 0");
            result.setFinalAmount(0d);
            result.setReliefAmount(0d);
            result.setHaveFees(0d);
            result.setChargingType(ParkConstUtil.CHARGE_TYPE_NORMAL);
        }
    }

    private static Bill bill(ParkTemporaryCharge temp, Days days, LocalDateTime start, LocalDateTime end) {
        Bill bill = new Bill(days);
        int free = num(temp.getFreeMinutes());
        LocalDateTime last = end.isAfter(start) ? end.minusNanos(1) : start;
        bill.lastIndex = days.index(last);
        if (!end.isAfter(start.plusMinutes(free))) {
            bill.free = true;
        } else {
            LocalDateTime from = num(temp.getIncludingFlag()) == 1 ? start : start.plusMinutes(free);
            // ParkEngineProcess leaves the list to be read from its end (mode 2: ascending id)
            List<ParkTemporaryChargeExtend> order = new ArrayList<ParkTemporaryChargeExtend>();
            if (temp.getTemporaryChargeExtendList() != null) {
                order.addAll(temp.getTemporaryChargeExtendList());
            }
            Collections.reverse(order);
            if (!order.isEmpty()) {
                if (num(temp.getChargeMode()) == 2) {
                    byCycle(temp, order, days, bill, from, end);
                } else {
                    byTime(temp, order, days, bill, from, end);
                }
            }
        }
        bill.close(temp.getMaxfeePreday() == null ? 0 : temp.getMaxfeePreday().doubleValue());
        return bill;
    }

    private static void byTime(ParkTemporaryCharge temp, List<ParkTemporaryChargeExtend> order, Days days,
            Bill bill, LocalDateTime from, LocalDateTime end) {
        boolean split = num(temp.getBestraddleTime()) == 1;
        ParkTemporaryChargeExtend first = periodAt(order, from.toLocalTime());
        if (first == null) {
            first = order.get(0);
        }
        boolean firstUnit = true;
        LocalDateTime t = from;
        while (t.isBefore(end)) {
            ParkTemporaryChargeExtend period = split ? periodAt(order, t.toLocalTime()) : first;
            LocalDateTime next = end;
            if (split) {
                next = min(next, nextChange(order, t, period));
            }
            boolean overMidnight = split && period != null && wraps(period) && num(period.getCrossDay()) == 0;
            if (days.rolling || !overMidnight) {
                next = min(next, days.next(t));
            }
            if (period != null && num(period.getCrossDay()) == 1) {
                next = min(next, t.toLocalDate().plusDays(1).atStartOfDay());
            }
            if (period != null) {
                bill.add(days.index(t), fee(period, Duration.between(t, next).toMillis(), firstUnit, bill));
                firstUnit = false;
            }
            t = next;
        }
    }

    private static void byCycle(ParkTemporaryCharge temp, List<ParkTemporaryChargeExtend> order, Days days,
            Bill bill, LocalDateTime from, LocalDateTime end) {
        long free = num(temp.getCysFreeminute()) == 1 ? num(temp.getFreeMinutes()) * MINUTE : 0;
        LocalDateTime t = from;
        for (int i = 0; t.isBefore(end); i++) {
            ParkTemporaryChargeExtend cycle = order.get(Math.min(i, order.size() - 1));
            int hours = num(cycle.getHourLong());
            LocalDateTime next = t.plusHours(hours > 0 ? hours : 24);
            long millis = Duration.between(t, min(next, end)).toMillis() - (i > 0 ? free : 0);
            if (millis > 0) {
                bill.add(days.index(t), fee(cycle, millis, true, bill));
            }
            t = next;
        }
    }

    /** 一段停车的费用：按次，或首时段加递增单位，单段封顶 */
    private static double fee(ParkTemporaryChargeExtend ext, long millis, boolean firstUnit, Bill bill) {
        double fee = 0;
        if (num(ext.getPayPerView()) == 1) {
            fee = num(ext.getUnitTimeCharge());
        } else {
            long rest = millis;
            if (firstUnit && num(ext.getFirstUnitTime()) > 0) {
                fee += num(ext.getFirstTimeCharge());
                rest -= num(ext.getFirstUnitTime()) * MINUTE;
            }
            long unit = num(ext.getUnitTime()) * MINUTE;
            if (rest > 0 && unit > 0) {
                fee += ((rest + unit - 1) / unit) * num(ext.getUnitTimeCharge());
            }
        }
        double max = num(ext.getMaximumCharge());
        if (max > 0 && fee > max) {
            fee = max;
            bill.capped = true;
        }
        return fee;
    }

    private static ParkTemporaryChargeExtend periodAt(List<ParkTemporaryChargeExtend> order, LocalTime time) {
        for (ParkTemporaryChargeExtend ext : order) {
            if (ext.getStartTime() == null || ext.getEndTime() == null) {
                return ext;
            }
            LocalTime s = ext.getStartTime().toLocalTime();
            LocalTime e = ext.getEndTime().toLocalTime();
            boolean in = s.isBefore(e) ? !time.isBefore(s) && time.isBefore(e)
                    : !time.isBefore(s) || time.isBefore(e);
            if (in) {
                return ext;
            }
        }
        return null;
    }

    private static boolean wraps(ParkTemporaryChargeExtend ext) {
        return ext.getStartTime() != null && ext.getEndTime() != null
                && !ext.getStartTime().toLocalTime().isBefore(ext.getEndTime().toLocalTime());
    }

    /** 下一个时段变化的时刻；一天内不变则 null */
    private static LocalDateTime nextChange(List<ParkTemporaryChargeExtend> order, LocalDateTime t,
            ParkTemporaryChargeExtend period) {
        List<LocalDateTime> bounds = new ArrayList<LocalDateTime>();
        for (ParkTemporaryChargeExtend ext : order) {
            for (Time time : new Time[] { ext.getStartTime(), ext.getEndTime() }) {
                if (time != null) {
                    LocalDateTime b = t.toLocalDate().atTime(time.toLocalTime());
                    bounds.add(b.isAfter(t) ? b : b.plusDays(1));
                }
            }
        }
        Collections.sort(bounds);
        for (LocalDateTime b : bounds) {
            if (periodAt(order, b.toLocalTime()) != period
                    || period != null && wraps(period) && b.toLocalTime().equals(period.getStartTime().toLocalTime())) {
                return b;
            }
        }
        return null;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return b == null || a.isBefore(b) ? a : b;
    }

    private static int num(Short value) {
        return value == null ? 0 : value.intValue();
    }

    private static double num(Double value) {
        return value == null ? 0 : value.doubleValue();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** 计费日：滚动 24 小时或自然日，首日可带上次的已收费用 */
    private static class Days {
        final boolean rolling;
        LocalDateTime anchor;
        double carried;

        Days(ParkTemporaryCharge temp, LocalDateTime start, ParkChargingParameter param) {
            rolling = num(temp.getEnableScrollingBilling()) == 1;
            anchor = start;
            if (param != null && param.getLastCheckInTime() != null) {
                LocalDateTime last = param.getLastCheckInTime().toLocalDateTime();
                boolean sameDay = rolling ? start.isBefore(last.plusDays(1))
                        : start.toLocalDate().equals(last.toLocalDate());
                if (!last.isAfter(start) && sameDay) {
                    anchor = last;
                    carried = num(param.getHaveFees());
                }
            }
        }

        long index(LocalDateTime t) {
            return rolling ? Duration.between(anchor, t).toMillis() / (24 * 60 * MINUTE)
                    : ChronoUnit.DAYS.between(anchor.toLocalDate(), t.toLocalDate());
        }

        LocalDateTime start(long index) {
            if (index == 0) {
                return anchor;
            }
            return rolling ? anchor.plusDays(index) : anchor.toLocalDate().plusDays(index).atStartOfDay();
        }

        LocalDateTime next(LocalDateTime t) {
            return start(index(t) + 1);
        }
    }

    /** 按计费日累计的费用 */
    private static class Bill {
        final Days days;
        final TreeMap<Long, Double> byDay = new TreeMap<Long, Double>();
        boolean free;
        boolean capped;
        long lastIndex;
        double total;
        double lastFees;
        LocalDateTime lastStart;

        Bill(Days days) {
            this.days = days;
        }

        void add(long day, double fee) {
            Double sum = byDay.get(day);
            byDay.put(day, (sum == null ? 0 : sum) + fee);
        }

        void close(double maxPerDay) {
            byDay.put(lastIndex, byDay.containsKey(lastIndex) ? byDay.get(lastIndex) : 0d);
            for (Long day : byDay.keySet()) {
                double before = day == 0 ? days.carried : 0;
                double fee = byDay.get(day);
                if (maxPerDay > 0 && before + fee > maxPerDay) {
                    fee = Math.max(0, maxPerDay - before);
                    capped = true;
                }
                total += fee;
                if (day == lastIndex) {
                    lastFees = round(before + fee);
                }
            }
            total = round(total);
            lastStart = days.start(lastIndex);
        }
    }
}
