/*
 * Describes a car type and gathers what hangs off it: its authorizations and its fixed, temporary
 * and overtime charge rules, each held as a set. The sets start empty, so their getters return
 * null only after a setter has been given null. Type and status are bare Short codes and the code
 * field is free text, and nothing here checks them.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 车辆类型
 */
public class ParkCarType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 编码（tempA、monthA等） */
    private String code;

    /** 类型（固定车/临时车） */
    private Short type;

    /** 状态（启用/禁用） */
    private Short status;

    /** 车辆授权 */
    private Set<ParkAuthorize> parkAuthorizeSet = new HashSet<ParkAuthorize>();

    /** 固定车收费规则 */
    private Set<ParkFixedCharge> fixedChargeSet = new HashSet<ParkFixedCharge>();

    /** 临时车收费规则 */
    private Set<ParkTemporaryCharge> temporaryChargeSet = new HashSet<ParkTemporaryCharge>();

    /** 超时收费规则 */
    private Set<ParkOvertimeChargeExtend> overtimeChargeExtendSet = new HashSet<ParkOvertimeChargeExtend>();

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Each collection getter hands back the live set, not a copy, so adding or removing through it
     * changes this car type directly. Because these are hash sets, duplicates are judged by the
     * element types' equals and hashCode.
     */
    public Set<ParkAuthorize> getParkAuthorizeSet() {
        return parkAuthorizeSet;
    }

    /**
     * Each collection setter swaps the whole reference: the set passed in is kept as it is, and
     * the earlier set is dropped from this object.
     */
    public void setParkAuthorizeSet(Set<ParkAuthorize> parkAuthorizeSet) {
        this.parkAuthorizeSet = parkAuthorizeSet;
    }

    public Set<ParkFixedCharge> getFixedChargeSet() {
        return fixedChargeSet;
    }

    public void setFixedChargeSet(Set<ParkFixedCharge> fixedChargeSet) {
        this.fixedChargeSet = fixedChargeSet;
    }

    public Set<ParkTemporaryCharge> getTemporaryChargeSet() {
        return temporaryChargeSet;
    }

    public void setTemporaryChargeSet(Set<ParkTemporaryCharge> temporaryChargeSet) {
        this.temporaryChargeSet = temporaryChargeSet;
    }

    public Set<ParkOvertimeChargeExtend> getOvertimeChargeExtendSet() {
        return overtimeChargeExtendSet;
    }

    public void setOvertimeChargeExtendSet(Set<ParkOvertimeChargeExtend> overtimeChargeExtendSet) {
        this.overtimeChargeExtendSet = overtimeChargeExtendSet;
    }
}
