/*
 * Wraps an ID3 comment frame as a comment-type text tag that carries the comment text. It adds the
 * frame's language and description, both read from the frame on each access.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.CommentFrame
import com.ixletor.vstb7.player.info.playback.FrameType

/**
 * META TAG EXO COMM
 */
class MetaTagExoComm(private val frame: CommentFrame) :
    MetaTagExoText(frame.id, FrameType.META_TAG_COMMENTS_TYPE, frame.text) {
    val language: String
        get() = frame.language

    val description: String
        get() = frame.description

    override fun toString(): String {
        return "MetaTagExoComm{language=" + language +
                ",description=" + description +
                "} super " + super.toString()
    }
}
