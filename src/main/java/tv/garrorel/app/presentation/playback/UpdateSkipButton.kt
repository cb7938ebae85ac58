/*
 * Shows, relabels or hides the skip button for the current playback time, checking the intro
 * window before the credits window. The first window that contains the time gets a click handler
 * that seeks to that window's end, a slide animation and a label, and then the method returns.
 * When neither window applies, the handler is cleared and the button is hidden.
 */
package tv.garrorel.app.presentation.playback

import android.animation.ObjectAnimator
import android.view.View

internal suspend fun PlayerActivity.updateSkipButton(
    currentTimeInWindowMs: Long,
    newPosition: Int
) {
    // Whole seconds, as the skip markers are compared against truncated playback time
    val sec: Float = (currentTimeInWindowMs / 1000).toFloat()
    viewModel.skipIntro?.let { skipIntro ->
        val st = skipIntro.mSt
        val ed = skipIntro.mEd

        // Both ends are exclusive: with st 60 and ed 90, 65 seconds is inside the window, but
        // exactly 60 or 90 falls through.
        if (!(st == null || ed == null)) {
            if (st < sec && ed > sec) {
                // Only the first tick inside the window binds the handler and runs the slide
                // animation; later ticks only refresh the text and visibility.
                if (!playerSkipBtn.hasOnClickListeners()) {
                    playerSkipBtn.setOnClickListener {
                        // The end marker times 1000 gives the seek target, e.g. 90 becomes 90000.
                        player?.seek((skipIntro.mEd!! * 1000).toLong())
                        viewModel.setAnaliticSkipIntroBtn()
                    }
                    val animator = ObjectAnimator.ofFloat(
                        playerSkipBtn, "translationX", newPosition.toFloat()
                    )
                    animator.duration = 500
                    animator.start()
                }
                playerSkipBtn.text = viewModel.getLocalizedMessage("skip_intro")
                playerSkipBtn.visibility = View.VISIBLE
                return
            }
        }
    }
    viewModel.getSkipCredit()?.let { skipCredit ->
        val st = skipCredit.mSt
        val ed = skipCredit.mEd

        if (!(st == null || ed == null)) {
            if (st < sec && ed > sec) {
                // Also rebinds when the label differs, so a handler left over from the intro is
                // replaced.
                if (!playerSkipBtn.hasOnClickListeners() ||
                    playerSkipBtn.text.toString() != viewModel.getLocalizedMessage("skip_credits")
                ) {
                    playerSkipBtn.setOnClickListener {
                        player?.seek((skipCredit.mEd!! * 1000).toLong())
                        viewModel.setAnaliticSkipCreditBtn()
                    }
                    val animator = ObjectAnimator.ofFloat(
                        playerSkipBtn, "translationX", newPosition.toFloat() + 140F
                    )
                    animator.duration = 500
                    animator.start()
                }
                playerSkipBtn.text = viewModel.getLocalizedMessage("skip_credits")
                // Credits become visible only when showSkipCredits is set; otherwise the
                // visibility is left unchanged.
                if (showSkipCredits) playerSkipBtn.visibility = View.VISIBLE
                return
            }
        }
    }
    if (playerSkipBtn.hasOnClickListeners()) {
        playerSkipBtn.setOnClickListener(null)
    }
    playerSkipBtn.visibility = View.GONE
}
