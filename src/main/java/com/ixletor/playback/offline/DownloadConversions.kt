/*
 * Converts the download requests JS sends into the SDK's DownloadRequest, and downloads back into bridge maps.
 */
package com.ixletor.playback.offline

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.ixletor.playback.PlaybackConversionUtils
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.model.DownloadRequest

/**
 * {mediaURL, mediaType, downloadID?, metadata?, drmType?, drmLicenseURL?, expiration?, playbackExpiryDuration?}:
 * the DRM scheme is NONE unless drmType or a licence URL is given; a request without mediaURL is refused.
 */
fun downloadRequestFrom(map: ReadableMap): DownloadRequest {
    fun opt(key: String) = if (map.hasKey(key) && !map.isNull(key)) map.getString(key) else null
    val licenseURL = opt("drmLicenseURL")
    return DownloadRequest.Builder().apply {
        mediaURL(requireNotNull(opt("mediaURL")) { "mediaURL missing" })
        opt("mediaType")?.let { mediaType(PlaybackConversionUtils.toPlayerMediaType(it)) }
        licenseURL?.let { drmLicenseURL(it) }
        drmScheme(opt("drmType")?.let { DRMScheme.valueOf(it) } ?: if (licenseURL == null) DRMScheme.NONE else DRMScheme.WIDEVINE)
        opt("downloadID")?.let { id(it) }
        opt("metadata")?.let { metadata(it) }
        if (map.hasKey("expiration") && !map.isNull("expiration")) expiration(map.getDouble("expiration").toLong())
        if (map.hasKey("playbackExpiryDuration") && !map.isNull("playbackExpiryDuration")) playbackExpiryDuration(map.getDouble("playbackExpiryDuration").toLong())
    }.build()
}

/** {id, mediaURL, metadata, progressPercent, state, expiration} */
fun Download.toDownloadJS(): WritableMap = Arguments.createMap().apply {
    putString("id", id)
    putString("mediaURL", mediaURL)
    putString("metadata", metadata)
    putDouble("progressPercent", progressPercent.toDouble())
    putString("state", state.name)
    putDouble("expiration", expiration.toDouble())
}

fun List<Download>.toDownloadArrayJS(): WritableArray = Arguments.createArray().apply { forEach { pushMap(it.toDownloadJS()) } }
