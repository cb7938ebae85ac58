// Stand-in for React Native's com.facebook.react.bridge.NativeModule (the real library needs native code).
package com.facebook.react.bridge;

/** A module that JavaScript reaches under getName(). */
public interface NativeModule {
  String getName();
}
