/*
 * A shop that hands out parking discounts to its customers.
 */
package com.zk.park.entity;

import java.io.Serializable;

/**
 * 商家
 */
public class ParkShop implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 联系电话 */
    private String phone;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
