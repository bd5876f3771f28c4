/*
 * Models a parking area inside a parking lot, with a name, total space count, remark and coded
 * area type. A link to a parent area and a set of child areas let areas nest into a tree. The area
 * also keeps the set of entrances that belong to it. All members are plain accessors with no
 * checks.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 区域表
 * @see ParkParkingLot 停车场
 */
public class ParkParkingArea implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;
    
    /** 名称 */
    private String name;
    
    /** 总车位 */
    private Integer parkingLot;
    
    /** 备注 */
    private String remark;
    
    /** 区域类型 */
    private Short areaType;
    
    /**隶属停车场*/
    private ParkParkingLot parkParkingLot;
    
    /** 上级区域 */
    private ParkParkingArea parkParkingArea;
    
    /** 区域(下级) */
    private Set<ParkParkingArea> parkParkingAreaSet = new HashSet<ParkParkingArea>();
    
    /** 出入口 */
    private Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
    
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

    public Integer getParkingLot() {
        return parkingLot;
    }

    public void setParkingLot(Integer parkingLot) {
        this.parkingLot = parkingLot;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Set<ParkEntranceArea> getParkEntranceAreaSet() {
        return parkEntranceAreaSet;
    }

    public void setParkEntranceAreaSet(Set<ParkEntranceArea> parkEntranceAreaSet) {
        this.parkEntranceAreaSet = parkEntranceAreaSet;
    }

    public Short getAreaType() {
        return areaType;
    }

    public void setAreaType(Short areaType) {
        this.areaType = areaType;
    }

    public ParkParkingArea getParkParkingArea() {
        return parkParkingArea;
    }

    /**
     * Sets only the child's side of the tree; the parent's parkParkingAreaSet is not updated, so
     * both must be changed together to keep the hierarchy consistent.
     */
    public void setParkParkingArea(ParkParkingArea parkParkingArea) {
        this.parkParkingArea = parkParkingArea;
    }

    /**
     * Returns the live child set, which starts empty, so an area with no children yields an empty
     * set rather than null.
     */
    public Set<ParkParkingArea> getParkParkingAreaSet() {
        return parkParkingAreaSet;
    }

    /**
     * Replaces the child set by reference; it does not set each child's parent field.
     */
    public void setParkParkingAreaSet(Set<ParkParkingArea> parkParkingAreaSet) {
        this.parkParkingAreaSet = parkParkingAreaSet;
    }

    public ParkParkingLot getParkParkingLot() {
        return parkParkingLot;
    }

    public void setParkParkingLot(ParkParkingLot parkParkingLot) {
        this.parkParkingLot = parkParkingLot;
    }
}
