/*
 * A printed exit ticket: shop, car, entry and exit time, phone, amount and print time.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 打印小票
 */
public class ParkPrintingTickets implements Serializable {

    /**
     * Fixed serial version, so Java serialization does not derive one from the class shape; older
     * serialized tickets still load after a field is added.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 商家名称 */
    private String name;

    /** 车辆类型名称 */
    private String carTypeName;

    /** 车牌 */
    private String carNumber;

    /** 入场时间 */
    private Timestamp startTime;

    /** 出场时间 */
    private Timestamp endTime;

    /** 联系电话 */
    private String telephone;

    /** 创建时间 */
    private Timestamp createTime;

    /** 金额 */
    private Double amount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The name is the shop's name, and the car type is a name string too; the ticket keeps text
     * copies rather than links, so its values stay put after the shop or type changes.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    /**
     * Entry and exit are separate timestamps with no check that exit follows entry; a stay's
     * length, when needed, is end minus start worked out by the caller.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * The amount is a nullable Double stored as given, with no rounding to currency units.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
