/*
 * Stores one name/value setting for a device as two strings, with a direct reference back to the
 * owning device. Values are kept as text whatever they mean, so callers parse them. Nothing here
 * stops two rows with the same name for one device.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 设备选项
 */
public class ParkDeviceOption implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 选项名称 */
    private String optionName;

    /** 选项值 */
    private String optionValue;

    /** 所属设备 */
    private ParkDevice parkDevice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public ParkDevice getParkDevice() {
        return parkDevice;
    }

    public void setParkDevice(ParkDevice parkDevice) {
        this.parkDevice = parkDevice;
    }
}
