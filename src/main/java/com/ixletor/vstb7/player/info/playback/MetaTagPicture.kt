package com.ixletor.vstb7.player.info.playback

import android.graphics.Bitmap

/** A picture metadata entry (ID3 APIC): its MIME type, raw bytes and decoded image. */
interface MetaTagPicture : MetaTag {
    val mimeType: MetaTagText
    val pictureData: ByteArray
    val picture: Bitmap?
}
