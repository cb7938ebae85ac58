// Stand-in for React Native's com.facebook.react.bridge.Promise (the real library needs native code).
package com.facebook.react.bridge;

/** A JavaScript promise handed to a native method; settle it once. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);

  void reject(String code, WritableMap userInfo);

  void reject(Throwable throwable);
}
