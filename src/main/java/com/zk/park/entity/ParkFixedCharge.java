/*
 * Holds one fixed-car charge rule tied to a car type: a name, a Short billing-method code, a
 * duration and an amount. The duration is a Short, so it holds at most 32767 units, and the amount
 * is a Double. Nothing here computes how method, duration and amount combine into a price.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 固定车收费规则
 */
public class ParkFixedCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 车辆类型 */
    private ParkCarType parkCarType;

    /** 计费方式 */
    private Short billingMethod;

    /** 时长 */
    private Short hourLong;

    /** 金额 */
    private Double amount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParkCarType getParkCarType() {
        return parkCarType;
    }

    public void setParkCarType(ParkCarType parkCarType) {
        this.parkCarType = parkCarType;
    }

    public Short getBillingMethod() {
        return billingMethod;
    }

    public void setBillingMethod(Short billingMethod) {
        this.billingMethod = billingMethod;
    }

    public Short getHourLong() {
        return hourLong;
    }

    public void setHourLong(Short hourLong) {
        this.hourLong = hourLong;
    }

    /**
     * Returns the amount as stored, with no rounding applied here.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
