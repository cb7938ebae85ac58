// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (the real library needs
// native code).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
