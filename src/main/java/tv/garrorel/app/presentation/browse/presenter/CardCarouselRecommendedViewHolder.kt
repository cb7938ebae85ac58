/*
 * Binds one recommended card in a carousel row. It sets the watcher badge and chooses between a
 * caption over the image and a title below it. It sizes the card from a quarter of the display
 * width and loads either a local view-all drawable or a remote image. Height comes from the
 * injected heightCalculate function. Clicks reach onCardClick with the adapter position, and
 * view_all cards go through onViewAllCardClick first.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.View
import androidx.core.content.ContextCompat
import coil.load
import java.util.Locale
import tv.garrorel.app.R
import tv.garrorel.app.databinding.PresenterVideoCardBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.showCountLabel
import tv.garrorel.app.domain.util.showPremiumLabel
import tv.garrorel.app.domain.util.toShortString
import tv.garrorel.app.presentation.utils.isLiveEvent

class CardCarouselRecommendedViewHolder(
    val binding: PresenterVideoCardBinding,
    val imageHostAddress: String,
    val onCardClick: (card: ResourceDomainModel, position: Int) -> Unit,
    val heightCalculate: (Int, String) -> Int,
    val widthDisplay: Int
) : QPViewHolder(binding) {

    /**
     * Computed once on first use: a display width of 1920 gives 480.
     */
    val widthPixels by lazy { widthDisplay / 4 }
    fun bind(card: ResourceDomainModel, watchersList: List<WatchersCount>, watchersCountMinValue: Long) {
        showCountLabel(binding.countLinearLayout, card)

        // The badge count is the entry whose itemId equals card.id, or null if none matches.
        val count = watchersList.find { it.itemId == card.id }?.count
        count?.let {
            // Shows the badge only when the count reaches the minimum and vcs reads "true" (case
            // ignored), so with a minimum of 10 a count of 5 hides it.
            binding.countLinearLayout.visibility = if (it >= watchersCountMinValue && card.vcs?.toBoolean() == true) View.VISIBLE else View.GONE
        }
        // A missing count shows "0" and hides the badge, overriding what showCountLabel set.
        binding.txtWatchCount.text = count?.let { it.toShortString() } ?: run {
            binding.countLinearLayout.visibility = View.GONE
            "0"
        }

        // Footer mode puts the name over the image with a gradient. Otherwise the gradient goes
        // INVISIBLE, still taking layout space, and the title shows below.
        if (card.showFooter) {
            binding.title.visibility = View.GONE
            // Capitalizes only a lowercase first letter using the default locale, and a null name
            // leaves the text null.
            binding.cvOnImageTxt.text = card.localizedName?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.getDefault()
                ) else it.toString()
            }
            binding.cvOnImageTxt.visibility = View.VISIBLE
            binding.cvGradient.visibility = View.VISIBLE
        } else {
            binding.cvGradient.visibility = View.INVISIBLE
            binding.cvOnImageTxt.visibility = View.GONE
            binding.title.text = card.localizedName?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.getDefault()
                ) else it.toString()
            }
            binding.title.visibility = View.VISIBLE
            // The rating group appears only when the "v" rating is exactly "A".
            if (card.allRatings["v"] == "A") {
                binding.cvRateTxt.text = card.allRatings["v"]
                binding.cvRateGroup.visibility = View.VISIBLE
            } else {
                binding.cvRateGroup.visibility = View.GONE
            }
        }

        // With a null aspect ratio, the card gets no sizing, no image and no labels.
        card.imageAspectRatio?.let {
            // this is for view all card.style
            if (card.style == "view_all") { // local drawable picked by aspect ratio instead of a remote image
                // View-all cards use the same width and ratio for height, but show a local
                // drawable and hide the premium icon once it loads.
                val height = heightCalculate(widthPixels, it)
                binding.cardView.layoutParams.width = widthPixels
                binding.cardView.layoutParams.height = height
                setCardBorder(binding.parentConstraint, binding.cardView.context, R.drawable.rounded_corners_card_background)
                val image = getViewAllImageBasedOnAspectRatio(it)
                binding.cardView.load(image) {
                    listener(onSuccess = { _, _ ->
                        binding.cardView.visibility = View.VISIBLE
                        binding.cvPremiumIc.visibility = View.GONE
                    })
                }
            } else {
                val height = heightCalculate(widthPixels, it)
                binding.cardView.layoutParams.width = widthPixels
                binding.cardView.layoutParams.height = height
                setCardBorder(binding.parentConstraint, binding.cardView.context,R.drawable.rounded_corners_card_background)
                // Only the "0-1x1" ratio gets the rounded foreground; any other ratio clears it,
                // so a rebound view drops an earlier foreground.
                if(card.imageAspectRatio == "0-1x1")
                    binding.cardView.foreground = ContextCompat.getDrawable(binding.videoCardContainer.context,R.drawable.rounded_corners_card_foreground)
                else
                    binding.cardView.foreground = null
                binding.title.text = card.localizedName?.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
                // For id 42, ratio "0-1x1" and width 480, the URL is the host followed by
                // "42/0-1x1.jpg?width=480".
                val image = imageHostAddress + "${card.id}/${card.imageAspectRatio}.jpg?width=$widthPixels"
                binding.cardView.load(image) {
                    listener(onSuccess = { _, _ ->
                        binding.cardView.visibility = View.VISIBLE
                        if (!card.showFooter) binding.title.visibility = View.VISIBLE
                    })
                }
                showLabel(card)
                showPremiumLabel(binding.cvPremiumIc, card)
            }
        }

        binding.videoCardContainer.setOnClickListener {
            if (card.style == "view_all") {
                onViewAllCardClick(binding.cardView, card)
            }
            // Runs for every card, including view_all after its own handler.
            onCardClick(card, bindingAdapterPosition)
        }

    }

    private fun showLabel(card: ResourceDomainModel) {
        // The live tag follows isLiveEvent on the event start time, end time and type.
        binding.tvLive.visibility = if (
            isLiveEvent(
                card.upComingEventStartTime,
                card.upComingEventEndTime,
                card.type
            )
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A null purchaseType counts as not TVOD, so free content with no purchase type still
        // shows the free tag.
        if (card.isFreeContent && !card.purchaseType.equals("TVOD", ignoreCase = true)) {
            binding.tvFree.visibility = View.VISIBLE
        } else {
            binding.tvFree.visibility = View.GONE
        }
    }

}
