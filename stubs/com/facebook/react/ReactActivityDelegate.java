// Stand-in for React Native's com.facebook.react.ReactActivityDelegate (the real library needs native code).
// Loading the app starts the React context and shows an empty root view: the JS bundle that would render the
// main component into it is not part of this code base.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager().createReactContextInBackground();
    activity.setContentView(new FrameLayout(activity));
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(activity);
  }
}
