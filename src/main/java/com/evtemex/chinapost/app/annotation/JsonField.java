/*
 * Marks a field with the JSON key under which the reflective fromJson and toJson in AppInfo read
 * and write its value.
 */
package com.evtemex.chinapost.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述 Json与字段映射
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
	/**
	 * This is the exact JSON key, and it may differ from the field name.
	 */
	String key();
}
