/*
 * Shows the up-next card over the player. Each call first hides all up-next views. A null item
 * only cancels the countdown; otherwise the card is filled, a five-second countdown starts and the
 * thumbnail is requested. The title reappears only once the thumbnail loads, and a click hands the
 * item to the view model the same way the countdown's finish does.
 */
package tv.garrorel.app.presentation.playback

import android.content.res.Resources
import androidx.core.view.isVisible
import coil.imageLoader
import coil.request.ImageRequest
import java.util.Locale
import tv.garrorel.app.domain.model.ResourceDomainModel

internal suspend fun PlayerActivity.showUpNext(domainModel: ResourceDomainModel?) {
    cardView.isVisible = false
    cardTitle.isVisible = false
    upNextTitle.isVisible = false
    cdIconPlay.isVisible = false
    playerUpnextContainer.isVisible = false
    if (domainModel == null) {
        countDownTimer?.cancel()
        return
    }
    hideControls()
    val imageHost = viewModel.getImageHostUrl()
    val localizedMessage = viewModel.getLocalizedMessage("recommendations.up_next_in")
    // The timer is stored so that a later null call or a click on the card can cancel it.
    countDownTimer = UpNextCountDownTimer(this, localizedMessage, domainModel).start()
    tvFree.text = viewModel.getLocalizedMessage("tag_free")
    tvFree.isVisible = domainModel.isFreeContent && !domainModel.purchaseType.equals("TVOD", true)
    cardTitle.text =
        domainModel.localizedName?.let {
            // Only a lowercase first letter is uppercased, so "weekend" becomes "Weekend". An
            // empty name stays empty, and a null name leaves the title null.
            if (it.isNotEmpty()) it[0].takeIf(Char::isLowerCase).let { char ->
                char?.titlecase(
                    Locale.getDefault(),
                ) ?: it[0].toString()
            } + it.substring(1) else it
        }
    cardView.isFocusable = true
    cardView.isFocusableInTouchMode = true
    // This is a fifth of the screen width: a 1920 px screen gives 384, which is sent as the image
    // width.
    val width = Resources.getSystem().displayMetrics.widthPixels / 5
    val thumbnailUrl = "$imageHost${domainModel.id}/0-16x9.jpg?width=$width"
    cardView.context.imageLoader.enqueue(
        ImageRequest.Builder(cardView.context).data(thumbnailUrl).target(cardView).apply {
            listener(UpNextImageListener(this@showUpNext))
        }.build(),
    )
    if (!domainModel.isFreeContent) {
        cvPremiumIc.outlineProvider = UpNextOutlineProvider()
        cvPremiumIc.clipToOutline = true
        cvPremiumIc.isVisible = false
    } else {
        cvPremiumIc.isVisible = false
    }
    cardView.setOnClickListener {
        // Cancelling first keeps the countdown's onFinish from handing the same item over a second
        // time.
        countDownTimer?.cancel()
        domainModel.isUpNext = true
        upNextCount++
        domainModel.upNextCount = upNextCount
        playbackProgressCountDownTimer?.cancel()
        viewModel.onUpnextClick(domainModel)
        ivReplay.isVisible = false
        ivPlayPause.isVisible = true
        cardView.isVisible = false
        cardTitle.isVisible = false
        upNextTitle.isVisible = false
        cdIconPlay.isVisible = false
        playerUpnextContainer.isVisible = false
    }
    cardView.isVisible = true
    upNextTitle.isVisible = true
    cdIconPlay.isVisible = true
    playerUpnextContainer.isVisible = true
    showSkipCredits = false
    cardView.requestFocus()
}
