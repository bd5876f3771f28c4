/*
 * Parameters of one entry or exit being processed: what the camera or operator reported, where,
 * and the switches that steer the processing. freeMinutes and changeCarType are primitive, so
 * they read 0 where no caller set them; the flags read false. carType starts as tempA, the type a
 * camera read is processed as (the exit and full-lot paths read it without a default).
 */
package com.zk.park.bean;

import com.zk.park.entity.ParkDevice;
import java.sql.Timestamp;

/**
 * 此类描述的是：进出场处理参数
 */
public class ParkProcessParameter {

    /**
     * Plate text as the setter receives it; no trimming or validation happens here.
     */
    private String license;//车牌
    private String carType = "tempA";//车辆类型代码,如tempA
    private String cardNumber;//卡号
    private String photoPath;//照片路径
    private String remark;//备注
    private String pavilioIP;//岗亭IP
    private String formId;//来源页面id
    /**
     * Both timestamps are stored by reference: the getters return the same java.sql.Timestamp
     * object, so calling setTime on a returned value also changes this parameter.
     */
    private Timestamp checkinTime;//入场时间
    private Timestamp checkoutTime;//出场时间
    private ParkDevice device;//识别设备
    /**
     * The four ids are boxed Integer fields that stay null until set, so a reader can tell an
     * unset id from an id of 0.
     */
    private Integer parkChannelId;//通道id
    private Integer recordinId;//入场记录id
    private Integer parkParkingMeterId;//缴费记录id
    private Integer accDoorId;//门禁门id
    /**
     * Boxed and without a default, so it reads null until a caller sets it, unlike the relief in
     * ChargingResults, which starts at 0; unboxing a null here in arithmetic throws
     * NullPointerException.
     */
    private Double reliefAmount;//减免金额
    private short freeMinutes;//免费时长(分钟)
    private short changeCarType;//是否更改车辆类型: 1是
    /**
     * The six flags are primitive booleans, so each reads false until its setter turns it on; each
     * setter writes only its own flag and never clears or implies another.
     */
    private boolean centralPay;//中心缴费
    private boolean confirmFlag;//岗亭已确认
    private boolean dialog;//需弹窗确认
    private boolean fixToTemp;//固定车转临时车
    private boolean full;//车位已满
    private boolean manualRelease;//人工放行

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCarType() {
        return carType;
    }

    /**
     * Passing null replaces the tempA default, and getCarType then returns null rather than
     * falling back to tempA.
     */
    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPavilioIP() {
        return pavilioIP;
    }

    public void setPavilioIP(String pavilioIP) {
        this.pavilioIP = pavilioIP;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Timestamp getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(Timestamp checkinTime) {
        this.checkinTime = checkinTime;
    }

    public Timestamp getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(Timestamp checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public ParkDevice getDevice() {
        return device;
    }

    public void setDevice(ParkDevice device) {
        this.device = device;
    }

    public Integer getParkChannelId() {
        return parkChannelId;
    }

    public void setParkChannelId(Integer parkChannelId) {
        this.parkChannelId = parkChannelId;
    }

    public Integer getRecordinId() {
        return recordinId;
    }

    public void setRecordinId(Integer recordinId) {
        this.recordinId = recordinId;
    }

    public Integer getParkParkingMeterId() {
        return parkParkingMeterId;
    }

    public void setParkParkingMeterId(Integer parkParkingMeterId) {
        this.parkParkingMeterId = parkParkingMeterId;
    }

    public Integer getAccDoorId() {
        return accDoorId;
    }

    public void setAccDoorId(Integer accDoorId) {
        this.accDoorId = accDoorId;
    }

    public Double getReliefAmount() {
        return reliefAmount;
    }

    public void setReliefAmount(Double reliefAmount) {
        this.reliefAmount = reliefAmount;
    }

    public short getFreeMinutes() {
        return freeMinutes;
    }

    /**
     * Takes a short, so callers holding an int must cast; casting 32768 wraps to -32768, so minute
     * counts above 32767 do not fit.
     */
    public void setFreeMinutes(short freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public short getChangeCarType() {
        return changeCarType;
    }

    /**
     * Stores any short as given; only the value 1 has a documented meaning, and nothing here
     * checks the range.
     */
    public void setChangeCarType(short changeCarType) {
        this.changeCarType = changeCarType;
    }

    /**
     * Primitive boolean getters use the is prefix, which JavaBeans introspection maps to the
     * property name centralPay; the same holds for the other five flags.
     */
    public boolean isCentralPay() {
        return centralPay;
    }

    public void setCentralPay(boolean centralPay) {
        this.centralPay = centralPay;
    }

    public boolean isConfirmFlag() {
        return confirmFlag;
    }

    public void setConfirmFlag(boolean confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public boolean isDialog() {
        return dialog;
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    public boolean isFixToTemp() {
        return fixToTemp;
    }

    public void setFixToTemp(boolean fixToTemp) {
        this.fixToTemp = fixToTemp;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isManualRelease() {
        return manualRelease;
    }

    public void setManualRelease(boolean manualRelease) {
        this.manualRelease = manualRelease;
    }
}
