/*
 * Stand-in for the platform's Struts 2 action base (com.zk.common.web.BaseAction): the current request and
 * response, a log4j logger, the result code/message pair and the writers of JSON/text answers.
 * Result JSON: {"ret": retStr, "msg": msgStr}; ${key}/${key!} placeholders in every JSON answer are resolved by
 * PageUtil.i18n.
 * The request's parameter map is a mutable copy (actions put into it).
 */
package com.zk.common.web;

import com.zk.common.util.PageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class BaseAction implements ServletRequestAware, ServletResponseAware {

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected Logger logger = Logger.getLogger(getClass());
    /** 结果码, 缺省成功 "ok" */
    protected String retStr = "ok";
    /** 结果消息, 可含 ${key} 占位 */
    protected String msgStr = "";

    @Override
    public void withServletRequest(HttpServletRequest request) {
        this.request = request == null ? null : new MutableParameterRequest(request);
    }

    @Override
    public void withServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    /** 写 {"ret": ret, "msg": msg} (msg 经 i18n) */
    public void writerRetResult(String ret, String msg) {
        JSONObject json = new JSONObject();
        putJson(json, "ret", ret);
        putJson(json, "msg", i18nText(msg));
        printWriter(json);
    }

    /** 写 true / false */
    public void writerRetResult(boolean value) {
        printWriter(value);
    }

    /** 写 {"ret": ret, "msg": msg, "data": data} */
    public void writerRetData(String ret, String msg, Object data) {
        JSONObject json = new JSONObject();
        putJson(json, "ret", ret);
        putJson(json, "msg", i18nText(msg));
        putJson(json, "data", data);
        printWriter(json);
    }

    public void printWriter(JSONObject json) {
        writeBody("application/json;charset=UTF-8", i18nText(String.valueOf(json)));
    }

    public void printWriter(JSONArray json) {
        writeBody("application/json;charset=UTF-8", i18nText(String.valueOf(json)));
    }

    public void printWriter(boolean value) {
        writeBody("application/json;charset=UTF-8", String.valueOf(value));
    }

    public void printWriter(int value) {
        writeBody("application/json;charset=UTF-8", String.valueOf(value));
    }

    /** 响应的字符输出 (未设内容类型时为 text/html, 字符集 UTF-8) */
    public PrintWriter getPrintWriter() {
        try {
            String contentType = response.getContentType();
            if (contentType == null) {
                response.setContentType("text/html;charset=UTF-8");
            } else if (!contentType.toLowerCase().contains("charset")) {
                response.setCharacterEncoding("UTF-8");
            }
            return response.getWriter();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeBody(String contentType, String body) {
        response.setContentType(contentType);
        PrintWriter writer = getPrintWriter();
        writer.write(body);
        writer.flush();
    }

    private static String i18nText(String msg) {
        if (msg == null) {
            return "";
        }
        return msg.contains("${") ? PageUtil.i18n(msg) : msg;
    }

    private static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 参数表可改的请求包装 */
    private static class MutableParameterRequest extends HttpServletRequestWrapper {
        private final Map<String, String[]> parameters;

        MutableParameterRequest(HttpServletRequest request) {
            super(request);
            this.parameters = new LinkedHashMap<String, String[]>(request.getParameterMap());
        }

        @Override
        public String getParameter(String name) {
            String[] values = parameters.get(name);
            return values == null || values.length == 0 ? null : values[0];
        }

        @Override
        public String[] getParameterValues(String name) {
            return parameters.get(name);
        }

        @Override
        public Enumeration<String> getParameterNames() {
            return Collections.enumeration(parameters.keySet());
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            // Gives back this wrapper's own mutable copy, unlike the Servlet API, where the map
            // from ServletRequest.getParameterMap is immutable. Entries put here show in this
            // wrapper's getParameter, getParameterValues and getParameterNames, but not in the
            // wrapped request.
            return parameters;
        }
    }
}
