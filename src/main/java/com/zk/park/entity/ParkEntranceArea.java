/*
 * Models an entrance or exit belonging to one parking area, and links it to the authorizations
 * granted through it and the booths posted at it. The two sets start empty and their getters
 * return the live objects, so changes made through them land on this entrance directly. The area
 * link is a single reference that stays null until set.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 出入口（区域下的出入口）
 */
public class ParkEntranceArea implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 所属区域 */
    private ParkParkingArea parkParkingArea;

    /** 车辆授权 */
    private Set<ParkAuthorize> parkAuthorizeSet = new HashSet<ParkAuthorize>();

    /** 岗亭 */
    private Set<ParkPavilio> parkPavilioSet = new HashSet<ParkPavilio>();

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

    public ParkParkingArea getParkParkingArea() {
        return parkParkingArea;
    }

    public void setParkParkingArea(ParkParkingArea parkParkingArea) {
        this.parkParkingArea = parkParkingArea;
    }

    public Set<ParkAuthorize> getParkAuthorizeSet() {
        return parkAuthorizeSet;
    }

    public void setParkAuthorizeSet(Set<ParkAuthorize> parkAuthorizeSet) {
        this.parkAuthorizeSet = parkAuthorizeSet;
    }

    public Set<ParkPavilio> getParkPavilioSet() {
        return parkPavilioSet;
    }

    public void setParkPavilioSet(Set<ParkPavilio> parkPavilioSet) {
        this.parkPavilioSet = parkPavilioSet;
    }
}
