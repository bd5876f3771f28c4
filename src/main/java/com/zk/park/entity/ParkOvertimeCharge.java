/*
 * Overtime charge rule of one parking lot: after a central payment a car has a retention time to
 * leave; the per-car-type details are its ParkOvertimeChargeExtend rows.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 超时收费规则
 */
public class ParkOvertimeCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 所属停车场 */
    private ParkParkingLot parkParkingLot;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ParkParkingLot getParkParkingLot() {
        return parkParkingLot;
    }

    public void setParkParkingLot(ParkParkingLot parkParkingLot) {
        this.parkParkingLot = parkParkingLot;
    }
}
