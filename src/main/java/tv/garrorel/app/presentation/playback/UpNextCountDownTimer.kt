/*
 * Counts down five seconds in one-second ticks and writes the remaining seconds into the up-next
 * title. On finish it starts the next item through the view model and hides the up-next views.
 */
package tv.garrorel.app.presentation.playback

import android.os.CountDownTimer
import androidx.core.view.isVisible
import tv.garrorel.app.domain.model.ResourceDomainModel

internal class UpNextCountDownTimer(
    private val activity: PlayerActivity,
    private val localizedMessage: String,
    private val domainModel: ResourceDomainModel,
) : CountDownTimer(5000, 1000) {
    /**
     * The shown seconds come from this counter, not from millisUntilFinished. The first tick shows
     * 5s, and each tick lowers the counter by one.
     */
    var sec = 5
    override fun onTick(millisUntilFinished: Long) {
        activity.upNextTitle.text = "$localizedMessage ${sec}s"
        sec--
    }

    override fun onFinish() {
        domainModel.isUpNext = true
        activity.upNextCount++
        domainModel.upNextCount = activity.upNextCount
        activity.playbackProgressCountDownTimer?.cancel()
        // These two start flags are set only on this path, not in the card's click handler.
        activity.playerInitialLoad = true
        activity.playbackInitialStart = true
        activity.viewModel.onUpnextClick(domainModel)
        activity.countDownTimer?.cancel()
        activity.ivReplay.isVisible = false
        activity.ivPlayPause.isVisible = true
        activity.cardView.isVisible = false
        activity.cardTitle.isVisible = false
        activity.upNextTitle.isVisible = false
        activity.cdIconPlay.isVisible = false
        activity.playerUpnextContainer.isVisible = false
    }
}
