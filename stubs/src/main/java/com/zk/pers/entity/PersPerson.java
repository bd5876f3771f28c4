/*
 * Stand-in for the platform's person entity (com.zk.pers.entity.PersPerson), table pers_person.
 * The park module's ParkPerson shares this id.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /** 人员编号 */
    private String pin;

    /** 名 */
    private String name;

    /** 姓 */
    private String lastName;

    /** 人员类型 0 普通人员 */
    private Short personType;

    /** 状态 0 正常 1 离职 */
    private Short status;

    /** 最后修改时间 */
    private Timestamp changeTime;

    /** 部门 */
    private PersDepartment dept;

    public PersPerson() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Short getPersonType() {
        return personType;
    }

    public void setPersonType(Short personType) {
        this.personType = personType;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Timestamp getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(Timestamp changeTime) {
        this.changeTime = changeTime;
    }

    public PersDepartment getDept() {
        return dept;
    }

    public void setDept(PersDepartment dept) {
        this.dept = dept;
    }
}
