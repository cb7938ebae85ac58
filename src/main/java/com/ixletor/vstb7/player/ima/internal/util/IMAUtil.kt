/*
 * Converts IMA SDK ads and events into the player's ad model, and maps enums between the player,
 * Media3 and IMA. Pod and ad times arrive in seconds and become milliseconds as Doubles. Unknown
 * inputs map to a default value instead of failing.
 */
package com.ixletor.vstb7.player.ima.internal.util

import androidx.media3.common.AdOverlayInfo
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.AdVASTProperties
import com.ixletor.vstb7.player.ad.contentTimeToAdContentTimePosition
import com.ixletor.vstb7.player.model.MediaType
import java.util.concurrent.TimeUnit

/**
 * Example: 1.5 seconds becomes 1500.0 ms, so fractions are kept.
 */
internal fun Double.secondsToMilliseconds() = this * TimeUnit.SECONDS.toMillis(1L).toDouble()

/**
 * Builds break info from the ad's pod: its position, start offset and maximum duration in
 * milliseconds, total ad count and pod index, with the content position derived from the pod time
 * offset in seconds. The offset stays in stream time here; AdsLoaderManager converts it to content
 * time.
 */
internal fun Ad.toAdBreakInfo() = AdBreakInfo(
    "UNDEFINED",
    contentTimeToAdContentTimePosition(adPodInfo.timeOffset),
    adPodInfo.adPosition,
    adPodInfo.timeOffset.secondsToMilliseconds(),
    -1.0,
    adPodInfo.maxDuration.secondsToMilliseconds(),
    adPodInfo.totalAds,
    adPodInfo.podIndex
)

/**
 * The ad's sequence is its position in the pod. Duration and skip offset are converted to
 * milliseconds, and the break and VAST details are nested inside.
 */
internal fun Ad.toAdInfo() = AdInfo(
    adId,
    adPodInfo.adPosition,
    -1.0,
    duration.secondsToMilliseconds(),
    -1.0,
    isSkippable,
    skipTimeOffset.secondsToMilliseconds(),
    false,
    adBreakInfo = toAdBreakInfo(),
    adVastProperties = toVASTProperties(),
)

internal fun Ad.toVASTProperties() = AdVASTProperties(
    adSystem = adSystem,
    adTitle = title,
    advertisingProperties = null,
    creativeAdId = creativeAdId,
    creativeId = creativeId,
    verificationList = null,
    breakType = null,
    adDescription = description,
    advertiserName = advertiserName,
    surveyUrl = surveyUrl,
)

/**
 * Both break-start signals map to one event, and both break-end signals map to another. LOG stores
 * the event's ad data on the shared enum constant, which therefore holds the latest LOG data.
 * Unlisted types, such as AD_PROGRESS, give AD_UNKNOWN_EVENT.
 */
internal fun toAdTrackingEvent(adEvent: AdEvent): AdTrackingEvent {
    return when (adEvent.type) {
        AdEventType.LOADED -> AdTrackingEvent.ALL_ADS_LOADED_EVENT
        AdEventType.CUEPOINTS_CHANGED -> AdTrackingEvent.AD_CUEPOINTS_CHANGED_EVENT
        AdEventType.AD_PERIOD_STARTED -> AdTrackingEvent.AD_PERIOD_STARTED_EVENT
        AdEventType.AD_PERIOD_ENDED -> AdTrackingEvent.AD_PERIOD_ENDED_EVENT
        AdEventType.AD_BREAK_FETCH_ERROR -> AdTrackingEvent.AD_BREAK_FETCH_ERROR_EVENT
        AdEventType.AD_BREAK_READY -> AdTrackingEvent.AD_BREAK_READY_EVENT
        AdEventType.AD_BREAK_STARTED, AdEventType.CONTENT_PAUSE_REQUESTED -> AdTrackingEvent.AD_BREAK_STARTED_EVENT
        AdEventType.AD_BREAK_ENDED, AdEventType.CONTENT_RESUME_REQUESTED -> AdTrackingEvent.AD_BREAK_ENDED_EVENT
        AdEventType.AD_BUFFERING -> AdTrackingEvent.AD_BUFFERING_EVENT
        AdEventType.STARTED -> AdTrackingEvent.AD_STARTED_EVENT
        AdEventType.COMPLETED -> AdTrackingEvent.AD_ENDED_EVENT
        AdEventType.FIRST_QUARTILE -> AdTrackingEvent.AD_FIRST_QUARTILE_EVENT
        AdEventType.MIDPOINT -> AdTrackingEvent.AD_MIDPOINT_EVENT
        AdEventType.THIRD_QUARTILE -> AdTrackingEvent.AD_THIRD_QUARTILE_EVENT
        AdEventType.PAUSED -> AdTrackingEvent.AD_PAUSED_EVENT
        AdEventType.RESUMED -> AdTrackingEvent.AD_RESUMED_EVENT
        AdEventType.SKIPPED -> AdTrackingEvent.AD_SKIPPED_EVENT
        AdEventType.SKIPPABLE_STATE_CHANGED -> AdTrackingEvent.AD_SKIPPABLE_STATE_CHANGED_EVENT
        AdEventType.CLICKED -> AdTrackingEvent.AD_CLICKED_EVENT
        AdEventType.TAPPED -> AdTrackingEvent.AD_TAPPED_EVENT
        AdEventType.ICON_TAPPED -> AdTrackingEvent.AD_ICON_TAPPED_EVENT
        AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> AdTrackingEvent.AD_ICON_FALLBACK_IMAGE_CLOSED_EVENT
        AdEventType.ALL_ADS_COMPLETED -> AdTrackingEvent.ALL_ADS_COMPLETED_EVENT
        AdEventType.LOG -> AdTrackingEvent.AD_AUXILIARY_DATA_EVENT.also { it.data = adEvent.adData }
        else -> {
            AdTrackingEvent.AD_UNKNOWN_EVENT
        }
    }
}

// 1 = video controls, 2 = close ad, 3 = other, 4 = not visible
internal fun toFriendlyObstructionPurpose(purpose: Int): FriendlyObstructionPurpose = when (purpose) {
    // The inputs are Media3 AdOverlayInfo purpose constants, as produced by toExoAdOverlayInfo;
    // anything outside 1 to 4 becomes OTHER.
    1 -> FriendlyObstructionPurpose.VIDEO_CONTROLS
    2 -> FriendlyObstructionPurpose.CLOSE_AD
    4 -> FriendlyObstructionPurpose.NOT_VISIBLE
    3 -> FriendlyObstructionPurpose.OTHER
    else -> FriendlyObstructionPurpose.OTHER
}

/**
 * Only DASH and HLS have a matching IMA stream format here.
 */
internal fun MediaType.toStreamFormat() = when (this) {
    MediaType.DASH -> StreamRequest.StreamFormat.DASH
    MediaType.HLS -> StreamRequest.StreamFormat.HLS
    // Any other media type falls back to DASH
    else -> StreamRequest.StreamFormat.DASH
}

// UI scopes 0..3: video controls, close ad, other, not visible
internal fun AdOverlayUIScope.toExoAdOverlayInfo() = when (uiScope) {
    // A scope outside 0 to 3 gets the OTHER purpose. The view is kept either way, and the result
    // later becomes a friendly obstruction in AdsLoaderManager.
    0 -> AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_CONTROLS).build()
    1 -> AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_CLOSE_AD).build()
    2 -> AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_OTHER).build()
    3 -> AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_NOT_VISIBLE).build()
    else -> AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_OTHER).build()
}
