/*
 * Serializable data holder for one temporary-vehicle billing record: the plate, charge status,
 * amount received, billing event type, parking lot, payment method, operator or lane display id,
 * creation time and lane id. The coded fields are kept as raw Short values, with meanings given in
 * the field comments, and nothing here checks them. The accessors only read or write fields, so
 * every value, including id, stays null until a setter or the persistence layer fills it.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class ParkTempBilling implements Serializable{
	/**
	 * A fixed version id, so stored or transmitted instances keep deserializing only while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	//车牌
	private String license;
	//收费状态:0未收费；1已收费；2 免费不需要计算费用(先放车或场内转临)
	private Short status;
	//实收金额
	private Double receiveAmount;
	//计费事件类型:0无后台计算;1储值券;2异常出场;3计费方式错误;4收费超时;5收费信息延迟
	private Short eventType;
	//停车场ID
	private Integer parkingLotId;
	//支付方式:0为中心计算费用；1为无需计费；2为脱机计算费用；3为第三方支付
	private Short paymentMethod;
	//操作员ID或者车道缴费显示器ID
	private Integer recordinId;
	//创建时间
	private Timestamp createTime;
	//车道ID
	private Integer parkingMeterId;
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public Integer getParkingMeterId() {
		return parkingMeterId;
	}
	public void setParkingMeterId(Integer parkingMeterId) {
		this.parkingMeterId = parkingMeterId;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public Short getStatus() {
		return status;
	}
	public void setStatus(Short status) {
		this.status = status;
	}
	public Double getReceiveAmount() {
		return receiveAmount;
	}
	public void setReceiveAmount(Double receiveAmount) {
		this.receiveAmount = receiveAmount;
	}
	public Short getEventType() {
		return eventType;
	}
	public void setEventType(Short eventType) {
		this.eventType = eventType;
	}
	public Integer getParkingLotId() {
		return parkingLotId;
	}
	public void setParkingLotId(Integer parkingLotId) {
		this.parkingLotId = parkingLotId;
	}
	public Short getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(Short paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public Integer getRecordinId() {
		return recordinId;
	}
	public void setRecordinId(Integer recordinId) {
		this.recordinId = recordinId;
	}
	
}
