/*
 * Describes one lane of a booth: its name, a Short role code, and several Short modes that govern
 * limits, picture capture and how the barrier opens for temporary and fixed cars. It also holds
 * the restricted car-type codes, the owning booth and the lane's devices. The booth link and the
 * device set place a lane between its booth above and its hardware below. Every mode is a bare
 * code with no range check here.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 车场通道
 */
public class ParkChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 通道状态（大车场入/出、小车场入/出、中央收费） */
    private Short state;

    /** 限行模式 */
    private Short limitMode;

    /** 抓图模式 */
    private Short pictureCaptureMode;

    /** 临时车开闸方式 */
    private Short tempCarOpenType;

    /** 固定车开闸方式 */
    private Short monthCarOpenType;

    /** 限制通行的车辆类型编码（逗号分隔） */
    private String restrictVehicleType;

    /** 所属岗亭 */
    private ParkPavilio parkPavilio;

    /** 通道设备 */
    private Set<ParkDevice> parkDeviceSet = new HashSet<ParkDevice>();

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

    public Short getState() {
        return state;
    }

    public void setState(Short state) {
        this.state = state;
    }

    public Short getLimitMode() {
        return limitMode;
    }

    public void setLimitMode(Short limitMode) {
        this.limitMode = limitMode;
    }

    public Short getPictureCaptureMode() {
        return pictureCaptureMode;
    }

    public void setPictureCaptureMode(Short pictureCaptureMode) {
        this.pictureCaptureMode = pictureCaptureMode;
    }

    public Short getTempCarOpenType() {
        return tempCarOpenType;
    }

    public void setTempCarOpenType(Short tempCarOpenType) {
        this.tempCarOpenType = tempCarOpenType;
    }

    public Short getMonthCarOpenType() {
        return monthCarOpenType;
    }

    public void setMonthCarOpenType(Short monthCarOpenType) {
        this.monthCarOpenType = monthCarOpenType;
    }

    /**
     * Returns the restricted car-type codes as one comma-separated string, unsplit; matching a car
     * type against it is left to the caller.
     */
    public String getRestrictVehicleType() {
        return restrictVehicleType;
    }

    public void setRestrictVehicleType(String restrictVehicleType) {
        this.restrictVehicleType = restrictVehicleType;
    }

    public ParkPavilio getParkPavilio() {
        return parkPavilio;
    }

    public void setParkPavilio(ParkPavilio parkPavilio) {
        this.parkPavilio = parkPavilio;
    }

    /**
     * Gives the live device set, created empty at construction, so callers see and change this
     * lane's own set rather than a copy.
     */
    public Set<ParkDevice> getParkDeviceSet() {
        return parkDeviceSet;
    }

    public void setParkDeviceSet(Set<ParkDevice> parkDeviceSet) {
        this.parkDeviceSet = parkDeviceSet;
    }
}
