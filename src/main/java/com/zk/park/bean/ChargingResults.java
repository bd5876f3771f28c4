/*
 * Result of one fee calculation, filled by the charge rules: the amount to pay, the relief
 * granted, the fees already paid on an earlier exit with the entry time they belong to, the
 * charging type and the free minutes applied. The relief starts at 0: the overtime charge after a
 * central payment fills in only the amount and type and is then added up with the relief.
 */
package com.zk.park.bean;

import java.sql.Timestamp;

/**
 * 此类描述的是：计费结果
 */
public class ChargingResults {

    private Double finalAmount;//应收金额
    private Double reliefAmount = 0d;//减免金额
    private Double haveFees;//已收费用
    private Timestamp lastCheckInTime;//上次入场时间
    private Short chargingType;//收费类型
    private Short freeMinutes;//免费时长(分钟)

    public Double getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(Double finalAmount) {
        this.finalAmount = finalAmount;
    }

    public Double getReliefAmount() {
        return reliefAmount;
    }

    public void setReliefAmount(Double reliefAmount) {
        this.reliefAmount = reliefAmount;
    }

    public Double getHaveFees() {
        return haveFees;
    }

    public void setHaveFees(Double haveFees) {
        this.haveFees = haveFees;
    }

    public Timestamp getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setLastCheckInTime(Timestamp lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public Short getChargingType() {
        return chargingType;
    }

    public void setChargingType(Short chargingType) {
        this.chargingType = chargingType;
    }

    public Short getFreeMinutes() {
        return freeMinutes;
    }

    public void setFreeMinutes(Short freeMinutes) {
        this.freeMinutes = freeMinutes;
    }
}
