/*
 * Hosts the React Native "plive" component and adjusts the window when the activity is created.
 * Before super.onCreate it calls oh0.c_2.f(this). After that it passes the launch Intent's data
 * URI to CleverTap and reads the Widevine security level through MediaDrm, setting FLAG_SECURE
 * when the level is "L3". It then locks the screen to portrait and keeps it on. onResume and
 * onStop send "lifecycleEvent" to JavaScript, and onDestroy resets the application's launch time.
 */
package tv.garrorel.app;

import android.content.pm.ActivityInfo;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.clevertap.react.CleverTapModule;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.UUID;

public class MainActivity extends ReactActivity {
  /**
   * The scheme UUID that MediaDrm is opened with, given as its most- and least-significant 64-bit
   * halves.
   */
  private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
  /**
   * Emits the event name as the payload of "lifecycleEvent". If no React context exists yet, or
   * any other step throws, the exception is logged and the event is dropped.
   */
  private void sendLifecycleEvent(String eventName) {
    try {
      ReactContext reactContext = ((MainApplication) this.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("lifecycleEvent", eventName);
    } catch (Exception e) {
      Log.e("ReactNative", "Caught Exception: " + e.getMessage());
    }
  }
  /**
   * Returns the "securityLevel" property, or "" when the device does not support the scheme. The
   * finally block releases the MediaDrm whenever construction succeeded, on either return path.
   */
  private String getDrmSecurityLevel() {
    MediaDrm drm = null;
    try {
      drm = new MediaDrm(WIDEVINE_UUID);
      return drm.getPropertyString("securityLevel");
    } catch (UnsupportedSchemeException e) {
      e.printStackTrace();
      // An empty string never equals "L3", so devices without the scheme keep screen capture
      // allowed.
      return "";
    } finally {
      if (drm != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          drm.release();
        } else {
          drm.release();
        }
      }
    }
  }
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "plive";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    oh0.c_2.f(this);
    // Passes null instead of savedInstanceState, so any saved state is discarded and the activity
    // always starts fresh.
    super.onCreate(null);
    // The Intent data can be null when the app is opened without a URI.
    CleverTapModule.setInitialUri(getIntent().getData());
    String drmLevelStr = getDrmSecurityLevel();
    // Block screen capture when only software Widevine (L3) is available
    if (drmLevelStr.equals("L3")) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Keeps the display awake for as long as this activity's window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }


  @Override
  protected void onDestroy() {
    // Resets the application's launchTime to the moment this activity was destroyed, overwriting
    // the value set in Application.onCreate.
    super.onDestroy();
    ((MainApplication) getApplication()).markLaunchTime();
  }

  @Override
  protected void onResume() {
    super.onResume();
    sendLifecycleEvent("onResume");
  }

  @Override
  protected void onStop() {
    super.onStop();
    sendLifecycleEvent("onStop");
  }
}
