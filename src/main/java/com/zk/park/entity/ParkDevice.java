/*
 * Describes one parking-lot device: its name, serial, vendor model, network address (IP, port,
 * MAC), coded type, option, priority, status and display values, reported algorithm, firmware and
 * SDK version strings, the channel it belongs to, and its set of device options. Three
 * constructors cover an empty instance, a basic one with name, type, IP and option, and a fuller
 * one that also binds the channel and MAC address. Every other field is filled through setters. No
 * method validates or converts a value.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 车场设备实体类
 */
public class ParkDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id */
    private Integer id;

    /** 设备名称 */
    private String name;

    /** 设备序列 */
    private String sn;

    /** 设备类型 */
    private Short deviceType;

    /** 设备厂商型号 */
    private String vendorsType;

    /** IP */
    private String ipAddress;

    /** 端口 */
    private Integer port;

    /** MAC地址 */
    private String macAddress;

    /** 控制选项 */
    private Short avoption;

    /** 优先级 */
    private Short priorities;

    /** 状态 */
    private Short status;

    /** 车场通道 */
    private ParkChannel parkChannel;
    
    /** 显示类型 */
    private Short displayType;

    /** 算法版本*/
    private String algorithmVersion;

    /** 固件版本*/
    private String firmVersion;

    /** SDK版本*/
    private String sdkVersion;
    
    /** device的选项集合 */
    private Set<ParkDeviceOption> parkDeviceOptionSet = new HashSet<ParkDeviceOption>();
    
    /**
     * Leaves every field null except the option set, which starts empty.
     */
    public ParkDevice() {
    }

    /**
     * Sets only name, type, IP and option; channel, port, MAC, serial, status and the version
     * strings stay null until their setters are called.
     */
    public ParkDevice(String name, Short deviceType, String ipAddress, Short avoption) {
        this.name = name;
        this.deviceType = deviceType;
        this.ipAddress = ipAddress;
        this.avoption = avoption;
    }

    /**
     * Same as the four-value constructor plus the owning channel and MAC address; port, serial,
     * priority and status are still null afterwards.
     */
    public ParkDevice(ParkChannel parkChannel, String name, Short deviceType, String ipAddress, String macAddress, Short avoption) {
        this.parkChannel = parkChannel;
        this.name = name;
        this.deviceType = deviceType;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.avoption = avoption;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ParkChannel getParkChannel() {
        return parkChannel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Short deviceType) {
        this.deviceType = deviceType;
    }

    public String getVendorsType() {
        return vendorsType;
    }

    public void setVendorsType(String vendorsType) {
        this.vendorsType = vendorsType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Null when never set, so unboxing it to int throws NullPointerException; check it before use.
     */
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Both argument constructors also set this value, so instances built either way carry the
     * coded option exactly as the caller passed it.
     */
    public Short getAvoption() {
        return avoption;
    }

    public void setAvoption(Short avoption) {
        this.avoption = avoption;
    }

    public Short getPriorities() {
        return priorities;
    }

    public void setPriorities(Short priorities) {
        this.priorities = priorities;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Stores the reference as given, with no check that the channel exists or is non-null.
     */
    public void setParkChannel(ParkChannel parkChannel) {
        this.parkChannel = parkChannel;
    }

    public Short getDisplayType() {
        return displayType;
    }

    public void setDisplayType(Short displayType) {
        this.displayType = displayType;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live option set; changes made through it apply to this device without calling
     * the setter.
     */
    public Set<ParkDeviceOption> getParkDeviceOptionSet() {
        return parkDeviceOptionSet;
    }

    /**
     * Swaps in the caller's set itself, so later changes the caller makes to that set show up
     * here; passing null replaces the empty default.
     */
    public void setParkDeviceOptionSet(Set<ParkDeviceOption> parkDeviceOptionSet) {
        this.parkDeviceOptionSet = parkDeviceOptionSet;
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    public String getFirmVersion() {
        return firmVersion;
    }

    public void setFirmVersion(String firmVersion) {
        this.firmVersion = firmVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
