/*
 * Wraps a text metadata tag. The text is handed to MetaTagExoBase as UTF-8 bytes, and encoding
 * reports UTF8 whenever text is non-null and UNKNOWN otherwise.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import com.ixletor.vstb7.player.info.playback.FrameType
import com.ixletor.vstb7.player.info.playback.MetaTagText

open class MetaTagExoText(
    override val id: String,
    override val type: FrameType = FrameType.META_TAG_TEXT_TYPE,
    override val text: String?
) : MetaTagExoBase(id, type, text?.toByteArray(), null), MetaTagText {
    override val encoding: MetaTagText.Encoding
        get() = if (text == null) MetaTagText.Encoding.UNKNOWN else MetaTagText.Encoding.UTF8

    /**
     * This getter re-encodes text on every read, so each call returns a new array.
     */
    override val textData: ByteArray?
        get() = text?.toByteArray()

    override fun toString(): String {
      return "MetaTagExoText{" +
        "text=" + text +
        ",encoding=" + encoding +
        ",textDataLength=" + (textData?.size ?: "0") +
        ",} " + "super " + super.toString()
    }
}
