/*
 * Runtime-retained field annotation whose value gives the SQLite column name that BasicDatabase
 * reads or writes for that field.
 */
package com.ixrorel.basic.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * sql数据库 映射注解
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Orm {
    String value();
}
