// Stand-in for com.facebook.soloader.SoLoader, which loads React Native's native libraries. No native library
// is used here, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
