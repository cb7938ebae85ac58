// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (the real one is backed by native
// code; this one by a Java list).
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {}
