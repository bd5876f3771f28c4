/*
 * 收费岗亭页面的 WebSocket 服务端（路径 /parkChargingWebSocket）：打开的页面保存在静态集合里，
 * 业务线程调用 sendMsg 把 CheckOutInfo 的 JSON 推给每个打开的页面，由页面按 pavilioIP 等字段自行过滤。
 */
package com.zk.park.web;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.Logger;

/**
 * The container creates an endpoint object per connection, so the open sessions are kept in a
 * static set shared by all of them.
 */
@ServerEndpoint("/parkChargingWebSocket")
public class ParkChargingWebSocket {

    private static final Logger logger = Logger.getLogger(ParkChargingWebSocket.class);

    /** 当前打开的页面连接 */
    private static final Set<Session> sessions = new CopyOnWriteArraySet<Session>();

    @OnOpen
    public void onOpen(Session session) {
        sessions.add(session);
        logger.info("===PARK===ParkChargingWebSocket open, count=" + sessions.size());
    }

    @OnClose
    public void onClose(Session session) {
        sessions.remove(session);
    }

    @OnError
    public void onError(Session session, Throwable t) {
        // An errored session is dropped at once; a later close removes nothing more, since
        // removing an absent session does nothing.
        sessions.remove(session);
        logger.info("===PARK===ParkChargingWebSocket error: " + t);
    }

    /**
     * 页面发来的消息不处理（心跳等）
     */
    @OnMessage(maxMessageSize = 10000000)
    public void onMessage(String message, Session session) {
    }

    /**
     * 推送消息到所有打开的页面；没有页面时什么也不做
     */
    public static void sendMsg(String msg) {
        // CopyOnWriteArraySet iterates over a snapshot, so removing sessions inside the loop does
        // not throw, and a page opened during the loop misses this message.
        for (Session session : sessions) {
            if (!session.isOpen()) {
                sessions.remove(session);
                continue;
            }
            try {
                // 同一连接的 BasicRemote 不允许并发发送
                synchronized (session) {
                    session.getBasicRemote().sendText(msg);
                }
            } catch (IOException | IllegalStateException e) {
                // A failed send drops only that session; the loop goes on, so the remaining pages
                // still get the message.
                sessions.remove(session);
                logger.info("===PARK===ParkChargingWebSocket send failed: " + e);
            }
        }
    }
}
