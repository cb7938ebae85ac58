/*
 * Asks the system audio manager for its output devices and maps each supported encoding they
 * report to a codec name. Names come out in device order, then encoding order, one entry for each
 * matching encoding on each device.
 */
package com.ixletor.vstb7.platform.util

import android.content.Context
import android.media.AudioFormat
import com.ixletor.vstb7.http.defaultLogger
import com.ixletor.vstb7.util.getApplicationContext

private const val CODEC_DOLBY_DIGITAL_PLUS = "eac3"
private const val CODEC_DOLBY_ATMOS = "eac3-joc"
private const val CODEC_DOLBY_DIGITAL = "ac3"

fun getDolbySupportedCodecsNames(): List<String> {
    val audioManager =
        getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as
            android.media.AudioManager
    val selectableCodecsNames = mutableListOf<String>()
    // Each output device is scanned in turn, and nothing is deduplicated. Two devices that both
    // report AC3 yield "ac3" twice. Encodings outside the three branches add nothing, and having
    // no outputs gives an empty list.
    audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS).let { outputDevices ->
        selectableCodecsNames.clear()
        for (device in outputDevices) {
            for (encoding in device.encodings) {
                defaultLogger.trace {
                    "Device: ${device.productName} encoding: $encoding device type: ${device.type}"
                }
                when (encoding) {
                    AudioFormat.ENCODING_AC3 -> {
                        // Codec Used for Dolby Digital Audio
                        selectableCodecsNames.add(CODEC_DOLBY_DIGITAL)
                    }


                    AudioFormat.ENCODING_E_AC3 -> {
                        // Codec Used for Dolby Digital+ Audio
                        selectableCodecsNames.add(CODEC_DOLBY_DIGITAL_PLUS)
                    }

                    // This is matched as a raw integer rather than a named AudioFormat constant,
                    // and maps to the "eac3-joc" name.
                    18 -> {
                        // Codec Used for Dolby Atmos Audio
                        selectableCodecsNames.add(CODEC_DOLBY_ATMOS)
                    }
                }
            }
        }
    }
    return selectableCodecsNames
}
