/*
 * Works out the highest display resolution the device can show. It reads every supported mode of
 * the default display, sorts each mode into a resolution tier and keeps the best tier found. Tiers
 * are tested from highest to lowest with inclusive pixel ranges, and the two top tiers also need
 * an HEVC decoder. It also reaches the application context through reflection, which the display
 * code and PlatformClient rely on.
 */
@file:JvmName("PlatformClientKt")

package com.ixletor.vstb7.platform

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.media.MediaCodecList
import android.view.Display
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.core.view.DisplayCompat

public const val SIZE_UNSET: Int = -1
private const val BACKSLASH = "/"
private const val COMMA = ","

internal fun computeDeviceMaxSupportedDisplayResolution() : DisplayResolution {

    val context = getApplicationContext()

    val displayManagerCompat = DisplayManagerCompat.getInstance(context)
    // HD is returned only when there is no default display; otherwise the result comes from the
    // display's modes.
    var maxSupportedDisplayResolution = DisplayResolution.HD
    displayManagerCompat.getDisplay(Display.DEFAULT_DISPLAY)?.also { display ->
        val supportedModes = DisplayCompat.getSupportedModes(context, display)
        val displayResolutions = mutableListOf<DisplayResolution>()
        supportedModes.forEach {
            // The longer side becomes the width, so a mode of 1080x1920 is treated as 1920x1080
            // and portrait and landscape modes compare alike.
            val displayPixelSize = if (it.physicalWidth < it.physicalHeight) {
                DisplayPixelSize(
                    width = it.physicalHeight,
                    height = it.physicalWidth
                )
            } else {
                DisplayPixelSize(
                    width = it.physicalWidth,
                    height = it.physicalHeight
                )
            }

            displayResolutions.add(filterSupportedDisplayResolution(displayPixelSize))
        }

        // An empty mode list hits the fallback in findMaxSupportedDisplayResolution and gives FHD,
        // not the HD default.
        maxSupportedDisplayResolution = findMaxSupportedDisplayResolution(displayResolutions)
    }

    return maxSupportedDisplayResolution
}

internal fun is8KSupported(displayDimensions: DisplayPixelSize): Boolean {
    val deviceSupports8k =
        displayDimensions.width >= DisplayResolution.EIGHT_K.pixels.width && displayDimensions.height >= DisplayResolution.EIGHT_K.pixels.height

    return deviceSupports8k && isHevcCodecSupported()
}

/**
 * A mode exactly EIGHT_K in size with no HEVC decoder fails both this check and the 8K check. The
 * lower ranges end below that size, so it falls through to FHD.
 */
internal fun is4KSupported(displayDimensions: DisplayPixelSize): Boolean {
    val deviceSupports4k =
        isDisplayDimensionsInRange(
            displayDimensions,
            DisplayResolution.FOUR_K.pixels,
            DisplayResolution.EIGHT_K.pixels
        )

    return deviceSupports4k && isHevcCodecSupported()
}

internal fun isQHDSupported(displayDimensions: DisplayPixelSize): Boolean {
    return isDisplayDimensionsInRange(
        displayDimensions,
        DisplayResolution.QHD.pixels,
        DisplayResolution.FOUR_K.pixels
    )

}

internal fun is2KSupported(displayDimensions: DisplayPixelSize): Boolean {
    return isDisplayDimensionsInRange(
        displayDimensions,
        DisplayResolution.TWO_K.pixels,
        DisplayResolution.QHD.pixels
    )
}

internal fun isFHDSupported(displayDimensions: DisplayPixelSize): Boolean {
    return isDisplayDimensionsInRange(
        displayDimensions,
        DisplayResolution.FHD.pixels,
        DisplayResolution.TWO_K.pixels
    )
}

internal fun isHDSupported(displayDimensions: DisplayPixelSize): Boolean {
    return isDisplayDimensionsInRange(
        displayDimensions,
        DisplayResolution.HD.pixels,
        DisplayResolution.FHD.pixels
    )
}

/**
 * Scans decoders only, for the exact "video/hevc" type, and stops at the first match. Each call
 * rebuilds the codec list, and classifying one mode may call it twice.
 */
internal fun isHevcCodecSupported(): Boolean {
    val codecInfoList = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
    var isHevcSupported = false

    for (mediaCodecInfo in codecInfoList) {
        if (!mediaCodecInfo.isEncoder) {
            val types = mediaCodecInfo.supportedTypes
            isHevcSupported = types.contains("video/hevc")
            if (isHevcSupported) {
                break
            }
        }
    }

    return isHevcSupported
}

private fun isDisplayDimensionsInRange(
    displayDimensions: DisplayPixelSize,
    lowerRange: DisplayPixelSize,
    upperRange: DisplayPixelSize
): Boolean {
    // Both ends are inclusive on each axis, so a size equal to one tier's pixels also lies at the
    // top of the range below it.
    return (displayDimensions.width in lowerRange.width..upperRange.width)
            && displayDimensions.height in lowerRange.height..upperRange.height
}

/**
 * Returns the first tier that matches, so a mode exactly FOUR_K in size gives FOUR_K with an HEVC
 * decoder and QHD without one. A size below HD fits no range and gives FHD.
 */
internal fun filterSupportedDisplayResolution(displayDimensions: DisplayPixelSize): DisplayResolution {
    return when {
        is8KSupported(displayDimensions) -> {
            DisplayResolution.EIGHT_K
        }

        is4KSupported(displayDimensions) -> {
            DisplayResolution.FOUR_K
        }

        isQHDSupported(displayDimensions) -> {
            DisplayResolution.QHD
        }

        is2KSupported(displayDimensions) -> {
            DisplayResolution.TWO_K
        }

        isFHDSupported(displayDimensions) -> {
            DisplayResolution.FHD
        }

        isHDSupported(displayDimensions) -> {
            DisplayResolution.HD
        }

        else -> DisplayResolution.FHD
    }
}

/**
 * The list holds one entry per mode, repeats included; the highest tier present wins, and an empty
 * list gives FHD.
 */
private fun findMaxSupportedDisplayResolution(displayDimensions: List<DisplayResolution>): DisplayResolution {
    return when {
        displayDimensions.contains(DisplayResolution.EIGHT_K) -> DisplayResolution.EIGHT_K
        displayDimensions.contains(DisplayResolution.FOUR_K) -> DisplayResolution.FOUR_K
        displayDimensions.contains(DisplayResolution.QHD) -> DisplayResolution.QHD
        displayDimensions.contains(DisplayResolution.TWO_K) -> DisplayResolution.TWO_K
        displayDimensions.contains(DisplayResolution.FHD) -> DisplayResolution.FHD
        displayDimensions.contains(DisplayResolution.HD) -> DisplayResolution.HD
        else -> DisplayResolution.FHD
    }
}

@Suppress("PrivateApi")
@SuppressLint("PrivateApi")
internal fun getApplicationContext(): Context {
    // Calls the hidden ActivityThread.currentApplication through reflection, so no Context is
    // needed. If no application exists yet, the null result fails the cast and throws.
    val activityThread = Class.forName("android.app.ActivityThread")
    val currentApplicationMethod = activityThread.getMethod("currentApplication")
    var currentApplication = currentApplicationMethod.invoke(null) as Application
    return currentApplication.applicationContext
}
