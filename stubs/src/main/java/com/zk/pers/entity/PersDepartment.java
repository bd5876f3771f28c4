/*
 * Stand-in for the platform's department entity (com.zk.pers.entity.PersDepartment), table
 * pers_department. authUserSet is the inverse side of AuthUser.deptSet (join table auth_user_dept).
 */
package com.zk.pers.entity;

import com.zk.auth.entity.AuthUser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class PersDepartment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /** 部门名称 */
    private String name;

    /** 状态 0 正常 */
    private Short status;

    /** 可管理该部门的用户 */
    private Set<AuthUser> authUserSet = new HashSet<AuthUser>();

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

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Set<AuthUser> getAuthUserSet() {
        return authUserSet;
    }

    public void setAuthUserSet(Set<AuthUser> authUserSet) {
        this.authUserSet = authUserSet;
    }
}
