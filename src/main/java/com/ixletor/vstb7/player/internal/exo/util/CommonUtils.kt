/*
 * Translates between the player's own media, DRM and ad-request models and media3/IMA values.
 * Media-type and DRM lookups run in both directions. Unknown inputs fall back to defaults instead
 * of failing: null MIME type or OTHER media, and Widevine for DRM. The one exception is the ad URL
 * builder, which asserts on an unsupported stream format.
 */
package com.ixletor.vstb7.player.internal.exo.util

import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Assertions
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import java.util.UUID

/**
 * Only HLS, DASH and SmoothStreaming have a media3 MIME type; every other type returns null.
 */
internal fun getExoMimeType(mediaType: MediaType): String? {
    return when (mediaType) {
        MediaType.HLS -> MimeTypes.APPLICATION_M3U8
        MediaType.DASH -> MimeTypes.APPLICATION_MPD
        MediaType.SMOOTH_STREAMING -> MimeTypes.APPLICATION_SS
        else -> null
    }
}

/**
 * Any other string, including null, maps to MediaType.OTHER.
 */
internal fun getMediaType(exoMimeType: String?): MediaType {
    val mediaType = when (exoMimeType) {
        MimeTypes.APPLICATION_M3U8 -> MediaType.HLS
        MimeTypes.APPLICATION_MPD -> MediaType.DASH
        MimeTypes.APPLICATION_SS -> MediaType.SMOOTH_STREAMING
        else -> MediaType.OTHER
    }

    return mediaType
}

/**
 * Schemes other than the three listed resolve to the Widevine UUID.
 */
internal fun getExoUUID(drmScheme: DRMScheme): UUID {
    return when (drmScheme) {
        DRMScheme.WIDEVINE -> {
            C.WIDEVINE_UUID
        }
        DRMScheme.PLAYREADY -> {
            C.PLAYREADY_UUID
        }
        DRMScheme.CLEARKEY -> {
            C.CLEARKEY_UUID
        }
        else -> {
            C.WIDEVINE_UUID
        }
    }
}

/**
 * An unrecognised UUID is reported as Widevine, matching the fallback in getExoUUID.
 */
internal fun getDRMScheme(exoUUID: UUID): DRMScheme {
    if (exoUUID == C.WIDEVINE_UUID) {
        return DRMScheme.WIDEVINE
    } else if (exoUUID == C.PLAYREADY_UUID) {
        return DRMScheme.PLAYREADY
    } else if (exoUUID == C.CLEARKEY_UUID) {
        return DRMScheme.CLEARKEY
    }
    return DRMScheme.WIDEVINE
}

/**
 * Copies each non-null ad-request field onto an IMA server-side insertion URI builder and returns
 * the URI as a string.
 */
internal fun maybeBuildAdTagURL(adRequest: MediaPlaylistItem.AdsConfiguration.AdRequest): String {
    val builder = ImaServerSideAdInsertionUriBuilder()

    adRequest.adsId?.let { builder.setAdsId(it) }
    adRequest.apiKey?.let { builder.setApiKey(it) }
    adRequest.contentUrl?.let { builder.setContentUrl(it) }
    adRequest.streamActivityMonitorId?.let { builder.setStreamActivityMonitorId(it) }
    adRequest.manifestSuffix?.let { builder.setManifestSuffix(it) }

    // An empty parameter map is skipped, so the builder is not given an empty map.
    adRequest.adTagParameters?.let {
        if (it.isNotEmpty()) builder.setAdTagParameters(it)
    }

    adRequest.loadMediaTimeoutMs?.let { builder.setLoadVideoTimeoutMs(it.toInt()) }

    // Only DASH and HLS are accepted; any other format reaches a failing Assertions.checkState
    // before the URI is built.
    when (adRequest.format) {
        MediaType.DASH -> builder.setFormat(C.CONTENT_TYPE_DASH)
        MediaType.HLS -> builder.setFormat(C.CONTENT_TYPE_HLS)
        else -> {
            Assertions.checkState(false)
        }
    }

    adRequest.videoId?.let { builder.setVideoId(it) }
    adRequest.contentSourceId?.let { builder.setContentSourceId(it) }
    adRequest.assetKey?.let { builder.setAssetKey(it) }
    adRequest.authToken?.let { builder.setAuthToken(it) }

    return builder.build().toString()
}
