/*
 * Reacts to the up-next thumbnail load. Only a successful load reveals the card and its title;
 * start, cancel and error are ignored, so a failed load leaves the title hidden.
 */
package tv.garrorel.app.presentation.playback

import androidx.core.view.isVisible
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class UpNextImageListener(
    private val activity: PlayerActivity,
) : ImageRequest.Listener {
    override fun onSuccess(
        request: ImageRequest,
        result: SuccessResult,
    ) {
        activity.cardView.isVisible = true
        activity.cardTitle.isVisible = true
    }

    override fun onStart(request: ImageRequest) = Unit

    override fun onCancel(request: ImageRequest) = Unit

    override fun onError(
        request: ImageRequest,
        result: ErrorResult,
    ) = Unit
}
