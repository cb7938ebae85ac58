/*
 * Registers the app's own modules: the MiriRia SDK bridge and SplashTimeAnalytics.
 */
package tv.garrorel.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.garrorel.app.reactbridge.TimeTraceModule;

public class MiriRiaPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList returns a fixed-size list, so the caller can't add to it. Both modules share
    // the same React context.
    return Arrays.asList(new TimeTraceModule(reactContext), new MiriRiaModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No native views are exported; each call returns a new empty list.
    return new ArrayList<>();
  }
}
