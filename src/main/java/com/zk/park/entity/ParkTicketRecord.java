/*
 * A discount ticket handed to a car: the shop that gave it and its discount strategy.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 优惠券记录
 */
public class ParkTicketRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 商家 */
    private ParkShop parkShop;

    /** 优惠策略 */
    private ParkDiscountStrategy parkDiscountStrategy;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ParkShop getParkShop() {
        return parkShop;
    }

    public void setParkShop(ParkShop parkShop) {
        this.parkShop = parkShop;
    }

    public ParkDiscountStrategy getParkDiscountStrategy() {
        return parkDiscountStrategy;
    }

    public void setParkDiscountStrategy(ParkDiscountStrategy parkDiscountStrategy) {
        this.parkDiscountStrategy = parkDiscountStrategy;
    }
}
