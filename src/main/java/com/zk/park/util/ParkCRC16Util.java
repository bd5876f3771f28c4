/*
 * RS-485 帧的 CRC-16 校验（查表法）：多项式 0x8005 反射形式 0xA001，初值 0xFFFF，
 * 输入输出按位反射，无结果异或（即常说的 CRC-16/MODBUS，"123456789" 的校验值为 0x4B37）。
 * 调用方把返回的十六进制串左补零到 4 位后拆成高、低两字节，再按低字节在前写入帧尾。
 */
package com.zk.park.util;

public class ParkCRC16Util {

    /** 按字节预先算好的 256 项余式表 */
    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    private ParkCRC16Util() {
    }

    /**
     * 计算 data[offset, offset+length) 的 CRC-16
     *
     * @return 校验值的十六进制小写文本（不补零，最多 4 位）
     */
    public static String crcTable(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc = (crc >>> 8) ^ TABLE[(crc ^ data[i]) & 0xFF];
        }
        return Integer.toHexString(crc & 0xFFFF);
    }
}
