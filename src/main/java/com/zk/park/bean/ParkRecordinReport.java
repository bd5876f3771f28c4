/*
 * Holds one entry-side pass record for reporting: plate, card, car type, person, entry time and
 * photo, and the channel and area names. The constructor blanks the placeholder plate and narrows
 * the entry time; everything else is stored as passed and exposed through plain getters and
 * setters.
 */
package com.zk.park.bean;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 此类描述的是：通行记录
 */
public class ParkRecordinReport {
    private Integer id;
    private String carNumber;// 车牌号
    private String cardNumber;//卡ID(定位卡ID)
    private String carTypeName;// 车类型
    private String userName;// 人员名字
    private Timestamp checkInTime;// 入场时间
    private String photoPathIn;// 入场照片
    private Short channelState;// 通道出入口状态
    private String channelName;// 通道名字
    private String parkingAreaName;// 车位名字
    /**
     * Stored as passed, so a row can carry whatever event code the caller supplies.
     */
    private Short eventType;//事件类型（进场、出场）

    public ParkRecordinReport(Integer id, String carNumber, String cardNumber, String carTypeName, String userName, Date checkInTime, String photoPathIn, Short channelState, String channelName, String parkingAreaName, Short eventType) {
        this.id = id;
        // The text "Empty" is stored as an empty string; a null plate stays null because equals is
        // called on the literal.
        this.carNumber = "Empty".equals(carNumber) ? "" : carNumber;
        this.cardNumber = cardNumber;
        this.carTypeName = carTypeName;
        this.userName = userName;
        // The cast accepts only a java.sql.Timestamp or null; a plain java.util.Date passed in
        // throws ClassCastException.
        this.checkInTime = (Timestamp) checkInTime;
        this.photoPathIn = photoPathIn;
        this.channelState = channelState;
        this.channelName = channelName;
        this.parkingAreaName = parkingAreaName;
        this.eventType = eventType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarNumber() {
        return carNumber;
    }

    /**
     * Stores its argument directly, so "Empty" set this way is not blanked.
     */
    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Timestamp getCheckInTime() {
        return checkInTime;
    }

    /**
     * Takes a Timestamp directly, so no cast is needed on this path.
     */
    public void setCheckInTime(Timestamp checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getPhotoPathIn() {
        return photoPathIn;
    }

    public void setPhotoPathIn(String photoPathIn) {
        this.photoPathIn = photoPathIn;
    }

    public Short getChannelState() {
        return channelState;
    }

    public void setChannelState(Short channelState) {
        this.channelState = channelState;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getParkingAreaName() {
        return parkingAreaName;
    }

    public void setParkingAreaName(String parkingAreaName) {
        this.parkingAreaName = parkingAreaName;
    }

    public Short getEventType() {
        return eventType;
    }

    public void setEventType(Short eventType) {
        this.eventType = eventType;
    }
}
