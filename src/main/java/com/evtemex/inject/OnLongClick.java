package com.evtemex.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention lets ViewInjector read both value() and enabled() through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnLongClick {
    /** View id to which the method will be invoked. */
    int value();

    /**
     * Whether respond to the long click or not, default is true.
     */
    boolean enabled() default true;
}
