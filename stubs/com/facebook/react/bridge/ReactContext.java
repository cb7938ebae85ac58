// Stand-in for React Native's com.facebook.react.bridge.ReactContext (the real library needs native code).
// No JavaScript runs here: calls to JavaScript modules are recorded in jsCalls, in order, for the host to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  /** Each call JavaScript would get: method name, then its arguments (e.g. [emit, lifecycleEvent, onResume]). */
  public final List<List<Object>> jsCalls = Collections.synchronizedList(new ArrayList<>());
  final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private WeakReference<Activity> currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, (proxy, method, args) -> {
      List<Object> call = new ArrayList<>();
      call.add(method.getName());
      if (args != null) call.addAll(Arrays.asList(args));
      jsCalls.add(call);
      return null;
    });
  }

  /** The module registered under this JavaScript name, or null. */
  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public Activity getCurrentActivity() {
    return currentActivity == null ? null : currentActivity.get();
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy() {
    currentActivity = null;
  }
}
