package com.ixletor.vstb7.player.event

/** Data that comes with a [StreamTimelineEvent] (e.g. [BlackoutMetadata] for a blackout). */
interface StreamTimelineMetadata
