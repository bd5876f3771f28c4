/*
 * Stands in for the calls that other platform parts make into the park module, by hand: under
 * `mvn jetty:run` each GET calls the module's own bean or method with the given values and answers
 * plain text with what it returned.
 *   /stubs/pers/save?pin=1001&name=张三&plates=京A11111,京A22222&cards=C1,C2  → IPersPersonBiz.savePerson
 *       (person module; the person gets the first department, made when there is none; plates and
 *       their optional cards in the shape of the person page's rows)
 *   /stubs/pers/delete?pin=1001                     → IPersPersonBiz.delPerson (refused while authorized)
 *   /stubs/acc/doorEvent?doorId=1&card=C1           → IParkAccDoorBiz.doorEvent (access control, now)
 *   /stubs/host/runningMode?type=1                  → ParkCommonUtil.setParkRunningMode (1 accReader, 0 lprCamera)
 *   /stubs/vis/blackWhite?option=add&type=0&license=京A1&fromTime=…&toTime=…
 *                                                   → IParkBlackWhiteBiz.sendBlackWhiteFromVis (view library;
 *       every parameter goes into the JSON as given)
 *   /stubs/licence/count                            → IParkDeviceLicenseBiz.getBeforeLicensedCount (licence guard)
 */
package com.zk.stubs.host;

import com.zk.common.util.PropertiesUtil;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkDeviceLicenseBiz;
import com.zk.park.util.ParkCommonUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

@WebServlet(urlPatterns = {"/stubs/pers/save", "/stubs/pers/delete", "/stubs/acc/doorEvent", "/stubs/host/runningMode",
        "/stubs/vis/blackWhite", "/stubs/licence/count"})
public class HostStandInServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        ApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        String path = request.getServletPath();
        String answer;
        try {
            if (path.equals("/stubs/pers/save")) {
                answer = savePerson(context, request);
            } else if (path.equals("/stubs/pers/delete")) {
                IPersPersonBiz persons = context.getBean(IPersPersonBiz.class);
                PersPerson person = persons.getPersonByPin(request.getParameter("pin"));
                if (person == null) {
                    answer = "no person with pin " + request.getParameter("pin");
                } else {
                    persons.delPerson(person.getId().toString());
                    answer = "deleted person " + person.getId();
                }
            } else if (path.equals("/stubs/acc/doorEvent")) {
                answer = String.valueOf(context.getBean(IParkAccDoorBiz.class).doorEvent(new Date(),
                        Integer.valueOf(request.getParameter("doorId")), request.getParameter("card")));
            } else if (path.equals("/stubs/host/runningMode")) {
                ParkCommonUtil.setParkRunningMode(Integer.parseInt(request.getParameter("type")));
                answer = PropertiesUtil.getValue("park.runningMode");
            } else if (path.equals("/stubs/vis/blackWhite")) {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, String[]> p : request.getParameterMap().entrySet()) {
                    json.put(p.getKey(), p.getValue()[0]);
                }
                answer = String.valueOf(context.getBean(IParkBlackWhiteBiz.class).sendBlackWhiteFromVis(json));
            } else {
                answer = String.valueOf(context.getBean(IParkDeviceLicenseBiz.class).getBeforeLicensedCount());
            }
        } catch (JSONException | RuntimeException e) {
            answer = "failed: " + e;
        }
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().println(answer);
    }

    /** 人员: 按编号新建或修改, 属第一个部门; 车牌 (可带卡号) 按人员页的行交给各模块 */
    private static String savePerson(ApplicationContext context, HttpServletRequest request) {
        IPersPersonBiz persons = context.getBean(IPersPersonBiz.class);
        String pin = request.getParameter("pin");
        PersPerson person = persons.getPersonByPin(pin);
        if (person == null) {
            person = new PersPerson();
            person.setPin(pin);
        }
        if (request.getParameter("name") != null) {
            person.setName(request.getParameter("name"));
        }
        if (person.getDept() == null) {
            person.setDept(defaultDepartment(context));
        }
        String[] plates = split(request.getParameter("plates"));
        String[] cards = split(request.getParameter("cards"));
        boolean zh = "zh_CN".equals(PropertiesUtil.getValue("system.language"));
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < plates.length; i++) {
            String row = "r" + i;
            rows.append(i == 0 ? "" : ",").append(row);
            // 人员页: 中文时省份与号码分开
            params.put(row + "#carArea", zh ? plates[i].substring(0, 1) : "");
            params.put(row + "#carNumber", zh ? plates[i].substring(1) : plates[i]);
            if (i < cards.length) {
                params.put(row + "#cardNo", cards[i]);
            }
        }
        params.put("parkCarNumbers", rows.toString());
        PersPerson saved = persons.savePerson(person, params);
        return "saved person " + saved.getId() + " (pin " + saved.getPin() + ", plates " + String.join(",", plates) + ")";
    }

    private static PersDepartment defaultDepartment(ApplicationContext context) {
        SessionFactory sessionFactory = context.getBean(SessionFactory.class);
        return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
            Session session = sessionFactory.getCurrentSession();
            PersDepartment dept = (PersDepartment) session.createQuery("from PersDepartment order by id")
                    .setMaxResults(1).uniqueResult();
            if (dept == null) {
                dept = new PersDepartment();
                dept.setName("默认部门");
                dept.setStatus((short) 0);
                session.save(dept);
            }
            return dept;
        });
    }

    private static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
    }
}
