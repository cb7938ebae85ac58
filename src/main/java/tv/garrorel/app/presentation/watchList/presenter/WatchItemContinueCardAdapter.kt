/*
 * Renders a list of continue-watching cards, each sized to a quarter of the screen width, with an
 * image loaded by Coil, a title, a playback progress bar and live, free and premium labels.
 * onCreateViewHolder inflates the card, wires its focus handling and free-label text, and
 * onBindViewHolder passes the item at that position to the holder's bind. bind computes the size,
 * builds the image URL, queues the load and sets the click callback.
 */
package tv.garrorel.app.presentation.watchList.presenter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.Locale
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ContinueVideoCardBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.showPremiumLabel
import tv.garrorel.app.presentation.utils.isLiveEvent
import tv.garrorel.app.presentation.utils.image.ImageSize

/**
 * list is read directly by position and for the count, and textFree is written into every card's
 * free label when its holder is created.
 */
class WatchItemContinueCardAdapter(
    val list: List<ResourceDomainModel>,
    val imageHostAddress: String,
    val textFree: String,
    val itemClick: (data: ResourceDomainModel) -> Unit,
) : RecyclerView.Adapter<WatchItemContinueCardAdapter.WatchItemContinueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchItemContinueViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ContinueVideoCardBinding.inflate(layoutInflater, parent, false)

        // Make the parent view focusable programmatically
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        // Set once per holder because the text is the same for all cards; showLabel later only
        // toggles the label's visibility.
        binding.tvFree.text = textFree
        // Focus is tracked on the inner container but mirrored as the root's selected state, so
        // the root's selected-state styling follows the container's focus.
        binding.container.setOnFocusChangeListener { _, hasFocus ->
            binding.root.isSelected = hasFocus
        }

        return WatchItemContinueViewHolder(binding, imageHostAddress, itemClick)
    }

    override fun onBindViewHolder(holder: WatchItemContinueViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class WatchItemContinueViewHolder(
        private val binding: ContinueVideoCardBinding,
        val imageHostAddress: String,
        val itemClick: (data: ResourceDomainModel) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        @OptIn(ExperimentalStdlibApi::class)
        fun bind(card: ResourceDomainModel) = with(binding) {
            // hide play button
            playIcon.visibility = View.GONE
            // Derived from the physical screen width, e.g. a 1920-pixel-wide display gives 480;
            // the same value is the URL's width parameter and the card's layout width.
            val cardViewImageSize = Resources.getSystem().displayMetrics.widthPixels / 4
            // With a null aspect ratio no image is requested and the title, size and progress are
            // left as they were; only the labels and click listener below are updated.
            card.imageAspectRatio?.let { imageAspectRatio ->
                val url =
                    imageHostAddress + card.id + "/" + card.imageAspectRatio + ".jpg?width=" + cardViewImageSize
                // A null localizedName sets the title text to null; otherwise only the first
                // character is title-cased using the device's default locale.
                title.text = card.localizedName?.replaceFirstChar {
                    if (it.isLowerCase()) {
                        it.titlecase(Locale.getDefault())
                    } else {
                        it.toString()
                    }
                }

                // The height is set before loading so the card keeps its space while the image is
                // fetched.
                val height = ImageSize().heightCalculate(cardViewImageSize, imageAspectRatio)

                cardView.layoutParams.width = cardViewImageSize
                cardView.layoutParams.height = height
                val imgLoader = Coil.imageLoader(cardView.context)
                val builder = ImageRequest.Builder(cardView.context).data(
                    url,
                ).target(cardView)
                // Only onSuccess does anything; on error or cancel the card keeps the computed
                // fixed height.
                builder.listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {}

                    override fun onError(
                        request: ImageRequest,
                        result: ErrorResult,
                    ) {
                    }

                    override fun onCancel(request: ImageRequest) {}

                    override fun onSuccess(
                        request: ImageRequest,
                        result: SuccessResult,
                    ) {
                        // After a successful load the height switches to wrap content so the view
                        // fits the drawable, and the card and title are made visible here.
                        cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        cardView.visibility = View.VISIBLE
                        title.visibility = View.VISIBLE
                    }
                })
                imgLoader.enqueue(builder.build())

                setCardBorder(parentConstraint, cardView.context, R.drawable.rounded_corners_card_background)
                // The bar's fill is offsetPosition out of runningTime, e.g. 600 of 1200 shows
                // half; an offset of zero or less hides the bar.
                if (card.offsetPosition > 0) {
                    progress.max = card.runningTime
                    progress.progress = card.offsetPosition
                    progress.visibility = View.VISIBLE
                } else {
                    progress.visibility = View.GONE
                }
            }

            showLabel(card)
            showPremiumLabel(cvPremiumIc, card)

            // The listener is set again on each bind so a recycled holder reports the card it
            // currently shows.
            container.setOnClickListener {
                itemClick.invoke(card)
            }
        }
        private fun showLabel(card: ResourceDomainModel) {
            binding.tvLive.visibility = if (isLiveEvent(card.upComingEventStartTime, card.upComingEventEndTime, card.type)) View.VISIBLE else View.GONE
            // The free label shows only when the content is free and its purchase type is not
            // TVOD, compared ignoring case.
            if (card.isFreeContent && !card.purchaseType.equals("TVOD", true)) binding.tvFree.visibility = View.VISIBLE else binding.tvFree.visibility = View.GONE
        }
    }
}
