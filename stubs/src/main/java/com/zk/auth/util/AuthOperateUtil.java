/*
 * Stand-in for the platform's operation helper (com.zk.auth.util.AuthOperateUtil): no other platform module
 * is installed and no single-table data-scope rule is configured.
 */
package com.zk.auth.util;

import com.zk.auth.bean.AuthSingleTableFilterSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class AuthOperateUtil {

    /** 其他平台模块 (如 "att") 是否安装: 替身中总是 false */
    public static boolean isExistInSystemModule(String code) {
        return false;
    }

    /** 各实体类的单表数据范围规则: 替身中为空 */
    public static Map<Class, List<AuthSingleTableFilterSupport.AuthSingleTable>> getSingleTableFilterMap() {
        return new HashMap<Class, List<AuthSingleTableFilterSupport.AuthSingleTable>>();
    }
}
