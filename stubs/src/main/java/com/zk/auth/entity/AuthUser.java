/*
 * Stand-in for the platform's user entity (com.zk.auth.entity.AuthUser), table auth_user. The user's data
 * scope is the department set and the area set (join tables auth_user_dept and auth_user_area, owned here;
 * PersDepartment.authUserSet and BaseArea.authUserSet are the inverse sides).
 */
package com.zk.auth.entity;

import com.zk.base.entity.BaseArea;
import com.zk.pers.entity.PersDepartment;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AuthUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /** 登录名 */
    private String username;
    /** 超级用户不受数据范围限制 */
    private Boolean isSuperuser = Boolean.FALSE;
    private Set<PersDepartment> deptSet = new HashSet<PersDepartment>();
    private Set<BaseArea> areaSet = new HashSet<BaseArea>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Boolean getIsSuperuser() {
        return isSuperuser;
    }

    public void setIsSuperuser(Boolean isSuperuser) {
        this.isSuperuser = isSuperuser;
    }

    public Set<PersDepartment> getDeptSet() {
        return deptSet;
    }

    public void setDeptSet(Set<PersDepartment> deptSet) {
        this.deptSet = deptSet;
    }

    public Set<BaseArea> getAreaSet() {
        return areaSet;
    }

    public void setAreaSet(Set<BaseArea> areaSet) {
        this.areaSet = areaSet;
    }
}
