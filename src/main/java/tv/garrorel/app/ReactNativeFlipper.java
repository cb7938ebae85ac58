/*
 * Release form of the Flipper hook: Flipper (the desktop debugger) is attached in debug builds only, so this
 * does nothing.
 */
package tv.garrorel.app;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
