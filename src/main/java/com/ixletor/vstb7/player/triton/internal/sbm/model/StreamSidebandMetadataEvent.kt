package com.ixletor.vstb7.player.triton.internal.sbm.model

/**
 * The sideband metadata events handled, by their lower-case event name.
 */
enum class StreamSidebandMetadataEvent(val eventName: String) {
    TRACK("track"), AD("ad"), SWEEPER("sweeper"), SPEECH("speech")
}
