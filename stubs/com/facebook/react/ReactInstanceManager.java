// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the real library needs native code and a
// JS bundle). It builds the React context with every package's native modules and view managers; no JavaScript
// runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final List<ViewManager> viewManagers = new ArrayList<>();
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /** Creates the React context unless it exists (the real one does this on a background thread). */
  public void createReactContextInBackground() {
    if (currentReactContext != null) return;
    ReactApplicationContext context = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) context.registerNativeModule(module);
      viewManagers.addAll(reactPackage.createViewManagers(context));
    }
    currentReactContext = context;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  /** The view manager for a JavaScript component name, or null. */
  public ViewManager createViewManager(String viewManagerName) {
    for (ViewManager manager : viewManagers) if (manager.getName().equals(viewManagerName)) return manager;
    return null;
  }

  public void onHostResume(Activity activity) {
    if (currentReactContext != null) currentReactContext.onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) currentReactContext.onHostDestroy();
  }
}
