// Stand-in for React Native's com.facebook.react.uimanager.annotations.ReactProp (the real library needs native
// code).
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a view manager's setter for the JavaScript prop `name`. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
  String name();

  int defaultInt() default 0;

  double defaultDouble() default 0.0;

  boolean defaultBoolean() default false;
}
