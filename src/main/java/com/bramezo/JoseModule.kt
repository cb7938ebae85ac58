/*
 * Exposes encryption and decryption to React Native JavaScript as a native module whose two
 * methods hand each request straight to Cipher.
 */
package com.bramezo

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import crypto.Cipher

class JoseModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    // JavaScript looks the module up under this name.
    return NAME
  }

  /**
   * The promise is passed on unsettled, so the JavaScript caller's answer depends entirely on
   * Cipher.
   */
  @ReactMethod
  fun encrypt(request:ReadableMap,promise: Promise) {
    Cipher.encrypt(request,promise)
  }

  @ReactMethod
  fun decrypt(request:ReadableMap,promise: Promise) {
    Cipher.decrypt(request,promise)
  }

  companion object {
    const val NAME = "Jose"
  }
}
