/*
 * Exposes device playback capabilities to JavaScript as a React Native module named
 * QPNxgDeviceInformation. Each method gathers one fact from the platform client, the performance
 * classifier or Android's MediaCodecList. It then resolves the caller's promise with that fact,
 * converting it through ConversionUtils where JavaScript needs a particular shape.
 */
package com.ixletor

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixletor.vstb7.performance.DeviceCapability
import com.ixletor.vstb7.performance.DevicePerformanceClassifier
import com.ixletor.vstb7.platform.CodecType
import com.ixletor.vstb7.platform.PlatformClient

class QPNxgDeviceInformationModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val MODULE_NAME = "QPNxgDeviceInformation"
  }

  /**
   * React Native registers the module under this name, so JavaScript must use the same string.
   */
  override fun getName(): String {
    return MODULE_NAME
  }

  @ReactMethod
  fun securityStatus(promise: Promise) {
    Log.i(MODULE_NAME, "securityStatus")

    val jsDeviceSecurity = ConversionUtils.toDeviceSecurityJS(
      PlatformClient.isSecure()
    )

    promise.resolve(jsDeviceSecurity)
  }

  @ReactMethod
  fun supportedAudioCodecs(promise: Promise) {
    Log.i(MODULE_NAME, "supportedAudioCodecs")

    val audioCodecJS = ConversionUtils.toSupportedCodecsJS(
      PlatformClient.getSupportedCodecsString(CodecType.AUDIO_CODEC)
    )

    promise.resolve(audioCodecJS)
  }

  @ReactMethod
  fun supportedVideoCodecs(promise: Promise) {
    Log.i(MODULE_NAME, "supportedVideoCodecs")
    val videoCodecJS = ConversionUtils.toSupportedCodecsJS(
            PlatformClient.getSupportedCodecsString(CodecType.VIDEO_CODEC)
    )

    promise.resolve(videoCodecJS)
  }

  @ReactMethod
  fun getDeviceCapability(promise: Promise) {
    // The when has no else, so it covers every DeviceCapability value and always resolves one of
    // three strings.
    val deviceCapability = DevicePerformanceClassifier.getDeviceCapabilities()
    promise.resolve(
      when (deviceCapability) {
        DeviceCapability.HIGH_END  -> "HIGH_END"
        DeviceCapability.MID_RANGE -> "MID_RANGE"
        DeviceCapability.LOW_END   -> "LOW_END"
      }
    )
  }


  @ReactMethod
  fun getMaxSecuredDecoderInstances (promise: Promise) {
    // Resolves the classifier's figure after converting it to a JavaScript map.
    val maxSecuredDecoderInstances = DevicePerformanceClassifier.getMaxSupportedSecureDecoderInstances()
    promise.resolve(ConversionUtils.convertNativeMapToWritableMapDecoderInstance(maxSecuredDecoderInstances))

  }

  @ReactMethod
  fun getMaxSecuredDecoderInstancesInfo (promise: Promise) {
    // Scans the device's codecs directly instead of asking the classifier, and resolves an
    // integer. Any exception rejects the promise with the code ERROR_CODE.
    try {
      val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)
      
      // Stays 0 when no secure AVC decoder is found.
      var maxSecureDecoders = 0
      for (codecInfo in mediaCodecList.codecInfos) {
        // Only decoders that support AVC and require secure playback are considered.
        if (!codecInfo.isEncoder) {
          for (type in codecInfo.supportedTypes) {
            if (type == MediaFormat.MIMETYPE_VIDEO_AVC) {
              val capabilities = codecInfo.getCapabilitiesForType(type)
              if (capabilities.isFeatureRequired(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                val maxSupportedInstances = capabilities.maxSupportedInstances
                // Each match keeps the larger value, so the highest count wins: decoders
                // allowing 16 and then 4 instances resolve 16.
                maxSecureDecoders = maxOf(maxSecureDecoders, maxSupportedInstances)
                Log.d("QPNxgDeviceInformation", "SECURED DECODER: ${codecInfo.name} supports $maxSupportedInstances instances.")
              }
            }
          }
        }
      }

      promise.resolve(maxSecureDecoders)
    } catch (e: Exception) {
      promise.reject("ERROR_CODE", "An error occurred: ${e.message}")
      Log.d("QPNxgDeviceInformation", "error Message: ${e.message}")
    }
  }

}
