/*
 * Holds one exit-side pass record for reporting, mirroring the entry report with an exit time and
 * exit photo in place of entry ones. The constructor blanks the placeholder plate and narrows the
 * exit time to Timestamp; all other values pass straight through to fields read and written by
 * plain accessors.
 */
package com.zk.park.bean;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 此类描述的是：通行记录
 */
public class ParkRecordoutReport {
    private Integer id;
    private String carNumber;// 车牌号
    private String cardNumber;//定位卡ID
    private String carTypeName;// 车类型
    private String userName;// 人员名字
    private Timestamp checkOutTime;// 出场时间
    private String photoPathOut;// 出场照片
    private Short channelState;// 通道出入口状态
    private String channelName;// 通道名字
    private String parkingAreaName;// 车位名字
    private Short eventType;//事件类型（进场、出场）

    /**
     * Parameters follow the field order exactly, with checkOutTime sixth; the entry report's
     * constructor has the same parameter types, so swapping one call for the other compiles
     * without complaint.
     */
    public ParkRecordoutReport(Integer id, String carNumber, String cardNumber,
                               String carTypeName, String userName, Date checkOutTime,
                               String photoPathOut, Short channelState, String channelName,
                               String parkingAreaName, Short eventType) {
        this.id = id;
        // Equals is called on the literal, so a null plate is kept as null while the text "Empty"
        // becomes an empty string.
        this.carNumber = "Empty".equals(carNumber) ? "" : carNumber;
        this.cardNumber = cardNumber;
        this.carTypeName = carTypeName;
        this.userName = userName;
        // Narrowing cast: a java.sql.Timestamp or null is accepted, while a plain java.util.Date
        // throws ClassCastException.
        this.checkOutTime = (Timestamp) checkOutTime;
        this.photoPathOut = photoPathOut;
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
     * Plates set here are stored verbatim; the "Empty" blanking happens only in the constructor.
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

    public Timestamp getCheckOutTime() {
        return checkOutTime;
    }

    /**
     * Takes a Timestamp, so values set after construction need no cast.
     */
    public void setCheckOutTime(Timestamp checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public String getPhotoPathOut() {
        return photoPathOut;
    }

    public void setPhotoPathOut(String photoPathOut) {
        this.photoPathOut = photoPathOut;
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
