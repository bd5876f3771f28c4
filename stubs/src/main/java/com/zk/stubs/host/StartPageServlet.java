/*
 * Stands in for the platform host's start page (the context root, mapped in web.xml): one link per
 * menu entry that the modules' IModuleMenu beans give (module key -> entry URL).
 */
package com.zk.stubs.host;

import com.zk.common.bean.IModuleMenu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class StartPageServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><title>首页</title></head><body><h1>模块</h1><ul>");
        for (IModuleMenu menu : WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
                .getBeansOfType(IModuleMenu.class).values()) {
            for (Map.Entry<String, String> entry : menu.getModuleMenus().entries()) {
                out.println("<li><a href=\"" + request.getContextPath() + "/" + entry.getValue() + "\">" + entry.getKey() + "</a></li>");
            }
        }
        out.println("</ul></body></html>");
    }
}
