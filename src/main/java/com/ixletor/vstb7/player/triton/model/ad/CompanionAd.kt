package com.ixletor.vstb7.player.triton.model.ad

/**
 * A model representing information about one companion ad
 *
 * @property title The title of the ad.
 * @property impressionTrackingURLs A list of URLs to call to track this ad's impressions.
 * @property width The ad width, in pixels.
 * @property height The ad height, in pixels.
 * @property resourceURL The resource URL for the companion ad.
 * @property altText The alt text to display for the ad.
 * @property clickThroughURL The click through URL for the companion ad.
 * @property clickTrackingURL The URL to call to track presses on the ad.
 * @property trackingEvents A list of [TrackingEvent]s that need to be tracked for this ad.
 */
data class CompanionAd(
    val title: String,
    val impressionTrackingURLs: List<String>,
    val width: Int,
    val height: Int,
    val resourceURL: String? = null,
    val altText: String? = null,
    val clickThroughURL: String? = null,
    val clickTrackingURL: String? = null,
    val trackingEvents: List<TrackingEvent>? = null
)
