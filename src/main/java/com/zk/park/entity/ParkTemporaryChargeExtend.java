/*
 * Serializable data holder for one time-period rule of a temporary-parking charge, linked back to
 * its owning ParkTemporaryCharge. It holds the daily cap, per-visit charge, first-unit and
 * incremental unit lengths and prices, a start and end time of day and a cross-day flag. The class
 * does no calculation; whatever computes fees reads these values through the getters. Amounts are
 * Double and durations are Short minutes, as the field comments state, and none of them is
 * range-checked.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Time;

public class ParkTemporaryChargeExtend implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Reference to the charge rule this period belongs to, set either through the constructor or
	 * through the setter.
	 */
	private ParkTemporaryCharge parkTemporaryCharge;
	private Short periodNumber;
	//单日封顶(最大收费)
	private Double maximumCharge;
	//按次收费
	private Short payPerView;
	//待机时间
	private Short hourLong;
	//【大于  免费时长的部分】首时段
	private Double firstTimeCharge;
	//首收费单元(单位分钟)
	private Short firstUnitTime;
	//递增单位(分钟)
	private Short unitTime;
	//【大于  免费时长的部分】递增收费
	private Double unitTimeCharge;
	/**
	 * java.sql.Time values carry only a time of day, so the period boundaries repeat every day
	 * rather than naming a date.
	 */
	private Time startTime;
	private Time endTime;
	//是否收取跨天费用: '0': 否; '1': 是
	private Short crossDay;
	
	/**
	 * Leaves every field null, so each value must be set afterwards through its setter.
	 */
	public ParkTemporaryChargeExtend() {
		
	}
	/**
	 * Sets only the owner, period number, cap, per-visit charge, hourLong, unitTime, unitTimeCharge
	 * and the two times. firstTimeCharge, firstUnitTime, crossDay and id stay null until their
	 * setters are called.
	 */
	public ParkTemporaryChargeExtend(ParkTemporaryCharge parkTemporaryCharge,
			Short periodNumber, Double maximumCharge, Short payPerView,
			Short hourLong, Short unitTime, Double firsttimePerstand,
			Time startTime, Time endTime) {
		this.parkTemporaryCharge = parkTemporaryCharge;
		this.periodNumber = periodNumber;
		this.maximumCharge = maximumCharge;
		this.payPerView = payPerView;
		this.hourLong = hourLong;
		this.unitTime = unitTime;
		this.unitTimeCharge = firsttimePerstand;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public ParkTemporaryCharge getParkTemporaryCharge() {
		return parkTemporaryCharge;
	}
	public void setParkTemporaryCharge(ParkTemporaryCharge parkTemporaryCharge) {
		this.parkTemporaryCharge = parkTemporaryCharge;
	}
	public Short getPeriodNumber() {
		return periodNumber;
	}
	public void setPeriodNumber(Short periodNumber) {
		this.periodNumber = periodNumber;
	}
	public Double getMaximumCharge() {
		return maximumCharge;
	}
	public void setMaximumCharge(Double maximumCharge) {
		this.maximumCharge = maximumCharge;
	}
	public Short getPayPerView() {
		return payPerView;
	}
	public void setPayPerView(Short payPerView) {
		this.payPerView = payPerView;
	}
	public Short getHourLong() {
		return hourLong;
	}
	public void setHourLong(Short hourLong) {
		this.hourLong = hourLong;
	}
	public Double getFirstTimeCharge() {
		return firstTimeCharge;
	}
	public void setFirstTimeCharge(Double firstTimeCharge) {
		this.firstTimeCharge = firstTimeCharge;
	}
	public Short getFirstUnitTime() {
		return firstUnitTime;
	}
	public void setFirstUnitTime(Short firstUnitTime) {
		this.firstUnitTime = firstUnitTime;
	}
	public Short getUnitTime() {
		return unitTime;
	}
	public void setUnitTime(Short unitTime) {
		this.unitTime = unitTime;
	}
	public Double getUnitTimeCharge() {
		return unitTimeCharge;
	}
	public void setUnitTimeCharge(Double unitTimeCharge) {
		this.unitTimeCharge = unitTimeCharge;
	}
	public Time getStartTime() {
		return startTime;
	}
	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}
	public Time getEndTime() {
		return endTime;
	}
	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}
	public Short getCrossDay() {
		return crossDay;
	}
	public void setCrossDay(Short crossDay) {
		this.crossDay = crossDay;
	}
}
