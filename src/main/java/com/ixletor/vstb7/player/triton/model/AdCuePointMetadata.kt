package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 * An ad cue point of a Triton stream: the VAST document inline or its URL (remote).
 */
data class AdCuePointMetadata(
    val id: String?,
    val title: String,
    val adType: String,
    val duration: Long,
    val vastInline: String?,
    val vastRemote: String?
) : StreamTimelineMetadata
