/*
 * Stand-in for the platform's user service (com.zk.auth.biz.impl.AuthUserBiz), bean "authUserBiz". It
 * also creates the one administrator (superuser) of the sign-in stand-in.
 */
package com.zk.auth.biz.impl;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.BaseBiz;

import org.hibernate.Hibernate;
import org.springframework.stereotype.Service;

@Service("authUserBiz")
public class AuthUserBiz extends BaseBiz<AuthUser, IAuthUserDao> implements IAuthUserBiz {

    @Override
    public AuthUser getAdminUser() {
        AuthUser admin = dao.findUniqueBy("username", ADMIN_USERNAME);
        if (admin == null) {
            admin = new AuthUser();
            admin.setUsername(ADMIN_USERNAME);
            admin.setIsSuperuser(Boolean.TRUE);
            dao.save(admin);
        }
        Hibernate.initialize(admin.getDeptSet());
        Hibernate.initialize(admin.getAreaSet());
        return admin;
    }
}
