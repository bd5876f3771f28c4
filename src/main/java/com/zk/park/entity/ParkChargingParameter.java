/*
 * Records, for one plate, when it last entered and how much it still owes. The plate is a bare
 * string rather than a link to another entity. Both the owed amount and the entry time are boxed,
 * so either may be null while unset.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 计费参数（未结清费用）
 */
public class ParkChargingParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 车牌 */
    private String carNumber;

    /** 上次入场时间 */
    private Timestamp lastCheckInTime;

    /** 未结清费用 */
    private Double haveFees;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public Timestamp getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setLastCheckInTime(Timestamp lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public Double getHaveFees() {
        return haveFees;
    }

    public void setHaveFees(Double haveFees) {
        this.haveFees = haveFees;
    }
}
