/*
 * Binds a CastDetailVm to the same video card layout used by other carousels, sized to a seventh
 * of the display width. A missing aspect ratio is written back into the model as "0-1x1" before
 * sizing. The image is then loaded asynchronously with Coil. Both the success and error callbacks
 * make the card and title visible, and an error swaps in a placeholder image. This holder sets no
 * click listener.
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
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.toShortString

class CardCarouselCastDetailViewHolder(
    val binding: PresenterVideoCardBinding,
    val imageHostAddress: String,
    val heightCalculate: (width: Int, aspectRatio: String) -> Int,
    val widthDisplay: Int,
) : QPViewHolder(binding) {
    /**
     * Integer division, so a 1920-pixel display gives 274, which is used for sizing and the URL
     * width query.
     */
    val widthPixels: Int by lazy {
        widthDisplay / 7
    }

    fun bind(
        card: CastDetailVm,
        watchersList: List<WatchersCount>,
        watchersCountMinValue: Long
    ) {
        // Mutates the model itself, so later binds of the same object see "0-1x1" as if it had
        // been supplied.
        if (card.aspectRatio == null) {
            card.aspectRatio = "0-1x1"
        }
        // The count text is always hidden here, even though it is still filled in below. Only
        // countLinearLayout follows the minimum, and unlike the banner holder it has no vcs check.
        binding.txtWatchCount.visibility = View.GONE
        binding.txtWatchCount.text = watchersList.find {
            it.itemId == card.id
        }?.count?.let {
            if (it >= watchersCountMinValue) {
                binding.countLinearLayout.visibility = View.VISIBLE
            } else {
                binding.countLinearLayout.visibility = View.GONE
            }
            it.toShortString()
        } ?: kotlin.run {
            binding.countLinearLayout.visibility = View.GONE
            "0"
        }

        card.aspectRatio?.let { imageAspectRatioString ->
            binding.title.text = card.name?.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
            }

            val heightPixels = heightCalculate(
                widthPixels,
                imageAspectRatioString,
            )
            binding.cardView.layoutParams.width = widthPixels
            binding.cardView.layoutParams.height = heightPixels
            // The border is applied to cardView itself rather than a parent container.
            setCardBorder(binding.cardView, 
                binding.cardView.context,
                R.drawable.corners_card_background,
            )

            val imageUrl =
                "${imageHostAddress}${card.id}/${card.aspectRatio}.jpg?width=$widthPixels"
            val imageLoader = Coil.imageLoader(binding.cardView.context)
            val request = ImageRequest.Builder(binding.cardView.context).data(imageUrl)
                .target(binding.cardView)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                    }

                    // The title is made visible only inside the load callbacks. On cancel, both
                    // the title and the card keep their previous visibility.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        binding.cardView.visibility = View.VISIBLE
                        binding.title.visibility = View.VISIBLE
                    }

                    // On failure the card shows the placeholder drawable over the corners
                    // background and becomes visible, so an empty cast card still appears in the
                    // row.
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        binding.apply {
                            cardView.setImageResource(R.drawable.bckg_empty_details_cast)
                            cardView.background =
                                ContextCompat.getDrawable(
                                    videoCardContainer.context,
                                    R.drawable.corners_card_background
                                )
                            title.visibility = View.VISIBLE
                            cardView.visibility = View.VISIBLE

                        }
                    }

                    override fun onCancel(request: ImageRequest) {
                    }
                })
            imageLoader.enqueue(request.build())

        }
    }

}
