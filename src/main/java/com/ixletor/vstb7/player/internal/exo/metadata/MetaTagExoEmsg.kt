/*
 * Wraps an emsg event message as a tag whose payload is the message data and whose id is the
 * numeric event id turned into text. Unlike the ID3 wrappers, it passes the scheme URI on to the
 * base. Value and duration are read from the event on each access.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.emsg.EventMessage
import com.ixletor.vstb7.player.info.playback.FrameType

/**
 * META TAG EXO EMSG
 */
class MetaTagExoEmsg(private val frame: EventMessage) : MetaTagExoBase(
    frame.id.toString(), FrameType.META_TAG_EMSG_TYPE,
    frame.messageData, frame.schemeIdUri
) {
    val value: String
        get() = frame.value

    val durationMs: Long
        get() = frame.durationMs

    override fun toString(): String {
        return "MetaTagExoEmsg{" +
                "schemeIdUri=" + schemeIdUri +
                ",value=" + value +
                ",duration=" + durationMs +
                "} super " + super.toString()
    }
}
