/*
 * Requests a player thumbnail at previewTimeMillis and stores the resulting bitmap, possibly null,
 * in module.lastPreview, replacing the previous one.
 */
package com.ixletor.playback

import android.graphics.Bitmap
import com.ixletor.vstb7.player.Player

class ThumbnailCoroutine(private val player: Player, private val previewTimeMillis: Long, private val module: QpNxgPlayerModule) {
suspend operator fun invoke() {
    player.getThumbnail(previewTimeMillis) { preview -> storePreview(preview, module) }
}
}

private fun storePreview(preview: Bitmap?, module: QpNxgPlayerModule): Unit {
    module.lastPreview = preview
}
