/*
 * Shows the thumbnail for progress times 1000, centred over the seek bar thumb.
 */
package tv.garrorel.app.presentation.playback

import android.view.View
import com.ixletor.vstb7.player.ComposablePlayer

internal suspend fun PlayerActivity.updateThumbnail(player: ComposablePlayer, progressCorrect: Int) {
    // E.g. bar left 100, thumb centre 50, card width 160 gives translationX 70.
    player.getThumbnail((progressCorrect * 1000).toLong()) { bm ->
        thumbCardView.translationX =
            (progressPlayback.left + ((progressPlayback.thumb.bounds).centerX()) - thumbCardView.width / 2).toFloat()
        thumbCardView.setImageBitmap(bm)
        thumbCardView.visibility = View.VISIBLE
    }
}
