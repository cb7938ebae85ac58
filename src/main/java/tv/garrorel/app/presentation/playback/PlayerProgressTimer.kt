/*
 * Timer that periodically reports playback position and duration to analytics while playing.
 */
package tv.garrorel.app.presentation.playback

import android.os.CountDownTimer
import android.view.View
import com.ixletor.vstb7.player.model.PlaybackState
import kotlin.jvm.internal.Ref

/**
 * Duration and interval both take progress.element, read once, so e.g. 30000 finishes once after
 * 30000 ms.
 */
internal class PlayerProgressTimer(progress: Ref.LongRef, private val activity: PlayerActivity) :
    CountDownTimer(
        progress.element, progress.element
    ) {
    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        activity.playbackProgressCountDownTimer?.cancel()
        if (activity.player?.playbackState != PlaybackState.PAUSED) {
            if (activity.ivReplay.visibility != View.VISIBLE) {
                activity.viewModel.setAnaliticProgresTime(
                    activity.player?.currentTimeInWindowMs ?: 0,
                    activity.player?.currentWindowDurationMs ?: 0
                )
                // Restarting from onFinish makes the reports repeat; when paused or replay is
                // visible the loop stops.
                activity.playbackProgressCountDownTimer?.start()
            }
        }
    }
}
