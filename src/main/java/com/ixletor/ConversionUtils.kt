/*
 * Converts between the player SDK's values and the maps and arrays that cross the React Native bridge, for
 * the QPNxg modules.
 */
package com.ixletor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.performance.DecoderInfo

object ConversionUtils {

    /** {errorCode, componentErrorCode, errorMessage, contextDescription, internalError} (nested the same way). */
    fun toErrorJS(error: Error): WritableMap = Arguments.createMap().apply {
        putInt("errorCode", error.errorCode)
        putInt("componentErrorCode", error.componentErrorCode)
        putString("errorMessage", error.errorMessage)
        putString("contextDescription", error.contextDescription)
        error.internalError?.let { putMap("internalError", toErrorJS(it)) }
    }

    /** {isSecure, reason}: the reason is the failed security check, null on a secure device. */
    fun toDeviceSecurityJS(security: Pair<Boolean, String?>): WritableMap = Arguments.createMap().apply {
        putBoolean("isSecure", security.first)
        putString("reason", security.second)
    }

    /** The comma-separated codec names as a JS array of names. */
    fun toSupportedCodecsJS(codecs: String): WritableArray = Arguments.createArray().apply {
        codecs.split(',').filter { it.isNotEmpty() }.forEach { pushString(it) }
    }

    /** {mimeType: {name, count, width, height}} for each secure decoder. */
    fun convertNativeMapToWritableMapDecoderInstance(decoders: Map<String, DecoderInfo>): WritableMap =
        Arguments.createMap().apply {
            decoders.forEach { (mimeType, info) ->
                putMap(mimeType, Arguments.createMap().apply {
                    putString("name", info.name)
                    putInt("count", info.count)
                    putInt("width", info.displayDimensions.width)
                    putInt("height", info.displayDimensions.height)
                })
            }
        }
}
