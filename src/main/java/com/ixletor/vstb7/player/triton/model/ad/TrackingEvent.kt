package com.ixletor.vstb7.player.triton.model.ad

/**
 * A model representing a tracking event
 *
 * @property type the event type
 * @property trackingResourceURI the corresponding tracking URI
 */
data class TrackingEvent(
    val type: String,
    val trackingResourceURI: String
)
