/*
 * The autolinked package list that React Native's build generates from the npm libraries of the JS side. None
 * of this program's native modules comes through autolinking (MainApplication adds its own two packages), so
 * the list starts empty; callers add to it.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
