package com.ixletor.vstb7.player.ad

/**
 * Ad tracking events handed to [AdEventListener.onAdTrackingEvent]; [data] carries the raw
 * key/value data of an auxiliary event.
 */
enum class AdTrackingEvent {
    ALL_ADS_LOADED_EVENT,
    AD_CUEPOINTS_CHANGED_EVENT,
    AD_PERIOD_STARTED_EVENT,
    AD_PERIOD_ENDED_EVENT,
    AD_BREAK_FETCH_ERROR_EVENT,
    AD_BREAK_READY_EVENT,
    AD_BREAK_STARTED_EVENT,
    AD_BREAK_ENDED_EVENT,
    AD_BUFFERING_EVENT,
    AD_STARTED_EVENT,
    AD_ENDED_EVENT,
    AD_FIRST_QUARTILE_EVENT,
    AD_MIDPOINT_EVENT,
    AD_THIRD_QUARTILE_EVENT,
    AD_PAUSED_EVENT,
    AD_RESUMED_EVENT,
    AD_SKIPPED_EVENT,
    AD_SKIPPABLE_STATE_CHANGED_EVENT,
    AD_CLICKED_EVENT,
    AD_TAPPED_EVENT,
    AD_ICON_TAPPED_EVENT,
    AD_ICON_FALLBACK_IMAGE_CLOSED_EVENT,
    ALL_ADS_COMPLETED_EVENT,
    AD_AUXILIARY_DATA_EVENT,
    AD_UNKNOWN_EVENT;

    var data: Map<String, String>? = null

    /** The broadcast action of this event (the audio service's ad event observer filters on it). */
    val eventType: String get() = name
}
