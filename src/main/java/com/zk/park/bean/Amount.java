/*
 * Holds a running receivable amount together with the first billing time, the last billing time
 * and the billing cycle. All four start at zero, so a fresh instance reads as nothing owed and no
 * time recorded.
 */
package com.zk.park.bean;

/**
 * 此类描述的是：应收金额
 */
public class Amount {

    /**
     * 应收金额,不会为空、
     */
    private Double receivableAmount = Double.valueOf("0");
    /**
     * 首次计费时间，不为空
     */
    private Long firstTimeReceivable = Long.valueOf("0");
    /**
     * 上此计费时间，可以为空
     */
    private Long lastTimeReceivable = Long.valueOf("0");

    /**
     * 计费周期，不为空
     */
    private Long timeCycle = Long.valueOf("0");

    public Double getReceivableAmount() {
        return receivableAmount;
    }

    public void setReceivableAmount(Double receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public Long getFirstTimeReceivable() {
        return firstTimeReceivable;
    }

    public void setFirstTimeReceivable(Long firstTimeReceivable) {
        this.firstTimeReceivable = firstTimeReceivable;
    }

    public Long getLastTimeReceivable() {
        return lastTimeReceivable;
    }

    public void setLastTimeReceivable(Long lastTimeReceivable) {
        this.lastTimeReceivable = lastTimeReceivable;
    }

    /**
     * Adds the argument to the running total instead of replacing it, so repeated calls
     * accumulate: starting from 0.0, adding 5.0 then 3.5 leaves 8.5. Both sides are unboxed, so a
     * null argument throws NullPointerException.
     */
    public void pludReceivableAmount(Double receivable) {

        this.receivableAmount += receivable;
    }

    public Long getTimeCycle() {
        return timeCycle;
    }

    public void setTimeCycle(Long timeCycle) {
        this.timeCycle = timeCycle;
    }

}
