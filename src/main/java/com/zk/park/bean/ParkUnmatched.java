/*
 * Carries a plate that could not be matched, together with where it was read, how payment is to be
 * made and the amount due, plus the related device and authorization entities. It is a plain
 * holder: every field starts null and is only set and read through accessors.
 */
package com.zk.park.bean;

import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkDevice;

/**
 * 此类描述的是：未匹配车牌号
 */
public class ParkUnmatched {
    private String pavilioIP;//IP
    private Integer accDoorId;//落闸房id
    private String licenses;//车牌号
    /**
     * 收费方式可能：微信、接口、扫码
     */
    private Short payMethod;
    /**
     * 通道ID
     */
    private Integer centerPaymentChannelId;
    /**
     * 照相后返回的路径
     */
    private String phoPath;
    /**
     * 应缴
     */
    private Double amount;
    /**
     * parkDevice and parkAuthorize are held by reference as given, so changes made to those
     * objects elsewhere show through this holder.
     */
    private ParkDevice parkDevice;
    private ParkAuthorize parkAuthorize;

    public String getPavilioIP() {
        return pavilioIP;
    }

    public void setPavilioIP(String pavilioIP) {
        this.pavilioIP = pavilioIP;
    }

    public Integer getAccDoorId() {
        return accDoorId;
    }

    public void setAccDoorId(Integer accDoorId) {
        this.accDoorId = accDoorId;
    }

    public String getLicenses() {
        return licenses;
    }

    public void setLicenses(String licenses) {
        this.licenses = licenses;
    }

    /**
     * payMethod is a Short code and is null until set.
     */
    public Short getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Short payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getCenterPaymentChannelId() {
        return centerPaymentChannelId;
    }

    public void setCenterPaymentChannelId(Integer centerPaymentChannelId) {
        this.centerPaymentChannelId = centerPaymentChannelId;
    }

    public String getPhoPath() {
        return phoPath;
    }

    public void setPhoPath(String phoPath) {
        this.phoPath = phoPath;
    }

    /**
     * amount is a nullable Double, so unboxing it without a check throws NullPointerException when
     * unset.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public ParkDevice getParkDevice() {
        return parkDevice;
    }

    public void setParkDevice(ParkDevice parkDevice) {
        this.parkDevice = parkDevice;
    }

    public ParkAuthorize getParkAuthorize() {
        return parkAuthorize;
    }

    public void setParkAuthorize(ParkAuthorize parkAuthorize) {
        this.parkAuthorize = parkAuthorize;
    }
}
