/*
 * Shows a paged list of episode cards and keeps each card's lock or play icon in step with the
 * viewer's entitlements. Each bind sizes the card to a fifth of the screen width, loads its image,
 * sets the title, duration and free or live labels, and starts an entitlement check. The check
 * only runs while the card's view is attached: the episode waits in pendingEpisode and the attach
 * listener starts the check later, and detaching cancels it. A click passes the episode to
 * onEpisodeClick and redraws the old and new selected cards; focus changes report the adapter
 * position back to the caller.
 */
package tv.garrorel.app.presentation.details.presenter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemEpisodeViewBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.util.setCardBorder
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.QPUtils
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.isLiveEvent
import java.util.Locale

class EpisodeAdapter(
    val textFreeTag: String,
    val onEpisodeClick: (episode: SeasonsModel.Season.Episode) -> Unit,
    val getImageUrl: (id: String, aspectRatio: String, width: Int) -> String,
    val showDescription: Boolean = true,
    val addPadding: Boolean = false,
    val heightCalculate: (width: Int, aspectRatio: String) -> Int,
    val widthDisplay: Int,
    val entitlementList: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?,
    var getFocusItemPosition: (Int) -> Unit,
    private val getVodEntitlementUseCase: GeVodEntitlementUseCase
) :
    PagingDataAdapter<SeasonsModel.Season.Episode, EpisodeAdapter.EpisodeViewHolder>(
        differCallback
    ) {

    /**
     * Adapter position of the last clicked card; it starts at 0, so the first click also redraws
     * item 0.
     */
    private var selectedPos = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {

        val bindingView =
            ItemEpisodeViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The card must be able to take focus for the focus listener below to set isSelected and
        // report a position.
        bindingView.root.isFocusable = true
        bindingView.root.isFocusableInTouchMode = true
        // The free tag text is the same for every item, so it is set once when the holder is
        // created and not on each bind.
        bindingView.tvFree.text = textFreeTag
        return EpisodeViewHolder(
            bindingView,
            onEpisodeClick,
            getImageUrl
        )
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // With paging placeholders, getItem returns null for items not yet loaded, and the holder
        // then keeps whatever it showed before.
        val episodeShelf = getItem(position)
        if (episodeShelf != null) {
            holder.bind(episodeShelf)
        }
    }

    inner class EpisodeViewHolder(
        var itemEpisodeViewBinding: ItemEpisodeViewBinding,
        onEpisodeClick: (episode: SeasonsModel.Season.Episode) -> Unit,
        val getImageUrl: (id: String, aspectRatio: String, width: Int) -> String
    ) : RecyclerView.ViewHolder(itemEpisodeViewBinding.root) {

        private var entitlementJob: Job? = null
        private var pendingEpisode: SeasonsModel.Season.Episode? = null

        init {
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.let { episode -> onEpisodeClick(episode) }
                val previousPos = selectedPos
                selectedPos = bindingAdapterPosition
                // Both the previous and the new position are rebound, so the old card and the new
                // card each redraw.
                notifyItemChanged(previousPos)
                notifyItemChanged(bindingAdapterPosition)
            }

            itemView.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    itemEpisodeViewBinding.root.isSelected = hasFocus
                    // This runs when focus is gained and also when it is lost, so the callback
                    // receives the position on both events.
                    getFocusItemPosition(absoluteAdapterPosition)

                }

            // pendingEpisode is only cleared when a check completes, so a check cancelled on
            // detach runs again on the next attach.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    pendingEpisode?.let { launchEntitlementCheck(it) }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    entitlementJob?.cancel()
                }
            })
        }

        /**
         * Cancels any running check before starting one, so at most one result can write to this
         * holder's icons.
         */
        private fun launchEntitlementCheck(shelfData: SeasonsModel.Season.Episode) {
            entitlementJob?.cancel()
            // The job starts on the IO dispatcher but moves straight to Main, so the entitlement
            // call and the icon changes run on the main thread; the scope has no parent, and the
            // job stops only through entitlementJob.cancel().
            entitlementJob = CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    val entitledToDataPlay = isEntitledToPlay(
                        forResourceModelFromEpisode(shelfData),
                        availableEntitlements(entitlementList),
                        getVodEntitlementUseCase
                    )
                    if (entitledToDataPlay) {
                        itemEpisodeViewBinding.imvLockIcon.visibility = View.GONE
                        itemEpisodeViewBinding.playIcon.visibility = View.VISIBLE

                    } else {
                        itemEpisodeViewBinding.playIcon.visibility = View.GONE
                        itemEpisodeViewBinding.imvLockIcon.visibility = View.VISIBLE
                    }
                    // Marks the check as done, so a later reattach does not repeat it for the same
                    // episode.
                    pendingEpisode = null
                }
            }
        }

        fun bind(shelfData: SeasonsModel.Season.Episode) {
            // The episode is stored before the cancel, so a check stopped here can still start on
            // attach for the new episode and not the recycled one.
            pendingEpisode = shelfData
            entitlementJob?.cancel()
            // A view that is not attached yet gets its check from onViewAttachedToWindow.
            if (itemView.isAttachedToWindow) launchEntitlementCheck(shelfData)
            val divisor = 5
            // Width comes from the system display, not the parent; for example, 1920 px / 5 gives
            // a 384 px card.
            val dwidth = Resources.getSystem().displayMetrics.widthPixels / divisor
            // Only the first character changes, using the default locale: "pilot" becomes "Pilot".
            itemEpisodeViewBinding.title.text = shelfData.name.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.getDefault()
                ) else it.toString()
            }
            // The same "0-16x9" string is passed to heightCalculate and to getImageUrl, so the
            // card's height and the image request use one aspect ratio.
            val dheight = heightCalculate(dwidth, "0-16x9")
            itemEpisodeViewBinding.cardView.layoutParams.width = dwidth
            itemEpisodeViewBinding.cardView.layoutParams.height = dheight
            itemEpisodeViewBinding.parentConstraint.background = ContextCompat.getDrawable(
                itemEpisodeViewBinding.frameLayout2.context,
                R.drawable.rounded_corners_card_background
            )
            // The card and title are made visible only in onSuccess; the other listener callbacks
            // leave visibility as it is.
            itemEpisodeViewBinding.cardView.load(
                getImageUrl(
                    shelfData.id,
                    "0-16x9",
                    dwidth
                )
            ) {
                transformations()
                listener(
                    onCancel = {

                    },
                    onError = { _, _ ->

                    },
                    onStart = {

                    },
                    onSuccess = { _, _ ->

                        // Extra end margin on the last item
                        if (addPadding) {
                            // Only the last item gets the end margin; with 10 items, position 9
                            // gets dimens_10dp.
                            if (bindingAdapter != null && bindingAdapterPosition == (bindingAdapter?.itemCount!! - 1)) {
                                val params =
                                    itemEpisodeViewBinding.cardView.layoutParams as ConstraintLayout.LayoutParams
                                params.marginEnd =
                                    itemEpisodeViewBinding.root.context.resources.getDimensionPixelSize(
                                        R.dimen.dimens_10dp
                                    )
                                itemEpisodeViewBinding.cardView.layoutParams = params
                            }
                        }

                        itemEpisodeViewBinding.cardView.visibility = View.VISIBLE
                        itemEpisodeViewBinding.title.visibility = View.VISIBLE
                    }
                )
            }
            // Labels are set on every bind because holders are reused, so a view can still show
            // visibility left over from another episode.
            showLabel(shelfData)
            setCardBorder(
                itemEpisodeViewBinding.parentConstraint,
                itemEpisodeViewBinding.cardView.context,
                R.drawable.rounded_corners_card_background
            )
            shelfData.runningTime
            // The running time goes through QPUtils.formatRunnningTime with both flags set to
            // true, and the duration is shown on every card.
            itemEpisodeViewBinding.episodeSuggestionDuration.text = QPUtils.formatRunnningTime(
                shelfData.runningTime,
                true, true
            )
            itemEpisodeViewBinding.episodeSuggestionDuration.visibility = View.VISIBLE
        }

        private fun showLabel(shelfData: SeasonsModel.Season.Episode) {
            // The live tag depends on the upcoming start time, end time and type, as checked by
            // isLiveEvent.
            itemEpisodeViewBinding.tvLive.visibility = if (isLiveEvent(
                    shelfData.upComingEventStartTime,
                    shelfData.upComingEventEndTime,
                    shelfData.type
                )
            ) View.VISIBLE else View.GONE
            // Free is shown only for free content that is not TVOD, compared ignoring case; a null
            // purchaseType does not equal "TVOD", so a free episode with no purchase type still
            // shows the tag.
            if (shelfData.isFree && shelfData.purchaseType.equals(
                    "TVOD",
                    ignoreCase = true
                ).not()
            ) itemEpisodeViewBinding.tvFree.visibility =
                View.VISIBLE else itemEpisodeViewBinding.tvFree.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Items count as the same episode by id, and their contents by equals, so a changed field
         * on the same id rebinds that card in place.
         */
        val differCallback = object : DiffUtil.ItemCallback<SeasonsModel.Season.Episode>() {
            override fun areItemsTheSame(
                oldItem: SeasonsModel.Season.Episode,
                newItem: SeasonsModel.Season.Episode
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: SeasonsModel.Season.Episode,
                newItem: SeasonsModel.Season.Episode
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Builds the resource model passed to isEntitledToPlay. Some episode fields fill two targets:
     * seasonNumber sets seasonInt and seasonNumber, contentId sets bookmarksContentId and
     * seriesId, and name sets localizedName and title, while name itself takes exId.
     */
    fun forResourceModelFromEpisode(episode: SeasonsModel.Season.Episode): ResourceDomainModel {
        return ResourceDomainModel().also {
            it.id = episode.id
            it.name = episode.exId
            it.key = episode.key
            it.runningTime = episode.runningTime
            it.type = episode.type
            it.localizedName = episode.name
            it.episodeInt = episode.episodeNumber
            it.seasonInt = episode.seasonNumber
            it.seasonNumber = episode.seasonNumber
            it.bookmarksContentId = episode.contentId
            it.bookmarksSeasonId = episode.seasonId
            it.purchaseType = episode.purchaseType
            it.isFreeContent = episode.isFree
            it.providerName = episode.providerName
            it.entitlementPackages = episode.entitlementPackages
            it.title = episode.name
            // Null entries are dropped, and a null list becomes an empty ArrayList, so
            // skipMetadata is never null.
            it.skipMetadata = ArrayList(episode.skipMetadata?.filterNotNull() ?: listOf())
            it.seriesId = episode.contentId
        }
    }
}
