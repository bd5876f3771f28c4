/*
 * Boots the application's Spring XML as a web context and drives Struts actions the way a browser
 * would. action() lazily creates one StrutsPrepareAndExecuteFilter that every subclass shares. It
 * builds a POST mock request from name/value pairs and binds a Hibernate Session for the length of
 * the request unless one is already bound. It then returns the response, which body() reads as
 * text, while ip() supplies random loopback addresses for devices.
 */
package com.zk.park;

import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import org.hibernate.SessionFactory;

/**
 * 测试基类: 与程序同一套 Spring XML (classpath*:spring/*-context.xml), 作为 Web 上下文启动
 * (与 web.xml 的 ContextLoaderListener 相同, 启动钩子照常执行), 连 .ci/run 启动的
 * PostgreSQL 与 Redis. 各测试类共用一个缓存的上下文.
 * action(...) 像浏览器一样经 Struts 过滤器 (struts.xml) 请求 park_*.action, 返回响应.
 */
@SpringJUnitWebConfig(locations = "classpath*:spring/*-context.xml")
public abstract class ParkTestBase {

    /**
     * Static, so the filter and its init cost are paid once per JVM and reused by every test
     * class; the shown code never destroys it.
     */
    private static StrutsPrepareAndExecuteFilter struts;

    @Autowired
    private ServletContext servletContext;

    @Autowired
    private SessionFactory sessionFactory;

    /** 请求 park_xxx.action; params 依次为 名, 值, 名, 值... */
    protected MockHttpServletResponse action(String name, String... params) throws Exception {
        // Locks on the class so that two threads making the first call cannot both initialise the
        // filter.
        synchronized (ParkTestBase.class) {
            if (struts == null) {
                struts = new StrutsPrepareAndExecuteFilter();
                // The filter config wraps the same ServletContext that the Spring web test context
                // injected.
                struts.init(new MockFilterConfig(servletContext, "struts2"));
            }
        }
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/" + name);
        // The mock request leaves the servlet path empty unless it is set, and Struts resolves the
        // action name from it.
        request.setServletPath("/" + name);
        request.setRemoteAddr("127.0.0.1");
        // Parameters are read in pairs, and a trailing name without a value is ignored:
        // ("a","1","b") adds only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setCharacterEncoding("UTF-8");
        // 同 web.xml 的 OpenSessionInViewFilter: 一次请求一个 Session
        boolean bound = TransactionSynchronizationManager.hasResource(sessionFactory);
        if (!bound) {
            TransactionSynchronizationManager.bindResource(sessionFactory,
                    new SessionHolder(sessionFactory.openSession()));
        }
        try {
            struts.doFilter(request, response, new MockFilterChain());
        } finally {
            if (!bound) {
                SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
                SessionFactoryUtils.closeSession(holder.getSession());
            }
        }
        return response;
    }

    /** 测试用的相机/岗亭 IP (本机回环段, 各不相同). */
    public static String ip() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Each octet falls in 1..254 because nextInt's upper bound is exclusive.
        return "127." + r.nextInt(1, 255) + "." + r.nextInt(1, 255) + "." + r.nextInt(1, 255);
    }

    /** 响应正文 (JSON 或页面). */
    protected String body(String name, String... params) throws Exception {
        // Decoded as UTF-8, the encoding set on the response before the filter ran.
        return action(name, params).getContentAsString();
    }
}
