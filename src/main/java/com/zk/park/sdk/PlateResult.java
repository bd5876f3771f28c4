/*
 * 车牌识别结果记录（长度 168~179 字节的一种）。原生库不在本工程内，记录按此处约定的布局读取：
 * 字节 0~15 车牌（GB2312，补 0），字节 160~166 识别时间（年 2 字节低字节在前，月、日、时、分、秒各 1 字节）。
 * 时间各字段保存为补零的十进制文本，依次相连即 yyyyMMddHHmmss。
 */
package com.zk.park.sdk;

public class PlateResult {

    public byte[] license = new byte[16];

    public BDTime struBDTime = new BDTime();

    /** 识别时间 */
    public static class BDTime {
        public String bdt_year = "";
        public String bdt_mon = "";
        public String bdt_mday = "";
        public String bdt_hour = "";
        public String bdt_min = "";
        public String bdt_sec = "";
    }

    /**
     * Fills license and the time strings from one raw record; the time is taken only when the
     * record reaches byte 166, so a shorter record leaves the strings as they were, empty on a new
     * object.
     */
    public void unPacket(byte[] record) {
        // A record under 16 bytes replaces only that many plate bytes.
        System.arraycopy(record, 0, license, 0, Math.min(16, record.length));
        int t = 160;
        if (record.length >= t + 7) {
            // Year is two bytes, low first: bytes 0x01 0x02 give 0x0201 = 513, stored as "0513".
            struBDTime.bdt_year = String.format("%04d", (record[t] & 0xFF) | ((record[t + 1] & 0xFF) << 8));
            struBDTime.bdt_mon = String.format("%02d", record[t + 2] & 0xFF);
            struBDTime.bdt_mday = String.format("%02d", record[t + 3] & 0xFF);
            struBDTime.bdt_hour = String.format("%02d", record[t + 4] & 0xFF);
            struBDTime.bdt_min = String.format("%02d", record[t + 5] & 0xFF);
            struBDTime.bdt_sec = String.format("%02d", record[t + 6] & 0xFF);
        }
    }
}
