package com.ixrorel.basic.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件订阅注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {

    /**
     * 订阅方法执行所在的线程
     * @return {@link ThreadMode#POSTING}, {@link ThreadMode#MAIN}, {@link ThreadMode#BACKGROUND}三种之一
     */
    ThreadMode threadMode() default ThreadMode.POSTING;
}
