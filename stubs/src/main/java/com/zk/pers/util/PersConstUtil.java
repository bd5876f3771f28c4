/*
 * Stand-in for the platform's person constants (com.zk.pers.util.PersConstUtil).
 */
package com.zk.pers.util;

public final class PersConstUtil {

    /** 导入时一个单元格内多个卡号/车牌的分隔符（用作 split 的正则） */
    public static final String CARD_SPLIT = ",";

    private PersConstUtil() {
    }
}
