/*
 * Stand-in for the platform's sign-in (Shiro) set-up. There is no login page and no password check: the
 * current user is always the one administrator (superuser), created in auth_user when absent. A Shiro
 * DefaultSecurityManager is installed process-wide; every subject, in any thread (web requests,
 * background threads, tests), is built on one shared, never-expiring session whose attribute "user" holds
 * that AuthUser, so SecurityUtils.getSubject().getSession().getAttribute("user") answers it. It also issues
 * the administrator's app token (what the platform's app login hands out: "username_time", AES-encrypted) and
 * logs one at start-up, for app clients of /api/v1/....
 */
package com.zk.auth.signin;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.common.util.EncrypAESUtil;

import java.io.Serializable;
import java.util.Collections;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListenerAdapter;
import org.apache.shiro.session.mgt.DefaultSessionContext;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.session.mgt.DefaultSessionManager;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.SubjectContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthSignInStandIn extends SessionListenerAdapter {
    /** 会话中保存当前用户的属性名 */
    public static final String USER_ATTRIBUTE = "user";

    private static final Logger logger = Logger.getLogger(AuthSignInStandIn.class);

    @Autowired
    private IAuthUserBiz authUserBiz;

    @PostConstruct
    public void init() {
        DefaultSessionManager sessionManager = new DefaultSessionManager();
        sessionManager.setGlobalSessionTimeout(-1);
        sessionManager.setSessionValidationSchedulerEnabled(false);
        sessionManager.setSessionListeners(Collections.singletonList(this));
        StandInSecurityManager securityManager = new StandInSecurityManager();
        securityManager.setSessionManager(sessionManager);
        SecurityUtils.setSecurityManager(securityManager);
        // 启动时就开出共用会话 (空库时即建管理员并提交), 不等到第一次请求
        SecurityUtils.getSubject().getSession();
        logger.info("sign-in stand-in: app token of " + IAuthUserBiz.ADMIN_USERNAME + ": " + appToken());
    }

    /** 管理员的 App 令牌 (平台 App 登录时签发) */
    public static String appToken() {
        return EncrypAESUtil.encrypt(IAuthUserBiz.ADMIN_USERNAME + "_" + System.currentTimeMillis());
    }

    /** 会话开始时放入管理员 */
    @Override
    public void onStart(Session session) {
        putUser(session);
    }

    private void putUser(Session session) {
        try {
            AuthUser admin = authUserBiz.getAdminUser();
            session.setAttribute(USER_ATTRIBUTE, admin);
        } catch (RuntimeException e) {
            logger.error("sign-in stand-in: cannot load the administrator", e);
        }
    }

    /** 所有 subject 共用一个会话 */
    private class StandInSecurityManager extends DefaultSecurityManager {
        private Serializable sharedSessionId;

        @Override
        public Subject createSubject(SubjectContext context) {
            if (context.getSessionId() == null && context.getSession() == null) {
                context.setSessionId(sharedSessionId());
            }
            return super.createSubject(context);
        }

        private synchronized Serializable sharedSessionId() {
            if (sharedSessionId == null) {
                sharedSessionId = start(new DefaultSessionContext()).getId();
            } else {
                Session session = getSession(new DefaultSessionKey(sharedSessionId));
                if (session.getAttribute(USER_ATTRIBUTE) == null) {
                    putUser(session);
                }
            }
            return sharedSessionId;
        }
    }
}
