/*
 * Stand-in for the platform's request audit-log annotation (com.zk.common.aop.annotation.LogRequest):
 * names the request values an audit aspect would record. Nothing reads it here.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LogRequest {

    /** 需要记录的请求参数名，如 "entity.carNumber" */
    String[] requestParams() default {};
}
