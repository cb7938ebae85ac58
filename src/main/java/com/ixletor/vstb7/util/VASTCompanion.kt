/*
 * Immutable companion-ad values that VASTAdParser fills through VASTCompanionBuilder; only width
 * and height are non-null.
 */
package com.ixletor.vstb7.util

data class VASTCompanion(
        val companionWidth: Int,
        val companionHeight: Int,
        val companionResourceURI: String?,
        val companionAltText: String?,
        val companionClickThroughURL: String?,
        val companionClickTrackingURL: String?,
        val companionAPIFramework: String?,
        val companionTrackingEvents: List<VASTTrackingEvent>?
)
