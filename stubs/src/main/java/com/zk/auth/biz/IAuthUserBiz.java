/*
 * Stand-in for the platform's user service interface (com.zk.auth.biz.IAuthUserBiz), bean "authUserBiz".
 */
package com.zk.auth.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;

public interface IAuthUserBiz extends IBaseBiz<AuthUser> {

    /** 管理员登录名 */
    String ADMIN_USERNAME = "admin";

    /** 管理员 (超级用户): 不存在时建立; 部门与区域集合已载入, 可脱离会话使用 */
    AuthUser getAdminUser();
}
