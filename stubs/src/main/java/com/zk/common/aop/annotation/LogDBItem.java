/*
 * Stand-in for the platform's audit-log item (com.zk.common.aop.annotation.LogDBItem), used inside
 * @LogDB: which entity ("{entityClass}" = the action's entity type), which fields, and which request
 * parameter holds the ids.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LogDBItem {

    String entityClass() default "{entityClass}";

    String[] entityFields() default {};

    String idsNameInReq() default "ids";
}
