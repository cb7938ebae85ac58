// Stand-in for React Native's com.facebook.react.ReactApplication (the real library needs native code).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
