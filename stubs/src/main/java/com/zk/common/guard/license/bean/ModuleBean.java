/*
 * Stand-in for the platform's licensed-module info (com.zk.common.guard.license.bean.ModuleBean).
 * The refusing LicenseCheckUtil never hands one out; should one exist it is a trial with no
 * valid licence.
 */
package com.zk.common.guard.license.bean;

public final class ModuleBean {

    private ModuleBean() {
    }

    public boolean isTrial() {
        return true;
    }

    public boolean licenseAvaiable() {
        return false;
    }

    public int getLanguagePack() {
        return 0;
    }
}
