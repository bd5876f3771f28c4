/*
 * Temporary-car charge rule of one car type in one parking lot, charged by time of day or by
 * cycle; its periods are the ParkTemporaryChargeExtend rows, in the order they were entered.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时车收费规则
 */
public class ParkTemporaryCharge implements Serializable {

    /**
     * Fixed serial version, so Java serialization does not derive one from the class shape; older
     * serialized rules still load after a field is added, with that field left null.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 车辆类型 */
    private ParkCarType parkCarType;

    /** 所属停车场 */
    private ParkParkingLot parkParkingLot;

    /** 收费方式: 1按时间 2按周期 */
    private Short chargeMode;

    /** 免费时长(分钟) */
    private Short freeMinutes;

    /** 免费时长是否计入收费: 0否 1是 */
    private Short includingFlag;

    /** 跨时段 */
    private Short bestraddleTime;

    /** 周期免费时长 */
    private Short cysFreeminute;

    /** 滚动计费 */
    private Short enableScrollingBilling;

    /** 每日最高收费 */
    private Double maxfeePreday;

    /** 收费时段 */
    private List<ParkTemporaryChargeExtend> temporaryChargeExtendList = new ArrayList<ParkTemporaryChargeExtend>();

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

    /**
     * Setting the lot does not add this rule to the lot's own rule set, and the car-type link
     * works the same way, so each side of these links is set separately.
     */
    public ParkParkingLot getParkParkingLot() {
        return parkParkingLot;
    }

    public void setParkParkingLot(ParkParkingLot parkParkingLot) {
        this.parkParkingLot = parkParkingLot;
    }

    /**
     * The setter takes any Short, so values other than 1 and 2 pass through unchanged.
     */
    public Short getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(Short chargeMode) {
        this.chargeMode = chargeMode;
    }

    /**
     * Free minutes is a Short, so it holds at most 32767 minutes, about 22 days.
     */
    public Short getFreeMinutes() {
        return freeMinutes;
    }

    public void setFreeMinutes(Short freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public Short getIncludingFlag() {
        return includingFlag;
    }

    public void setIncludingFlag(Short includingFlag) {
        this.includingFlag = includingFlag;
    }

    public Short getBestraddleTime() {
        return bestraddleTime;
    }

    public void setBestraddleTime(Short bestraddleTime) {
        this.bestraddleTime = bestraddleTime;
    }

    public Short getCysFreeminute() {
        return cysFreeminute;
    }

    public void setCysFreeminute(Short cysFreeminute) {
        this.cysFreeminute = cysFreeminute;
    }

    public Short getEnableScrollingBilling() {
        return enableScrollingBilling;
    }

    public void setEnableScrollingBilling(Short enableScrollingBilling) {
        this.enableScrollingBilling = enableScrollingBilling;
    }

    /**
     * The daily cap is a nullable Double, and a null here is distinct from a cap of 0.0.
     */
    public Double getMaxfeePreday() {
        return maxfeePreday;
    }

    public void setMaxfeePreday(Double maxfeePreday) {
        this.maxfeePreday = maxfeePreday;
    }

    /**
     * The periods are an ArrayList, so unlike the hash sets elsewhere duplicates are allowed; the
     * getter returns the live list, which starts empty.
     */
    public List<ParkTemporaryChargeExtend> getTemporaryChargeExtendList() {
        return temporaryChargeExtendList;
    }

    /**
     * Replaces the list reference outright; the list passed in is kept, not copied.
     */
    public void setTemporaryChargeExtendList(List<ParkTemporaryChargeExtend> temporaryChargeExtendList) {
        this.temporaryChargeExtendList = temporaryChargeExtendList;
    }
}
