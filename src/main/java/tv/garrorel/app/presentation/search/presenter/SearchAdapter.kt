/*
 * Shows a fixed list of search results as focusable poster cards in a RecyclerView.
 * onCreateViewHolder inflates each card once, makes it focusable and sets the free-tag text.
 * onBindViewHolder hands the item at that position to the holder's bind, which sizes the image,
 * loads the poster with Coil and shows or hides the live, free, premium and rating badges. The
 * caller supplies two functions: getImageUrl builds the poster URL and heightCalculate gives the
 * card height. Clicks read searchDataList again at the holder's current position, so the list must
 * match what the adapter has drawn.
 */
package tv.garrorel.app.presentation.search.presenter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemCustomAssetViewBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.util.showPremiumLabel
import tv.garrorel.app.presentation.utils.isLiveEvent

/**
 * searchDataList is read both when binding and when a card is clicked. textFreeTag labels every
 * free card. getImageUrl and heightCalculate always receive the aspect key "0-2x3".
 */
class SearchAdapter(
    val searchDataList: List<ResourceDomainModel>,
    val textFreeTag: String,
    val onItemClick: (ResourceDomainModel, Int) -> Unit,
    val getImageUrl: (imageId: String, imageProxySize: String, width: Int) -> String,
    val heightCalculate: (width: Int, aspectRatio: String) -> Int
) : RecyclerView.Adapter<SearchAdapter.SearchItemViewHolder>() {

    /**
     * The click callback and URL builder come in as parameters, while heightCalculate and
     * searchDataList are reached through the outer adapter because this is an inner class.
     */
    inner class SearchItemViewHolder(
        var itemSearchViewBinding: ItemCustomAssetViewBinding,
        onSearchItemClicked: (ResourceDomainModel, Int) -> Unit,
        val getImageUrl: (imageId: String, imageProxySize: String, width: Int) -> String
    ): RecyclerView.ViewHolder(itemSearchViewBinding.root) {
        init {
            itemView.setOnClickListener {
                // The item is looked up from the position at click time, not captured at bind
                // time, so a recycled holder always reports the item it currently shows.
                onSearchItemClicked(searchDataList[bindingAdapterPosition], bindingAdapterPosition)
            }
            // Selection follows focus, so anything styled on the selected state also follows
            // remote-control focus.
            itemView.setOnFocusChangeListener { _, hasFocus ->
                itemSearchViewBinding.root.isSelected = hasFocus
            }
        }

        fun bind(searchDataItem: ResourceDomainModel) {
            // Card width is one eighth of the screen width
            val defaultImageWidth = Resources.getSystem().displayMetrics.widthPixels / 8
            itemSearchViewBinding.title.text = searchDataItem.localizedName
            // Width and height use the same "0-2x3" key as the image URL. For example, a 1920 px
            // wide screen gives a width of 240, and the height is whatever heightCalculate returns
            // for 240.
            val imageHeight = heightCalculate(defaultImageWidth, "0-2x3")
            itemSearchViewBinding.imageView.layoutParams.width = defaultImageWidth
            itemSearchViewBinding.imageView.layoutParams.height = imageHeight
            itemSearchViewBinding.parentConstraint.background = ContextCompat.getDrawable(
                itemSearchViewBinding.root.context,
                R.drawable.rounded_corners_card_background
            )
            // Only channel cards get the foreground overlay. Every other card clears it, because a
            // recycled holder may still carry one from an earlier channel.
            if (searchDataItem.type == "channel") {
                itemSearchViewBinding.imageView.foreground = ContextCompat.getDrawable(
                    itemSearchViewBinding.imageView.context,
                    R.drawable.rounded_corners_card_foreground
                )
            } else {
                itemSearchViewBinding.imageView.foreground = null
            }
            // A null id leaves imageUrl null, so the request is built with no URL to fetch.
            val imageUrl = searchDataItem.id?.let { getImageUrl(it,
                "0-2x3", defaultImageWidth) }
            val imageLoader = Coil.imageLoader(itemSearchViewBinding.imageView.context)
            val request = ImageRequest.Builder(itemSearchViewBinding.imageView.context)
                .data(imageUrl)
                .target(itemSearchViewBinding.imageView)
                .transformations()
                .listener(object : ImageRequest.Listener{
                    // Only a successful load changes visibility. Cancel, error and start leave the
                    // image and title as they already were.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        itemSearchViewBinding.imageView.isVisible = true
                        itemSearchViewBinding.title.isVisible = true
                    }

                    override fun onCancel(request: ImageRequest) {
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                    }

                    override fun onStart(request: ImageRequest) {
                    }
                })
                .build()
            // Enqueueing is asynchronous: bind returns at once and the listener runs when the load
            // finishes.
            imageLoader.enqueue(request)
            showLabel(searchDataItem)
            showPremiumLabel(itemSearchViewBinding.cvPremiumIc, searchDataItem)

            // The badge appears only when the "v" rating is exactly "A". Any other value or a
            // missing key clears the text and hides the group, which resets recycled holders.
            if (searchDataItem.allRatings["v"] == "A"){
                itemSearchViewBinding.cvRateTxt.text = searchDataItem.allRatings["v"]
                itemSearchViewBinding.cvRateGroup.isVisible = true
            } else{
                itemSearchViewBinding.cvRateTxt.text = ""
                itemSearchViewBinding.cvRateGroup.isVisible = false
            }
        }

        private fun showLabel(card: ResourceDomainModel) {
            // The live tag depends only on the event start and end times and on the type, as
            // judged by isLiveEvent.
            itemSearchViewBinding.tvLive.isVisible = isLiveEvent(
                card.upComingEventStartTime,
                card.upComingEventEndTime,
                card.type
            )
            // The free tag needs free content whose purchase type is not "TVOD" in any letter
            // case. For example, "tvod" also hides the tag.
            if (card.isFreeContent && !card.purchaseType.equals("TVOD", true)) {
                itemSearchViewBinding.tvFree.isVisible = true
            } else {
                itemSearchViewBinding.tvFree.isVisible = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder {
        val binding = ItemCustomAssetViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Being focusable in touch mode as well lets the card take focus both from a remote and
        // from touch.
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        // The free label is the same for every card, so it is set once per inflated holder rather
        // than on each bind.
        binding.tvFree.text = textFreeTag
        return SearchItemViewHolder(binding, onItemClick, getImageUrl)
    }

    override fun onBindViewHolder(holder: SearchItemViewHolder, position: Int) {
        holder.bind(searchDataList[position])
    }

    /**
     * The count comes straight from the list, with no diffing, so it must match the list's size
     * whenever the view lays out.
     */
    override fun getItemCount() = searchDataList.size
}
