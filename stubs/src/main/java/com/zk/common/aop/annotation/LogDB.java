/*
 * Stand-in for the platform's database audit-log annotation (com.zk.common.aop.annotation.LogDB):
 * lists the entities an audit aspect would record. Nothing reads it here.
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
public @interface LogDB {

    LogDBItem[] items() default {};
}
