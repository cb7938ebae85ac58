/*
 * Shows up to 20 resource cards in a RecyclerView, each bound by the nested view holder. A card's
 * image URL combines the host address, id, aspect ratio and a quarter of the screen width, and
 * Coil loads it into the card view. Binding also sets the title, border, channel foreground and
 * the live, free and premium labels, and sends container clicks to itemClick.
 */
package tv.garrorel.app.presentation.watchList.presenter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import java.util.Locale
import tv.garrorel.app.R
import tv.garrorel.app.databinding.PresenterVideoCardBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.showPremiumLabel
import tv.garrorel.app.presentation.utils.image.ImageSize
import tv.garrorel.app.presentation.utils.isLiveEvent

class WatchItemCardAdapter(
    val list: List<ResourceDomainModel>,
    val imageHostAddress: String,
    val textFree: String,
    val itemClick: (ResourceDomainModel) -> Unit,
) : RecyclerView.Adapter<WatchItemCardAdapter.WatchItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchItemViewHolder {
        val view =
            PresenterVideoCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        view.root.isFocusable = true
        view.root.isFocusableInTouchMode = true
        // The free label text is the same for every card, so it is set once per created holder
        // rather than on every bind.
        view.tvFree.text = textFree
        // Mirrors the container's focus onto the root's selected state, so selected-state
        // drawables follow focus.
        view.videoCardContainer.setOnFocusChangeListener { _, hasFocus ->
            view.root.isSelected = hasFocus
        }

        return WatchItemViewHolder(view, imageHostAddress, itemClick)
    }

    override fun onBindViewHolder(holder: WatchItemViewHolder, position: Int) {
        val card = list[position]
        holder.bind(card)
    }

    /**
     * Caps the count at 20: a list of 35 shows its first 20 cards, a list of 12 shows all 12, and
     * items past index 19 are never bound.
     */
    override fun getItemCount(): Int {
        if (list.size <= 20) {
            return list.size
        }
        return 20
    }

    class WatchItemViewHolder(
        private val binding: PresenterVideoCardBinding,
        val imageHostAddress: String,
        val itemClick: (ResourceDomainModel) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(card: ResourceDomainModel) {
            if (card.imageAspectRatio != null) {
                // Uses a quarter of the device's full screen width from system resources, e.g.
                // 1920 px gives 480.
                val width = Resources.getSystem().displayMetrics.widthPixels / 4
                // For width 480 the URL is imageHostAddress, then the id, a slash, the aspect
                // ratio and ".jpg?width=480".
                val imageUrl = imageHostAddress +
                        card.id + "/" + card.imageAspectRatio + ".jpg?width=" + width
                binding.title.text = card.localizedName
                    ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                binding.countLinearLayout.visibility = View.GONE

                // The fixed height sizes the card before the image arrives; the !! holds because
                // null was ruled out above.
                val height =
                    ImageSize().heightCalculate(width, card.imageAspectRatio!!)
                binding.cardView.layoutParams.width = width
                binding.cardView.layoutParams.height = height

                val cardView = binding.cardView
                val imageLoader = Coil.imageLoader(cardView.context)
                val request = ImageRequest.Builder(cardView.context)
                    .data(imageUrl)
                    .target(cardView)

                // Only a successful load resets the height to WRAP_CONTENT and makes the card and
                // title visible; a failed load leaves size and visibility as they were.
                request.listener(
                    onSuccess = { _, _ ->
                        binding.cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        binding.cardView.visibility = View.VISIBLE
                        binding.title.visibility = View.VISIBLE

                    }
                )
                imageLoader.enqueue(request.build())


                setCardBorder(
                    binding.parentConstraint,
                    context = binding.cardView.context,
                    R.drawable.rounded_corners_card_background
                )

                // Non-channel cards get the foreground cleared so a recycled view does not keep a
                // channel overlay.
                if (card.type == "channel") {
                    binding.cardView.foreground = ContextCompat.getDrawable(
                        binding.videoCardContainer.context,
                        R.drawable.rounded_corners_card_foreground
                    )
                } else {
                    binding.cardView.foreground = null
                }
                showLabel(card)
                showPremiumLabel(binding.cvPremiumIc, card)
            }
            binding.videoCardContainer.setOnClickListener {
                itemClick(card)
            }
        }

        private fun showLabel(card: ResourceDomainModel) {
            binding.tvLive.visibility =
                if (isLiveEvent(
                        card.upComingEventStartTime,
                        card.upComingEventEndTime,
                        card.type
                    )
                )
                    View.VISIBLE
                else
                    View.GONE
            // Free shows only for free content whose purchase type isn't TVOD in any letter case;
            // a null purchase type compares unequal, so it still shows.
            if (card.isFreeContent && !card.purchaseType.equals(
                    "TVOD",
                    true
                )
            ) {
                binding.tvFree.visibility = View.VISIBLE
            } else {
                binding.tvFree.visibility = View.GONE
            }
        }
    }
}
