// Stand-in for React Native's com.facebook.react.bridge.Callback (the real library needs native code).
package com.facebook.react.bridge;

/** A JavaScript function handed to native code. */
public interface Callback {
  void invoke(Object... args);
}
