/*
 * Immutable value holding one ad cue point's id, duration, start offset and skip settings in
 * milliseconds, exposed through AdCuePoint.
 */
package com.ixletor.vstb7.player.ima.model

import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint

internal data class IMAAdCuePoint(
    override val id: String? = null,
    override val durationMs: Double,
    override val startTimeOffsetMs: Double,
    override val isSkippable: Boolean? = null,
    override val skipOffsetMs: Double? = -1.0

) : AdCuePoint {
}
