package com.ixletor.vstb7.player.ad.om

import com.ixletor.vstb7.player.ad.AdContentTimePosition

/**
 * Represents the media properties for Open Measurement.
 * * Skippable offset (nullable - default is null)
 * * Is Auto play (default is false)
 * * Position (is not nullable)
 *
 * @param skipOffset skip offset in millisecond. (null is not skippable - default is null)
 * @param isAutoPlay does or doesn't have an auto play. (default is false)
 * @param position define the type of this ad montage.
 */
data class VASTProperties(
    val skipOffset: Long? = null,
    val isAutoPlay: Boolean = false,
    val position: AdContentTimePosition
)
