/*
 * A parking lot: a name, the parking areas inside it and the temporary-car charge rules that
 * apply to it. Entry, exit and billing records keep its id as a plain Integer.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 停车场
 */
public class ParkParkingLot implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 区域 */
    private Set<ParkParkingArea> parkParkingAreaSet = new HashSet<ParkParkingArea>();

    /** 临时车收费规则 */
    private Set<ParkTemporaryCharge> temporaryChargeSet = new HashSet<ParkTemporaryCharge>();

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

    public Set<ParkParkingArea> getParkParkingAreaSet() {
        return parkParkingAreaSet;
    }

    public void setParkParkingAreaSet(Set<ParkParkingArea> parkParkingAreaSet) {
        this.parkParkingAreaSet = parkParkingAreaSet;
    }

    public Set<ParkTemporaryCharge> getTemporaryChargeSet() {
        return temporaryChargeSet;
    }

    public void setTemporaryChargeSet(Set<ParkTemporaryCharge> temporaryChargeSet) {
        this.temporaryChargeSet = temporaryChargeSet;
    }
}
