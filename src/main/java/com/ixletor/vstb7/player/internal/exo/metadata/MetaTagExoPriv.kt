/*
 * Wraps an ID3 private frame as a private-frame-type tag whose payload is the private data. The
 * owner identifier is exposed separately and printed before the base fields.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.PrivFrame
import com.ixletor.vstb7.player.info.playback.FrameType

/**
 * META TAG EXO PRIV
 */
class MetaTagExoPriv(private val frame: PrivFrame) :
    MetaTagExoBase(frame.id, FrameType.META_TAG_PRIVATE_FRAME_TYPE, frame.privateData, null) {
    val owner: String
        get() = frame.owner

    override fun toString(): String {
        return "MetaTagExoPriv{" +
                "owner=" + owner +
                "} super " + super.toString()
    }
}
