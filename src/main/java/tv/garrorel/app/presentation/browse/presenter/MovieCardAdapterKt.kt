/*
 * Maps an image aspect ratio to the "see all" card drawables, and briefly shows the selected
 * drawable when a view-all card is clicked. The unselected and selected lookups handle the same
 * three ratios, and both fall back to the 2x3 images for any other value.
 */
@file:JvmName("MovieCardAdapterKt")

package tv.garrorel.app.presentation.browse.presenter

import android.widget.ImageView
import java.util.Timer
import java.util.TimerTask
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.ResourceDomainModel

/**
 * Unknown or empty ratios get the 2x3 image, the same fallback the selected lookup uses.
 */
fun getViewAllImageBasedOnAspectRatio(aspectRation: String): Int {
    return when (aspectRation) {
        "0-1x1" -> {
            R.drawable.see_all_1x1_unselected
        }

        "0-2x3" -> {
            R.drawable.see_all_2x3_unselected
        }

        "0-16x9" -> {
            R.drawable.see_all_16x9_unselected
        }

        else -> {
            R.drawable.see_all_2x3_unselected
        }
    }
}

private fun getSelectedViewAllImageBasedOnAspectRatio(aspectRation: String): Int {
    return when (aspectRation) {
        "0-1x1" -> {
            R.drawable.see_all_1x1_selector
        }

        "0-2x3" -> {
            R.drawable.see_all_2x3_selector
        }

        "0-16x9" -> {
            R.drawable.see_all_16x9_selector
        }

        else -> {
            R.drawable.see_all_2x3_selector
        }
    }
}

/**
 * Only view-all cards with a non-null ratio react. The selected image shows at once, and a
 * runnable posted to the view restores the unselected one 200 ms later.
 */
fun onViewAllCardClick(cardView: ImageView, card: ResourceDomainModel){
    if(card.style == "view_all" && card.imageAspectRatio != null){
        cardView.setImageResource(
            getSelectedViewAllImageBasedOnAspectRatio(
                card.imageAspectRatio ?: ""
            )
        )
        cardView.postDelayed({
                cardView.setImageResource(
                    getViewAllImageBasedOnAspectRatio(
                        card.imageAspectRatio ?: ""
                    )
                )
        }, 200)
    }
}
