/*
 * Holds the values handed back after a successful WeChat payment as a plain bean with getters and
 * setters.
 */
package com.zk.park.bean;

/**
 * 此类描述的是：微信支付成功后返回参数
 */
public class ParkWeChatCharge {
    private Integer recordinId;//通道记录ID
    /**
     * isAuth is a string rather than a boolean, so it is compared as text.
     */
    private String isAuth;//是否是授权车
    /**
     * The amount is kept as text, not a number, so callers must parse it before doing arithmetic.
     */
    private String finalAmount;//最终应缴费用
    private String chargeType;//收费标准
    private String licenseId;//车牌颜色

    public Integer getRecordinId() {
        return recordinId;
    }

    public void setRecordinId(Integer recordinId) {
        this.recordinId = recordinId;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

}
