/*
 * One numbered parking space of a parking area, free or taken by a fixed-car authorization.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 车位
 */
public class ParkParkingSpace implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 车位名称 */
    private String spaceName;

    /** 状态: 0未使用 1已使用 */
    private Short status;

    /** 所属区域 */
    private ParkParkingArea parkParkingArea;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public ParkParkingArea getParkParkingArea() {
        return parkParkingArea;
    }

    public void setParkParkingArea(ParkParkingArea parkParkingArea) {
        this.parkParkingArea = parkParkingArea;
    }
}
