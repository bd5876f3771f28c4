/*
 * Stand-in for the platform's permission-check marker (com.zk.common.aop.annotation.RequiresShiro).
 * The stand-in sign-in has one administrator, so nothing checks it here.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface RequiresShiro {
}
