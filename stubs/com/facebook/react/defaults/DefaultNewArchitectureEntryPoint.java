// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint (the real library
// needs native code). The new architecture is never loaded here, so Fabric is off.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
  public static boolean getFabricEnabled() {
    return false;
  }
}
