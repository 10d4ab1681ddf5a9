/*
 * Stand-in for the FeedAd SDK's (com.zalnenor.android) options annotation:
 * a screen that carries it with preventPlayback set plays no feed ad while it is shown.
 */
package com.zalnenor.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FeedAdOptions {
  boolean preventPlayback() default false;
}
