// Stand-in for React Native's com.facebook.react.ReactNativeHost (the real library needs native code).
package com.facebook.react;

import android.app.Application;
import java.util.List;

/** Holds the app's ReactInstanceManager, built once from getPackages(). */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    // Only the application and packages go in; React Native's builder also reads
    // getUseDeveloperSupport and getJSMainModuleName.
    if (reactInstanceManager == null) reactInstanceManager = new ReactInstanceManager(application, getPackages());
    return reactInstanceManager;
  }

  public boolean hasInstance() {
    return reactInstanceManager != null;
  }

  public final Application getApplication() {
    return application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }
}
