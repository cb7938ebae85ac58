package com.ixletor.vstb7.util

/**
 * One Tracking element of a VAST TrackingEvents list: its event attribute (such as creativeView)
 * and the URL to call for it.
 */
data class VASTTrackingEvent(
    val type: String,
    val trackingResourceURI: String
)
