/*
 * Exposes an ID3 attached-picture frame as a MetaTagPicture. The picture bytes go to the base
 * class as the tag payload, and every other field is read straight from the wrapped frame.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import android.graphics.Bitmap
import androidx.media3.extractor.metadata.id3.ApicFrame
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.ixletor.vstb7.player.info.playback.FrameType
import com.ixletor.vstb7.player.info.playback.MetaTagPicture
import com.ixletor.vstb7.player.info.playback.MetaTagText
import java.util.Arrays

/**
 * METa Tag EXO APIC
 */
class MetaTagExoApic(private val frame: ApicFrame) :
    MetaTagExoBase(frame.id, FrameType.META_TAG_PICTURE_TYPE, frame.pictureData, null), MetaTagPicture {
    val pictureType: Int
        get() = frame.pictureType

    val description: String?
        get() = frame.description

    /**
     * The MIME type is wrapped as a text tag that shares this frame's id and picture tag type.
     */
    override val mimeType: MetaTagText
        get() = MetaTagExoText(frame.id, this.type, frame.mimeType)

    override val pictureData: ByteArray
        get() = frame.pictureData

    /**
     * Each read decodes the bytes again; empty data returns null without any decode.
     */
    override val picture: Bitmap?
        get() {
            val data = frame.pictureData
            return if (data.isEmpty()) {
                null
            } else BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.size)
        }

    /**
     * Prints every picture byte, so the text grows with the image size.
     */
    override fun toString(): String {
        return "MetaTagExoApic{" +
                "picData=" + Arrays.toString(pictureData) +
                ",picType=" + pictureType +
                ",description=" + description +
                ",mimeType=" + frame.mimeType +
                "} super " + super.toString()
    }
}
