/*
 * Stand-in DAO interface for the platform's users (com.zk.auth): AuthUser rows in auth_user.
 */
package com.zk.auth.dao;

import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.IBaseDao;

public interface IAuthUserDao extends IBaseDao<AuthUser> {
}
