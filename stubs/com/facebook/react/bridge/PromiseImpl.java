// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl (the real library needs native code):
// the host side of a Promise, which settles through two JavaScript callbacks.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private Callback resolve;
  private Callback reject;

  public PromiseImpl(Callback resolve, Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  /** Only bridge values (null, Boolean, Number, String, ReadableMap, ReadableArray) can reach JavaScript. */
  @Override
  public void resolve(Object value) {
    ReadableType.of(value);
    if (resolve != null) resolve.invoke(value);
    resolve = null;
    reject = null;
  }

  @Override
  public void reject(String code, String message) {
    settle(code, message, null, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    settle(code, throwable.getMessage(), throwable, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    settle(code, message, throwable, null);
  }

  @Override
  public void reject(String code, WritableMap userInfo) {
    settle(code, null, null, userInfo);
  }

  @Override
  public void reject(Throwable throwable) {
    settle(null, throwable.getMessage(), throwable, null);
  }

  /** Hands JavaScript an error object {code, message, userInfo}, as the bridge does. */
  private void settle(String code, String message, Throwable throwable, WritableMap userInfo) {
    if (reject == null) return;
    WritableMap error = new JavaOnlyMap();
    error.putString("code", code == null ? "EUNSPECIFIED" : code);
    error.putString("message", message != null ? message : throwable != null ? throwable.toString() : "Error not specified.");
    if (userInfo != null) error.putMap("userInfo", userInfo);
    else error.putNull("userInfo");
    reject.invoke(error);
    resolve = null;
    reject = null;
  }
}
