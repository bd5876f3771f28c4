/*
 * Stand-in for the platform's licence country table (com.zk.common.guard.license.bean.Country).
 * Without a licence there are no countries, so callers keep their default code.
 */
package com.zk.common.guard.license.bean;

public enum Country {
    ;

    private final String newCode;
    private final String areaCode;

    Country(String newCode, String areaCode) {
        this.newCode = newCode;
        this.areaCode = areaCode;
    }

    public String getNewCode() {
        return newCode;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
