/*
 * Gives JavaScript a promise-based call, under the module name SplashTimeAnalytics, that reports
 * the time elapsed since the launch time recorded by MainApplication.
 */
package tv.garrorel.app.reactbridge;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import tv.garrorel.app.MainApplication;

public class TimeTraceModule extends ReactContextBaseJavaModule {

    public TimeTraceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashTimeAnalytics";
    }
    @ReactMethod
    public void getTimeSinceStartup(Promise promise){
        Context appCtx = getReactApplicationContext().getApplicationContext();
        // Any other application class resolves 0 rather than rejecting, so callers always get a
        // number.
        if(appCtx instanceof MainApplication){
            MainApplication app = ((MainApplication) appCtx);
            Long launch = app.getLaunchTime();
            // Current minus launch time, narrowed to int; for example, launch 1000 and current
            // 3500 resolve 2500, in MainApplication's units.
            int interval = ((Long) (app.getCurrentTime() - launch)).intValue();
            promise.resolve(interval);
        } else {
            promise.resolve(0);
        }
    }
}
