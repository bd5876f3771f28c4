/*
 * Stand-in for the platform's business exception (com.zk.common.exception.ZKBusinessException):
 * unchecked, carries a result code ("500") and a message (text or a ${key!} placeholder) that the
 * action layer turns into a {ret, msg} reply.
 */
package com.zk.common.exception;

public class ZKBusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public ZKBusinessException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
