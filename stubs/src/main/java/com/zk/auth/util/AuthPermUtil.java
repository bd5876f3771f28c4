/*
 * Stand-in for the platform's permission helper (com.zk.auth.util.AuthPermUtil): the current user (the
 * sign-in stand-in's administrator) and the token-side "rows visible to the user" queries. The
 * administrator is a superuser, so no data-scope filter is added.
 */
package com.zk.auth.util;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.common.util.ApplicationContextUtil;

import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;

public class AuthPermUtil {

    /** 当前用户; 未装 SecurityManager 时 null */
    public static AuthUser getCurrentUser() {
        try {
            return (AuthUser) SecurityUtils.getSubject().getSession().getAttribute("user");
        } catch (UnavailableSecurityManagerException e) {
            return null;
        }
    }

    /** 当前用户名 (操作员) */
    public static String getUsername() {
        AuthUser user = getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    /** 标记本次 (token) 调用跳过 web 会话的数据校验; 替身无此校验 */
    public static void skipWebVerification() {
    }

    /** entityClass 中当前用户可见的行数: "select count(*) from X where 1=1 " + conditional */
    public static int countAllByUser(Class<?> entityClass, String token, String joinHql, String conditional, Object extra) {
        String hql = "select count(*) from " + entityClass.getName() + " where 1=1 " + (conditional == null ? "" : conditional);
        return biz().countByHql(hql);
    }

    /** 可见行的一页: "from X where 1=1 " + conditional + orderBy, 从 start 行起取 pageSize 行 */
    @SuppressWarnings("unchecked")
    public static <T> List<T> findAllByUserPage(Class<T> entityClass, String token, String joinHql, int start, int pageSize,
            String orderBy, String conditional, Object extra) {
        String hql = "from " + entityClass.getName() + " where 1=1 " + (conditional == null ? "" : conditional)
                + " " + (orderBy == null ? "" : orderBy);
        int first = Math.max(start, 0);
        return biz().findLimit(hql, first, first + pageSize);
    }

    private static IAuthUserBiz biz() {
        return ApplicationContextUtil.getBean(IAuthUserBiz.class);
    }
}
