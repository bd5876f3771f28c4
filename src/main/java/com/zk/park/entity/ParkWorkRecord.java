/*
 * A duty record of an operator at a booth: who is on duty, since when, in which shift, and
 * whether the shift was handed over.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 值班记录
 */
public class ParkWorkRecord implements Serializable {

    /**
     * Fixed serialization version used when records are serialized; keep it unchanged while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 值班人员id */
    private Integer authUserId;

    /** 值班人员名称 */
    private String authUserName;

    /** 交班状态 */
    private Short handoverState;

    /** 岗亭id */
    private Integer pavilioId;

    /** 岗亭名称 */
    private String pavilioName;

    /** 班次名称 */
    private String shiftDefinitionName;

    /** 上班时间 */
    private Timestamp startTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The operator is stored as an id plus a copied name, so nothing here keeps authUserName in
     * step with the user that authUserId points to.
     */
    public Integer getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(Integer authUserId) {
        this.authUserId = authUserId;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    /**
     * handoverState is a Short with no values defined in this class; it is null until set.
     */
    public Short getHandoverState() {
        return handoverState;
    }

    public void setHandoverState(Short handoverState) {
        this.handoverState = handoverState;
    }

    /**
     * Like the operator, the booth is an id and a name held side by side without a link between
     * them.
     */
    public Integer getPavilioId() {
        return pavilioId;
    }

    public void setPavilioId(Integer pavilioId) {
        this.pavilioId = pavilioId;
    }

    public String getPavilioName() {
        return pavilioName;
    }

    public void setPavilioName(String pavilioName) {
        this.pavilioName = pavilioName;
    }

    public String getShiftDefinitionName() {
        return shiftDefinitionName;
    }

    public void setShiftDefinitionName(String shiftDefinitionName) {
        this.shiftDefinitionName = shiftDefinitionName;
    }

    /**
     * Timestamp is mutable and returned as the same object, so a caller that changes it changes
     * this record's start time.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }
}
