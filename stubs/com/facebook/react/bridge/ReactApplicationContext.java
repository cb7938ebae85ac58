// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (the real library needs native
// code).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }

  /** Registers a module under its JavaScript name; the instance manager does this for every package. */
  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }
}
