/*
 * Creates the process-wide React Native host and initialises native libraries and SDKs when the
 * app starts. The host turns developer support off, adds two packages to the autolinked list,
 * loads the "index" JS entry, uses the old architecture and enables Hermes. launchTime is first
 * set in onCreate, and MainActivity resets it through markLaunchTime. Receiver registration is
 * routed so that newer Android versions always get an explicit exported flag.
 */
package tv.garrorel.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.work.Configuration;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import he.b_2;

import java.util.List;

public class MainApplication extends Application implements ReactApplication, Configuration.Provider {


  /**
   * Created once with the application. MainActivity reaches it through getReactNativeHost to find
   * the current React context.
   */
  private final ReactNativeHost reactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Starts from the autolinked packages. The two packages below are ones that autolinking
          // does not supply.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.add(new pj0.PlayerSdkPackage());
          packages.add(new MiriRiaPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return true;
        }
      };
  /**
   * Holds epoch milliseconds. It is 0 until onCreate runs and is later overwritten by
   * markLaunchTime.
   */
  private Long launchTime = 0L;

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  /** WorkManager starts on first use with this configuration (the social SDK's validation worker). */
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
  }

  public Long getLaunchTime() {
    return launchTime;
  }

  /**
   * Uses the same clock as launchTime, so subtracting the two gives elapsed milliseconds.
   */
  public Long getCurrentTime() {
    return System.currentTimeMillis();
  }

  public void markLaunchTime() {
    launchTime = System.currentTimeMillis();
  }

  @Override
  public void onCreate() {
    // Runs before super.onCreate and before any React setup.
    b_2.a(this);

    super.onCreate();
    launchTime = System.currentTimeMillis();

    fj.a_2.d().a(MainApplication.this, true);
    // Loads native libraries before any React instance is created. The false argument leaves
    // native-exopackage mode off.
    SoLoader.init(this, false);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    ck.b_2.a.i(this);
  }
  /**
   * On Android 14 and later, for an app targeting 14 or later, the platform requires
   * context-registered receivers to state whether they are exported. This two-argument form
   * therefore always registers them as RECEIVER_EXPORTED. Older devices or targets use the plain
   * call.
   */
  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      return super.registerReceiver(receiver, filter);
    }
  }
}
