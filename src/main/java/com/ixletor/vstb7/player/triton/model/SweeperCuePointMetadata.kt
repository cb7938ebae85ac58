package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 * A sweeper cue point of a Triton stream; type is null when the stream names none we know.
 */
data class SweeperCuePointMetadata(
    val id: String?,
    val title: String,
    val duration: Long,
    val type: SweeperType?
) : StreamTimelineMetadata
