package com.ixletor.vstb7.player.info.playback

/**
 * One timed metadata entry of the stream (ID3 frame, emsg box …): its id, frame type, raw data
 * and, for event messages, the scheme id URI.
 */
interface MetaTag {
    val id: String
    val type: FrameType
    val extendedAttributes: ByteArray?
    val schemeIdUri: String?
}
