package com.ixletor.vstb7.player.ad.brightcove.model

import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint

/**
 * One ad of a Brightcove VMAP ad break, at the break's time offset in the content (0 for a preroll,
 * -1 for a postroll).
 */
data class BrightcoveAdCuePoint(
    override val id: String?,
    override val durationMs: Double,
    override val startTimeOffsetMs: Double,
    override val isSkippable: Boolean? = null,
    override val skipOffsetMs: Double? = null,
) : AdCuePoint
