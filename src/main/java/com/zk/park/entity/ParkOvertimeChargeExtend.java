/*
 * One car type's part of an overtime charge rule: the retention time after a central payment,
 * whether the retention time is charged once exceeded, and the amount per started hour.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 超时收费规则明细
 */
public class ParkOvertimeChargeExtend implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 所属超时收费规则 */
    private ParkOvertimeCharge parkOvertimeCharge;

    /** 车辆类型 */
    private ParkCarType parkCarType;

    /** 滞留时间(分钟) */
    private Integer retentionTime;

    /** 超时后是否计入滞留时间: 0否 1是 */
    private Short includeRetentionTime;

    /** 每小时收费金额 */
    private Double amount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ParkOvertimeCharge getParkOvertimeCharge() {
        return parkOvertimeCharge;
    }

    public void setParkOvertimeCharge(ParkOvertimeCharge parkOvertimeCharge) {
        this.parkOvertimeCharge = parkOvertimeCharge;
    }

    public ParkCarType getParkCarType() {
        return parkCarType;
    }

    public void setParkCarType(ParkCarType parkCarType) {
        this.parkCarType = parkCarType;
    }

    public Integer getRetentionTime() {
        return retentionTime;
    }

    public void setRetentionTime(Integer retentionTime) {
        this.retentionTime = retentionTime;
    }

    public Short getIncludeRetentionTime() {
        return includeRetentionTime;
    }

    public void setIncludeRetentionTime(Short includeRetentionTime) {
        this.includeRetentionTime = includeRetentionTime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
