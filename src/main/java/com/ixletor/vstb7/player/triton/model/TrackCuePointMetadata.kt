package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 * A track (or speech) cue point of a Triton stream.
 */
data class TrackCuePointMetadata(
    val id: String?,
    val title: String?,
    val cuePointDuration: Long?,
    val albumName: String?,
    val albumYear: String?,
    val albumPublisher: String?,
    val artistName: String?,
    val coverUrl: String?
) : StreamTimelineMetadata
