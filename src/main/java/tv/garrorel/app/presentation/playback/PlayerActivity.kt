/*
 * Started through newInstance with the item, trailer flag and start offset; setUpActivityUI hands
 * the item to PlayerViewModel and asks for authorization, and the view model's movie data then
 * drives startPlayback and initPlayer. Player callbacks update the seek bar, times and play/pause
 * state and forward state to the view model, while the view model's flows route errors, session
 * codes, parental PIN requests and episode pages back here. restartPlayer repeats authorization
 * for a new item, and the error and subscription interfaces close, recreate or return a result to
 * the caller.
 */
package tv.garrorel.app.presentation.playback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityPlayerBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.error.player.ErrorPlayerFragment
import tv.garrorel.app.presentation.error.player.ErrorPlayerViewModel
import tv.garrorel.app.presentation.error.player.IErrorPlayerNavigation
import tv.garrorel.app.presentation.parent.IParentDialog
import tv.garrorel.app.presentation.subscription.dialog.ISubscriptionDialogNavigation
import tv.garrorel.app.presentation.subscription.dialog.SubscriptionDialogFragment

/**
 * The player screen: asks the view model to authorize the item, builds the SDK player from the
 * authorized stream, and shows the controls, the up-next card and the error player.
 */
class PlayerActivity :
    BaseActivity<ActivityPlayerBinding>(ActivityPlayerBinding::inflate),
    IParentDialog,
    IErrorPlayerNavigation,
    ISubscriptionDialogNavigation {

    val viewModel: PlayerViewModel by viewModel()

    // Shared with ErrorPlayerFragment, which reads the code this screen stores.
    val errorPlayerViewModel: ErrorPlayerViewModel by viewModel()

    /**
     * Replaced by each initPlayer and nulled in onDestroy, so every use goes through a null-safe
     * call.
     */
    var player: ComposablePlayer? = null
    var iSubtitleManager: ISubtitleManager? = null
    /**
     * Built on first access in setUpActivityUI; its height callback returns the given height
     * unchanged and it gets no entitlement list.
     */
    val episodeAdapter by lazy {
        EpisodePlayerAdapter(
            textFreeTag = "",
            onEpisodeClick = { viewModel.onEpisodeClick(it) },
            getImageUrl = { id, template, width -> viewModel.getCardImageUrl(id, template, width) ?: "" },
            heightCalculate = { height, _ -> height },
            widthDisplay = resources.displayMetrics.widthPixels,
            entitlementList = null,
            getSavedSystemConfigurationParamUseCase = viewModel.getSavedSystemConfigurationParamUseCase,
            getVodEntitlementUseCase = viewModel.getGetVodEntitlementUseCase(),
        )
    }
    /**
     * Both timers are cancelled in onDestroy.
     */
    var countDownTimer: CountDownTimer? = null
    var playbackProgressCountDownTimer: CountDownTimer? = null
    var upNextCount = 0
    var showSkipCredits = true
    /**
     * Reset to 0 when restartPlayer brings a new item.
     */
    var offset = 0L
    /**
     * Set from the start extra and again from each restart item, then passed to contentAuth.
     */
    var isTrailer = false
    var playbackInitialStart = true
    var playerInitialLoad = true
    var selectedQuality = ""

    /**
     * Valid only after onCreate; each getter below reads binding anew, so none may run before
     * setContentView.
     */
    private val views get() = binding!!
    val tvTittle get() = views.playerTvTittle
    val tvTimeTotal get() = views.playerTvTotalTime
    val tvTimeCurrent get() = views.playerTvCurrentTime
    val layoutLiveIndicator get() = views.layoutLiveIndicator
    val text_episode_title get() = views.playerTvEpisodeTitle
    val layout_episode_suggestion get() = views.episodeSuggestionView
    val progressPlayback get() = views.playerProgressBar
    val overlayPlayerControls get() = views.playerControlsOverlay
    val tvSubtitles get() = views.playerTvSubtitles
    val cardView get() = views.cardView
    val cardTitle get() = views.title
    val upNextTitle get() = views.cdUpNextTitle
    val cdIconPlay get() = views.cdIconPlay
    val playerUpnextContainer get() = views.playerUpnextContainer
    val tvFree get() = views.tvFree
    val cvPremiumIc get() = views.cvPremiumIc
    val ivReplay get() = views.playerIvReplay
    val ivPlayPause get() = views.playerIvPlayPause
    val thumbCardView get() = views.thumbCardView
    val playerSkipBtn get() = views.playerSkipBtn
    val countLinearLayout get() = views.countLinearLayout
    val watchCount get() = views.txtWatchCount
    val containerPlayerSettings get() = views.layoutPlayerSettings.playerSettingsContainer

    /**
     * The view model gets the item before listeners, observers and the authorization call, which
     * all act on that item.
     */
    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        viewModel.setStartActivityTime(System.currentTimeMillis())
        // The media extra is required; without it the !! throws.
        val media: ResourceDomainModel = data.getParcelableExtra(EXTRA_MEDIA)!!
        isTrailer = data.getBooleanExtra(EXTRA_IS_TRAILER, false)
        viewModel.setData(media)
        views.rvEpisodesPlayer.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        views.rvEpisodesPlayer.adapter = episodeAdapter
        setListeners()
        setObservers()
        // Authorization starts last so its result finds the observers in place; the offset arrives
        // as an Int extra, default 0, and is passed as Long.
        viewModel.contentAuth(applicationContext, isTrailer, data.getIntExtra(EXTRA_OFFSET, 0).toLong())
    }

    /**
     * Matches the resource type exactly: only channel and liveevent count as live.
     */
    fun isLive(): Boolean = viewModel.resourceDomainModel.type == "channel" || viewModel.resourceDomainModel.type == "liveevent"

    fun setMarginLeft(view: View, dp: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Converts dp to pixels and drops the fraction: 15 dp at density 1.5 gives 22 px.
            it.leftMargin = (dp * resources.displayMetrics.density).toInt()
            view.layoutParams = it
        }
    }

    fun hideControls() {
        overlayPlayerControls.visibility = View.GONE
    }

    /**
     * Builds the SDK player for the authorized stream, with the configured playback properties and
     * keyframe thumbnails, then joins bookmarks, stream concurrency and heartbeat to it.
     */
    suspend fun initPlayer(playerData: PlayerViewModel.MoviePlayerData) {
        // Stops the previous player before a replacement is built, as after a restart item.
        player?.stop()
        val builder = PlayerBuilder()
            .mediaURL(playerData.contentUrl)
            .mediaType(playerData.type)
            .drmScheme(playerData.drmScheme)
            .playbackProperties(viewModel.buildPlaybackProperties().build())
        // The license URL is set only for streams that have one.
        playerData.licenseUrl?.let { builder.drmLicenseURL(it) }
        // Thumbnail keyframes are configured on the builder, so this must come before build.
        playerData.keyframeMetadata?.let { viewModel.setupKeyframes(it, builder) }
        val newPlayer = builder.build(application).composablePlayerWith()
        player = newPlayer
        newPlayer.addListener(playerListener)
        // If the view is not ready yet, onPlayerViewAvailable attaches it later.
        newPlayer.playerView?.let { attachPlayerView(it) }
        // Bookmarks, concurrency and heartbeat each bind to this new player, so every rebuild
        // joins them again.
        viewModel.setupBookmarks(newPlayer)
        viewModel.setupStreamConcurrency(newPlayer)
        viewModel.setupHeartbeat(newPlayer, playerData)
        viewModel.setPlaybackStartedTime()
    }

    private fun attachPlayerView(view: FrameLayout) {
        (view.parent as? ViewGroup)?.removeView(view)
        // Clears the old player's view so only the current one is shown.
        views.playerRootFL.removeAllViews()
        views.playerRootFL.addView(view)
    }

    private val playerListener = object : Player.Listener {
        override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) {
            viewModel.playerState(playbackState, bufferingState, seekingState)
            // The play/pause icon shows its selected art only while playback is STARTED.
            ivPlayPause.isSelected = playbackState == PlaybackState.STARTED
        }

        override fun onPlayerViewAvailable(playerView: FrameLayout) = attachPlayerView(playerView)

        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
            viewModel.setCurrentWindowDuration(currentWindowDurationMs)
            // The seek bar counts whole seconds: a 125400 ms window gives max 125, and progress is
            // truncated the same way.
            progressPlayback.max = (currentWindowDurationMs / 1000).toInt()
            progressPlayback.progress = (currentTimeInWindowMs / 1000).toInt()
            tvTimeCurrent.text = formatTime(currentTimeInWindowMs)
            tvTimeTotal.text = formatTime(currentWindowDurationMs)
            // The skip button update suspends, so it runs on its own coroutine, given the seek
            // bar's left edge.
            lifecycleScope.launch { updateSkipButton(currentTimeInWindowMs, progressPlayback.left) }
        }

        override fun onStreamEnded() {
            viewModel.setAnaliticStreamEnd()
            // Marks the end of the stream in the view model before the up-next item is fetched.
            viewModel.playedTillEnd = true
            // Swaps play/pause for the replay button until replay is pressed.
            ivReplay.visibility = View.VISIBLE
            ivPlayPause.visibility = View.GONE
            viewModel.getUpNext()
        }

        override fun onError(error: Error) {
            // Player errors and view model errors go through the same PlayerErrorCollector.
            lifecycleScope.launch { PlayerErrorCollector(this@PlayerActivity).emit(error) }
        }
    }

    private fun formatTime(ms: Long): String {
        val s = ms / 1000
        // Hours show only from one hour up: 3725000 ms is 3725 s, shown as 1:02:05, while 125000
        // ms shows as 02:05.
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    }

    fun setListeners() {
        ivPlayPause.setOnClickListener {
            // Toggles on the player's own state, not the icon; nothing happens before a player
            // exists.
            player?.let { if (it.playbackState == PlaybackState.STARTED) it.pause() else it.play() }
        }
        ivReplay.setOnClickListener {
            ivReplay.visibility = View.GONE
            ivPlayPause.visibility = View.VISIBLE
            // Replay seeks to the start and plays, after hiding the replay button again.
            player?.seek(0)
            player?.play()
        }
        progressPlayback.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags fetch thumbnails; progress set from onProgressUpdate is ignored
                // here.
                if (fromUser) player?.let { lifecycleScope.launch { updateThumbnail(it, progress) } }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                thumbCardView.visibility = View.GONE
                // Releasing seeks to the chosen second, converted back to ms: progress 90 seeks to
                // 90000.
                player?.seek(seekBar.progress * 1000L)
            }
        })
        tvSubtitles.setOnClickListener {
            // Old settings views are cleared before the track collector fills the panel.
            containerPlayerSettings.removeAllViews()
            views.layoutPlayerSettings.root.visibility = View.VISIBLE
            lifecycleScope.launch {
                // No subtitle manager or no track flow means nothing is collected; null track
                // emissions are skipped.
                iSubtitleManager?.availableTextTracks?.filterNotNull()?.collect(SubtitleTrackCollector(ArrayList(), this@PlayerActivity))
            }
        }
    }

    fun setObservers() {
        // Each new stream data starts playback in its own coroutine.
        viewModel.getMovieData().observe(this) { lifecycleScope.launch { startPlayback(it) } }
        viewModel.getTitle().observe(this) { tvTittle.text = it }
        viewModel.getShowLoading().observe(this) { views.playerLoading.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.upNextItem.observe(this) { lifecycleScope.launch { showUpNext(it) } }
        // These flows are collected in lifecycleScope for the activity's whole life, not only
        // while started.
        lifecycleScope.launch { viewModel.error.collect { PlayerErrorCollector(this@PlayerActivity).emit(it) } }
        // Null codes are skipped; others go to the session error handling.
        lifecycleScope.launch { viewModel.apiErrorCode.collect { code -> code?.let { handleSessionError(it) } } }
        lifecycleScope.launch { viewModel.showParentPinDialogForResource.collect { handleParentPin(it) } }
        lifecycleScope.launch { viewModel.episodePageResponse.filterNotNull().collect { submitEpisodes(it) } }
        // An episode, up-next or similar item the view model let through plays here in place of the current one.
        viewModel.restartPlayer.observe(this) {
            // Trailer flag and offset are replaced before authorization, so the new item does not
            // inherit the old start position.
            isTrailer = it.isTrailer
            offset = 0L
            viewModel.setData(it)
            // The restart item's own offset is the start position.
            viewModel.contentAuth(applicationContext, isTrailer, it.offsetPosition.toLong())
        }
        viewModel.getContinueSubscriptionDialog().observe(this) {
            // Only true shows the subscription dialog.
            if (it) SubscriptionDialogFragment().show(supportFragmentManager, SubscriptionDialogFragment::class.java.simpleName)
        }
    }

    /** Hands the subscription request back to the caller (details, search, home), which opens the subscription screen. */
    override fun goToSubscription() {
        setResult(Activity.RESULT_OK, Intent().putExtra(DETAILS_ACTIVITY_ACTION_SUBSCRIPTION, true))
        finish()
    }

    override fun onStop() {
        // Pauses whenever the screen is no longer visible.
        player?.pause()
        super.onStop()
    }

    override fun onDestroy() {
        // Timers are cancelled and the player stopped and dropped before the base teardown.
        countDownTimer?.cancel()
        playbackProgressCountDownTimer?.cancel()
        player?.stop()
        player = null
        super.onDestroy()
    }

    override fun closeErrorDialog() {
        (supportFragmentManager.findFragmentByTag(ErrorPlayerFragment::class.simpleName) as? ErrorPlayerFragment)?.dismiss()
        finish()
    }

    override fun showParentPin(resourceDomainModel: ResourceDomainModel) {
        // ParentActivity is started by class name, with the item passed as an extra.
        startActivity(
            Intent().setClassName(this, "tv.garrorel.app.presentation.parent.ParentActivity")
                .putExtra("tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel", resourceDomainModel),
        )
    }

    override fun showErrorFragment() {
        // The generic error screen replaces the container without a back-stack entry; its retry
        // recreates this activity.
        supportFragmentManager.beginTransaction()
            .replace(R.id.player_fragment_container, ErrorFragment(), ErrorFragment::class.simpleName).commit()
    }

    /**
     * Recreating runs onCreate again, so authorization restarts from the start intent.
     */
    override fun confirmActionErrorFragment() = recreate()

    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.player_fragment_container,
            ErrorResponseFragment().apply { arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode) },
        ).addToBackStack(null).commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    /** Sends the logout flag back to the caller and closes the player, as the details screen does. */
    override fun cleanSession() {
        setResult(Activity.RESULT_OK, Intent().putExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", true))
        finish()
    }

    companion object {
        const val EXTRA_MEDIA = "tv.garrorel.app.presentation.playback.MEDIA"
        const val EXTRA_IS_TRAILER = "tv.garrorel.app.presentation.playback.IS_TRAILER"
        const val EXTRA_OFFSET = "tv.garrorel.app.presentation.playback.OFFSET"
        const val EXTRA_FROM_DEEPLINK = "tv.garrorel.app.presentation.playback.FROM_DEEPLINK"

        /**
         * Builds the start intent; offset defaults to 0 and the deeplink flag to false.
         */
        fun newInstance(
            context: Context,
            media: ResourceDomainModel,
            isTrailer: Boolean,
            offsetPosition: Int = 0,
            isFromDeeplink: Boolean = false,
        ): Intent = Intent(context, PlayerActivity::class.java)
            .putExtra(EXTRA_MEDIA, media)
            .putExtra(EXTRA_IS_TRAILER, isTrailer)
            .putExtra(EXTRA_OFFSET, offsetPosition)
            .putExtra(EXTRA_FROM_DEEPLINK, isFromDeeplink)
    }
}
