package com.obveren.core.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method as an EventBus subscriber of the given event codes; the posted arguments
 * are passed to it in order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * Event codes this method receives; one method may subscribe to several.
     */
    int[] value();
}
