/*
 * Stand-in for the platform's person-change hook (com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract).
 * Other modules subclass it as a Spring bean; the person service (PersPersonBiz) calls every such
 * bean when persons change. The hooks do nothing unless overridden.
 */
package com.zk.pers.innerinvoke;

import com.zk.pers.entity.PersPerson;

import java.util.Map;

public abstract class PersPersonInnerInvokeAbstract {

    /** 人员新增/编辑之后 */
    public void edit(PersPerson person, Map<String, Object> params) {
    }

    /** 人员删除（物理删除）之前，params 带 ids */
    public void delRealById(Map<String, Object> params) {
    }

    /** 人员逻辑删除 */
    public void delFakeById(Map<String, Object> params) {
    }

    /** 人员恢复正常 */
    public void updateToRecoverNormal(Map<String, Object> params) {
    }

    /** 人员离职 */
    public void doDimissionById(Map<String, Object> params) {
    }

    /** 导入人员后 */
    public void saveImportPerson(Map<String, Object> params) {
    }

    /** 按方法名分派的人员操作 */
    public void operaPersonInfo(String method, Map<String, Object> params) {
    }

    /** 导入人员数据 */
    public void importPersonData(Map<String, Object> params) {
    }
}
