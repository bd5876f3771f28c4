/*
 * A booth (pavilion): the PC at an entrance area that runs the lanes (channels) and the lane
 * flags its operator may set, each a 0/1 Short.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 岗亭
 */
public class ParkPavilio implements Serializable {

    /**
     * Fixed serial version, so Java serialization does not derive one from the class shape; older
     * serialized booths still load after a field is added, with the new field left null.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 岗亭电脑IP */
    private String ipAddress;

    /** 所属出入口 */
    private ParkEntranceArea parkEntranceArea;

    /** 通道 */
    private Set<ParkChannel> parkChannel = new HashSet<ParkChannel>();

    /** 单通道模式 */
    private Short onechannelFlag;

    /** 手动开闸 */
    private Short opengagebyhandFlag;

    /** 补录 */
    private Short replacement;

    /** 临时车零收费快速出场 */
    private Short tempcarQuickoutFlag;

    /** 临时车免费 */
    private Short temporaryCarFree;

    /** 宽通道 */
    private Short widechannelFlag;

    /** 自定义显示屏端口 */
    private Short customDisplayPort;

    /** 指纹验证 */
    private Short fingerVerificationflag;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The IP is a free string with no format check here, so any text stored through the setter
     * comes back unchanged.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Setting the entrance does not add this booth to the entrance's own booth set; callers update
     * both sides when both are read.
     */
    public ParkEntranceArea getParkEntranceArea() {
        return parkEntranceArea;
    }

    public void setParkEntranceArea(ParkEntranceArea parkEntranceArea) {
        this.parkEntranceArea = parkEntranceArea;
    }

    /**
     * The lane-set property is named parkChannel, singular, and the getter returns the live
     * HashSet created at construction rather than a copy.
     */
    public Set<ParkChannel> getParkChannel() {
        return parkChannel;
    }

    /**
     * Replaces the whole lane set; the set given is kept, not copied, so the caller's later
     * changes to it show up here.
     */
    public void setParkChannel(Set<ParkChannel> parkChannel) {
        this.parkChannel = parkChannel;
    }

    /**
     * This and the flags that follow are boxed Shorts: null until set, and the setters take any
     * value, not only 0 and 1.
     */
    public Short getOnechannelFlag() {
        return onechannelFlag;
    }

    public void setOnechannelFlag(Short onechannelFlag) {
        this.onechannelFlag = onechannelFlag;
    }

    public Short getOpengagebyhandFlag() {
        return opengagebyhandFlag;
    }

    public void setOpengagebyhandFlag(Short opengagebyhandFlag) {
        this.opengagebyhandFlag = opengagebyhandFlag;
    }

    public Short getReplacement() {
        return replacement;
    }

    public void setReplacement(Short replacement) {
        this.replacement = replacement;
    }

    public Short getTempcarQuickoutFlag() {
        return tempcarQuickoutFlag;
    }

    public void setTempcarQuickoutFlag(Short tempcarQuickoutFlag) {
        this.tempcarQuickoutFlag = tempcarQuickoutFlag;
    }

    public Short getTemporaryCarFree() {
        return temporaryCarFree;
    }

    public void setTemporaryCarFree(Short temporaryCarFree) {
        this.temporaryCarFree = temporaryCarFree;
    }

    public Short getWidechannelFlag() {
        return widechannelFlag;
    }

    public void setWidechannelFlag(Short widechannelFlag) {
        this.widechannelFlag = widechannelFlag;
    }

    public Short getCustomDisplayPort() {
        return customDisplayPort;
    }

    public void setCustomDisplayPort(Short customDisplayPort) {
        this.customDisplayPort = customDisplayPort;
    }

    public Short getFingerVerificationflag() {
        return fingerVerificationflag;
    }

    public void setFingerVerificationflag(Short fingerVerificationflag) {
        this.fingerVerificationflag = fingerVerificationflag;
    }
}
