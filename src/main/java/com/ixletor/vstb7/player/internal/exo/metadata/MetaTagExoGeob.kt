/*
 * Wraps an ID3 general encapsulated object frame. The embedded object's bytes become the tag
 * payload, while its description, file name and MIME type are exposed as properties read from the
 * frame.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.GeobFrame
import com.ixletor.vstb7.player.info.playback.FrameType

/**
 * META TAG EXO GEOB
 */
class MetaTagExoGeob(private val frame: GeobFrame) :
    MetaTagExoBase(frame.id, FrameType.META_TAG_GEOB_TYPE, frame.data, null) {
    val description: String
        get() = frame.description

    val fileName: String
        get() = frame.filename

    val mimeType: String
        get() = frame.mimeType

    /**
     * Only the descriptive fields are printed here; the payload is printed by the base toString.
     */
    override fun toString(): String {
        return "MetaTagExoGeob{" +
                "description=" + description +
                ",fileName=" + fileName +
                ",mimeType=" + mimeType +
                "} super " + super.toString()
    }
}
