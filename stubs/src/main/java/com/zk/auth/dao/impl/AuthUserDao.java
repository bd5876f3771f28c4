/*
 * Stand-in DAO for the platform's users (com.zk.auth): the generic Hibernate DAO over AuthUser.
 */
package com.zk.auth.dao.impl;

import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class AuthUserDao extends BaseDao<AuthUser> implements IAuthUserDao {
}
