/*
 * Starts playback on an initialised player and then sets up the overlay for live or on-demand
 * content. For on-demand content it first seeks to a resume point, preferring the activity's own
 * offset over the view model's. After play, it creates the subtitle manager, and a resumed-only
 * coroutine watches its text tracks. The controls overlay is hidden five seconds later.
 */
package tv.garrorel.app.presentation.playback

import android.os.Handler
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.ixletor.vstb7.player.model.TrackVariantInfo

import kotlinx.coroutines.delay

internal suspend fun PlayerActivity.startPlayback(playerData: PlayerViewModel.MoviePlayerData) {
  initPlayer(playerData)

  player?.let { player ->
    if (!isLive()) {
      // A positive local offset is passed as is, while playerData.offset is multiplied by 1000, so
      // 90 becomes seek(90000).
      if (offset > 0) {
        player.seek(offset)
      } else if (playerData.offset > 0) {
        player.seek(1000 * playerData.offset)
      }
    }

    player.play()

    iSubtitleManager = SubtitleManagerImplement(player)

    // This suspends while the activity is not resumed; the 3000 ms delay counts only from resume.
    lifecycleScope.launchWhenResumed {
      delay(3000)
      viewModel.setAnaliticPlaybackAudioLanguageChange()
      // Each non-empty emission reveals tvSubtitles; a null or empty array leaves its visibility
      // unchanged.
      iSubtitleManager?.availableTextTracks?.collect { trackVariantInfos: Array<TrackVariantInfo>? ->
        if (!trackVariantInfos.isNullOrEmpty()) {
          tvSubtitles.visibility = View.VISIBLE
          this@startPlayback.player?.captionSettingsSelector?.setFixedTextSize(
            2,
            16f
          )
        }
      }
    }
  }

  if (isLive()) {
    tvTittle.visibility = View.VISIBLE
    tvTimeTotal.visibility = View.GONE
    tvTimeCurrent.visibility = View.GONE
    layoutLiveIndicator.visibility = View.VISIBLE
    text_episode_title.visibility = View.GONE
    layout_episode_suggestion.visibility = View.GONE
    setMarginLeft(progressPlayback, 70)
  }

  tvTittle.visibility = View.VISIBLE
  // The episode title is hidden in the live branch above and shown here only for on-demand
  // content.
  if (!isLive()) text_episode_title.visibility = View.VISIBLE

  // With no Looper argument, this uses the calling thread's looper.
  val handler = Handler()
  handler.postDelayed({ overlayPlayerControls.visibility = View.GONE }, 5000)
}
