/*
 * Describes one WeChat-side entry record: plate and its colour, authorization and event type, the
 * lot and area it entered, and the entry photo path. It is a plain bean; fields start null and
 * change only through setters.
 */
package com.zk.park.bean;

/**
 * 此类描述的是：微信入场记录
 */
public class ParkWeChatRecordin {
    /**
     * licenseId carries the plate colour, not the plate itself, which is held in license.
     */
    private String licenseId;//车牌颜色
    private String authType;//授权类型
    private String license;//车牌
    /**
     * The lot and area ids are Integer wrappers and read back null when unset.
     */
    private Integer parkingLotId;//停车场ID
    private String parkingName;//区域名称
    private Integer parkingAreaId;//区域ID
    private String photoPath;//入场图片路径
    /**
     * authType and eventType are free strings; nothing here restricts them to particular values.
     */
    private String eventType;//事件类型：临时或固定

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public Integer getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(Integer parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public Integer getParkingAreaId() {
        return parkingAreaId;
    }

    public void setParkingAreaId(Integer parkingAreaId) {
        this.parkingAreaId = parkingAreaId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

}
