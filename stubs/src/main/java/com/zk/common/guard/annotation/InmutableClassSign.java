/*
 * Stand-in for the platform's class-signing marker (com.zk.common.guard.annotation.InmutableClassSign).
 * Inert: nothing reads it.
 */
package com.zk.common.guard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface InmutableClassSign {

    String module() default "";
}
