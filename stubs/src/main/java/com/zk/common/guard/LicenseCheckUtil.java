/*
 * Stand-in for the platform's licence check (com.zk.common.guard.LicenseCheckUtil). It ALWAYS
 * refuses: there is no licence, so no module info, a device count of 0, and every count check
 * answers UNAUTH. It reads no file, key, setting or date.
 */
package com.zk.common.guard;

import com.zk.common.guard.license.bean.ModuleBean;

public final class LicenseCheckUtil {

    /** 授权模块 */
    public enum LicenseModule {
        PARK
    }

    /** 授权点数校验结果 */
    public enum ResultCode {
        SUCCESS, OVER, TRIALEXPIRED, EXPIRED, UNAUTH
    }

    private LicenseCheckUtil() {
    }

    /** 没有许可：无模块信息 */
    public static ModuleBean getModuleInfo(LicenseModule module) {
        return null;
    }

    /** 没有许可：授权设备数为0 */
    public static int getDeviceCount(LicenseModule module) {
        return 0;
    }

    /** 没有许可：任何数量都未授权 */
    public static ResultCode isCountOutRangePark(int deviceCount) {
        return ResultCode.UNAUTH;
    }
}
