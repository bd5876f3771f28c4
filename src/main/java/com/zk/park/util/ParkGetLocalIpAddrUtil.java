/*
 * 取发起请求的浏览器（岗亭电脑）的 IP 地址：request.getRemoteAddr()，IPv6 环回地址
 * 换成 127.0.0.1，IPv4 映射的 IPv6 地址（::ffff:a.b.c.d）取出其中的 IPv4。
 * 不看 X-Forwarded-For 等请求头：岗亭按此地址识别，请求头可由浏览器随意填写。
 */
package com.zk.park.util;

import javax.servlet.http.HttpServletRequest;

public class ParkGetLocalIpAddrUtil {

    private ParkGetLocalIpAddrUtil() {
    }

    public static String getClientIpAddr(HttpServletRequest request) {
        String ip = request.getRemoteAddr();
        if (ip == null) {
            return null;
        }
        // 去掉 IPv6 的方括号和 zone（如 [::1]、fe80::1%eth0）
        if (ip.startsWith("[") && ip.endsWith("]")) {
            ip = ip.substring(1, ip.length() - 1);
        }
        // Only a '%' after the first character is treated as a zone, so "fe80::1%eth0" becomes
        // "fe80::1".
        int zone = ip.indexOf('%');
        if (zone > 0) {
            ip = ip.substring(0, zone);
        }
        // Both spellings of the IPv6 loopback are reported as 127.0.0.1.
        if ("::1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip)) {
            return "127.0.0.1";
        }
        // "::ffff:" is 7 characters, so substring(7) keeps the dotted IPv4 part; the '.' test
        // leaves the all-hex mapped form unchanged.
        if (ip.toLowerCase().startsWith("::ffff:") && ip.indexOf('.') > 0) {
            return ip.substring(7);
        }
        return ip;
    }
}
