/*
 * Holds one vehicle exit event, mirroring the entry record: plate, card, car type, user and duty
 * operator, exit time and photo, channel, lot and area, event type, processing mode and remark.
 * Unlike the entry record, it owns a set of charge calculations as objects, and each of them can
 * point back to it through ParkParkingMeter's parkRecordout field. Only getters and setters are
 * defined, so no field is checked or derived.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * 离场表
 */
public class ParkRecordout implements Serializable {

    /**
     * Fixed at 1L; changing it makes previously serialized exit records fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 日志id */
    private Integer recordoutLogId;
    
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
    
    /** 出场时间 */
    private Timestamp checkOutTime;
    
    /** 出场照片路径 */
    private String photoPathOut;
    
    /** 出场通道id */
    private Integer channelOutId;
    
    /** 出场通道状态 */
    private Short channelState;
    
    /** 车场id */
    private Integer parkingLotId;
    
    /** 出场区域id */
    private Integer parkingAreaId;
    
    /** 出场区域名称 */
    private String parkingAreaName;
    
    /** 事件类型 */
    private Short eventType;
    
    /** 处理模式 */
    private String processingMode;
    
    /** 备注 */
    private String remark;

    /** 计费表 */
    private Set<ParkParkingMeter> parkingMeterSet = new HashSet<ParkParkingMeter>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRecordoutLogId() {
        return recordoutLogId;
    }

    public void setRecordoutLogId(Integer recordoutLogId) {
        this.recordoutLogId = recordoutLogId;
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

    public void setParkCarType(ParkCarType parkCarType) {
        this.parkCarType = parkCarType;
    }

    public Timestamp getCheckOutTime() {
        return checkOutTime;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores the Timestamp reference as given; since Timestamp is mutable, later changes to that
     * object alter this exit time.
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

    public Integer getChannelOutId() {
        return channelOutId;
    }

    /**
     * Plain id of the exit channel rather than an object reference, matching channelInId on the
     * entry record.
     */
    public void setChannelOutId(Integer channelOutId) {
        this.channelOutId = channelOutId;
    }

    public Short getChannelState() {
        return channelState;
    }

    public void setChannelState(Short channelState) {
        this.channelState = channelState;
    }

    public Integer getParkingAreaId() {
        return parkingAreaId;
    }

    public void setParkingAreaId(Integer parkingAreaId) {
        this.parkingAreaId = parkingAreaId;
    }

    public Integer getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public String getParkingAreaName() {
        return parkingAreaName;
    }

    /**
     * Area id and name are set independently; nothing keeps the name matching the id.
     */
    public void setParkingAreaName(String parkingAreaName) {
        this.parkingAreaName = parkingAreaName;
    }

    public Short getEventType() {
        return eventType;
    }

    public void setEventType(Short eventType) {
        this.eventType = eventType;
    }

    public String getProcessingMode() {
        return processingMode;
    }

    /**
     * A free-form string, unlike the Short codes used for eventType and channelState, so no set of
     * allowed values is enforced here.
     */
    public void setProcessingMode(String processingMode) {
        this.processingMode = processingMode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the live set, which starts empty, so an exit with no charges yields an empty set
     * instead of null, and edits through it change this record.
     */
    public Set<ParkParkingMeter> getParkingMeterSet() {
        return parkingMeterSet;
    }

    /**
     * Replaces the set and does not set each meter's parkRecordout, so callers must link both
     * sides themselves; passing null replaces the empty default.
     */
    public void setParkingMeterSet(Set<ParkParkingMeter> parkingMeterSet) {
        this.parkingMeterSet = parkingMeterSet;
    }
}
