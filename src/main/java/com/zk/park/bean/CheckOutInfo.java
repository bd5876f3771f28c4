/*
 * Gathers what is known about one vehicle leaving the lot: plate, entry and exit times, car type,
 * the amounts owed, discounted and already paid, the device, booth and barrier involved, and how
 * the exit was released. It is a plain mutable bean with no logic, filled through setters by
 * whoever handles the exit and read back unchanged. Reference fields stay null until set, while
 * the primitive port, isDialog and isManual default to 0 and false, so an unset value cannot be
 * told apart from a real zero or false.
 */
package com.zk.park.bean;

import java.sql.Timestamp;

/**
 * 此类描述的是：离场信息
 */
public class CheckOutInfo {

    private String msgType;//信息类型，车类型
    private String msgInfo;//信息内容
    private String licenses;//车牌号
    private Timestamp recordinTime;//入场时间
    private Timestamp recordoutTime;//出场时间
    /**
     * Numeric car type, held apart from carTypeName; nothing here derives one from the other, so
     * callers must set both to keep them consistent.
     */
    private Integer carType;
    private String carTypeName;//车类型
    /**
     * 需要缴费的金额
     */
    private Double amountReceivable;
    /**
     * 应收金额
     */
    private Double amountReceiveble;
    /**
     * 打折金额
     */
    private Double amountDiscount;

    private String state;//车辆状态
    private String devName;// 设备名称
    private String vendorsType;//厂商类型
    private String ipAddress;// 设备IP
    /**
     * Primitive, so it reads 0 rather than null when no device port was set.
     */
    private long port;//设备端口
    private String sn;//通道编号

    /**
     * This wrapper, like lastTime and haveFees, stays null unless a caller sets it, so readers
     * must check before unboxing.
     */
    private Integer parkingMeterId;//停车计费id
    private Timestamp lastTime;//上次退出时间
    private Double haveFees;//停车已交费
    /**
     * Held separately from ipAddress, the device address, so both must be set when both are
     * needed.
     */
    private String pavilioIP;//离场岗亭
    private Short payMethod;// 缴费方式

    private String isDiscount;// 是否打折
    /**
     * isFree and isReplacement are Short codes, not booleans; they are null until set, so unboxing
     * them straight into a short throws NullPointerException.
     */
    private Short isFree;//是否免费
    private Short isReplacement;//是否补交
    private Integer accDoorId;//落闸房Id
    private String carUser;//绑定人员名字
    /**
     * Kept as text, so comparisons must use string values such as "0" rather than numbers.
     */
    private String event;//事件类型(0:进场，1:出场)
    private String eventType;//OBD 在线/离线
    private String pavilioName;//当前岗亭名字
    private String areaName;//当前区域名称
    private String photoPath;//照片地址
    private Integer recordinId;//通关记录Id
    private String formId;//表单ID
    /**
     * Primitive, so it is false until set; the accessor pair is getIsDialog and setIsDialog, which
     * bean tools expose as the property isDialog.
     */
    private boolean isDialog;//是否通过弹出框放行
    private String operator;//操作人员
    private Integer areaId;//区域ID
    private String parkLot;//停车场ID
    private String remark;//备注
    /**
     * Also primitive and false until set; its accessors are isManual and setManual, so bean tools
     * see this property as manual, not isManual.
     */
    private boolean isManual;//是否为人工放行
    /**
     * Elapsed time is held as a preformatted string; nothing here computes it from recordinTime
     * and recordoutTime.
     */
    private String parkingTime;//停车时间（流逝时间）
    private String cardNumber;//定位卡卡id

    public boolean isManual() {
        return isManual;
    }

    public void setManual(boolean isManual) {
        this.isManual = isManual;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getParkLot() {
        return parkLot;
    }

    public void setParkLot(String parkLot) {
        this.parkLot = parkLot;
    }

    public boolean getIsDialog() {
        return isDialog;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Integer getRecordinId() {
        return recordinId;
    }

    public void setRecordinId(Integer recordinId) {
        this.recordinId = recordinId;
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

    public String getPavilioName() {
        return pavilioName;
    }

    public void setPavilioName(String pavilioName) {
        this.pavilioName = pavilioName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getLicenses() {
        return licenses;
    }

    public void setLicenses(String licenses) {
        this.licenses = licenses;
    }

    /**
     * Entry and exit timestamps are stored as given; nothing here checks that exit follows entry.
     */
    public Timestamp getRecordinTime() {
        return recordinTime;
    }

    public void setRecordinTime(Timestamp recordinTime) {
        this.recordinTime = recordinTime;
    }

    public Timestamp getRecordoutTime() {
        return recordoutTime;
    }

    public void setRecordoutTime(Timestamp recordoutTime) {
        this.recordoutTime = recordoutTime;
    }

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * Distinct from getAmountReceiveble, whose name differs by one letter; nothing links the two,
     * so check which one a caller fills before reading it.
     */
    public Double getAmountReceivable() {
        return amountReceivable;
    }

    public void setAmountReceivable(Double amountReceivable) {
        this.amountReceivable = amountReceivable;
    }

    public Double getAmountReceiveble() {
        return amountReceiveble;
    }

    public void setAmountReceiveble(Double amountReceiveble) {
        this.amountReceiveble = amountReceiveble;
    }

    /**
     * The discount is stored as given; no method subtracts it from either receivable amount.
     */
    public Double getAmountDiscount() {
        return amountDiscount;
    }

    public void setAmountDiscount(Double amountDiscount) {
        this.amountDiscount = amountDiscount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getVendorsType() {
        return vendorsType;
    }

    public void setVendorsType(String vendorsType) {
        this.vendorsType = vendorsType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getParkingMeterId() {
        return parkingMeterId;
    }

    public void setParkingMeterId(Integer parkingMeterId) {
        this.parkingMeterId = parkingMeterId;
    }

    public Timestamp getLastTime() {
        return lastTime;
    }

    public void setLastTime(Timestamp lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * haveFees is not added to or subtracted from the receivable amounts here; callers combine
     * them.
     */
    public Double getHaveFees() {
        return haveFees;
    }

    public void setHaveFees(Double haveFees) {
        this.haveFees = haveFees;
    }

    public String getPavilioIP() {
        return pavilioIP;
    }

    public void setPavilioIP(String pavilioIP) {
        this.pavilioIP = pavilioIP;
    }

    public Short getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Short payMethod) {
        this.payMethod = payMethod;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public Short getIsFree() {
        return isFree;
    }

    public void setIsFree(Short isFree) {
        this.isFree = isFree;
    }

    public Short getIsReplacement() {
        return isReplacement;
    }

    public void setIsReplacement(Short isReplacement) {
        this.isReplacement = isReplacement;
    }

    public Integer getAccDoorId() {
        return accDoorId;
    }

    public void setAccDoorId(Integer accDoorId) {
        this.accDoorId = accDoorId;
    }

    public String getCarUser() {
        return carUser;
    }

    public void setCarUser(String carUser) {
        this.carUser = carUser;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(String parkingTime) {
        this.parkingTime = parkingTime;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}
