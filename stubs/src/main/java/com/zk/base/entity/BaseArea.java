/*
 * Stand-in for the platform's area entity (com.zk.base.entity.BaseArea), table base_area. authUserSet
 * is the inverse side of AuthUser.areaSet (join table auth_user_area).
 */
package com.zk.base.entity;

import com.zk.auth.entity.AuthUser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class BaseArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /** 区域名称 */
    private String name;

    /** 可管理该区域的用户 */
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

    public Set<AuthUser> getAuthUserSet() {
        return authUserSet;
    }

    public void setAuthUserSet(Set<AuthUser> authUserSet) {
        this.authUserSet = authUserSet;
    }
}
