/*
 * Logs one change to a fixed car's authorization: the action code, any debt, the validity window,
 * the operator and time, and a snapshot of the person, space, entrances, car type, plate and card.
 * Related items are copied in as names and a bare person id rather than object links. Renaming or
 * removing those items later therefore leaves the record's text as it was written.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 固定车授权变更记录
 */
public class ParkLevelRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 操作类型（0注销 1授权 2延期） */
    private Short operateType;

    /** 欠费金额 */
    private Double debt;

    /** 开始时间 */
    private Timestamp startTime;

    /** 结束时间 */
    private Timestamp endTime;

    /** 操作员 */
    private String createOperator;

    /** 操作时间 */
    private Timestamp createTime;

    /** 人员id */
    private Integer personId;

    /** 人员姓名 */
    private String personName;

    /** 车位名称 */
    private String parkingSpaceName;

    /** 出入口名称（逗号分隔） */
    private String entranceAreasName;

    /** 车辆类型名称 */
    private String carTypeName;

    /** 车牌 */
    private String carNumber;

    /** 卡号 */
    private String cardNumber;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The setter stores any Short, so values outside the three documented actions pass through
     * unchecked.
     */
    public Short getOperateType() {
        return operateType;
    }

    public void setOperateType(Short operateType) {
        this.operateType = operateType;
    }

    /**
     * Debt is a nullable Double; a null means no amount was set, which callers must tell apart
     * from zero.
     */
    public Double getDebt() {
        return debt;
    }

    public void setDebt(Double debt) {
        this.debt = debt;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getCreateOperator() {
        return createOperator;
    }

    public void setCreateOperator(String createOperator) {
        this.createOperator = createOperator;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * Only the person's id is kept, not a reference, so loading the person needs a separate lookup
     * by this value.
     */
    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getParkingSpaceName() {
        return parkingSpaceName;
    }

    public void setParkingSpaceName(String parkingSpaceName) {
        this.parkingSpaceName = parkingSpaceName;
    }

    /**
     * Entrance names are joined by commas into one string, so an entrance whose own name contains
     * a comma cannot be told apart after joining.
     */
    public String getEntranceAreasName() {
        return entranceAreasName;
    }

    public void setEntranceAreasName(String entranceAreasName) {
        this.entranceAreasName = entranceAreasName;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
