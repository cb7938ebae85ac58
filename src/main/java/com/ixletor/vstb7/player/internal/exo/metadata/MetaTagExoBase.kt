/*
 * Holds the fields shared by every wrapped metadata tag and renders them for logging. Subclasses
 * pass in the frame id, their FrameType, the raw payload bytes and either a scheme URI or null.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import com.ixletor.vstb7.player.info.playback.FrameType
import com.ixletor.vstb7.player.info.playback.MetaTag
import java.util.Arrays

abstract class MetaTagExoBase(
    override val id: String,
    override val type: FrameType,
    override val extendedAttributes: ByteArray?,
    override val schemeIdUri: String?
) :
    MetaTag {
    /**
     * The reported length is that of the bracketed text form, e.g. bytes 1 and 2 give "[1, 2]" and
     * length 6. The value entry decodes the bytes as a string in the default charset, or prints
     * null.
     */
    override fun toString(): String {
        return "MetaTag{" +
                "id=" + id +
                ",frameType=" + type +
                ",schemeIdUri=" + schemeIdUri +
                ",extendedAttributesLength=" + Arrays.toString(extendedAttributes).length +
                ",extendedAttributesValue=" + extendedAttributes?.let { String(it) } +
                ",}"
    }
}
