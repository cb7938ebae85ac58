// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (the real library needs
// native code).
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Unlike React Native's, this does not extend BaseJavaModule, so it has no getConstants,
 * initialize or invalidate.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return reactApplicationContext.getCurrentActivity();
  }
}
