/*
 * Binds a ResourceDomainModel to a video card view: the watcher-count label, the title, an
 * optional rating badge, the card size, the image and the click action. The card width is always a
 * quarter of the display width, and the height comes from heightCalculate using the card's
 * aspect-ratio string. The title is drawn either over the image on a gradient or below it,
 * depending on showFooter. Cards whose style is "view_all" take a separate image path, and only
 * other cards get the live, free and premium labels. Image loading runs asynchronously through
 * Coil, and the success callback changes visibility after bind has returned.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.View
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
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

class CardCarouselBannerViewHolder(
    val binding: PresenterVideoCardBinding,
    val imageHostAddress: String,
    val onCardClick: (ResourceDomainModel, Int) -> Unit,
    val heightCalculate: (width: Int, aspectRatio: String) -> Int,
    val widthDisplay: Int,
) : QPViewHolder(binding) {
    /**
     * Computed once per holder by integer division, so a 1920-pixel display gives 480; the same
     * width is used for sizing and as the width query in the image URL.
     */
    val widthPixels: Int by lazy {
        widthDisplay / 4
    }

    fun bind(
        card: ResourceDomainModel,
        watchersList: List<WatchersCount>,
        watchersCountMinValue: Long
    ) {
        binding.apply {
            // The count layout's visibility is assigned again just below, so those assignments
            // take effect over any visibility this call sets on the same layout.
            showCountLabel(countLinearLayout, card)
            // The count layout is shown only when the count reaches watchersCountMinValue and vcs
            // converts to true. With a minimum of 100, a count of 250 shows it and 50 hides it,
            // but the text is still set. With no matching entry or a null count, the layout is
            // hidden and the text becomes "0".
            txtWatchCount.text =
                watchersList.find { it.itemId == card.id }?.count?.let {
                    if (it >= watchersCountMinValue && card.vcs?.toBoolean() == true) {
                        countLinearLayout.visibility = View.VISIBLE
                    } else {
                        countLinearLayout.visibility = View.GONE
                    }
                    it.toShortString()
                } ?: kotlin.run {
                    countLinearLayout.visibility = View.GONE
                    "0"
                }

            if (card.showFooter) {
                title.visibility = View.GONE
                // Upper-cases only the first character using the default locale, and a null name
                // leaves the text null.
                cvOnImageTxt.text = card.localizedName?.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
                }
                cvGradient.visibility = View.VISIBLE
                cvOnImageTxt.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the gradient's space in the layout, while the overlay text is
                // removed with GONE.
                cvGradient.visibility = View.INVISIBLE
                cvOnImageTxt.visibility = View.GONE
                title.text = card.localizedName?.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
                }
                title.visibility = View.VISIBLE
                // The rating badge appears only when the "v" rating is exactly "A", and any other
                // value, or no value, hides it.
                if (card.allRatings["v"] == "A") {
                    cvRateTxt.text = card.allRatings["v"]
                    cvRateGroup.visibility = View.VISIBLE
                } else {
                    cvRateGroup.visibility = View.GONE
                }
            }

            // With a null aspect ratio, no sizing, border, image request or labels are applied for
            // this bind.
            card.imageAspectRatio?.let { imageAspectRatioString ->
                if (card.style == "view_all") {

                    val heightPixels = heightCalculate(
                        widthPixels,
                        imageAspectRatioString,
                    )
                    cardView.layoutParams.width = widthPixels
                    cardView.layoutParams.height = heightPixels

                    setCardBorder(parentConstraint, 
                        cardView.context,
                        R.drawable.rounded_corners_card_background,
                    )
                    // On a successful load the premium icon is hidden, and this branch never calls
                    // showPremiumLabel.
                    val imageUrl = getViewAllImageBasedOnAspectRatio(imageAspectRatioString)
                    val imageLoader = Coil.imageLoader(cardView.context)
                    val request =
                        ImageRequest.Builder(cardView.context).data(imageUrl).target(cardView)
                            .listener(object : ImageRequest.Listener {
                                override fun onStart(request: ImageRequest) {
                                }

                                override fun onSuccess(
                                    request: ImageRequest,
                                    result: SuccessResult,
                                ) {
                                    cardView.visibility = View.VISIBLE
                                    cvPremiumIc.visibility = View.GONE
                                }

                                override fun onError(
                                    request: ImageRequest,
                                    result: ErrorResult,
                                ) {
                                }

                                override fun onCancel(request: ImageRequest) {
                                }
                            })
                    imageLoader.enqueue(request.build())
                } else {

                    val heightPixels = heightCalculate(
                        widthPixels,
                        imageAspectRatioString,
                    )
                    cardView.layoutParams.width = widthPixels
                    cardView.layoutParams.height = heightPixels

                    // Lets the overlay title wrap to at most two lines of at most 10 ems at 15 sp.
                    cvOnImageTxt.isSingleLine = false
                    cvOnImageTxt.maxLines = 2
                    cvOnImageTxt.maxEms = 10
                    cvOnImageTxt.textSize = 15f

                    setCardBorder(parentConstraint, 
                        cardView.context,
                        R.drawable.rounded_corners_card_background
                    )
                    // Only the "0-1x1" ratio gets the rounded foreground. Other ratios clear it,
                    // so a reused holder does not keep the previous card's foreground.
                    if (card.imageAspectRatio == "0-1x1") {
                        cardView.foreground =
                            ContextCompat.getDrawable(
                                videoCardContainer.context,
                                R.drawable.rounded_corners_card_foreground
                            )
                    } else {
                        cardView.foreground = null
                    }
                    // For id 42, ratio "0-16x9" and width 480, the URL ends in
                    // "42/0-16x9.jpg?width=480" after the host prefix.
                    val imageUrl =
                        "${imageHostAddress}${card.id}/$imageAspectRatioString.jpg?width=$widthPixels"
                    val imageLoader =
                        Coil.imageLoader(cardView.context)
                    val request =
                        ImageRequest.Builder(cardView.context).data(imageUrl).target(cardView)
                            .listener(object : ImageRequest.Listener {
                                override fun onStart(request: ImageRequest) {
                                }

                                override fun onSuccess(
                                    request: ImageRequest,
                                    result: SuccessResult
                                ) {
                                    cardView.visibility = View.VISIBLE
                                    cvGradient.visibility = View.VISIBLE
                                }

                                override fun onError(
                                    request: ImageRequest,
                                    result: ErrorResult
                                ) {
                                }

                                override fun onCancel(request: ImageRequest) {
                                }
                            })
                    imageLoader.enqueue(request.build())
                    // These labels run right after the request is enqueued, without waiting for
                    // the image to load.
                    showLabel(card)
                    showPremiumLabel(cvPremiumIc, card)
                }
            }
        }
        // Each bind replaces the listener. For "view_all" cards, onViewAllCardClick runs before
        // onCardClick. The position is read at click time, not at bind time.
        binding.videoCardContainer.setOnClickListener {
            if (card.style == "view_all") {
                onViewAllCardClick(binding.cardView, card)
            }
            onCardClick(card, bindingAdapterPosition)
        }
    }

    /**
     * Both labels are set on every call, so a reused holder does not keep a badge from a previous
     * card.
     */
    private fun showLabel(card: ResourceDomainModel) {
        if (isLiveEvent(
                card.upComingEventStartTime,
                card.upComingEventEndTime,
                card.type
            )
        ) {
            binding.tvLive.visibility = View.VISIBLE
        } else {
            binding.tvLive.visibility = View.GONE
        }
        // The comparison ignores case. A null purchaseType is not equal to "TVOD", so free content
        // with no purchase type still shows the free label.
        if (card.isFreeContent && !card.purchaseType.equals("TVOD", true)) {
            binding.tvFree.visibility = View.VISIBLE
        } else {
            binding.tvFree.visibility = View.GONE
        }
    }

}
