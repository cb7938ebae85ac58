package com.ixletor.vstb7.player.event

/**
 * An interface for sending StreamTimelineEvents information received from the
 * stream up to the core "Player".
 */
interface EventSender {
    /**
     * This method shall be used by internal player components to
     * pass [StreamTimelineEvent]s up to the core "Player" for further processing.
     *
     * @param streamTimelineEvent   the type of [StreamTimelineEvent] that occurred
     * @param suggestedAction       an [Action] indicating a suggested action based on a [StreamTimelineEvent].
     * @param streamTimelineMetadata         any available (or applicable) related metadata
     */
    fun send(streamTimelineEvent: StreamTimelineEvent,
             suggestedAction: Action,
             streamTimelineMetadata: StreamTimelineMetadata? = null) {}
}
