/*
 * A duty shift of one booth: a time-of-day span that may cross midnight. The times are declared
 * as java.util.Date; the mapping stores and loads them as java.sql.Time, which callers cast to.
 */
package com.zk.park.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 班次
 */
public class ParkShiftDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Integer id;

    /** 名称 */
    private String name;

    /** 开始时间 */
    private Date startTime;

    /** 结束时间 */
    private Date endTime;

    /** 是否跨天: 0否 1是 */
    private Short crossDay;

    /** 所属岗亭 */
    private ParkPavilio parkPavilio;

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

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Short getCrossDay() {
        return crossDay;
    }

    public void setCrossDay(Short crossDay) {
        this.crossDay = crossDay;
    }

    public ParkPavilio getParkPavilio() {
        return parkPavilio;
    }

    public void setParkPavilio(ParkPavilio parkPavilio) {
        this.parkPavilio = parkPavilio;
    }
}
