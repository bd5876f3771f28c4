/*
 * One entry record as the REST API returns it (ParkTransactionRestful), built from a
 * report row by the static factory.
 */
package com.zk.park.bean;

import java.text.SimpleDateFormat;

/**
 * 此类描述的是：接口返回的入场记录
 */
public class ParkRecordInApiBean {

    /**
     * Each field mirrors one getter of ParkRecordinReport and is filled only by createParkRecordin
     * or the setters; the bean does no validation.
     */
    private Integer id;//编号
    private String carNumber;//车牌号
    private String cardNumber;//卡号
    private String carTypeName;//车辆类型
    private String userName;//人员名字
    /**
     * Text instead of a date, so the API reply carries the formatted local time rather than a
     * numeric timestamp; it stays null when the report row has no time.
     */
    private String checkInTime;//时间,yyyy-MM-dd HH:mm:ss
    private String photoPathIn;//照片
    /**
     * Short code copied unchanged from the report row; this bean does not translate it into a
     * name.
     */
    private Short channelState;//通道出入口状态
    private String channelName;//通道名字
    private String parkingAreaName;//区域名字
    private Short eventType;//事件类型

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

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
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

    /**
     * Copies one report row into the API shape; the time becomes "yyyy-MM-dd HH:mm:ss" text (null
     * stays null).
     */
    public static ParkRecordInApiBean createParkRecordin(ParkRecordinReport in) {
        // Builds a fresh bean on each call, so rows converted in a loop never share state.
        ParkRecordInApiBean bean = new ParkRecordInApiBean();
        bean.setId(in.getId());
        bean.setCarNumber(in.getCarNumber());
        bean.setCardNumber(in.getCardNumber());
        bean.setCarTypeName(in.getCarTypeName());
        bean.setUserName(in.getUserName());
        // Formatting a null time would throw, so a row without one leaves checkInTime null instead
        // of failing the whole conversion.
        if (in.getCheckInTime() != null) {
            // Creates a new SimpleDateFormat on each call because the class is not thread-safe; HH
            // is the 24-hour clock, so half past two in the afternoon becomes 14:30:00, and the
            // JVM default time zone applies.
            bean.setCheckInTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.getCheckInTime()));
        }
        bean.setPhotoPathIn(in.getPhotoPathIn());
        bean.setChannelState(in.getChannelState());
        bean.setChannelName(in.getChannelName());
        bean.setParkingAreaName(in.getParkingAreaName());
        // Setter order does not matter here, since each setter writes only its own field.
        bean.setEventType(in.getEventType());
        return bean;
    }
}
