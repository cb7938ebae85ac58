package com.ixletor.vstb7.platform.model

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Device information for Amazon Publisher Services (APS).
 *
 * @property userAgent User agent string of the player
 * @property width Device screen width
 * @property height Device screen height
 * @property model Device model. Defaults to the android.os.Build.MODEL value
 * @property make Device manufacturer. Defaults to "Amazon"
 * @property language Device language
 * @property privacyRule Do-not-track flag, sent as "dnt"
 * @property advertisingID Advertising identifier of the device, sent as "ifa"
 * @property customExtensions Custom extensions added to the payload
 */
@JsonClass(generateAdapter = true)
public data class APSDeviceInfo(
    /**
     * User agent string of the player.
     */
    @Json(name = "ua") public val userAgent: String,

    /**
     * Do-not-track flag.
     */
    @Json(name = "dnt") public val privacyRule: Int,

    /**
     * Advertising identifier of the device.
     */
    @Json(name = "ifa") public val advertisingID: String,

    /**
     * Device screen width.
     */
    @Json(name = "w") public val width: Int,

    /**
     * Device screen height.
     */
    @Json(name = "h") public val height: Int,

    /**
     * Device model. Defaults to the android.os.Build.MODEL value.
     */
    public val model: String = Build.MODEL,

    /**
     * Device language.
     */
    public val language: String,

    /**
     * Device manufacturer. Defaults to "Amazon".
     */
    public val make: String = "Amazon",

    /**
     * Custom extensions added to the payload.
     */
    override val customExtensions: Map<String, Any>? = null,
) : APSExtensible
