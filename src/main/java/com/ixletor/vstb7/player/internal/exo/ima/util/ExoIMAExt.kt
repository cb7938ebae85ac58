package com.ixletor.vstb7.player.internal.exo.ima.util

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.AdTrackingEvent.*
import com.ixletor.vstb7.player.ad.AdVASTProperties
import com.ixletor.vstb7.player.ad.contentTimeToAdContentTimePosition
import java.util.concurrent.TimeUnit

/**
 * Placeholder for string fields that an IMA ad does not supply.
 */
const val TEXT_VALUE_UNKNOWN = "UNDEFINED"

/**
 * Create an instance of [AdInfo] from an [Ad] of the IMA SDK
 */
internal fun Ad.toAdInfo() : AdInfo {
    // Start and end times stay -1.0 because content time is not known here. Durations from the ad
    // are seconds, and toLong() drops the fraction before conversion, so a 15.7 s ad gives 15000.0
    // ms.
    return AdInfo(
        adId,
        adPodInfo.adPosition,
        /* start time */ -1.0, // start time is unknown here since we wont have content time info readily at this stage.
        TimeUnit.SECONDS.toMillis(duration.toLong()).toDouble(),
        /* end time */ -1.0, // end time is unknown here since we wont have content time info readily at this stage.
        isSkippable,
        TimeUnit.SECONDS.toMillis(skipTimeOffset.toLong()).toDouble(),
        false,
        adBreakInfo = toAdBreakInfo(),
        adVastProperties = toVASTProperties(),
    )
}

/**
 * Create an instance of [AdBreakInfo] from an [Ad] of the IMA SDK
 */
internal fun Ad.toAdBreakInfo() : AdBreakInfo {
    // maxDuration is truncated to whole seconds before conversion, so 30.9 s gives 30000 ms.
    return AdBreakInfo(
        TEXT_VALUE_UNKNOWN,
        contentTimeToAdContentTimePosition(adPodInfo.timeOffset),
        adPodInfo.adPosition,
        adPodInfo.timeOffset,
        -1.0,
        TimeUnit.SECONDS.toMillis(adPodInfo.maxDuration.toLong()).toDouble(),
        adPodInfo.totalAds,
        adPodInfo.podIndex,
    )
}

/**
 * Create an instance of [AdVASTProperties] from an [Ad] of the IMA SDK
 */
internal fun Ad.toVASTProperties() : AdVASTProperties {
    // Fields that cannot be read from the ad are passed as null.
    return AdVASTProperties(
        adSystem,
        title,
        /* vast advertising properties */ null,
        creativeAdId,
        creativeId,
        /* vast verification list */ null,
        description,
        advertiserName,
        /* break type */ null,
        surveyUrl,
    )
}

/**
 * Create an instance of [AdTrackingEvent] from an [AdEvent] of the IMA SDK
 */
internal fun toAdTrackingEvent(adEvent : AdEvent) : AdTrackingEvent {
    return when(adEvent.type) {
        LOADED -> { ALL_ADS_LOADED_EVENT }
        CUEPOINTS_CHANGED -> { AD_CUEPOINTS_CHANGED_EVENT }
        AD_PERIOD_STARTED -> { AD_PERIOD_STARTED_EVENT }
        AD_PERIOD_ENDED -> { AD_PERIOD_ENDED_EVENT }
        AD_BREAK_FETCH_ERROR -> { AD_BREAK_FETCH_ERROR_EVENT }
        AD_BREAK_READY -> { AD_BREAK_READY_EVENT }
        AD_BREAK_STARTED -> { AD_BREAK_STARTED_EVENT }
        // Both AD_BREAK_STARTED and CONTENT_PAUSE_REQUESTED map to AD_BREAK_STARTED_EVENT, so
        // consumers can receive it once for each of these source events.
        CONTENT_PAUSE_REQUESTED -> { AD_BREAK_STARTED_EVENT }
        CONTENT_RESUME_REQUESTED -> { AD_BREAK_ENDED_EVENT }
        AD_BUFFERING -> { AD_BUFFERING_EVENT }
        STARTED -> { AD_STARTED_EVENT }
        COMPLETED -> { AD_ENDED_EVENT }
        FIRST_QUARTILE -> { AD_FIRST_QUARTILE_EVENT }
        MIDPOINT -> { AD_MIDPOINT_EVENT }
        THIRD_QUARTILE -> { AD_THIRD_QUARTILE_EVENT }
        PAUSED -> { AD_PAUSED_EVENT }
        RESUMED -> { AD_RESUMED_EVENT }
        SKIPPED -> { AD_SKIPPED_EVENT }
        SKIPPABLE_STATE_CHANGED -> { AD_SKIPPABLE_STATE_CHANGED_EVENT }
        AdEventType.CLICKED -> { AD_CLICKED_EVENT }
        AdEventType.TAPPED -> { AD_TAPPED_EVENT }
        AdEventType.ICON_TAPPED -> { AD_ICON_TAPPED_EVENT }
        AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> { AD_ICON_FALLBACK_IMAGE_CLOSED_EVENT }
        ALL_ADS_COMPLETED -> { ALL_ADS_COMPLETED_EVENT }
        AdEventType.LOG -> {
            // The event is referenced, not constructed here, so data written to it stays there
            // until the next LOG event replaces it.
            val trackingEvent = AD_AUXILIARY_DATA_EVENT
            trackingEvent.data = adEvent.adData
            trackingEvent
        }
        else -> { AD_UNKNOWN_EVENT }
    }
}
