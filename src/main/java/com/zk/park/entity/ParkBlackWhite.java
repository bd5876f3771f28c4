/*
 * Carries one black- or white-list entry for a plate: the plate text and its province as separate
 * strings, a Short list-type code, a validity window as two timestamps, and who created the entry
 * and when. All fields are boxed and start null. The setters store exactly what they are given, so
 * nothing here orders the window or limits the code to known values.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 黑白名单
 */
public class ParkBlackWhite implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 车牌 */
    private String carNumber;

    /** 车牌省份 */
    private String carArea;

    /** 名单类型（白名单/黑名单） */
    private Short state;

    /** 开始时间 */
    private Timestamp stratTime;

    /** 结束时间 */
    private Timestamp endTime;

    /** 创建时间 */
    private Timestamp createTime;

    /** 创建人 */
    private String createOperator;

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

    public String getCarArea() {
        return carArea;
    }

    public void setCarArea(String carArea) {
        this.carArea = carArea;
    }

    public Short getState() {
        return state;
    }

    public void setState(Short state) {
        this.state = state;
    }

    /**
     * The bean property behind this pair is spelled stratTime, so any mapping or expression that
     * reaches it by name must use that spelling.
     */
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

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getCreateOperator() {
        return createOperator;
    }

    public void setCreateOperator(String createOperator) {
        this.createOperator = createOperator;
    }
}
