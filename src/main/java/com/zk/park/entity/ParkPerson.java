/*
 * Wraps a base person record with a parking-specific person type and the sets of plates and
 * vehicle authorizations tied to that person.
 */
package com.zk.park.entity;

import com.zk.pers.entity.PersPerson;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 人员表
 */
public class ParkPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;
    
    /** 人员基础信息 */
    private PersPerson person = new PersPerson();
    
    /** 人员类型 */
    private Short peopleType;
    
    /** 车牌 */
    private Set<ParkCarNumber> parkCarNumberSet = new HashSet<ParkCarNumber>();
    
    /** 车辆授权 */
    private Set<ParkAuthorize> parkAuthorizeSet = new HashSet<ParkAuthorize>();
    
    /**
     * The base person starts as a fresh PersPerson rather than null, so getPerson returns an
     * object even before setPerson is called.
     */
    public ParkPerson() {
       
    }
    
    /**
     * Copies the id from the given person once. A null argument throws NullPointerException. Later
     * setId or setPerson calls do not keep the two ids in step.
     */
    public ParkPerson(PersPerson persPerson) {
         this.person = persPerson;
         this.id = persPerson.getId();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PersPerson getPerson() {
        return person;
    }

    public void setPerson(PersPerson person) {
        this.person = person;
    }

    public Short getPeopleType() {
        return peopleType;
    }

    public void setPeopleType(Short peopleType) {
        this.peopleType = peopleType;
    }

    public Set<ParkCarNumber> getParkCarNumberSet() {
        return parkCarNumberSet;
    }

    public void setParkCarNumberSet(Set<ParkCarNumber> parkCarNumberSet) {
        this.parkCarNumberSet = parkCarNumberSet;
    }

    public Set<ParkAuthorize> getParkAuthorizeSet() {
        return parkAuthorizeSet;
    }

    public void setParkAuthorizeSet(Set<ParkAuthorize> parkAuthorizeSet) {
        this.parkAuthorizeSet = parkAuthorizeSet;
    }
}
