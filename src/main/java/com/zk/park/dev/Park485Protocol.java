/*
 * Builds command frames for a parking display and voice device and sends them through
 * ControllerHolderInit.sendMsg. It also turns amounts and plate numbers into comma-separated voice
 * code strings, which getVoiceByteByCode converts to bytes for sendVoice177. Each sender calls
 * basicFormat to get a header carrying a shared sequence number, then fills data bytes from index
 * 7. generateCRC16 must run last, before sending. Every sender acts only when park.runningMode is
 * lprCamera, and most return null either way.
 */
package com.zk.park.dev;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCRC16Util;
import com.zk.park.util.ParkCommonUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 描述：停车场协议类,主要封装一些常用操作
 */
@Component
public class Park485Protocol {
    /**
     * Looked up once from the Spring context when the class is initialised, so the context must
     * already be running before any method here is first used; every sender routes frames through
     * it by device IP.
     */
    private static ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);
    /**
     * Written into byte 1 of every frame by basicFormat, so it is also covered by the CRC.
     */
    private static final int devAddr = 0x42;
    /**
     * Shared frame sequence counter; basicFormat reads and advances it under the class lock, so
     * each frame built takes the next number.
     */
    public static int count = 0;

    /**
     * Converts an amount into comma-separated voice codes, reading digits from the lowest
     * position; type 1 swaps the integer-position unit code for the day code. Example 105: scaled
     * to 10500, there is no fraction, so the loop starts at index 2 with 105. Digit 5 gives
     * number[5],unit[2]; the zero at index 3 adds number[0]; digit 1 at index 4 gives
     * number[1],unit[4]. Result: number[1],unit[4],number[0],number[5],unit[2].
     */
    public static String getNumberCodeByUnit(BigDecimal num, int type) {
        // Indexed by digit value; index 0 is also inserted where a run of zero digits is spoken.
        String[] VOICE_NUMBER_CODE = {"001", ParkCommonUtil.getVoiceCodeByKey("one"), ParkCommonUtil.getVoiceCodeByKey("two"), ParkCommonUtil.getVoiceCodeByKey("three"), ParkCommonUtil.getVoiceCodeByKey("four"), ParkCommonUtil.getVoiceCodeByKey("five"), ParkCommonUtil.getVoiceCodeByKey("six"), ParkCommonUtil.getVoiceCodeByKey("seven"), ParkCommonUtil.getVoiceCodeByKey("eight"), ParkCommonUtil.getVoiceCodeByKey("nine")};
        // Indexed by digit position in the amount scaled by 100: 0 and 1 for the two fraction
        // places, 2 for units, 3 for tens, 4 to 6 for higher places, 7 to 9 repeat tens, hundreds
        // and thousands above index 6.
        String[] VOICE_UNIT_CODE = {"040", "039", "038", ParkCommonUtil.getVoiceCodeByKey("ten"), "044", "045", "046", ParkCommonUtil.getVoiceCodeByKey("ten"), "044", "045"};
        if (1 == type) {
            VOICE_UNIT_CODE[2] = ParkCommonUtil.getVoiceCodeByKey("day");
        }
        StringBuffer sb = new StringBuffer();
        int signum = num.signum();
        // Zero short-circuits before scaling; negative amounts fall through and are voiced as
        // their absolute value.
        if (signum == 0) {//如果是0,直接返回零元
            return "001,038";
        }
        BigDecimal number = null;
        long scale = 0;
        int numUnit = 0;
        int numIndex = 0;
        int zeroSize = 0;
        // Rounds half up to hundredths and drops the sign, e.g. 12.345 becomes 1235.
        number = num.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).abs();
        long numLong = number.longValue();
        scale = numLong % 100;
        // No fraction: both fraction positions are skipped, so the loop starts at the units index
        // 2.
        if (scale <= 0) {//无小数情况
            numIndex = 2;
            numLong = numLong / 100;
        }
        // Tenths only, e.g. 12.50 gives 1250: the zero hundredths digit is dropped, leaving 125
        // with the loop starting at index 1.
        if (scale > 0 && scale % 10 <= 0) {//无分位情况
            numIndex = 1;
            numLong = numLong / 10;
        }
        // Each pass takes the lowest remaining digit and prepends its codes, so the string grows
        // from the least significant end; the loop ends when no digits remain.
        while (true) {
            if (numLong <= 0) {
                break;
            }
            numUnit = (int) (numLong % 10);
            if (numUnit > 0) {
                if (numIndex == 9 && zeroSize >= 3) {
                    sb.insert(0, VOICE_UNIT_CODE[6] + ",");
                }
                if (numIndex == 13 && zeroSize >= 3) {
                    sb.insert(0, VOICE_UNIT_CODE[10] + ",");
                }

                // Both inserts go to the front, so a non-zero digit reads as digit code then
                // position code; the zero run then resets.
                sb.insert(0, VOICE_UNIT_CODE[numIndex] + ",");
                sb.insert(0, VOICE_NUMBER_CODE[numUnit] + ",");
                zeroSize = 0;
            } else {
                // Only the first zero of a run adds a zero code, and never in the fraction or
                // units positions. The units position still gets its unit code, so the integer
                // part is always named, e.g. 100 yields number[1],unit[4],unit[2].
                zeroSize++;
                if (numIndex > 2 && numLong > 0 && zeroSize == 1) {
                    sb.insert(0, VOICE_NUMBER_CODE[0] + ",");
                }
                if (numIndex == 2 && numLong > 0) {
                    sb.insert(0, VOICE_UNIT_CODE[numIndex] + ",");
                } else if ((numIndex - 2) % 4 == 0 && numLong % 1000 > 0) {
                    sb.insert(0, VOICE_UNIT_CODE[numIndex] + ",");
                }
            }
            numLong = numLong / 10;
            numIndex++;
        }

        // Up to this call the string ends with a trailing comma; the result goes through
        // ParkCommonUtil.replaceExComma.
        return ParkCommonUtil.replaceExComma(sb.toString());
    }

    /**
     * 根据车牌号获取车牌语音编码
     *
     * @param carNumber
     * @return
     */
    public static String getCarNumberCode(String carNumber) {
        // Rebuilt on every call; characters that are not keys, such as lowercase letters, are
        // skipped below without error.
        Map<String, String> carNumberCodeMap = new HashMap<String, String>() {
            {
                put("0", "001");
                put("1", "002");
                put("2", "003");
                put("3", "004");
                put("4", "005");
                put("5", "006");
                put("6", "007");
                put("7", "008");
                put("8", "009");
                put("9", "010");
                put("A", "011");
                put("B", "012");
                put("C", "013");
                put("D", "014");
                put("E", "015");
                put("F", "016");
                put("G", "017");
                put("H", "018");
                put("I", "019");
                put("J", "020");
                put("K", "021");
                put("L", "022");
                put("M", "023");
                put("N", "024");
                put("O", "025");
                put("P", "026");
                put("Q", "027");
                put("R", "028");
                put("S", "029");
                put("T", "030");
                put("U", "031");
                put("V", "032");
                put("W", "033");
                put("X", "034");
                put("Y", "035");
                put("Z", "036");
                put("京", "051");
                put("津", "052");
                put("沪", "053");
                put("渝", "054");
                put("桂", "055");
                put("宁", "056");
                put("新", "057");
                put("藏", "058");
                put("蒙", "059");
                put("冀", "060");
                put("晋", "061");
                put("辽", "062");
                put("吉", "063");
                put("黑", "064");
                put("苏", "065");
                put("浙", "066");
                put("皖", "067");
                put("闽", "068");
                put("赣", "069");
                put("鲁", "070");
                put("豫", "071");
                put("鄂", "072");
                put("湘", "073");
                put("粤", "074");
                put("琼", "075");
                put("川", "076");
                put("贵", "077");
                put("云", "078");
                put("陕", "079");
                put("甘", "080");
                put("青", "081");
                put("学", "082");
                put("挂", "083");
                put("领", "084");
                put("使", "085");
                put("港", "086");
                put("澳", "087");
                put("警", "088");
                put("空", "089");
                put("军", "090");
                put("北", "091");
                put("沈", "092");
                put("兰", "093");
                put("济", "094");
                put("南", "095");
                put("广", "096");
                put("成", "097");
            }
        };
        // 不播报省份时去掉车牌首字
        if (!"true".equals(ApplicationContextUtil.getValue("park.vioceProvince"))) {//播报省份开关
            // Any property value other than exactly "true", including a missing one, drops the
            // first character; the plate must then have at least one character or substring
            // throws.
            carNumber = carNumber.substring(1, carNumber.length());
        }

        StringBuffer carNumberCodeBuffer = new StringBuffer();
        char carNumberChar[] = carNumber.toCharArray();
        // The result keeps a comma after every code and is empty when nothing matched, e.g. with
        // the province switch on, "A1" gives "011,002,".
        for (char carChar : carNumberChar) {
            if (carNumberCodeMap.containsKey(String.valueOf(carChar))) {
                carNumberCodeBuffer.append(carNumberCodeMap.get(String.valueOf(carChar))).append(",");
            }
        }
        return carNumberCodeBuffer.toString();
    }

    /**
     * 根据语音数字编码表转换发送语音内容
     *
     * @param voiceCode
     * @return
     */
    public static byte[] getVoiceByteByCode(String voiceCode) {
        // String.split drops the trailing empty entry left by the final comma, so getCarNumberCode
        // output splits cleanly; an empty input still yields one empty entry, which parseInt
        // rejects.
        String voiceLocalArray[] = voiceCode.split(",");
        // Two bytes per code: each code is parsed as decimal into the even slot and the odd slot
        // stays zero, e.g. "002,010," gives {2,0,10,0}.
        byte voiceByte[] = new byte[voiceLocalArray.length * 2];
        for (int i = 0; i < voiceLocalArray.length; i++) {
            voiceByte[i * 2] = (byte) Integer.parseInt(voiceLocalArray[i]);
        }
        return voiceByte;
    }

    /**
     * 描述：基础数据格式
     */
    private static byte[] basicFormat(int dataLen, int comm) {

        byte[] msgBag = new byte[dataLen + 9];//包大小=数据长度+7字节包头+2字节CRC校验
        msgBag[0] = (byte) 0xAA;//包头
        msgBag[1] = (byte) devAddr;//设备地址
        // Frame layout: byte 0 header, 1 device address, 2-3 sequence, 4 command, 5-6 data length,
        // 7 onward data, last two CRC. The lock makes reading and advancing count one step for all
        // callers of this method.
        synchronized (Park485Protocol.class) {
            //消息序列
            int i;
            byte[] len = new byte[2];
            // The stamped value is count+1, taken before the wrap: count 0x12 gives "13", padded
            // to "0013", so bytes 2-3 become 0x13,0x00. Once count reaches 0xFFFF it resets to 0.
            String lenStr = Integer.toHexString(count + 1);
            if (count >= 0xffff) {
                i = 0;
            } else {
                i = count + 1;
            }
            count = i;
            hexStringToByte(lenStr, len);
            msgBag[2] = (byte) len[1];
            msgBag[3] = (byte) len[0];//两字节消息序列，低字节在前
            //命令
            msgBag[4] = (byte) comm;
            //数据长度
            len = new byte[2];
            // Same low-byte-first order, e.g. dataLen 10 gives 0x0A,0x00.
            lenStr = Integer.toHexString(dataLen);
            hexStringToByte(lenStr, len);
            msgBag[5] = (byte) len[1];
            msgBag[6] = (byte) len[0];
        }
        return msgBag;
    }

    /**
     * 描述：设置国家代码170
     */
    public static byte[] setCountryCode170(int countCode, String devIp) {
        // Like every sender here, does nothing unless park.runningMode is lprCamera, and returns
        // null either way.
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(2, 0x00AA);
            byte[] len = new byte[2];
            // The country code is written low byte first in data bytes 7-8.
            String lenStr = Integer.toHexString(countCode);
            hexStringToByte(lenStr, len);
            msgBag[7] = (byte) len[1];
            msgBag[8] = (byte) len[0];
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：设置移动方向171
     */
    public static byte[] setMovingDire171(int direction, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(1, 0x00AB);
            // hexStringToInt reads the decimal digits as hex, so direction 10 is sent as 0x10.
            msgBag[7] = (byte) hexStringToInt(direction);
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：设置LED移动速度172
     */
    public static byte[] setMovingSpeed172(int speed, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(2, 0x00AC);
            // Speed goes in the first data byte with a zero second byte; the cast keeps only the
            // low byte.
            msgBag[7] = (byte) speed;
            msgBag[8] = (byte) 0x00;
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：默认显示内容173
     */
    public static byte[] setDefaultDisplay173(String content_F, String content_S, String devIp) {
        // Stays null, and is returned as null, outside lprCamera mode or when GBK encoding fails,
        // because the exception can only come before the frame is built.
        byte[] msgBag = null;
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            try {
                byte[] msg_F = null, msg_S = null;
                // The language comes from the countryAndLanguage dictionary, keyed by
                // park.viewCode, but a zh_CN system.language takes precedence and forces GBK.
                String viewCode = PropertiesUtil.getValue("park.viewCode");
                DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
                Map<String, String> map = dictionary.getMapByNickName("countryAndLanguage");
                String lang = map.get(viewCode);
                if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {//中文版本
                    msg_F = content_F.getBytes("GBK");
                    msg_S = content_S.getBytes("GBK");
                } else if ("th".equals(lang)) {//泰文编码处理
                    msg_F = ParkCommonUtil.gbEncodingForThai(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForThai(content_S);
                } else if ("es".equals(lang)) {//西语
                    msg_F = ParkCommonUtil.gbEncodingForSpanish(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForSpanish(content_S);
                } else if ("tr".equals(lang)) {//土耳其
                    msg_F = ParkCommonUtil.gbEncodingForTurkey(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForTurkey(content_S);
                }else {
                    // Falls back to the platform default charset.
                    msg_F = content_F.getBytes();
                    msg_S = content_S.getBytes();
                }

                // Two 4-byte line headers plus both texts: lines of 4 and 6 bytes give 18 data
                // bytes and a 27-byte frame.
                int paramLen = msg_F.length + msg_S.length + 8;  //两行数据各含4字节子包头
                msgBag = basicFormat(paramLen, 0x00AD);
                byte dataBag[] = new byte[paramLen];
                //第一行
                dataBag[0] = 0x23;
                // The line length is text bytes plus one, written low byte first in bytes 1-2, so
                // it must fit in two bytes.
                byte[] len = integerToByte(msg_F.length + 1);
                dataBag[1] = (byte) len[1];
                dataBag[2] = (byte) len[0];
                dataBag[3] = 0x01;
                System.arraycopy(msg_F, 0, dataBag, 4, msg_F.length);

                //第二行
                paramLen = msg_F.length + 4;
                // The second line header starts right after the first line's header and text, e.g.
                // at offset 8 for a 4-byte first line.
                dataBag[paramLen] = 0x24;
                len = integerToByte(msg_S.length + 1);
                dataBag[paramLen + 1] = (byte) len[1];
                dataBag[paramLen + 2] = (byte) len[0];
                dataBag[paramLen + 3] = 0x01;
                System.arraycopy(msg_S, 0, dataBag, paramLen + 4, msg_S.length);

                // Data goes after the 7-byte header and leaves the last two bytes for the CRC,
                // which must be computed after this copy.
                System.arraycopy(dataBag, 0, msgBag, 7, dataBag.length);
                generateCRC16(msgBag);
                controllerHolderInit.sendMsg(devIp, msgBag);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return msgBag;
    }

    /**
     * 描述：real time display of the content174
     */
    public static byte[] setRealTimeDisplay174(String content_F, String content_S, String devIp) {
        // Same layout as setDefaultDisplay173, except each line's fourth header byte is a colour
        // read from properties as a decimal number instead of the fixed 0x01.
        byte[] msgBag = null;
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            try {
                byte[] msg_F = null, msg_S = null;
                String viewCode = PropertiesUtil.getValue("park.viewCode");
                DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
                Map<String, String> map = dictionary.getMapByNickName("countryAndLanguage");
                String lang = map.get(viewCode);

                if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {//中文版本
                    msg_F = content_F.getBytes("GBK");
                    msg_S = content_S.getBytes("GBK");
                } else if ("th".equals(lang)) {//泰文编码处理
                    msg_F = ParkCommonUtil.gbEncodingForThai(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForThai(content_S);
                } else if ("es".equals(lang)) {//西语
                    msg_F = ParkCommonUtil.gbEncodingForSpanish(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForSpanish(content_S);
                } else if ("tr".equals(lang)) {//土耳其
                    msg_F = ParkCommonUtil.gbEncodingForTurkey(content_F);
                    msg_S = ParkCommonUtil.gbEncodingForTurkey(content_S);
                }else {
                    msg_F = content_F.getBytes();
                    msg_S = content_S.getBytes();
                }
                int paramLen = msg_F.length + msg_S.length + 8;  //两行数据各含4字节子包头
                msgBag = basicFormat(paramLen, 0x00AE);
                byte dataBag[] = new byte[paramLen];
                //第一行
                dataBag[0] = 0x23;
                byte[] len = integerToByte(msg_F.length + 1);
                dataBag[1] = (byte) len[1];
                dataBag[2] = (byte) len[0];
                // Throws NumberFormatException, which is not caught here, if the property is
                // missing or not a decimal integer.
                dataBag[3] = (byte) Integer.parseInt(PropertiesUtil.getValue("park.firstLineDisplayColor"));
                System.arraycopy(msg_F, 0, dataBag, 4, msg_F.length);

                //第二行
                paramLen = msg_F.length + 4;
                dataBag[paramLen] = 0x24;
                len = integerToByte(msg_S.length + 1);
                dataBag[paramLen + 1] = (byte) len[1];
                dataBag[paramLen + 2] = (byte) len[0];
                dataBag[paramLen + 3] = (byte) Integer.parseInt(PropertiesUtil.getValue("park.secondLineDisplayColor"));
                System.arraycopy(msg_S, 0, dataBag, paramLen + 4, msg_S.length);

                System.arraycopy(dataBag, 0, msgBag, 7, dataBag.length);
                generateCRC16(msgBag);
                controllerHolderInit.sendMsg(devIp, msgBag);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return msgBag;
    }

    /**
     * 描述：set the volume175
     */
    public static byte[] setVolume175(int volume, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(1, 0x00AF);
            // Only the low byte of volume is sent.
            msgBag[7] = (byte) volume;
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：interrupt the voice176
     */
    public static byte[] interruptedVolume176(String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            // Declares one data byte, which is left at zero.
            byte[] msgBag = basicFormat(1, 0x00B0);
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：play the voice177
     */
    public static byte[] sendVoice177(byte[] voiceContent, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            // The data length equals the voice byte count, normally the output of
            // getVoiceByteByCode.
            byte[] msgBag = basicFormat(voiceContent.length, 0x00B1);
            System.arraycopy(voiceContent, 0, msgBag, 7, voiceContent.length);
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：set the time178
     */
    public static byte[] getTime178(Date date, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(7, 0x00B2);
            // hexStringToInt turns each field into BCD, e.g. 59 seconds becomes 0x59; byte 10
            // stays fixed at zero.
            msgBag[7] = (byte) hexStringToInt(date.getSeconds());
            msgBag[8] = (byte) hexStringToInt(date.getMinutes());
            msgBag[9] = (byte) hexStringToInt(date.getHours());
            msgBag[10] = (byte) 0x00;
            msgBag[11] = (byte) hexStringToInt(date.getDate());
            // Date.getMonth is zero-based, so one is added and January is sent as 0x01.
            msgBag[12] = (byte) hexStringToInt(date.getMonth() + 1);
            // Date.getYear counts from 1900, so a three-digit value like 123 becomes 0x123 and the
            // byte cast keeps 0x23.
            msgBag[13] = (byte) hexStringToInt(date.getYear());
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：Get the version179
     */
    public static byte[] getVersion179() {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(1, 0x00B3);
            msgBag[7] = (byte) 0x00;
            generateCRC16(msgBag);
            // Sent to a device IP fixed in the code rather than one supplied by the caller.
            controllerHolderInit.sendMsg("192.168.214.24", msgBag);
        }

        return null;
    }

    /**
     * 描述：DefaultParams180
     */
    public static byte[] setDefaultParam180(String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(1, 0x00B4);
            msgBag[7] = (byte) 0x00;
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }
        return null;
    }

    /**
     * 描述：设置显示时长181
     */
    public static byte[] setDisplayLongTime181(int times, String devIp) {
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            byte[] msgBag = basicFormat(1, 0x00B5);
            msgBag[7] = (byte) times;
            generateCRC16(msgBag);
            controllerHolderInit.sendMsg(devIp, msgBag);
        }

        return null;
    }

    /***********************************生成CRC16***************************************/
    /**
     * 描述：生成CRC16
     *
     * @param msgBag
     */
    private static void generateCRC16(byte[] msgBag) {
        // The CRC covers bytes 1 through length-3, which is everything except the 0xAA header and
        // the two CRC bytes; a 12-byte frame checks indices 1 to 9.
        byte[] temdata = new byte[msgBag.length - 3];
        System.arraycopy(msgBag, 1, temdata, 0, temdata.length);
        byte[] crc16R = new byte[2];
        String crcStr = ParkCRC16Util.crcTable(temdata, 0, temdata.length);
        // The CRC hex string is split big-endian, then stored low byte first in the last two
        // bytes; this must run after all data bytes are in place.
        hexStringToByte(crcStr, crc16R);
        msgBag[msgBag.length - 2] = (byte) crc16R[1];
        msgBag[msgBag.length - 1] = (byte) crc16R[0];
    }

    /**
     * 描述：整型转字节
     *
     * @param param
     * @return
     */
    private static byte[] integerToByte(int param) {
        byte[] len = new byte[2];
        // Values from 0 to 0xFFFF give a big-endian pair, e.g. 300 becomes "12c" and then
        // {0x01,0x2C}; callers swap the pair to low byte first.
        String contStr = Integer.toHexString(param);
        hexStringToByte(contStr, len);
        return len;
    }

    /**
     * 描述: 将16进制字符串左补零至4位后按两位一组解码成字节
     */
    private static void hexStringToByte(String strHex, byte[] buf) {
        // Padding to four digits lets short values fill both bytes; buf must hold at least
        // length/2 entries.
        while (strHex.length() < 4) {
            strHex = "0" + strHex;
        }
        // A longer string still decodes only length/2 pairs, e.g. "10000" gives the pairs "10" and
        // "00".
        int nLen = strHex.length() / 2;
        for (int i = 0; i < nLen; i++) {
            buf[i] = Integer.valueOf(strHex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
    }

    private static int hexStringToInt(Object hexString) {
        int result = 0;
        // Returns 0 when Validator.isNotNull rejects the value; otherwise the value's decimal text
        // is parsed as hex, e.g. 25 becomes 0x25, which is 37.
        if (Validator.isNotNull(hexString)) {
            result = Integer.parseInt(hexString.toString(), 16);
        }
        return result;
    }
}
