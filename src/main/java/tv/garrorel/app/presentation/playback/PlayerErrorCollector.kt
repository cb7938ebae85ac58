/*
 * Flow collector that turns each non-null player error into analytics reports, stops the progress
 * timer and shows ErrorPlayerFragment; null emissions do nothing.
 */
package tv.garrorel.app.presentation.playback

import com.ixletor.vstb7.error.Error
import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.presentation.error.player.ErrorPlayerFragment

internal class PlayerErrorCollector(private val activity: PlayerActivity) : FlowCollector<Error?> {
    override suspend fun emit(value: Error?) {
        value?.let {
            activity.playbackProgressCountDownTimer?.cancel()
            activity.viewModel.setAnaliticalError(it)
            activity.viewModel.triggerConvivaErrorCapture(it)
            // The error code is stored before the fragment is shown.
            activity.errorPlayerViewModel.errorCode = it.errorCode
            ErrorPlayerFragment().show(
                activity.supportFragmentManager, ErrorPlayerFragment::class.simpleName
            )
        }
    }
}
