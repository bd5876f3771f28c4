/*
 * Gives app tests a MockMvc that passes through the program's own servlet context and
 * OpenSessionInViewFilter, plus Hibernate helpers for creating and reading rows. mvc() builds one
 * servlet child context on top of the test's root context the first time it is needed. postJson,
 * app and perform all send their requests through that context with servlet path /api. save and
 * newEntranceArea commit rows in their own sessions and register them with keep. After each test,
 * dropKept deletes the registered rows newest first, so children go before the parents they
 * reference.
 */
package com.zk.park.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.orm.hibernate5.support.OpenSessionInViewFilter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.zk.park.ParkTestBase;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;

/**
 * 经程序自己的 spring-mvc/park-servlet.xml (根上下文的子上下文) 与 web.xml 的 OpenSessionInViewFilter
 * 请求 /api/... 接口. keep(...) 记下测试建的行, 测试后逆序删除.
 */
public abstract class ParkMvcTestBase extends ParkTestBase {

    /**
     * Static, so it is shared by every subclass and test in the JVM; it is built once under the
     * class lock in mvc().
     */
    private static MockMvc mvc;

    @Autowired
    private WebApplicationContext root;

    @Autowired
    private ServletContext servletContext;

    @Autowired
    protected SessionFactory sessionFactory;

    /**
     * Per-test-instance list of rows to delete, in creation order.
     */
    private final List<Object> kept = new ArrayList<Object>();

    protected MockMvc mvc() {
        // The class lock makes the null check and the build one step, so concurrent callers cannot
        // each refresh a servlet context.
        synchronized (ParkMvcTestBase.class) {
            if (mvc == null) {
                XmlWebApplicationContext servlet = new XmlWebApplicationContext();
                // With the root context as parent, controllers defined in the servlet xml can
                // inject the biz beans of the root context.
                servlet.setParent(root);
                servlet.setServletContext(servletContext);
                servlet.setConfigLocation("classpath:spring-mvc/park-servlet.xml");
                servlet.refresh();
                // The filter keeps one Hibernate session open for the whole request, as web.xml
                // does, so lazy associations can still load while the response is written.
                OpenSessionInViewFilter osiv = new OpenSessionInViewFilter();
                osiv.setServletContext(servletContext);
                mvc = MockMvcBuilders.webAppContextSetup(servlet).addFilters(osiv).build();
            }
        }
        return mvc;
    }

    /** POST /api{path}, JSON 正文, 返回响应正文 */
    protected String postJson(String path, String json) throws Exception {
        return perform(post("/api" + path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /** POST /api{path}, 返回解析后的 JSON */
    protected JSONObject app(String path, String json) throws Exception {
        return new JSONObject(postJson(path, json));
    }

    protected String perform(MockHttpServletRequestBuilder request) throws Exception {
        // servletPath("/api") matches the /api prefix added by postJson, so the dispatcher maps
        // the rest (/v1/...) to handlers; the body is decoded as UTF-8 so Chinese text compares
        // correctly.
        return mvc().perform(request.servletPath("/api")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** 唯一后缀 */
    protected static String uniq() {
        // nanoTime in base 36, upper case; for example 1,000,000 becomes "LFLS". Successive calls
        // differ as long as nanoTime has moved.
        return Long.toString(System.nanoTime(), 36).toUpperCase();
    }

    protected <T> T keep(T entity) {
        kept.add(entity);
        return entity;
    }

    protected <T> T save(T entity) {
        // Each save uses its own session and commits, so the row is visible to the app's requests,
        // which run in other sessions.
        try (Session s = sessionFactory.openSession()) {
            s.beginTransaction();
            s.save(entity);
            s.getTransaction().commit();
        }
        // The entity is registered only after the commit succeeds, so a failed save queues nothing
        // for deletion.
        return keep(entity);
    }

    /** HQL (?1, ?2 ...) 的唯一结果 */
    protected Object one(String hql, Object... params) {
        try (Session s = sessionFactory.openSession()) {
            org.hibernate.query.Query<?> q = s.createQuery(hql);
            for (int i = 0; i < params.length; i++) {
                // Positional parameters are 1-based (?1, ?2), so params[0] binds ?1.
                q.setParameter(i + 1, params[i]);
            }
            // uniqueResult gives null when nothing matches and throws when more than one row does.
            return q.uniqueResult();
        }
    }

    /** 车场 → 停车区域 → 出入口 */
    protected ParkEntranceArea newEntranceArea(String tag) {
        // The lot, area and entrance are saved parent first, so each link points at a persisted
        // row; all three are kept, so cleanup removes the entrance, then the area, then the lot.
        ParkParkingLot lot = new ParkParkingLot();
        lot.setName("lot" + tag);
        ParkParkingArea area = new ParkParkingArea();
        area.setName("area" + tag);
        area.setParkingLot(10);
        area.setAreaType((short) 0);
        area.setParkParkingLot(save(lot));
        ParkEntranceArea entrance = new ParkEntranceArea();
        entrance.setName("ent" + tag);
        entrance.setParkParkingArea(save(area));
        return save(entrance);
    }

    @AfterEach
    void dropKept() {
        // Walking backwards deletes later rows, which may reference earlier ones, before those
        // earlier rows.
        for (int i = kept.size() - 1; i >= 0; i--) {
            dropKept(kept.get(i));
        }
        kept.clear();
    }

    /** 删掉一行 (已删或仍被引用则留下) */
    protected void dropKept(Object entity) {
        // A failure such as a row that is still referenced is swallowed, so one leftover row
        // neither fails the test nor stops the remaining deletions.
        try (Session s = sessionFactory.openSession()) {
            s.beginTransaction();
            // The id is read from the detached entity and the row is reloaded in this session;
            // null means it is already gone.
            Object row = s.get(entity.getClass(), (java.io.Serializable) sessionFactory.getPersistenceUnitUtil().getIdentifier(entity));
            if (row != null) {
                s.delete(row);
            }
            s.getTransaction().commit();
        } catch (RuntimeException e) {
            // 留下
        }
    }
}
