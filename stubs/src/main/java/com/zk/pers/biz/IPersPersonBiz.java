/*
 * Stand-in for the platform's person service (com.zk.pers.biz.IPersPersonBiz): person lookups, and
 * saving/deleting persons with the calls to every PersPersonInnerInvokeAbstract bean that the
 * platform makes when persons change.
 */
package com.zk.pers.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersPerson;

import java.util.Map;

public interface IPersPersonBiz extends IBaseBiz<PersPerson> {

    /** 按编号取人员，没有时 null */
    PersPerson getPersonByPin(String pin);

    /** 用户可见的在职普通人员中，编号或名字包含所给文本的人数（文本为空时全部） */
    int getPersonCountByPinAndName(AuthUser authUser, String pin, String name);

    /**
     * 保存人员（新增或修改），然后调用各模块的 edit(person, params)；params 另带 id 与 pin
     */
    PersPerson savePerson(PersPerson person, Map<String, Object> params);

    /**
     * 删除人员（逗号分隔的 id）：先调用各模块的 delRealById(params)（params 带 ids），再删卡与人员
     */
    void delPerson(String ids);
}
