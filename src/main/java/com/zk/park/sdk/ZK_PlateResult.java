/*
 * 车牌识别结果记录（长度小于 150 字节的一种）。原生库不在本工程内，记录按此处约定的布局读取：
 * 字节 0~15 车牌（GB2312，补 0），字节 16~22 识别时间（年 2 字节低字节在前，月、日、时、分、秒各 1 字节），
 * 时间转成 yyyyMMddHHmmss 文本。
 */
package com.zk.park.sdk;

public class ZK_PlateResult {

    public byte[] plate_number = new byte[16];

    public String cur_time = "";

    /**
     * The time is parsed only from records of at least 23 bytes; shorter ones leave cur_time
     * unchanged. Year bytes 0x01 0x02 followed by month byte 3 begin the text as "051303".
     */
    public void unPacket(byte[] record) {
        System.arraycopy(record, 0, plate_number, 0, Math.min(16, record.length));
        int t = 16;
        if (record.length >= t + 7) {
            cur_time = String.format("%04d%02d%02d%02d%02d%02d",
                    (record[t] & 0xFF) | ((record[t + 1] & 0xFF) << 8), record[t + 2] & 0xFF,
                    record[t + 3] & 0xFF, record[t + 4] & 0xFF, record[t + 5] & 0xFF, record[t + 6] & 0xFF);
        }
    }
}
