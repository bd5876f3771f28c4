/*
 * Builds one row of a parking charge report from values passed to its constructor, normalising two
 * of them on the way in. The placeholder plate "Empty" becomes an empty string, and the entry time
 * becomes display text, or the text looked up under park_ChargeDetail_NoCheckInTime when the
 * status is 0. The getters and setters only store and return fields, so later changes through
 * setters bypass that normalisation.
 */
package com.zk.park.bean;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类描述的是：收费明细
 */
public class ParkParkingMeterReport {
    private Integer id;
    /**
     * 车牌号
     */
    private String carNumber;
    /**
     * 卡id（定位卡id）
     */
    private String cardNumber;
    /**
     * 车类型
     */
    private String carTypeName;
    /**
     * 人员名字
     */
    private String userName;
    /**
     * 入场时间
     */
    private String checkInTime;
    /**
     * 出场时间
     */
    private Timestamp checkOutTime;
    /**
     * 收费类型
     */
    private Short chargingType;
    /**
     * 应收
     */
    private Double amountReceivable;
    /**
     * 优惠
     */
    private Double discountAmount;
    /**
     * 减免
     */
    private Double reliefAmount;
    /**
     * 实收
     */
    private Double receiveAmount;
    /**
     * 收费方式
     */
    private Short paymentMethod;
    /**
     * 班次
     */
    private String dutyName;
    /**
     * 车辆在停车场的状态
     */
    private Short status;

    /**
     * Argument order differs from field order: status sits between checkInTime and checkOutTime.
     * status must not be null, because comparing it with 0 unboxes it. The status argument decides
     * only how checkInTime is rendered; the status field is left to setStatus.
     */
    public ParkParkingMeterReport(Integer id, String carNumber, String cardNumber, String carTypeName, String userName, Date checkInTime, Short status, Date checkOutTime, Short chargingType, Double amountReceivable, Double discountAmount, Double reliefAmount, Double receiveAmount, Short paymentMethod, String dutyName) {
        this.id = id;
        this.carNumber = carNumber;
        // A plate that is the text "Empty" becomes an empty string; equals is called on the
        // literal, so a null plate is accepted and kept as null.
        if ("Empty".equals(carNumber)) {
            this.carNumber = "";
        }
        this.cardNumber = cardNumber;
        this.carTypeName = carTypeName;
        this.userName = userName;
        // With status 0 the entry time is replaced by the looked-up text and the checkInTime
        // argument is never read, so it may be null on this path.
        if (status == 0) {
            this.checkInTime = ApplicationContextUtil.getValue("park_ChargeDetail_NoCheckInTime");
        } else {
            // Any other status formats checkInTime with the system long date pattern; a new
            // SimpleDateFormat per call avoids sharing that non-thread-safe class, and a null
            // checkInTime here throws.
            SimpleDateFormat df = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
            this.checkInTime = df.format(checkInTime);
        }
        // The cast requires checkOutTime to be a java.sql.Timestamp or null; a plain
        // java.util.Date throws ClassCastException.
        this.checkOutTime = (Timestamp) checkOutTime;
        this.chargingType = chargingType;
        this.amountReceivable = amountReceivable;
        this.discountAmount = discountAmount;
        this.reliefAmount = reliefAmount;
        this.receiveAmount = receiveAmount;
        this.paymentMethod = paymentMethod;
        this.dutyName = dutyName;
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

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Timestamp getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(Timestamp checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public Short getChargingType() {
        return chargingType;
    }

    public void setChargingType(Short chargingType) {
        this.chargingType = chargingType;
    }

    public Double getAmountReceivable() {
        return amountReceivable;
    }

    public void setAmountReceivable(Double amountReceivable) {
        this.amountReceivable = amountReceivable;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getReliefAmount() {
        return reliefAmount;
    }

    public void setReliefAmount(Double reliefAmount) {
        this.reliefAmount = reliefAmount;
    }

    public Double getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(Double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public Short getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Short paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }
}
