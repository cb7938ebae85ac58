/*
 * Registers the player SDK's native modules and view managers, and the Jose crypto module.
 */
package pj0;

import com.bramezo.JoseModule;
import com.ixletor.QPNxgBookmarkServiceModule;
import com.ixletor.QPNxgContentAuthorizerModule;
import com.ixletor.QPNxgDeviceInformationModule;
import com.ixletor.QPNxgImmersiveControllerModule;
import com.ixletor.QPNxgPlatformAuthorizerModule;
import com.ixletor.cast.QPNxgCastAuthorizerModule;
import com.ixletor.playback.QpNxgBannerViewManager;
import com.ixletor.playback.QpNxgPlayerModule;
import com.ixletor.playback.offline.QpNxgDownloadMgrModule;
import com.ixletor.playback.view.MicrodramaViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * React Native asks this package what to register. createNativeModules hands over the native
 * modules the JavaScript side can call, each created with the app's React context.
 * createViewManagers hands over the managers of the native views. Neither method keeps state
 * between calls.
 */
public class PlayerSdkPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list. Each call builds new instances of all nine modules,
    // each bound to the given context.
    return Arrays.asList(
        new QPNxgPlatformAuthorizerModule(reactContext),
        new QPNxgBookmarkServiceModule(reactContext),
        new QPNxgContentAuthorizerModule(reactContext),
        new QPNxgDeviceInformationModule(reactContext),
        new QPNxgImmersiveControllerModule(reactContext),
        new QpNxgPlayerModule(reactContext),
        new QpNxgDownloadMgrModule(reactContext),
        new QPNxgCastAuthorizerModule(reactContext),
        new JoseModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The view managers take no context, and each call returns new instances of both.
    return Arrays.asList(new QpNxgBannerViewManager(), new MicrodramaViewManager());
  }
}
