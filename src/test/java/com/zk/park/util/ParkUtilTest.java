/*
 * Checks park utilities against fixed values. It round-trips JSON through Redis under a per-run
 * key, rounds fees half up to one decimal, and computes CRC-16 over byte frames, including one
 * whose check bytes are appended.
 */
package com.zk.park.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zk.park.ParkTestBase;

import java.nio.charset.StandardCharsets;
import java.sql.*;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

class ParkUtilTest extends ParkTestBase {

    /** ParkDeviceBiz 把时间戳放进 JSON 存入, 取回后按字符串读; 嵌套的 Data 仍是对象 */
    @Test
    void redisJsonRoundTrip() throws Exception {
        // nanoTime keeps the key unique per run; finally deletes it, so the null checks afterwards
        // see a key that no longer exists.
        String key = "PARK_TEST_" + System.nanoTime();
        Timestamp onTime = Timestamp.valueOf("2024-03-01 10:00:00");
        JSONObject json = new JSONObject().put("license", "A12345").put("onTime", onTime)
                .put("Data", new JSONObject().put("Ret", 0));
        try {
            ParkRedisUtil.setJson(key, json);
            JSONObject back = ParkRedisUtil.getJson(key);
            assertEquals("A12345", back.getString("license"));
            // The Timestamp comes back as its toString text, not as a Timestamp object.
            assertEquals(onTime.toString(), back.getString("onTime"));
            assertEquals(0, back.getJSONObject("Data").getInt("Ret"));
        } finally {
            ParkRedisUtil.del(key);
        }
        assertNull(ParkRedisUtil.get(key));
        // After deletion both the plain get and getJson yield null.
        assertNull(ParkRedisUtil.getJson(key));
    }

    /** 金额按十进制值四舍五入到角: 存下的费用与播报、显示的一致 */
    @Test
    void feesRoundHalfUpFromTheirDecimalValue() {
        // 0.15 must round to 0.2, not drop to 0.1.
        assertEquals(0.2, ParkCommonUtil.oneDecimal(0.15));
        assertEquals("1C5E", com.zk.park.dev.ParkSendCmd.getAscllMoney(1.45));
    }

    /** CRC-16/MODBUS: 标准校验值; 帧尾按低字节在前写入后, 接收方对整帧算得 0 */
    @Test
    void crcOfFrames() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals("4b37", ParkCRC16Util.crcTable(check, 0, check.length));
        byte[] frame = { 0x01, 0x03, 0x00, 0x00, 0x00, 0x0A, 0, 0 };
        // crcTable returns hex text, so the value is parsed in base 16 before its bytes are split.
        int crc = Integer.parseInt(ParkCRC16Util.crcTable(frame, 0, 6), 16);
        assertEquals(0xCDC5, crc);
        // Low byte first: 0xCDC5 puts C5 at byte 6 and CD at byte 7.
        frame[6] = (byte) crc;
        frame[7] = (byte) (crc >> 8);
        // The CRC over the whole frame comes back as the unpadded string 0.
        assertEquals("0", ParkCRC16Util.crcTable(frame, 0, frame.length));
    }
}
