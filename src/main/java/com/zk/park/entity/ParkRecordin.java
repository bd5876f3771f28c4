/*
 * Holds one vehicle entry event: the plate and card read, car type, user and duty operator, entry
 * time and photo path, and the channel, lot and area where it happened, plus event type, status
 * and remark. By id it links to a log entry, a manual processing entry, a payment record and a
 * previous entry, along with that entry's time and the fees already collected. Values are only
 * stored and returned. The constructors fill common subsets of fields and leave the rest null.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 入场表
 */
public class ParkRecordin implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 记录日志id */
    private Integer recordinLogId;

    /** 发送事件的设备IP */
    private String sourceDevIp;

    /** 车牌 */
    private String carNumber;

    /** 车卡 */
    private String cardNumber;

    /** 车辆类型 */
    private ParkCarType parkCarType;
    
    /** 用户名字 */
    private String userName;
    
    /** 当值id */
    private Integer dutyId;
    
    /** 当值名称 */
    private String dutyName;

    /** 入场时间 */
    private Timestamp checkInTime;
    
    /** 入场照片路径 */
    private String photoPathIn;
    
    /** 入场通道id */
    private Integer channelInId;
    
    /** 通道状态 */
    private Short channelState;
    
    /** 车场id */
    private Integer parkingLotId;
    
    /** 入场区域id */
    private Integer parkingAreaId;

    /** 入场区域名称 */
    private String parkingAreaName;

    /** 事件类型 */
    private Short eventType;

    /** 人工处理id */
    private Integer manualProcessId;

    /** 备注 */
    private String remark;

    /** 状态 */
    private Short status;

    /** 缴费记录关联表id*/
    private Integer parkingMeterId;

    /** 上次入场记录ID */
    private Integer checkinId;

    /** 上次入场时间 */
    private Timestamp lastCheckInTime;

    /** 已收费 */
    private Double haveFees;
    
    /**
     * Leaves every field null, so all values must come through setters.
     */
    public ParkRecordin() {
    }

    /**
     * Fills only checkInTime, photoPathIn and channelInId from its arguments; every other field
     * stays null.
     */
    public ParkRecordin(Integer userId, Timestamp checkInTime, String photoPathIn, Integer channelInId) {
        this.checkInTime = checkInTime;
        this.photoPathIn = photoPathIn;
        this.channelInId = channelInId;
    }

    /**
     * Fills duty id, entry time, photo path, area name and id, lot id and status; plate, card,
     * channel and car type stay null. The arguments come in the order area name, area id, lot id,
     * so the two adjacent Integer ids can be swapped without a compile error.
     */
    public ParkRecordin(Integer dutyId, Timestamp checkInTime, String photoPathIn, String parkingAreaName, Integer parkingAreaId, Integer parkingLotId, Short status) {
        this.dutyId = dutyId;
        this.checkInTime = checkInTime;
        this.photoPathIn = photoPathIn;
        this.parkingAreaName = parkingAreaName;
        this.parkingAreaId = parkingAreaId;
        this.parkingLotId = parkingLotId;
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRecordinLogId() {
        return recordinLogId;
    }

    public void setRecordinLogId(Integer recordinLogId) {
        this.recordinLogId = recordinLogId;
    }

    public String getSourceDevIp() {
        return sourceDevIp;
    }

    public void setSourceDevIp(String sourceDevIp) {
        this.sourceDevIp = sourceDevIp;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public ParkCarType getParkCarType() {
        return parkCarType;
    }

    /**
     * Holds the car type as an object reference, while ParkParkingMeter keeps car type as a plain
     * Integer.
     */
    public void setParkCarType(ParkCarType parkCarType) {
        this.parkCarType = parkCarType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getDutyId() {
        return dutyId;
    }

    public void setDutyId(Integer dutyId) {
        this.dutyId = dutyId;
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    public Timestamp getCheckInTime() {
        return checkInTime;
    }

    /**
     * Stores the caller's Timestamp itself; since Timestamp is mutable, changing that object later
     * changes this record's entry time.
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

    public Integer getChannelInId() {
        return channelInId;
    }

    public void setChannelInId(Integer channelInId) {
        this.channelInId = channelInId;
    }

    public Short getChannelState() {
        return channelState;
    }

    public void setChannelState(Short channelState) {
        this.channelState = channelState;
    }

    public Short getEventType() {
        return eventType;
    }

    public void setEventType(Short eventType) {
        this.eventType = eventType;
    }

    public Integer getManualProcessId() {
        return manualProcessId;
    }

    public void setManualProcessId(Integer manualProcessId) {
        this.manualProcessId = manualProcessId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Integer getParkingAreaId() {
        return parkingAreaId;
    }

    /**
     * The area id and the area name are stored independently; nothing keeps the name matching when
     * the id changes.
     */
    public void setParkingAreaId(Integer parkingAreaId) {
        this.parkingAreaId = parkingAreaId;
    }

    public String getParkingAreaName() {
        return parkingAreaName;
    }

    public void setParkingAreaName(String parkingAreaName) {
        this.parkingAreaName = parkingAreaName;
    }

    public Integer getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public Integer getParkingMeterId() {
        return parkingMeterId;
    }

    /**
     * Id of the linked payment record. The meter side refers back only through its own recordinId,
     * which neither setter updates.
     */
    public void setParkingMeterId(Integer parkingMeterId) {
        this.parkingMeterId = parkingMeterId;
    }

    public Integer getCheckinId() {
        return checkinId;
    }

    /**
     * Id of the previous entry record, paired with lastCheckInTime. The two are set separately,
     * and nothing checks that they match.
     */
    public void setCheckinId(Integer checkinId) {
        this.checkinId = checkinId;
    }

    public Timestamp getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setLastCheckInTime(Timestamp lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public Double getHaveFees() {
        return haveFees;
    }

    /**
     * Null until set; unboxing a null value to double throws NullPointerException, so sums over
     * collected fees need a null check.
     */
    public void setHaveFees(Double haveFees) {
        this.haveFees = haveFees;
    }
}
