/*
 * Shows paged episodes as focusable thumbnail cards. Each card gets a title, a running time, free
 * and live labels, and a play or lock icon. The paging library supplies items, which are compared
 * through differCallback. Binding copies each episode into a ResourceDomainModel and runs the
 * entitlement check on the main thread inside a job kept per holder. Clicks pass the episode to
 * onEpisodeClick and redraw both the previously and newly selected rows.
 */
package tv.garrorel.app.presentation.playback

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.RoundedCornersTransformation
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.Locale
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
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.isLiveEvent
import tv.garrorel.app.presentation.utils.QPUtils

class EpisodePlayerAdapter(
    val textFreeTag: String,
    val onEpisodeClick: (SeasonsModel.Season.Episode) -> Unit,
    val getImageUrl: (episodeId: String, thumbnailTemplate: String, thumbnailWidth: Int) -> String,
    val showDescription: Boolean = true,
    val addPadding: Boolean = false,
    val heightCalculate: (Int, String) -> Int,
    val widthDisplay: Int,
    val entitlementList: MutableList<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage?>?,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getVodEntitlementUseCase: GeVodEntitlementUseCase
) : PagingDataAdapter<SeasonsModel.Season.Episode, EpisodePlayerAdapter.EpisodeViewHolder>(differCallback) {


    companion object {

        /**
         * Items count as the same when their ids match. Contents count as the same when equals
         * reports them equal, so any changed field rebinds the row.
         */
        val differCallback: DiffUtil.ItemCallback<SeasonsModel.Season.Episode> = object : DiffUtil.ItemCallback<SeasonsModel.Season.Episode>() {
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
     * Holds the last clicked position so a later click can notify that row to redraw.
     */
    private var selectedPos = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        // The free tag text is the same for every row, so it is set once at creation. Whether it
        // is visible is decided per bind in showLabel.
        val binding = ItemEpisodeViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.isFocusable = true // if the item can be focused
        binding.root.isFocusableInTouchMode =
            true // if the item can be focused in touch mode

        binding.tvFree.text = textFreeTag
        return EpisodeViewHolder(binding, onEpisodeClick, getImageUrl)
    }

    /**
     * getItem returns null for a position whose item has not loaded yet. Such a row is only logged
     * and keeps whatever its views last showed.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = getItem(position)
        if (episode != null) {
            LogInstrumentation.e("PagingData>", "Binding episode: ${episode.name}")
            holder.bind(episode)
        } else {
            LogInstrumentation.e("PagingData>", "Episode at position $position is null")
        }
    }


    /**
     * Builds the model that isEntitledToPlay checks. name takes exId, while title and
     * localizedName both take the episode name. bookmarksContentId and seriesId both take
     * contentId. A null skipMetadata becomes an empty list with null entries dropped, and
     * offsetPosition always starts at 0.
     */
    private fun getResourceModelOfEpisode(episode: SeasonsModel.Season.Episode): ResourceDomainModel {
        val resourceModel = ResourceDomainModel()
        resourceModel.id = episode.id
        resourceModel.name = episode.exId
        resourceModel.key = episode.key
        resourceModel.runningTime = episode.runningTime
        resourceModel.type = episode.type
        resourceModel.localizedName = episode.name
        resourceModel.episodeInt = episode.episodeNumber
        resourceModel.offsetPosition = 0
        resourceModel.seasonInt = episode.seasonNumber
        resourceModel.seasonNumber = episode.seasonNumber
        resourceModel.bookmarksContentId = episode.contentId
        resourceModel.bookmarksSeasonId = episode.seasonId
        resourceModel.isFreeContent = episode.isFree
        resourceModel.providerName = episode.providerName
        resourceModel.entitlementPackages = episode.entitlementPackages
        resourceModel.title = episode.name
        resourceModel.skipMetadata = ArrayList(episode.skipMetadata.orEmpty().filterNotNull())
        resourceModel.seriesId = episode.contentId
        resourceModel.purchaseType = episode.purchaseType

        return resourceModel
    }


    inner class EpisodeViewHolder(
        private val binding: ItemEpisodeViewBinding,
        onEpisodeClick: (SeasonsModel.Season.Episode) -> Unit,
        val getImageUrl: (episodeId: String, thumbnailTemplate: String, thumbnailWidth: Int) -> String
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The entitlement job from the most recent bind, kept so the next bind can cancel it.
         */
        private var entitlementJob: Job? = null

        init {
            // The episode is looked up at click time by bindingAdapterPosition rather than
            // captured at bind, because recycling moves holders between positions.
            itemView.setOnClickListener {
                getItem(bindingAdapterPosition)?.let { episode ->
                    onEpisodeClick(episode)
                }
                // Both the old and new positions are notified, so each of those rows is rebound.
                val previous = selectedPos
                selectedPos = bindingAdapterPosition
                notifyItemChanged(previous)
                notifyItemChanged(bindingAdapterPosition)
            }
            // Mirrors focus into the selected state so the row's selected styling follows focus.
            itemView.setOnFocusChangeListener { _, hasFocus ->
                binding.root.isSelected = hasFocus
            }
        }

        fun bind(episode: SeasonsModel.Season.Episode) {

            // Run the coroutine on the IO dispatcher
            entitlementJob?.cancel()
            // A check still pending from an earlier bind of this holder is cancelled first. The
            // view updates run on the Main dispatcher because they touch views.
            entitlementJob = CoroutineScope(Dispatchers.IO).launch {
                // Switch to the Main dispatcher to update the UI
                withContext(Dispatchers.Main) {
                    val resourceModel =
                        getResourceModelOfEpisode(episode)

                    val availableEntitlements =
                        availableEntitlements(svodData = entitlementList)

                    // When entitled, the play icon shows and the lock hides; otherwise the lock
                    // shows instead.
                    if (isEntitledToPlay(
                            resource = resourceModel,
                            availableEntitlements = availableEntitlements,
                            getVodEntitlementUseCase = getVodEntitlementUseCase
                        )
                    ) {
                        binding.imvLockIcon.isVisible = false
                        binding.playIcon.isVisible = true

                    } else {
                        binding.playIcon.isVisible = false
                        binding.imvLockIcon.isVisible = true
                    }
                }
            }

            // The card width is one fifth of the physical screen width, for example 1920 / 5 = 384
            // pixels.
            val calculatedWidth = Resources.getSystem().displayMetrics.widthPixels / 5

            // Only the first character is changed, using the default locale: "pilot" becomes
            // "Pilot", and "Pilot" stays as it is.
            binding.title.text = episode.name.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.getDefault()
                ) else it.toString()
            }
            // The same "0-16x9" template goes to both the height calculation and the image URL, so
            // the card size and the requested image use one template.
            val calculatedHeight = heightCalculate(calculatedWidth, "0-16x9")
            binding.cardView.layoutParams.width = calculatedWidth
            binding.cardView.layoutParams.height = calculatedHeight
            // The background drawable is set before the image loads, so the card shows it while
            // loading.
            binding.cardView.background = ContextCompat.getDrawable(
                binding.frameLayout2.context,
                R.drawable.rounded_corners_card_background
            )
            binding.cardView.load(
                getImageUrl(
                    episode.id,
                    "0-16x9",
                    calculatedWidth
                )
            ) {
                transformations(
                    RoundedCornersTransformation(
                        topLeft = 5f,
                        topRight = 5f,
                        bottomLeft = 5f,
                        bottomRight = 5f
                    )
                )
                // Only a successful load makes the card and title visible; no failure handler is
                // registered here.
                listener(
                    onSuccess = { request: ImageRequest, metadata: SuccessResult ->
                        binding.cardView.isVisible = true
                        binding.title.isVisible = true
                    },
                )
            }

            showLabel(episode)

            binding.episodeSuggestionDuration.isVisible = true
            binding.episodeSuggestionDuration.text = QPUtils.formatRunnningTime(episode.runningTime,
                true,
                true)

        }

        private fun showLabel(episode: SeasonsModel.Season.Episode) {

            binding.tvLive.isVisible = isLiveEvent(episode.upComingEventStartTime,
                episode.upComingEventEndTime,
                episode.type)
            // For example, a free episode whose purchaseType is "tvod" has its free label hidden,
            // because the comparison ignores case.
            if (episode.isFree && !episode.purchaseType.equals("TVOD", ignoreCase = true)) {
                binding.tvFree.isVisible = true
            } else {
                binding.tvFree.isVisible = false
            }
        }
    }


}
