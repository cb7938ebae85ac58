/*
 * Binds one resource card into a round tile inside a carousel. It sets the watcher-count badge,
 * then the square, circle-cropped image loaded through Coil, then the live and free labels, and
 * finally the click handler. The tile size is derived once from the display width and is used both
 * for the view bounds and for the requested image width. Clicks report the card together with the
 * holder's adapter position at the moment of the click.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.View
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.CircleCropTransformation
import tv.garrorel.app.R
import tv.garrorel.app.databinding.PresenterVideoCardBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.showCountLabel
import tv.garrorel.app.domain.util.toShortString
import tv.garrorel.app.presentation.utils.isLiveEvent

class CardCarouselRoundedViewHolder(
    val binding: PresenterVideoCardBinding, val imageHostAddress: String,
    val onCardClick: (card: ResourceDomainModel, position: Int) -> Unit, val heightCalculate: (Int, String) -> Int, val widthDisplay: Int) : QPViewHolder(binding) {

    /**
     * Computed lazily once per holder, so the tile is always square at a seventh of the display
     * width; for example a widthDisplay of 1920 gives 274.
     */
    val widthPixels: Int by lazy { widthDisplay / 7 }

    fun bind(card: ResourceDomainModel, watchersList: List<WatchersCount>, watchersCountMinValue: Long) {
        binding.apply {
            showCountLabel(countLinearLayout, card)
            // The first watcher entry whose itemId matches the card id wins. The badge shows only
            // when that count reaches watchersCountMinValue and vcs converts to true. A missing
            // entry or null count hides the badge and sets the text to "0".
            txtWatchCount.text = watchersList.firstOrNull { it.itemId == card.id }?.count?.let { wc ->
                countLinearLayout.visibility =
                    if (wc >= watchersCountMinValue && card.vcs?.toBoolean() == true) View.VISIBLE else View.GONE
                wc.toShortString()
            } ?: run {
                countLinearLayout.visibility = View.GONE
                "0"
            }

            // With a null aspect ratio the whole image block is skipped, so the size, border and
            // image already on these views stay as they were.
            card.imageAspectRatio?.let { aspectRatio ->
                cvPremiumIc.visibility = View.GONE
                cvOnImageTxt.visibility = View.GONE

                cardView.layoutParams.width = widthPixels
                cardView.layoutParams.height = widthPixels

                setCardBorder(parentConstraint, cardView.context, R.drawable.circular_card_background)

                // The aspect ratio is used directly as the file name, and widthPixels is requested
                // as the width, for example id 42 gives "42/<ratio>.jpg?width=274".
                val imagePath =
                    imageHostAddress + card.id + "/" + aspectRatio + ".jpg?width=" + widthPixels

                val imageLoader = Coil.imageLoader(cardView.context)
                val request =
                    ImageRequest.Builder(cardView.context)
                        .data(imagePath)
                        .target(cardView)
                        .transformations(CircleCropTransformation())
                        .listener(object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {
                                // No-op
                            }

                            override fun onCancel(request: ImageRequest) {
                                // No-op
                            }

                            // The card view is made visible only on success; cancel and error
                            // leave its visibility unchanged.
                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                cardView.visibility = View.VISIBLE
                            }

                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                // No-op
                            }
                        })
                        .build()
                imageLoader.enqueue(request)
            }

            showLabel(card)

            binding.videoCardContainer.setOnClickListener {
                // bindingAdapterPosition is read when the click happens, not at bind time, so the
                // position reported matches the holder's position at that moment.
                onCardClick(card, bindingAdapterPosition)
            }
        }
    }

    /**
     * The free label is hidden for TVOD purchases in any letter case, such as "tvod", even when
     * the content is marked free.
     */
    private fun showLabel(card: ResourceDomainModel) {
        binding.tvLive.visibility = if (
            isLiveEvent(card.upComingEventStartTime, card.upComingEventEndTime, card.type)
        ) View.VISIBLE else View.GONE
        binding.tvFree.visibility = if (
            card.isFreeContent && !card.purchaseType.equals("TVOD", ignoreCase = true)
        ) View.VISIBLE else View.GONE
    }
}
