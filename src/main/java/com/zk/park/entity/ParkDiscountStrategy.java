/*
 * Holds only an id and a Short code for the discount kind; the meaning of each code and any
 * amounts are not stored here.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 优惠策略
 */
public class ParkDiscountStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 优惠类型 */
    private Short discountType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Short getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Short discountType) {
        this.discountType = discountType;
    }
}
