/*
 * Wraps an ID3 binary frame as a binary-type tag whose payload is the frame's raw data, with no
 * scheme URI; it adds only a labelled toString.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.BinaryFrame
import com.ixletor.vstb7.player.info.playback.FrameType

/**
 * META TAG EXO BINARY
 */
class MetaTagExoBinary(frame: BinaryFrame) : MetaTagExoBase(
    frame.id, FrameType.META_TAG_BINARY_TYPE,
    frame.data, null
) {
    override fun toString(): String {
        return "MetaTagExoBinary super " + super.toString()
    }
}
