/*
 * 车牌识别客户端的初始化参数：4 字节，句柄上限 HandIdMaxCount（低字节在前）。
 */
package com.zk.park.sdk;

public class LprCommParam {

    public int HandIdMaxCount;

    /**
     * Writes HandIdMaxCount into buf[0..3], low byte first, so buf needs at least 4 bytes; 258
     * becomes 02 01 00 00.
     */
    public void Packet(byte[] buf) {
        buf[0] = (byte) (HandIdMaxCount & 0xFF);
        buf[1] = (byte) ((HandIdMaxCount >> 8) & 0xFF);
        buf[2] = (byte) ((HandIdMaxCount >> 16) & 0xFF);
        buf[3] = (byte) ((HandIdMaxCount >> 24) & 0xFF);
    }
}
