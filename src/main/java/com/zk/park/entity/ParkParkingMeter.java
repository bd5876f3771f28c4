/*
 * Records one charge calculation for a vehicle leaving. It links to the exit record as an object,
 * and by integer id to the entry record, log entries, extra-charge rules and print records. It
 * also holds the coded charging type, car type and payment method. Receivable, discount, relief
 * and received amounts are stored as separate values, and none is computed here, so any relation
 * among them is kept by whoever fills the object. A charge time and a print flag complete the
 * record.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 缴费计费
 */
public class ParkParkingMeter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 计费日志id */
    private Integer meterLogId;

    /** 离场日志id */
    private Integer recordoutLogId;
    
    /** 发送事件的设备IP */
    private String sourceDevIp;
    
    /** 出场记录 */
    private ParkRecordout parkRecordout;
    
    /** 入场记录id */
    private Integer recordinId;
    
    /** 收费类型 */
    private Short chargingType;

    /** 应收金额 */
    private Double amountReceivable;
    
    /** 优惠金额 */
    private Double discountAmount;
    
    /** 减免金额 */
    private Double reliefAmount;
    
    /** 超时收费(额外)ID */
    private Integer overtimeChargeId;
    
    /** 临时停费（额外）ID */
    private Integer temporaryChargeId;
    
    /** 实际收费金额 */
    private Double receiveAmount;
    
    /** 车辆类型 */
    private Integer carType;
    
    /** 计费时间 */
    private Timestamp chargeTime;
    
    /** 支付方式 */
    private Short paymentMethod;
    
    /** 打印终端打印记录表ID */
    private Integer ticketRecordId;

    /** 停车单打印机打印记录表ID */
    private Integer printingTicketsId;

    /** 是否打印 */
    private Short isprint;
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMeterLogId() {
        return meterLogId;
    }

    public Integer getRecordoutLogId() {
        return recordoutLogId;
    }

    public void setRecordoutLogId(Integer recordoutLogId) {
        this.recordoutLogId = recordoutLogId;
    }

    /**
     * Plain id of the related log entry; nothing here checks that it refers to an existing row.
     */
    public void setMeterLogId(Integer meterLogId) {
        this.meterLogId = meterLogId;
    }

    public String getSourceDevIp() {
        return sourceDevIp;
    }

    /**
     * Kept as a plain string per event, and nothing checks its format.
     */
    public void setSourceDevIp(String sourceDevIp) {
        this.sourceDevIp = sourceDevIp;
    }

    public ParkRecordout getParkRecordout() {
        return parkRecordout;
    }

    /**
     * Sets only this side; the exit record's parkingMeterSet is not touched, so the meter must
     * also be added there when both directions are used.
     */
    public void setParkRecordout(ParkRecordout parkRecordout) {
        this.parkRecordout = parkRecordout;
    }

    public Integer getRecordinId() {
        return recordinId;
    }

    /**
     * Holds just the entry record's id, not the object, so getting the entry needs a separate
     * lookup by this value.
     */
    public void setRecordinId(Integer recordinId) {
        this.recordinId = recordinId;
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

    /**
     * Stored as a Double, so sums of amounts can carry binary rounding error (0.1 + 0.2 gives
     * 0.30000000000000004); null until set.
     */
    public void setAmountReceivable(Double amountReceivable) {
        this.amountReceivable = amountReceivable;
    }

    public Integer getOvertimeChargeId() {
        return overtimeChargeId;
    }

    public void setOvertimeChargeId(Integer overtimeChargeId) {
        this.overtimeChargeId = overtimeChargeId;
    }

    public Integer getTemporaryChargeId() {
        return temporaryChargeId;
    }

    public void setTemporaryChargeId(Integer temporaryChargeId) {
        this.temporaryChargeId = temporaryChargeId;
    }

    public Timestamp getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(Timestamp chargeTime) {
        this.chargeTime = chargeTime;
    }

    public Short getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Short paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Short getIsprint() {
        return isprint;
    }

    public void setIsprint(Short isprint) {
        this.isprint = isprint;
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

    /**
     * Not derived from the receivable, discount or relief amounts; it holds whatever value the
     * caller last set.
     */
    public void setReceiveAmount(Double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public Integer getCarType() {
        return carType;
    }

    /**
     * An Integer here, unlike the ParkCarType object held by the entry and exit records, so the
     * two representations are not directly interchangeable.
     */
    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public Integer getTicketRecordId() {
        return ticketRecordId;
    }

    public void setTicketRecordId(Integer ticketRecordId) {
        this.ticketRecordId = ticketRecordId;
    }

    public Integer getPrintingTicketsId() {
        return printingTicketsId;
    }

    public void setPrintingTicketsId(Integer printingTicketsId) {
        this.printingTicketsId = printingTicketsId;
    }
}
