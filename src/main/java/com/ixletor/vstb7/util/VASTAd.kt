/*
 * Holds one VAST ad's fields, where nullable strings are optional single values and lists hold
 * values that may repeat.
 */
package com.ixletor.vstb7.util

data class VASTAd(
    val title: String,
    val errorURI: String?,
    val impressionTrackingURLs: List<String>,
    val videoDuration: String?,
    val videoMediaFiles: List<VASTMediaFile>,
    val videoClickThroughURL: String?,
    val videoClickTrackingURLs: List<String>,
    val companions: List<VASTCompanion>,
    val vastAdTagURL: String?
)
