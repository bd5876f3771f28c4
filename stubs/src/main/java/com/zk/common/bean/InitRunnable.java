/*
 * Stand-in for the platform's start-up hook (com.zk.common.bean.InitRunnable): the host calls
 * init() once on every such bean after the Spring context is up (see ModuleStartupRunner).
 */
package com.zk.common.bean;

public interface InitRunnable {

    void init();
}
