/*
 * A video channel (camera of the video module) bound to a lane, used for snapshots in the
 * access-reader running mode.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 视频通道
 */
public class ParkVidChannel implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 视频模块通道id */
    private Integer vidChannelId;

    /** 通道名称 */
    private String channelName;

    /** IP地址 */
    private String ipAddress;

    /** 端口 */
    private Integer port;

    /** 登录用户名 */
    private String loginName;

    /** 登录密码 */
    private String loginPwd;

    /** 主辅相机 */
    private Short avoption;

    /** 所属通道 */
    private ParkChannel parkChannel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * vidChannelId is the channel's id inside the video module and is independent of id, this
     * entity's own key; nothing here keeps the two related.
     */
    public Integer getVidChannelId() {
        return vidChannelId;
    }

    public void setVidChannelId(Integer vidChannelId) {
        this.vidChannelId = vidChannelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The port is stored as an Integer with no range check and stays null until set.
     */
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    /**
     * avoption marks the main or auxiliary camera as a Short; no allowed values are enforced here,
     * so null or any number passes through.
     */
    public Short getAvoption() {
        return avoption;
    }

    public void setAvoption(Short avoption) {
        this.avoption = avoption;
    }

    /**
     * The linked ParkChannel is the lane this camera belongs to; the same object is returned, so
     * changes made through it reach this entity's lane.
     */
    public ParkChannel getParkChannel() {
        return parkChannel;
    }

    public void setParkChannel(ParkChannel parkChannel) {
        this.parkChannel = parkChannel;
    }
}
