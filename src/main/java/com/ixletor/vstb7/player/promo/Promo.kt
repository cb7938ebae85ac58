package com.ixletor.vstb7.player.promo

import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents the information of a promo.
 *
 * @property type Defines the type of promo catalog entry.
 *
 * @property startTimeOffsetMs Represents the start offset within the content to display the promo.
 * @property endTimeOffsetMs Represents the end offset within the content to display the promo.
 */
@JsonClass(generateAdapter = true)
data class Promo(
    @Json(name = "contentId") override val id: String,
    @Json(name = "catalogType") val type: String,

    @Json(name = "duration") override val durationMs: Double,
    @Json(name = "start") override val startTimeOffsetMs: Double,
    @Json(name = "end") val endTimeOffsetMs: Double,

    @Json(name = "skippable") override val isSkippable: Boolean = false,
    @Json(name = "skipOffset") override val skipOffsetMs: Double = -1.0,
) : AdCuePoint
