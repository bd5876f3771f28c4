/*
 * Holds one vehicle authorization: the person, plate, car type, parking space and fixed-charge
 * rule it covers, a card number id, register, start and end times, an outstanding debt, and the
 * set of entrances it applies to. Every member is a plain field behind a getter and setter pair
 * with no checks or derived values, so whatever a caller stores is returned unchanged. Related
 * entities are held as object references. The entrance set starts as an empty HashSet, so it can
 * be filled before any setter is called.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * 车辆授权表
 */
public class ParkAuthorize implements Serializable {

    /**
     * Kept at 1L so serialized instances stay readable after compatible field changes; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    /** 编号 */
    private Integer id;
    
    /** 操作员id */
    private Integer operatorId;
    
    /** 操作员名 */
    private String operatorName;
    
    /** 车辆类型 */
    private ParkCarType parkCarType;
    
    /** 车牌 */
    private ParkCarNumber parkCarNumber;
    
    /** 车位 */
    private ParkParkingSpace parkParkingSpace;
    
    /** 固定规则费用 */
    private ParkFixedCharge parkFixedCharge;
    
    /** 人员 */
    private ParkPerson parkPerson;
    
    /** 卡号Id */
    private Integer cardNumberId;
    
    /** 登记时间 */
    private Timestamp registerTime;
    
    /** 开始时间 */
    private Timestamp stratTime;
    
    /** 结束时间 */
    private Timestamp endTime;
    
    /** 欠费金额 */
    private Double debt;
    
    /** 出入口 */
    private Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
    
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public ParkCarType getParkCarType() {
        return parkCarType;
    }

    public void setParkCarType(ParkCarType parkCarType) {
        this.parkCarType = parkCarType;
    }

    public ParkCarNumber getParkCarNumber() {
        return parkCarNumber;
    }

    public void setParkCarNumber(ParkCarNumber parkCarNumber) {
        this.parkCarNumber = parkCarNumber;
    }

    public ParkParkingSpace getParkParkingSpace() {
        return parkParkingSpace;
    }

    public void setParkParkingSpace(ParkParkingSpace parkParkingSpace) {
        this.parkParkingSpace = parkParkingSpace;
    }

    public Integer getCardNumberId() {
        return cardNumberId;
    }

    public void setCardNumberId(Integer cardNumberId) {
        this.cardNumberId = cardNumberId;
    }

    public Timestamp getRegisterTime() {
        return registerTime;
    }

    /**
     * Stores the caller's Timestamp itself, and Timestamp is mutable, so changing that object
     * later also changes this record's register time.
     */
    public void setRegisterTime(Timestamp registerTime) {
        this.registerTime = registerTime;
    }

    public Timestamp getStratTime() {
        return stratTime;
    }

    public void setStratTime(Timestamp stratTime) {
        this.stratTime = stratTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * Null until set, and unboxing a null debt to double throws NullPointerException, so callers
     * doing arithmetic must check it first.
     */
    public Double getDebt() {
        return debt;
    }

    public void setDebt(Double debt) {
        this.debt = debt;
    }

    /**
     * Returns the live set, not a copy, so adding or removing entrances through it changes this
     * authorization directly.
     */
    public Set<ParkEntranceArea> getParkEntranceAreaSet() {
        return parkEntranceAreaSet;
    }

    /**
     * Replaces the reference outright; passing null makes the getter return null, and later add
     * calls on that result then fail.
     */
    public void setParkEntranceAreaSet(Set<ParkEntranceArea> parkEntranceAreaSet) {
        this.parkEntranceAreaSet = parkEntranceAreaSet;
    }

    public ParkFixedCharge getParkFixedCharge() {
        return parkFixedCharge;
    }

    public void setParkFixedCharge(ParkFixedCharge parkFixedCharge) {
        this.parkFixedCharge = parkFixedCharge;
    }

    public ParkPerson getParkPerson() {
        return parkPerson;
    }

    /**
     * Only this side of the link is set; the person's own parkAuthorizeSet is not updated, so code
     * that keeps both directions must add this object there too.
     */
    public void setParkPerson(ParkPerson parkPerson) {
        this.parkPerson = parkPerson;
    }
}
