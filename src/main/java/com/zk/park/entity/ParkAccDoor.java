/*
 * Serializable bean for a parking access-control door: its own id and name, the door and device
 * ids it has in the access module, a status, and the ParkChannel it is bound to. The accessors
 * only get and set their fields, and ParkAccDoorDao counts the rows whose status is 1.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 车场门禁门（门禁读头模式下作通道）
 */
public class ParkAccDoor implements Serializable {

    /**
     * Fixed at 1 so serialized instances still deserialize after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 门名称 */
    private String name;

    /** 门禁模块的门id */
    private Integer doorId;

    /** 门禁模块的设备id */
    private Integer deviceId;

    /** 状态（启用/禁用） */
    private Short status;

    /** 绑定的车场通道 */
    private ParkChannel parkChannel;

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

    public Integer getDoorId() {
        return doorId;
    }

    public void setDoorId(Integer doorId) {
        this.doorId = doorId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public ParkChannel getParkChannel() {
        return parkChannel;
    }

    public void setParkChannel(ParkChannel parkChannel) {
        this.parkChannel = parkChannel;
    }
}
