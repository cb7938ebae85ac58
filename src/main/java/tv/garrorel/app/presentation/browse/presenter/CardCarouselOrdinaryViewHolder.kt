/*
 * Binds one ResourceDomainModel into a recycled video card in a carousel row. bind looks up the
 * card's watcher count in the supplied list, then picks either an on-image caption or a title
 * below the image based on showFooter. It sizes the card from a fixed width and the height
 * heightCalculate returns for the image aspect ratio, and loads the image with Coil. Last, it sets
 * the click handler and the live and free labels through showLabel. Because views are reused, most
 * branches set visibility in both directions.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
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

class CardCarouselOrdinaryViewHolder(
    val binding: PresenterVideoCardBinding,
    val imageHostAddress: String,
    val onCardClick: (itemData: ResourceDomainModel, cardPosition: Int) -> Unit,
    val heightCalculate: (Int, String) -> Int,
    val widthDisplay: Int
) : QPViewHolder(binding) {

    /**
     * Computed once per holder with integer division, e.g. a 1920 display gives 274.
     */
    val widthPixels: Int by lazy {
        // Card width is a seventh of the display width.
        widthDisplay / 7
    }

    fun bind(
        card: ResourceDomainModel,
        watchersList: List<WatchersCount>,
        watchersCountMinValue: Long
    ) {
        binding.apply {
            showCountLabel(countLinearLayout, card)

            // The first entry whose itemId matches wins; with no match the count is null.
            val watchCount = watchersList.find {
                it.itemId == card.id
            }?.count
            // The badge shows only when the count reaches the minimum and vcs converts to true,
            // e.g. minimum 10, count 25 and vcs "true" show it.
            watchCount?.let {
                countLinearLayout.isVisible = watchersCountMinValue <= it && card.vcs?.toBoolean() == true
            }

            val watchersCountText: String? = watchCount?.toShortString()
            // With no count the badge is hidden and the text reset to "0", so a reused view does
            // not keep the previous card's number.
            watchersCountText?.let {
                txtWatchCount.text = watchersCountText
            } ?: run {
                countLinearLayout.isVisible = false
                txtWatchCount.text = "0"
            }

            if (card.showFooter) {
                title.isVisible = false
                // Only the first character is upper-cased, in the default locale, so "news"
                // becomes "News"; a null name leaves the text null.
                cvOnImageTxt.text = card.localizedName?.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
                cvGradient.isVisible = true
                cvOnImageTxt.isVisible = true
            } else {
                // isInvisible keeps the gradient's layout space while hiding it.
                cvGradient.isInvisible = true
                cvOnImageTxt.isVisible = false
                title.text = card.localizedName?.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
                title.isVisible = true
                // The rating group appears only when the "v" rating equals "A".
                if (card.allRatings["v"] == "A") {
                    cvRateTxt.text = card.allRatings["v"] ?: ""
                    cvRateGroup.isVisible = true
                } else {
                    cvRateGroup.isVisible = false
                }
            }
            // With a null aspect ratio nothing is resized or loaded, so the size and image from an
            // earlier bind stay.
            card.imageAspectRatio?.let {
                // compute height based on aspect ratio
                if (card.style == "view_all") {
                    // heightCalculate returns a non-null Int, so the let block below always runs.
                    val containerHeight: Int? = heightCalculate.invoke(widthPixels, it)
                    containerHeight?.let { height ->
                        cardView.layoutParams.width = widthPixels
                        cardView.layoutParams.height = height
                        setCardBorder(parentConstraint, cardView.context, R.drawable.rounded_corners_card_background)
                        cardView.load(
                            getViewAllImageBasedOnAspectRatio(it)
                        ) {
                            listener(
                                onSuccess = { _, _ ->
                                    cardView.isVisible = true
                                    cvPremiumIc.isVisible = false
                                }
                            )
                        }
                        // Visibility is set right away, and again by the load listener once the
                        // image arrives.
                        cardView.isVisible = true
                        cvPremiumIc.isVisible = false
                    }
                } else {
                    if (card.containerType == "Collection") {
                        cvOnImageTxt.setTypeface(cvOnImageTxt.typeface, Typeface.BOLD)
                        cvOnImageTxt.maxLines = 2
                        cvOnImageTxt.isSingleLine = false
                        showPremiumLabel(cvPremiumIc, card, true)
                    } else {
                        showPremiumLabel(cvPremiumIc, card)
                    }
                    heightCalculate.invoke(widthPixels, it)?.let { height ->
                        cardView.layoutParams.width = widthPixels
                        cardView.layoutParams.height = height
                        setCardBorder(parentConstraint, cardView.context, R.drawable.rounded_corners_card_background)
                        // Only the "0-1x1" ratio gets the rounded foreground; it is cleared
                        // otherwise because views are reused.
                        if (card.imageAspectRatio == "0-1x1")
                            cardView.foreground =
                                ContextCompat.getDrawable(videoCardContainer.context, R.drawable.rounded_corners_card_foreground)
                        else
                            cardView.foreground = null

                        // For id 42, ratio "0-1x1" and width 274 this is the host followed by
                        // "42/0-1x1.jpg?width=274".
                        val urlPath =
                            imageHostAddress + card.id + "/" + it + ".jpg?width=" + widthPixels
                        cardView.load(urlPath) {
                            listener(
                                onSuccess = { _, _ ->
                                    cardView.isVisible = true
                                }
                            )
                        }
                    }
                }
            }
            // view_all cards run onViewAllCardClick before the shared callback; the position is
            // read when the click happens, not at bind time.
            videoCardContainer.setOnClickListener {
                if (card.style == "view_all") {
                    onViewAllCardClick(cardView, card)
                }
                onCardClick.invoke(card, bindingAdapterPosition)
            }

            showLabel(card)
        }
    }

    private fun showLabel(card: ResourceDomainModel) {
        binding.apply {
            tvLive.isVisible =
                isLiveEvent(card.upComingEventStartTime, card.upComingEventEndTime, card.type)
            // The free label is hidden for TVOD items in any letter case, even when they are
            // marked free.
            if (card.isFreeContent && !card.purchaseType.equals("TVOD", true)) {
                tvFree.isVisible = true
            } else {
                tvFree.isVisible = false
            }
        }
    }
}
