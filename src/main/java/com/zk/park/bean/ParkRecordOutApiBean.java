/*
 * One exit record as the REST API returns it (ParkTransactionRestful), built from a
 * report row by the static factory.
 */
package com.zk.park.bean;

import java.text.SimpleDateFormat;

/**
 * 此类描述的是：接口返回的出场记录
 */
public class ParkRecordOutApiBean {

    /**
     * Fields match the getters of ParkRecordoutReport one to one, with checkOutTime and
     * photoPathOut in place of the entry fields; nothing here validates them.
     */
    private Integer id;//编号
    private String carNumber;//车牌号
    private String cardNumber;//卡号
    private String carTypeName;//车辆类型
    private String userName;//人员名字
    /**
     * Kept as text so the reply shows the formatted local time instead of a numeric timestamp; it
     * stays null if the report row has no exit time.
     */
    private String checkOutTime;//时间,yyyy-MM-dd HH:mm:ss
    private String photoPathOut;//照片
    /**
     * Channel state is passed through as the raw Short code, with no mapping to a label.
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

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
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

    /**
     * Copies one report row into the API shape; the time becomes "yyyy-MM-dd HH:mm:ss" text (null
     * stays null).
     */
    public static ParkRecordOutApiBean createParkRecordout(ParkRecordoutReport out) {
        // Each call builds its own bean, so converting a list of rows yields independent objects.
        ParkRecordOutApiBean bean = new ParkRecordOutApiBean();
        bean.setId(out.getId());
        bean.setCarNumber(out.getCarNumber());
        bean.setCardNumber(out.getCardNumber());
        bean.setCarTypeName(out.getCarTypeName());
        bean.setUserName(out.getUserName());
        // Guards against a missing exit time: formatting null would throw, so the field is left
        // null.
        if (out.getCheckOutTime() != null) {
            // SimpleDateFormat is not thread-safe, hence one instance per call; the pattern uses
            // the 24-hour HH and the JVM default time zone, so a quarter past eleven at night
            // prints as 23:15:00.
            bean.setCheckOutTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(out.getCheckOutTime()));
        }
        bean.setPhotoPathOut(out.getPhotoPathOut());
        bean.setChannelState(out.getChannelState());
        bean.setChannelName(out.getChannelName());
        bean.setParkingAreaName(out.getParkingAreaName());
        // Setter order is free, since each setter writes only its own field.
        bean.setEventType(out.getEventType());
        return bean;
    }
}
