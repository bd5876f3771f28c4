/*
 * Links a plate and a card number to a person and to the parking spaces they use, with the
 * province held apart from the plate text. The spaces are one comma-separated string rather than a
 * relation, so callers split it themselves. The person is a direct object reference.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 车牌表
 */
public class ParkCarNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 车牌 */
    private String carNumber;

    /** 卡号 */
    private String cardNo;

    /** 车牌省份 */
    private String carArea;

    /** 车位名称（逗号分隔） */
    private String parkingLot;

    /** 人员 */
    private ParkPerson parkPerson;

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

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCarArea() {
        return carArea;
    }

    public void setCarArea(String carArea) {
        this.carArea = carArea;
    }

    /**
     * Returns the joined string as stored, with no splitting or trimming.
     */
    public String getParkingLot() {
        return parkingLot;
    }

    public void setParkingLot(String parkingLot) {
        this.parkingLot = parkingLot;
    }

    public ParkPerson getParkPerson() {
        return parkPerson;
    }

    public void setParkPerson(ParkPerson parkPerson) {
        this.parkPerson = parkPerson;
    }
}
