/*
 * Stands in for the platform's handling of business refusals in actions: a ZKBusinessException
 * (com.zk.common.exception) thrown while an action runs is answered as {"ret": code, "msg": message}
 * through BaseAction.writerRetResult (message placeholders resolved), as the platform's pages expect.
 * Registered in struts.xml ahead of the default interceptor stack.
 */
package com.zk.common.web;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.exception.ZKBusinessException;

public class BusinessExceptionInterceptor extends AbstractInterceptor {

    private static final long serialVersionUID = 1L;

    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        try {
            return invocation.invoke();
        } catch (ZKBusinessException e) {
            if (!(invocation.getAction() instanceof BaseAction)) {
                throw e;
            }
            ((BaseAction) invocation.getAction()).writerRetResult(e.getCode(), e.getMessage());
            return null;
        }
    }
}
