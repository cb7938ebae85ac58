/*
 * Shows a horizontal row of content cards in a RecyclerView, one card per ResourceDomainModel.
 * setList diffs the incoming cards against the held list and swaps the contents in place. It then
 * dispatches only the positions that changed. Each view holder derives a card width from the
 * screen width and a span count chosen by aspect ratio or type. It builds an image URL with that
 * width and loads it with Coil into a view sized to match. Binding also resets labels, border,
 * foreground and click handling, so a recycled holder shows the current card's state.
 */
package tv.garrorel.app.presentation.action

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.Locale
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemCustomAssetViewBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.domain.util.showPremiumLabel
import tv.garrorel.app.presentation.utils.isLiveEvent
import tv.garrorel.app.presentation.utils.image.ImageSize

/**
 * list is held and mutated in place, so the caller's MutableList changes with every setList;
 * imageHostAddress and itemClick are passed on to every created holder.
 */
class ActionItemCardAdapter(
    val list: MutableList<ResourceDomainModel>,
    val imageHostAddress: String,
    val textFreeTag: String,
    val itemClick: (card: ResourceDomainModel) -> Unit
) :
    RecyclerView.Adapter<ActionItemCardAdapter.WatchItemViewHolder>() {

    fun setList(updatedList: List<ResourceDomainModel>) {
        // The callback keeps a reference to this same list, so the diff has to be computed before
        // clear(); clearing first would diff against an empty list and report every item as
        // inserted.
        val diffAdapterCallback = ResourceDiffCallBack(list,updatedList)
        val diffResult = DiffUtil.calculateDiff(diffAdapterCallback)
        list.clear()
        list.addAll(updatedList)
        // Dispatching after the swap makes the RecyclerView rebind the changed positions against
        // the new contents.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchItemViewHolder {
        val binding = ItemCustomAssetViewBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        // The free tag text is set once per created holder; showLabel only toggles its visibility
        // on each bind.
        binding.tvFree.text = textFreeTag
        // Mirrors the inner container's focus onto the root's selected state, so selector
        // drawables on the root react while the container is focused.
        binding.videoCardContainer.setOnFocusChangeListener { view, hasFocus ->
            binding.root.isSelected = hasFocus
        }
        return WatchItemViewHolder(binding, imageHostAddress, itemClick)
    }

    override fun onBindViewHolder(
        holder: WatchItemViewHolder, position: Int
    ) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }


    class ResourceDiffCallBack(
        private val oldList: List<ResourceDomainModel>,
        private val newList: List<ResourceDomainModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Items match by id, so a card whose id is unchanged is updated in place rather than
            // removed and reinserted.
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // equals compares the id alone, so the printed fields are compared: any changed field
            // rebinds the card.
            return oldList[oldItemPosition].toString() == newList[newItemPosition].toString()
        }
    }

    class WatchItemViewHolder(
        private val binding: ItemCustomAssetViewBinding, val imageHostAddress: String,
        val itemClick: (card: ResourceDomainModel) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(card: ResourceDomainModel) {
            /**
             * Add margins
             * */
            val params = binding.root.layoutParams as ViewGroup.MarginLayoutParams

            params.leftMargin = 0
            params.rightMargin = 0
            params.topMargin = 16
            binding.root.layoutParams = params

            // Width comes from the system display metrics rather than the parent view, so cards
            // are sized against the full screen width.
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels

            val listSpanCount = getGridLayoutSpanCount(card)

            // Dividing by span + 1 makes each card narrower than a plain span split: on a 1920 px
            // screen, span 7 gives 1920 / 8 = 240 px and span 4 gives 1920 / 5 = 384 px.
            val elementSize = screenWidth / (listSpanCount + 1)

            // For example, card id 42 with ratio "0-16x9" and width 384 yields imageHostAddress
            // followed by "42/0-16x9.jpg?width=384".
            val imageUrl =
                imageHostAddress + card.id + "/" + getImageAspectRation(card) + ".jpg?width=$elementSize"

            binding.title.maxEms = 7

            // A null localizedName leaves the title empty; otherwise only the first character is
            // title-cased using the device's default locale.
            binding.title.text = card.localizedName?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }

            val imageSize = ImageSize()

            // The height is computed from the same ratio string used in the URL, so the view's
            // slot matches the requested image.
            val keyHeight =
                imageSize.heightCalculate(elementSize, getImageAspectRation(card))
            binding.imageView.layoutParams.width = elementSize
            binding.imageView.layoutParams.height = keyHeight

            val coilImageLoader = binding.imageView.context.imageLoader

            val coilRequest = ImageRequest.Builder(binding.imageView.context)
                .data(imageUrl)
                .target(binding.imageView)
                .apply {
                    transformations()
                }.listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {}

                    override fun onCancel(request: ImageRequest) {}

                    override fun onError(request: ImageRequest, result: ErrorResult) {}

                    // Image and title are made visible only in the success callback, once the
                    // image has loaded.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {

                        binding.imageView.setVisibility(View.VISIBLE)
                        binding.title.setVisibility(View.VISIBLE)
                    }
                }).build()
            coilImageLoader.enqueue(coilRequest)

            showLabel(card)
            setCardBorder(
                binding.parentConstraint, binding.imageView.context,
                R.drawable.rounded_corners_card_background
            )

            // The foreground is set or cleared on every bind because holders are recycled; without
            // the else branch, a channel's overlay would carry over to the next card bound to that
            // holder.
            if (card.type == "channel") {
                binding.imageView.foreground = ContextCompat.getDrawable(
                    binding.root.context, R.drawable.rounded_corners_card_foreground
                )
            } else {
                binding.imageView.foreground = null
            }
            showPremiumLabel(binding.cvPremiumIc, card)
            // Reassigned on each bind so the click reports the card currently shown, not the one
            // first bound to this holder.
            binding.root.setOnClickListener {
                itemClick(card)
            }
        }

        /**
         * Returns 7 for the "0-1x1" or "0-2x3" ratios, or for channel and live cards with no
         * ratio, and 4 otherwise; the result is used here only to size the card.
         */
        private fun getGridLayoutSpanCount(card: ResourceDomainModel): Int {
            return if (card.imageAspectRatio.isNullOrEmpty()) {
                if (card.type.equals("channel") || card.type.equals("live")) {
                    7
                } else 4
            } else {
                when (card.imageAspectRatio) {
                    "0-1x1" -> 7
                    "0-2x3" -> 7
                    else -> 4
                }
            }
        }

        /**
         * With no ratio, channel and live cards fall back to "0-1x1" and all others to "0-16x9"; a
         * non-empty ratio is returned unchanged.
         */
        private fun getImageAspectRation(card: ResourceDomainModel): String {
            return if (card.imageAspectRatio.isNullOrEmpty()) {
                if (card.type.equals("channel") || card.type.equals("live")) "0-1x1" else "0-16x9"
            } else {
                card.imageAspectRatio ?: "0-16x9"
            }
        }

        private fun showLabel(card: ResourceDomainModel) {
            // Visibility is set both ways on each bind so a recycled holder drops a stale live
            // tag.
            binding.tvLive.visibility =
                if (isLiveEvent(
                        card.upComingEventStartTime, card.upComingEventEndTime,
                        card.type
                    )
                ) View.VISIBLE
                else View.GONE

            // Shown only for free content whose purchase type is not "TVOD" in any letter case; a
            // null purchaseType counts as not TVOD.
            binding.tvFree.visibility = if (card.isFreeContent &&
                !card.purchaseType.equals("TVOD", true)
            ) View.VISIBLE
            else View.GONE
        }
    }
}
