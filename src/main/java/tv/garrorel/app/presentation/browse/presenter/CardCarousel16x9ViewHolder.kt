/*
 * Binds one ResourceDomainModel to a video card in a carousel row, setting the watcher count
 * badge, title, rating badge, card size and image, the click handler, and the live and free
 * labels. The card width is one fifth of the display width, and the height comes from the injected
 * heightCalculate using the card's aspect ratio string. Cards styled "view_all" load their image
 * through getViewAllImageBasedOnAspectRatio and hide the premium icon. Other cards build the image
 * URL from the host, the id and the aspect ratio, then show the premium label.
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

class CardCarousel16x9ViewHolder(
    val binding: PresenterVideoCardBinding,
    val imageHostAddress: String,
    val onCardClick: (ResourceDomainModel, Int) -> Unit,
    val heightCalculate: (Int, String) -> Int,
    val widthDisplay: Int,
) : QPViewHolder(binding) {

    /**
     * Computed once per holder using integer division, so a widthDisplay of 1920 gives 384.
     */
    val widthPixels by lazy {
        widthDisplay / 5
    }

    fun bind(card: ResourceDomainModel, watchersList: List<WatchersCount>, watchersCountMinValue: Long) {
        val constraintLayout = binding.countLinearLayout
        showCountLabel(constraintLayout, card)
        binding.apply {
            // Uses the watcher entry whose itemId equals card.id. If one is found, the badge shows
            // only when the count reaches watchersCountMinValue and card.vcs parses as true. If
            // none is found, the badge is hidden and the text is "0". Either way, any visibility
            // that showCountLabel set on the layout is replaced here.
            txtWatchCount.text = watchersList.find { it.itemId == card.id }?.count?.also { watchersCountRawValue ->
                constraintLayout.visibility =
                    if (watchersCountRawValue >= watchersCountMinValue && card.vcs?.toBoolean() == true) View.VISIBLE else View.GONE
            }?.toShortString() ?: kotlin.run {
                binding.countLinearLayout.visibility = View.GONE
                "0"
            }

            cvOnImageTxt.visibility = View.GONE

            // Capitalises only the first character using the default locale. A null name leaves
            // the title text null.
            title.text = card.localizedName?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
            title.visibility = View.VISIBLE

            // The rating group shows only when the rating under key "v" is exactly "A". A missing
            // key or any other value hides it.
            if(card.allRatings["v"] == "A"){
                cvRateTxt.text = card.allRatings["v"]
                cvRateGroup.visibility = View.VISIBLE
            }
            else{
                cvRateGroup.visibility = View.GONE
            }

            // When the aspect ratio is null, this whole block is skipped, so the card keeps the
            // size and image it had before.
            card.imageAspectRatio?.run {
                if (card.style.equals("view_all")) {
                    val height = heightCalculate(widthPixels, this)
                    cardView.layoutParams.width = widthPixels
                    cardView.layoutParams.height = height

                    setCardBorder(
                        parentConstraint,
                        cardView.context,
                        R.drawable.rounded_corners_card_background
                    )

                    cardView.load(getViewAllImageBasedOnAspectRatio(this)) {
                        listener(
                            onSuccess = { _, _ ->
                                cardView.visibility = View.VISIBLE
                                binding.cvPremiumIc.visibility = View.GONE
                            }
                        )
                    }
                } else {
                    val height = heightCalculate(widthPixels, this)

                    cardView.layoutParams.width = widthPixels
                    cardView.layoutParams.height = height

                    setCardBorder(
                        parentConstraint,
                        cardView.context,
                        R.drawable.rounded_corners_card_background
                    )

                    // The foreground is cleared in the other branch so that a reused view does not
                    // keep the rounded overlay from an earlier card.
                    if (card.imageAspectRatio == "0-1x1") {
                        cardView.foreground = ContextCompat.getDrawable(
                            binding.videoCardContainer.context,
                            R.drawable.rounded_corners_card_foreground
                        )
                    } else {
                        cardView.foreground = null
                    }

                    // Inside the template, $this ends before ".jpg". For id 42, ratio "0-1x1" and
                    // width 384, this yields imageHostAddress followed by
                    // "42/0-1x1.jpg?width=384".
                    val url = "$imageHostAddress${card.id}/$this.jpg?width=$widthPixels"
                    cardView.load(url) {
                        listener(
                            onSuccess = { _, _ ->
                                cardView.visibility = View.VISIBLE
                            }
                        )
                    }

                    showPremiumLabel(binding.cvPremiumIc, card)
                }
            }

            // For "view_all" cards, both handlers run, with onViewAllCardClick first. The position
            // is read at click time, not at bind time.
            binding.videoCardContainer.setOnClickListener {
                if (card.style.equals("view_all")) {
                    onViewAllCardClick(cardView, card)
                }
                onCardClick(card, bindingAdapterPosition)
            }
            showLabel(card)
        }
    }

    private fun showLabel(card: ResourceDomainModel) {
        binding.apply {
            tvLive.visibility =
                if (isLiveEvent(card.upComingEventStartTime, card.upComingEventEndTime, card.type)) View.VISIBLE else View.GONE

            // A null purchaseType does not equal "TVOD", so free content with no purchase type
            // still shows the free label.
            if (card.isFreeContent && !card.purchaseType.equals("TVOD", ignoreCase = true)) {
                tvFree.visibility = View.VISIBLE
            } else {
                tvFree.visibility = View.GONE
            }
        }
    }
}
