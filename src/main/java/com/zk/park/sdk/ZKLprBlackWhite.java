/*
 * 车牌名单的一个槽位（24 字节）：16 字节车牌（GB2312，不足补 0），随后起、止日期各 4 字节
 * （年 2 字节低字节在前，月 1 字节，日 1 字节）。
 */
package com.zk.park.sdk;

public class ZKLprBlackWhite {

    public byte[] szLicense = new byte[16];

    public LprDate fromDate = new LprDate();

    public LprDate toDate = new LprDate();

    /** 名单日期：年、月、日 */
    public static class LprDate {
        public short nYear;
        public char nMonth;
        public char nDay;

        /**
         * Writes the year low byte first, then month and day; only the low 8 bits of each char are
         * kept, and buffer needs room up to offset+4.
         */
        void packet(byte[] buffer, int offset) {
            buffer[offset] = (byte) (nYear & 0xFF);
            buffer[offset + 1] = (byte) ((nYear >> 8) & 0xFF);
            buffer[offset + 2] = (byte) nMonth;
            buffer[offset + 3] = (byte) nDay;
        }
    }

    /**
     * 把本槽位写入 buffer[offset, offset+24)
     */
    public void Packet(byte[] buffer, int offset) {
        // Pads the plate with zeros when szLicense is null or shorter than 16 bytes; bytes past 16
        // are never written, so a slot stays exactly 24 bytes.
        for (int i = 0; i < 16; i++) {
            buffer[offset + i] = (szLicense != null && i < szLicense.length) ? szLicense[i] : 0;
        }
        fromDate.packet(buffer, offset + 16);
        toDate.packet(buffer, offset + 20);
    }
}
