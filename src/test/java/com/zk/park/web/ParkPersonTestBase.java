/*
 * Shared helpers for park web tests that need people with plates and authorizations, built on the
 * request helpers inherited from ParkTestBase. person() saves a new person through persPersonBiz
 * and passes its plates as numbered rows in a parameter map. dept() supplies the one shared test
 * department from a private Hibernate session. plate(), carTypeId() and entrance() read back the
 * stored ids and names that authorize() sends to the authorize action through body(), so a plate
 * must be saved (for example by person()) before it is authorized. page() wraps body() with a
 * check that a FreeMarker page rendered completely.
 */
package com.zk.park.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.park.ParkTestBase;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.entity.ParkCarNumber;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/** 人员 (经人员替身保存, 如平台所为) 与授权的测试数据 */
public abstract class ParkPersonTestBase extends ParkTestBase {

    @Autowired
    protected IPersPersonBiz persPersonBiz;
    @Autowired
    protected IParkCarNumberBiz parkCarNumberBiz;
    @Autowired
    protected IParkCarTypeBiz parkCarTypeBiz;
    @Autowired
    protected IParkEntranceAreaBiz parkEntranceAreaBiz;
    @Autowired
    private SessionFactory sessionFactory;

    /** 6 位随机大写字母数字 */
    protected static String uniq() {
        // The range runs from 36^5 = 60466176 (base 36 "100000") up to, but excluding, 2176782335,
        // just under 36^6 = 2176782336. Every value therefore has exactly six base-36 digits, so
        // the upper-cased text is always six characters long. Values are random, not guaranteed
        // distinct.
        return Long.toString(ThreadLocalRandom.current().nextLong(60466176L, 2176782335L), 36).toUpperCase();
    }

    /** 经人员模块保存一个新人员, 车牌 (不含省份) 以 京 为省份, 由停车模块的钩子存下 */
    protected PersPerson person(String... plates) {
        PersPerson p = new PersPerson();
        // The pin is "T" plus six characters, and the name below reuses it, so a test can find the
        // person by either value.
        p.setPin("T" + uniq());
        p.setName("测试" + p.getPin());
        p.setDept(dept());
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder rows = new StringBuilder();
        // Plates {"A1", "B2"} give parkCarNumbers = "r0,r1", with r0#carNumber = A1, r1#carNumber
        // = B2 and every row's carArea set to 京. The comma goes only before rows after the first.
        for (int i = 0; i < plates.length; i++) {
            rows.append(i == 0 ? "" : ",").append("r").append(i);
            params.put("r" + i + "#carArea", "京");
            params.put("r" + i + "#carNumber", plates[i]);
        }
        params.put("parkCarNumbers", rows.toString());
        return persPersonBiz.savePerson(p, params);
    }

    /** 测试部门 (人员模块替身没有部门的服务, 直接存) */
    private PersDepartment dept() {
        // The session is opened and closed here (try-with-resources), so the department returned
        // is detached from it when the person is saved.
        try (Session s = sessionFactory.openSession()) {
            // setMaxResults(1) keeps uniqueResult from throwing if several departments share the
            // name; any one of them is reused.
            PersDepartment d = (PersDepartment) s.createQuery("from PersDepartment where name = '测试部门'")
                    .setMaxResults(1).uniqueResult();
            if (d == null) {
                d = new PersDepartment();
                d.setName("测试部门");
                d.setStatus((short) 0);
                // A transaction is opened only when the department has to be inserted; the lookup
                // alone needs none.
                s.beginTransaction();
                s.save(d);
                s.getTransaction().commit();
            }
            return d;
        }
    }

    protected ParkCarNumber plate(String carNumber) {
        // Gives whatever findUniqueBy returns. authorize() calls getId() on it, so the plate must
        // already be stored.
        return parkCarNumberBiz.findUniqueBy("carNumber", carNumber);
    }

    protected Integer carTypeId(String code) {
        // Takes the first car type with this code; with none, get(0) throws
        // IndexOutOfBoundsException.
        return parkCarTypeBiz.findBy("code", code).get(0).getId();
    }

    /** 第一个 (种子) 出入口区域, 如 ents出入口 */
    protected String entrance() {
        // Prefixes "ents" to the name of the first area that getAll("id", true) returns, so an
        // area named 出入口 gives ents出入口. This throws if no area exists.
        return "ents" + parkEntranceAreaBiz.getAll("id", true).get(0).getName();
    }

    /** 页面 (FreeMarker 视图) 的正文; 模板出错时失败 */
    protected String page(String name, String... params) throws Exception {
        String html = body(name, params);
        // Both conditions must hold: the trimmed text ends with the closing html tag, and it
        // contains no FreeMarker error trace. The page itself is the failure message, so a broken
        // render is shown in full.
        assertTrue(html.trim().endsWith("</html>") && !html.contains("FTL stack trace"), html);
        return html;
    }

    /** 经 park_editParkAuthorize.action 给人员的车牌授权 (monthA, 第一个出入口区域) */
    protected String authorize(PersPerson p, String carNumber, String endTime) throws Exception {
        // Arguments alternate parameter name and value. The person is sent by pin, the plate and
        // the monthA car type by database id, the start time is fixed and the end time comes from
        // the caller. The response body is returned unchecked for the test to inspect.
        return body("park_editParkAuthorize.action", "parkAuthorizePerson", p.getPin(),
                "parkAuthorize.parkCarNumber.id", plate(carNumber).getId().toString(),
                "parkAuthorize.parkCarType.id", carTypeId("monthA").toString(),
                "parkAuthorize.stratTime", "2024-01-01", "parkAuthorize.endTime", endTime,
                "parkAuthorize.debt", "100", "parkEntZoneIds", entrance());
    }
}
