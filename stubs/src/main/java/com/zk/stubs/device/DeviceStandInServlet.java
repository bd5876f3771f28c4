/*
 * Stands in for a camera event by hand, for the device-control WebSocket service stand-in
 * (DeviceServiceStandIn): under `mvn jetty:run`
 *   /stubs/device/plate?ip=192.168.1.10&plate=京A12345  → OnPlateInfo (the camera read the plate)
 *   /stubs/device/offline?ip=…  /stubs/device/online?ip=…  → OnCommonNotify (camera off/online)
 *   /stubs/device/found?ip=…&name=…  → the camera is on the LAN: every later search reports it (OnDeviceFound)
 * Answers plain text "sent", "not sent" or "announced".
 */
package com.zk.stubs.device;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/stubs/device/plate", "/stubs/device/offline", "/stubs/device/online", "/stubs/device/found"})
public class DeviceStandInServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        String ip = request.getParameter("ip");
        String path = request.getServletPath();
        String answer;
        if (path.endsWith("/found")) {
            DeviceServiceStandIn.deviceFound(ip, request.getParameter("name"));
            answer = "announced";
        } else {
            boolean sent;
            if (path.endsWith("/plate")) {
                sent = DeviceServiceStandIn.plateRead(ip, request.getParameter("plate"));
            } else if (path.endsWith("/offline")) {
                sent = DeviceServiceStandIn.deviceOffline(ip);
            } else {
                sent = DeviceServiceStandIn.deviceOnline(ip);
            }
            answer = sent ? "sent" : "not sent (camera " + ip + " not opened by the module, offline, or no client)";
        }
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().println(answer);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }
}
