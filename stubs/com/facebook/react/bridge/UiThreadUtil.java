// Stand-in for React Native's com.facebook.react.bridge.UiThreadUtil (the real library needs native code).
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  /** Posts the runnable to the main thread. */
  public static boolean runOnUiThread(Runnable runnable) {
    return new Handler(Looper.getMainLooper()).post(runnable);
  }
}
