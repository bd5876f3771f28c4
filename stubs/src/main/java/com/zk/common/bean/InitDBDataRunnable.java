/*
 * Stand-in for the platform's seed-data hook (com.zk.common.bean.InitDBDataRunnable): the host
 * saves the rows of every such bean, by ascending getInitOrder, once the context is up
 * (see ModuleStartupRunner).
 */
package com.zk.common.bean;

import java.util.List;

public interface InitDBDataRunnable {

    /** 需要写入数据库的初始数据（实体对象） */
    List<?> getInitDBData();

    /** 执行顺序，小的先执行 */
    int getInitOrder();
}
