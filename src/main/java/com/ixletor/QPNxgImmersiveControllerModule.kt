/*
 * Lets JavaScript switch the current activity into or out of immersive mode. Both methods post the
 * change to the UI thread and resolve with null straight away. The promise resolves before the
 * change runs, and also when there is no current activity.
 */
package com.ixletor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixletor.vstb7.shorts.RevertImmersiveMode
import com.ixletor.vstb7.shorts.SetupImmersiveMode

class QPNxgImmersiveControllerModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val MODULE_NAME = "QPNxgImmersiveController"
  }

  override fun getName(): String {
    return MODULE_NAME
  }

  @ReactMethod
  fun revertImmersiveMode(promise: Promise) {
    val currentActivity = reactContext.currentActivity
    // Runs on the UI thread, and is skipped entirely when there is no current activity.
    currentActivity?.runOnUiThread {
        RevertImmersiveMode(currentActivity)
    }
    promise.resolve(null)
  }

  @ReactMethod
  fun setupImmersiveMode(promise: Promise) {
    val currentActivity = reactContext.currentActivity
    currentActivity?.runOnUiThread {
        SetupImmersiveMode(currentActivity)
    }
    promise.resolve(null)
  }
}
