/*
 * Hosts a vertically swiped video feed in a ViewPager2 and picks its content from the launching
 * intent: a single deep-linked or product video, a category widget, a discover search, fresh
 * arrivals, a profile, an event timeline, a hashtag, or a list of video ids. Every fetch goes
 * through feedRepository as a Flow collected in lifecycleScope, and each state handler ends in
 * showVideos. For logged-in users showVideos first asks for like status and then hands the list to
 * updateVideoList and the adapter. Scrolling near the end bumps page and calls reloadFeed, which
 * chooses its request from the is*Feed flags set at launch. Player and tap callbacks from the
 * adapter's pages are forwarded to clientTracker, and a reload attempted offline waits in
 * pendingAction until onNetworkChanged reports a connection.
 */
package com.miriria.feed.vertical

import action.VideoAction
import adapter.FeedAdapter
import analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import base.AppBaseActivity
import base.ScreenHelper
import base.ToastHelper
import block.BlockedUsersStore
import cache.FeedStore
import dk.j0_2 as AnalyticsCallback
import client.ClientFeedRemoteDataSource
import client.NotificationCountRemoteDataSource
import client.OtherDataLocalDataSource
import com.miriria.domain.entities.challengeDetail.ChallengeDetailParams
import com.miriria.domain.entities.commonResponse.AnalyticsEventsRequest
import com.miriria.domain.entities.discover.DiscoverRequest
import com.miriria.domain.entities.feed.FeedParams
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.feed.like.VideosLikeRequest
import com.miriria.domain.entities.feed.productById.VideoByProductIdRequest
import com.miriria.domain.entities.feed.report.VideoDetailParams
import com.miriria.domain.entities.feed.timeLine.MetaInfoRequest
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import com.miriria.domain.entities.feed.timeLine.WidgetParams
import com.miriria.domain.entities.hashtagDetail.HashtagParams
import com.miriria.domain.entities.profile.ProfileParams
import com.miriria.domain.entities.profile.TimelineProfileParams
import com.google.android.exoplayer2.ExoPlayer
import common.CommonModules
import config.ConfigModule
import constants.AppConstants
import curation.CurationRemoteDataSource
import databinding.ActivityTimelineVerticalBinding
import detail.VideoDetailState
import detail.VideoEventState
import di.FeedModules
import dialog.ErrorDialog
import discover.DiscoverState
import discover.VideoListState
import eventfeed.EventFeedRemoteDataSource
import eventlike.EventLikeRemoteDataSource
import feeddata.EntityFrameworkService
import feeddata.FeedLocalDataSource
import feeddata.FeedProfileLocalDataSource
import feeddata.FollowUserRemoteDataSource
import hashtag.TrendingHashtagLocalDataSource
import helper.FeedUtils
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import like.LikeState
import listener.FeedNavigator
import org.koin.android.ext.android.inject
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pager.FeedPageListener
import playback.PlaybackTimer
import playlist.ListVideoPlayLocalDataSource
import remote.FeedRemoteDataSource
import repository.FeedRepository
import res.R
import status.StatusCode
import sdk.SdkState
import settings.SessionConfig
import social.FollowRemoteDataSource
import social.LikeRemoteDataSource
import social.UserRemoteDataSource
import startup.SdkInitializer
import state.ChallengeDetailState
import state.FeedState
import state.WidgetState
import status.VideoStatus
import store.ClientTracker
import store.ConfigStore
import trending.TrendingVideosLocalDataSource
import trending.WhatsHotLocalDataSource
import util.ActivityRegistry
import util.LocaleHelper
import util.NetworkMonitor
import util.NetworkState

/**
 * Implements FeedNavigator and FeedPageListener so the adapter's pages can report taps and
 * playback back here. It also implements NetworkMonitor.Listener so a reload that was deferred
 * while offline can be replayed.
 */
class TimelineVerticalActivity : AppBaseActivity(), FeedNavigator, FeedPageListener, NetworkMonitor.Listener {

    /**
     * Set to null in onDestroy, so every use goes through ?. and UI updates from late flow
     * emissions do nothing after destruction.
     */
    private var binding: ActivityTimelineVerticalBinding? = null
    private var feedAdapter: FeedAdapter? = null
    /**
     * Built in onCreate. Every fetch helper returns null while this is null, and the ?.collect at
     * each call site then does nothing.
     */
    private var feedRepository: FeedRepository? = null

    private var userId: String? = null
    private var source: String? = null
    private var videoId: String? = null
    private var productId: String? = null
    private var sourceName: String? = null
    /**
     * The feed flags choose the branch in reloadFeed. isProfileFeed is checked first, then hashtag
     * title, hashtag id, event and product, so only the first flag that is true takes effect.
     */
    private var isHashtagIdFeed = false
    /**
     * When true, onPageScrolled returns before checking whether another page should be requested.
     */
    private var isPaginating = false

    private var isHashtagTitleFeed = false
    private var isEventFeed = false
    private var isProductFeed = false
    private var eventName: String? = null

    private var hashtagId: String? = null
    private var hashtagTitle: String? = null
    private var isProfileFeed = false

    /**
     * Page index to jump to once videos arrive, with -1 meaning none. updateVideoList applies it
     * only when it is greater than 0 and then resets it, so a value of 0 leaves the pager on its
     * first page without a jump.
     */
    private var pendingPosition: Int = -1

    /**
     * Page size sent with most paged requests and used to turn a response total into totalPages.
     */
    private val pageSize = 10
    /**
     * Used as the page size of fetchWidgetVideos.
     */
    private val profilePageSize = 50

    /**
     * Filled in on a first-page success or from the "total_page" extra. onPageScrolled asks for
     * more only while page < totalPages, so the initial 0, or -1 from a missing extra, turns
     * paging off.
     */
    private var totalPages = 0
    /**
     * One-based page number sent with paged requests. onPageScrolled increments it before
     * reloadFeed, and cached-list launches set it from the "offset" extra so paging continues past
     * the pages already shown.
     */
    private var page = 1
    /**
     * Running total of videos handed to the adapter. onPageScrolled compares the current position
     * with loadedCount - 2; for example, with 10 loaded videos, reaching position 8 triggers the
     * next page.
     */
    private var loadedCount = 0
    /**
     * Cleared when scrolling requests a page and set again in updateVideoList. This keeps repeated
     * scroll callbacks from requesting the same page twice while one request is in flight.
     */
    private var canLoadMore = true
    private var analyticsCallback: AnalyticsCallback? = null
    /**
     * Last player passed to onPlayerReady; playerPositionSeconds reads its position for
     * watch-time events.
     */
    private var player: ExoPlayer? = null
    /**
     * Set by reloadFeed when there is no network. onNetworkChanged runs it once and clears it, and
     * a newer assignment replaces an older one.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Passed to clientTracker for watch-time and product-click events; when it is null, those
     * calls receive null.
     */
    private var currentVideo: VideoInfo? = null

    /**
     * Supplies the following list used to seed FeedStore in onCreate when FeedStore has none yet.
     */
    private val followingStore: ConfigStore by inject()
    /**
     * Resolved on first use; onLikeStatusState reads the blocked-user list from it to drop those
     * users' videos.
     */
    private val blockedUsersStore: Lazy<BlockedUsersStore> =
        KoinJavaComponent.inject(BlockedUsersStore::class.java)
    /**
     * Resolved lazily with the "config_module" qualifier. It is first read in attachBaseContext,
     * before onCreate runs.
     */
    private val configModule: Lazy<ConfigModule> =
        KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))
    /**
     * Its loadConfig is launched on first-page successes, and on every widget success.
     */
    private val sessionConfig: SessionConfig by inject()
    /**
     * Receives all screen, view, like, follow, share and watch-time tracking calls, and its
     * analyticsEvents flow is collected in onCreate.
     */
    private val clientTracker: ClientTracker by inject()

    /**
     * Runs at construction, before attachBaseContext and onCreate. The feed and common Koin
     * modules are therefore loaded before any injected value of this activity is first resolved.
     */
    init {
        loadKoinModules(FeedModules.feedModule() + CommonModules.commonModule())
    }

    /**
     * Applies the configured language as an override configuration before super.attachBaseContext,
     * so the activity's resources and strings resolve in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.value.config().language))
        super.attachBaseContext(newBase)
    }

    /**
     * The steps run in a fixed order: repository, layout, network listener, SDK start, analytics,
     * adapter and pager callbacks, and only then the launch branch chosen by "from". The launch
     * branch must come last because its handlers call showVideos and setCurrentItem, which need
     * the adapter and pager in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each data source is obtained by class through GlobalContext.get().get with two null arguments.
        // The arguments are positional, so their order must match the FeedRepository constructor.
        feedRepository = FeedRepository(
            GlobalContext.get().get(FeedLocalDataSource::class, null, null),
            GlobalContext.get().get(FeedRemoteDataSource::class, null, null),
            GlobalContext.get().get(FeedProfileLocalDataSource::class, null, null),
            GlobalContext.get().get(LikeRemoteDataSource::class, null, null),
            GlobalContext.get().get(FollowRemoteDataSource::class, null, null),
            GlobalContext.get().get(UserRemoteDataSource::class, null, null),
            GlobalContext.get().get(EntityFrameworkService::class, null, null),
            GlobalContext.get().get(EventFeedRemoteDataSource::class, null, null),
            GlobalContext.get().get(EventLikeRemoteDataSource::class, null, null),
            GlobalContext.get().get(ClientFeedRemoteDataSource::class, null, null),
            GlobalContext.get().get(TrendingHashtagLocalDataSource::class, null, null),
            GlobalContext.get().get(TrendingVideosLocalDataSource::class, null, null),
            GlobalContext.get().get(WhatsHotLocalDataSource::class, null, null),
            GlobalContext.get().get(OtherDataLocalDataSource::class, null, null),
            GlobalContext.get().get(NotificationCountRemoteDataSource::class, null, null),
            GlobalContext.get().get(ListVideoPlayLocalDataSource::class, null, null),
            GlobalContext.get().get(FollowUserRemoteDataSource::class, null, null),
            GlobalContext.get().get(CurationRemoteDataSource::class, null, null),
        )
        val inflatedBinding = ActivityTimelineVerticalBinding.inflate(layoutInflater)
        binding = inflatedBinding
        setContentView(inflatedBinding.root)
        // Registers this activity so onNetworkChanged can replay pendingAction; onDestroy
        // unregisters it.
        NetworkMonitor.getInstance(applicationContext).register(this)
        ActivityRegistry.add(this)
        // Starts the SDK only when it has not been started yet, passing the application wrapped in
        // a WeakReference.
        if (!SdkState.isInitialized()) {
            SdkInitializer.initialize(WeakReference(application), false)
        }
        // Replaces analyticsCallback only when the config supplies one; otherwise the field keeps
        // its current value.
        configModule.value.config().miriRiaAnalyticsCallback?.let {
            analyticsCallback = it
        }

        lifecycleScope.launch {
            clientTracker.trackScreen("ActivityTimeline")
        }

        // Collects clientTracker's analytics events for the activity's lifetime and forwards each
        // one to onAnalyticsEvent. lifecycleScope cancels this collection when the activity is
        // destroyed.
        lifecycleScope.launch {
            clientTracker.analyticsEvents.collect { onAnalyticsEvent(it) }
        }

        val store = FeedStore
        // Seeds the shared following ids from the config only when FeedStore has none yet, so a
        // list already held there is not replaced. The config list is copied with toMutableList
        // before being passed to setValue.
        if (store.followingIds().value.isNullOrEmpty()) {

            val list = followingStore.configResult()?.followingList?.toMutableList()

            store.followingIds().value = list
        }

        bindClickListeners()

        // The adapter receives the fragment manager, the lifecycle and this activity twice, all
        // wrapped in WeakReference, so it does not hold strong references back to the screen.
        val adapter = FeedAdapter(
            WeakReference(supportFragmentManager),
            WeakReference(lifecycle), WeakReference(this), WeakReference(this)
        )
        feedAdapter = adapter
        binding?.pager?.adapter = adapter
        // Keeps pages up to two positions away from the current one attached, so neighbouring
        // videos are ready before the user swipes to them.
        binding?.pager?.offscreenPageLimit = 2

        setupRefresh()
        ScreenHelper.configure(this)

        binding?.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Each page change sends a watch-time event for currentVideo, using the player's
            // position at the moment of the swipe.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                sendWatchTimeEvent()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The pagination check below runs on every scroll frame, which is why canLoadMore
                // is cleared before the request is made.
                if (isPaginating) return

                // Request the next page when the user nears the end of the loaded videos.
                if (position >= loadedCount - 2 &&
                    page < totalPages &&
                    FeedUtils.isNetworkAvailable(this@TimelineVerticalActivity) &&
                    canLoadMore && source != "DEEPLINK_VIDEO"
                ) {
                    // canLoadMore is cleared and page is increased before reloadFeed, so later
                    // scroll frames in the same swipe fail the check. Example: with loadedCount 10
                    // and totalPages 3, scrolling to position 8 on page 1 requests page 2.
                    canLoadMore = false
                    page++
                    reloadFeed()
                }
            }
        })

        // Pull-to-refresh starts disabled; only the USER_ID profile branch of fallbackLaunch
        // enables it.
        binding?.swipeRefresh?.isEnabled = false
        binding?.swipeRefresh?.isRefreshing = false

        // toString on a missing extra produces the text "null", so source is never null after this
        // line and only the exact strings below match.
        source = intent.getStringExtra("from").toString()
        // A deep link first loads the single video. onVideoDetailState then calls reloadFeed,
        // choosing profile or event paging from sourceName.
        if ("DEEPLINK_VIDEO" == source) {
            binding?.swipeRefresh?.isEnabled = false
            // These values use toString, so a missing extra is stored as the text "null" rather
            // than as null.
            videoId = intent.getStringExtra("VIDEO_ID").toString()
            sourceName = intent.getStringExtra("source_name").toString()
            eventName = intent.getStringExtra("event_name").toString()
            userId = intent.getStringExtra("USER_ID").toString()
            loadSingleVideo()

        } else if ("product_by_id" == intent?.getStringExtra("from")) {
            feedAdapter?.setAutoPlay(true)
            isProductFeed = true
            productId = intent.getStringExtra("product_id").toString()
            binding?.swipeRefresh?.isEnabled = false
            videoId = intent.getStringExtra("VIDEO_ID").toString()
            binding?.closeButton?.visibility = View.VISIBLE
            binding?.toolbar?.backButton?.visibility = View.GONE
            loadSingleVideo()

        } else {
            fallbackLaunch()
        }
        // The playback timer is attached here with an interval of 1L and detached in onStop.
        val playbackTimer = PlaybackTimer
        playbackTimer.attach(this)
        playbackTimer.setInterval(1L)
    }

    /**
     * Chooses a content source from "from" first. If that does not match, it checks which extras
     * are present in this order: USER_ID, eventType, hashtag_id, hashtag_title, and finally a list
     * of video ids. The cached-list branches show FeedStore.cachedVideos right away and take page
     * and totalPages from the "offset" and "total_page" extras rather than fetching.
     */
    private fun fallbackLaunch() {
        when (intent?.getStringExtra("from")) {
            "category" -> {
                val categoryId = intent.getStringExtra("category_id").toString()
                pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                // The adapter is still empty at this point. pendingPosition stays set, so
                // updateVideoList jumps to it again once the videos arrive.
                binding?.pager?.setCurrentItem(pendingPosition, true)
                lifecycleScope.launch {
                    // onWidgetState never sets totalPages, so it stays 0 and onPageScrolled does
                    // not request further pages for a category.
                    fetchWidgetVideos(categoryId)?.collect { onWidgetState(it) }
                }
            }

            "fresh_arrival" -> {
                pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                binding?.pager?.setCurrentItem(pendingPosition, true)
                val request = DiscoverRequest("", "", 50, 1)
                lifecycleScope.launch {
                    fetchFreshArrivals(request)?.collect { onDiscoverState(it) }
                }
            }

            "all video" -> {
                pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                val searchParams = intent.getStringExtra("search_param").toString()
                binding?.pager?.setCurrentItem(pendingPosition, true)
                val request = DiscoverRequest(searchParams, "", 10, 1)
                lifecycleScope.launch {
                    fetchDiscoverVideos(request)?.collect { onDiscoverState(it) }
                }
            }

            // Shows the videos cached for the profile at once. Paging continues through
            // fetchProfileVideos from the "offset" page. If both extras are missing, page and
            // totalPages are both -1, and -1 < -1 fails, so no more pages are loaded.
            AppConstants.Source.PROFILE_VIDEO.toString() -> {
                val listVideo = FeedStore.cachedVideos()
                page = intent.getIntExtra("offset", -1)
                intent.getIntExtra("offset", -1)
                totalPages = intent.getIntExtra("total_page", -1)
                pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                userId = intent.getStringExtra("USER_ID").toString()
                isProfileFeed = true
                showVideos(listVideo.toList())
            }

            else -> {
                // A launch with a USER_ID extra fetches that profile's videos from the current
                // page and shows the refresh spinner until onProfileFeedState succeeds or fails.
                val id = intent?.getStringExtra("USER_ID")
                if (!id.isNullOrEmpty()) {
                    binding?.swipeRefresh?.isEnabled = true
                    binding?.swipeRefresh?.isRefreshing = true
                    isProfileFeed = true
                    userId = intent.getStringExtra("USER_ID").toString()
                    pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                    lifecycleScope.launch {
                        fetchProfileVideos()?.collect { onProfileFeedState(it) }
                    }
                } else {
                    // An eventType launch shows the cached list. isEventFeed makes later pages
                    // come from fetchTimelineVideos, which uses eventName.
                    val eventType = intent?.getStringExtra("eventType")
                    if (!eventType.isNullOrEmpty()) {
                        val listVideo = FeedStore.cachedVideos()
                        page = intent.getIntExtra("offset", -1)
                        intent.getIntExtra("offset", -1)
                        totalPages = intent.getIntExtra("total_page", -1)
                        pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                        isEventFeed = true
                        eventName = intent?.getStringExtra("eventType") ?: ""
                        showVideos(listVideo.toList())
                    } else if (!intent?.getStringExtra("hashtag_id").isNullOrEmpty()) {
                        val extras = intent?.extras
                        if (extras != null) {
                            isProfileFeed = false
                            isHashtagTitleFeed = false
                            isHashtagIdFeed = true
                            hashtagId = extras.getString("hashtag_id") ?: ""
                            pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                            page = intent.getIntExtra("offset", -1)
                            intent.getIntExtra("offset", -1)
                            totalPages = intent.getIntExtra("total_page", -1)
                            val listVideo = FeedStore.cachedVideos()
                            if (listVideo.isEmpty()) {
                                // Nothing cached for this hashtag, so load it from the first page.
                                if (!hashtagId.isNullOrEmpty()) {
                                    // page is reset to 1 so the first fetch ignores the "offset"
                                    // extra when nothing was cached.
                                    page = 1
                                    val id = hashtagId ?: ""
                                    lifecycleScope.launch {
                                        fetchChallengeDetail(id)?.collect { onChallengeDetailState(it) }
                                    }
                                } else {
                                    showVideos(listVideo.toList())
                                }
                            } else {
                                showVideos(listVideo.toList())
                            }
                        }
                    } else if (!intent?.getStringExtra("hashtag_title").isNullOrEmpty()) {
                        val extras = intent?.extras
                        if (extras != null) {
                            isProfileFeed = false
                            isHashtagTitleFeed = true
                            isHashtagIdFeed = false
                            page = intent.getIntExtra("offset", -1)
                            intent.getIntExtra("offset", -1)
                            totalPages = intent.getIntExtra("total_page", -1)
                            hashtagTitle = extras.getString("hashtag_title") ?: ""
                            pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                            showVideos(FeedStore.cachedVideos().toList())
                        }
                    } else {
                        // The last fallback treats VIDEO_ID as a list of ids and fetches their
                        // meta info.
                        val videoIds = intent.extras?.getStringArrayList("VIDEO_ID")
                        // For the discover rail, the onlyShortsSubFeed extra turns on autoplay and
                        // swaps the back button for a close button. The config's carouselDetails
                        // is always cleared in this case.
                        if (source == "DiscoverVideoRail") {
                            if (intent.getBooleanExtra("onlyShortsSubFeed", false)) {
                                feedAdapter?.setAutoPlay(intent.getBooleanExtra("onlyShortsSubFeed", false))
                                binding?.closeButton?.visibility = View.VISIBLE
                                binding?.toolbar?.backButton?.visibility = View.GONE
                            }
                            configModule.value.config().carouselDetails = null
                        }
                        // The result goes to onListVideoState, which takes Any and matches it
                        // against the FeedState subtypes.
                        val request = MetaInfoRequest("video", videoIds)
                        lifecycleScope.launch {
                            fetchVideosMetaInfo(request)?.collect { onListVideoState(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears outState after the superclass has written it, so any state saved through this
     * two-argument overload is discarded.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.clear()
    }

    /**
     * The toolbar back button and the close button are the two exits. Which one is visible depends
     * on the launch branch.
     */
    private fun bindClickListeners() {
        binding?.toolbar?.backButton?.setOnClickListener { onBackClicked() }
        binding?.closeButton?.setOnClickListener { onCloseClicked() }
    }

    /**
     * Pull-to-refresh is wired only when a USER_ID extra is present. A refresh clears the adapter
     * and totalPages, then reloads from page 1 only if the refresh view is still enabled. The
     * first-page success computes totalPages again.
     */
    private fun setupRefresh() {
        val id: CharSequence? = intent?.getStringExtra("USER_ID")
        if (!id.isNullOrEmpty()) {
            binding?.swipeRefresh?.setOnRefreshListener {
                feedAdapter?.clear()
                totalPages = 0
                loadedCount = 0
                binding?.swipeRefresh?.isEnabled?.takeIf { it }?.also {
                    page = 1
                    reloadFeed()
                }
            }
        }
    }

    /**
     * Fetches the detail of videoId and hands each state to onVideoDetailState.
     */
    private fun loadSingleVideo() {
        lifecycleScope.launch {
            fetchVideoDetail()?.collect { onVideoDetailState(it) }
        }
    }

    /**
     * Stops the current playback before anything else, then requests the current page from the
     * source chosen by the flags. If no flag is set and source is not "DiscoverVideoRail", no
     * request is made. When offline, the whole call is deferred through pendingAction.
     */
    private fun reloadFeed() {
        feedAdapter?.stopPlayback()

        if (FeedUtils.isNetworkAvailable(this)) {
            if (isProfileFeed) {
                lifecycleScope.launch {
                    fetchProfileVideos()?.collect { onProfileFeedState(it) }
                }
            } else {
                when {
                    isHashtagTitleFeed -> {
                        val title = hashtagTitle ?: ""
                        lifecycleScope.launch {
                            fetchHashtagVideos(title)?.collect { onHashtagFeedState(it) }
                        }
                    }

                    isHashtagIdFeed -> {
                        val id = hashtagId ?: ""
                        lifecycleScope.launch {
                            fetchChallengeDetail(id)?.collect { onChallengeDetailState(it) }
                        }
                    }

                    isEventFeed -> {
                        lifecycleScope.launch {
                            fetchTimelineVideos()?.collect { onTotalListState(it) }
                        }
                    }

                    isProductFeed -> {
                        lifecycleScope.launch {
                            fetchProductVideos()?.collect { onFeedState(it) }
                        }
                    }

                    source == "DiscoverVideoRail" && FeedUtils.isNetworkAvailable(this) -> {
                        lifecycleScope.launch {
                            fetchFeed()?.collect { onVideoListState(it) }
                        }
                    }
                }
            }
        } else {
            // Retried from onNetworkChanged once the connection is back.
            pendingAction = { reloadFeed() }
        }
    }

    /**
     * Handles product-video pages. Loading shows the progress bar, and a success lets showVideos
     * or onLikeStatusState hide it. Only page 1 computes totalPages from the response total and
     * reloads the session config.
     */
    private fun onFeedState(state: FeedState) {
        when (state) {
            is FeedState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is FeedState.Success -> {
                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(state.data.total, pageSize)

                    lifecycleScope.launch {
                        sessionConfig.loadConfig()
                    }
                }
                state.data.listVideo?.let { showVideos(it) }
            }

            is FeedState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles profile pages. It stops the refresh spinner and, through filterBlockedUsers, removes
     * the video the screen was opened with before showing the rest.
     */
    private fun onProfileFeedState(state: FeedState) {
        when (state) {
            is FeedState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is FeedState.Success -> {
                binding?.swipeRefresh?.isRefreshing = false

                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(state.data.total, pageSize)
                }
                state.data.listVideo?.let {
                    showVideos(it.toMutableList().filterBlockedUsers())
                }
            }

            is FeedState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Checks the response status code first and then the video status without regard to case. The
     * first match shows a dialog, and dismissing it closes the screen unless this is a product
     * feed. Whatever the outcome, a success or an error then calls reloadFeed so the rest of the
     * feed loads after the single video.
     */
    private fun onVideoDetailState(state: VideoDetailState) {
        when (state) {
            is VideoDetailState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is VideoDetailState.Success -> {
                if (state.data.statusCode == StatusCode.DATA_FOUND.code) {

                    val videoStatus = state.data.data.videoData.status

                    when {
                        videoStatus.equals(VideoStatus.INACTIVE.value(), ignoreCase = true) ||
                                VideoStatus.BLOCKED.value().equals(videoStatus, true) ||
                                VideoStatus.FAILED.value().equals(videoStatus, true) ||
                                VideoStatus.PENDING.value().equals(videoStatus, true)
                        -> {
                            showErrorDialog(getString(R.string.video_unavailable))

                            binding?.progress?.visibility = View.GONE
                        }

                        VideoStatus.EXPIRED.value().equals(videoStatus, true) -> {
                            showErrorDialog(getString(R.string.video_expired))
                            binding?.progress?.visibility = View.GONE
                        }

                        VideoStatus.REGION_RESTRICTED.value().equals(videoStatus, true) -> {
                            showErrorDialog(getString(R.string.video_region_restricted))
                            binding?.progress?.visibility = View.GONE
                        }

                        VideoStatus.DELETED.value().equals(videoStatus, true) -> {
                            showErrorDialog(getString(R.string.video_deleted))
                            binding?.progress?.visibility = View.GONE
                        }

                        // An empty contentUrl list is reported the same way as an inactive video.
                        state.data.data.videoData.contentUrl.isEmpty() -> {
                            showErrorDialog(getString(R.string.video_unavailable))
                            binding?.progress?.visibility = View.GONE
                        }

                        else -> {
                            binding?.progress?.visibility = View.GONE
                            binding?.contentLayout?.visibility = View.VISIBLE
                            binding?.swipeRefresh?.isRefreshing = false

                            val videoData = state.data.data.videoData

                            // Wraps the single video in a one-item list with an empty contentType.
                            // Like status and blocked-user filtering are applied later in
                            // showVideos.
                            val list = listOf(
                                VideoInfo(
                                    commentCount = videoData.commentCount,
                                    description = videoData.description,
                                    likeCount = videoData.likeCount,
                                    thumbnailUrl = videoData.thumbnailUrl,
                                    title = videoData.title,
                                    topicId = videoData.topicId,
                                    user = videoData.user,
                                    userId = videoData.userId,
                                    videoId = videoData.videoId,
                                    viewsCount = videoData.viewsCount,
                                    taggedUsers = videoData.taggedUsers,
                                    hashtagTitles = videoData.hashtagTitles,
                                    hashtags = videoData.hashtags,
                                    status = videoData.status,
                                    isVideoLike = videoData.isVideoLike,
                                    contentUrl = videoData.contentUrl,
                                    contentType = "",
                                    products = videoData.products,
                                    shoppable = videoData.shoppable,
                                    soundUrl = videoData.soundUrl,
                                    commentEnabled = videoData.commentEnabled,
                                    shareEnabled = videoData.shareEnabled,
                                    likeEnabled = videoData.likeEnabled,
                                    downloadEnabled = videoData.downloadEnabled,
                                    soundId = videoData.soundId,
                                    soundName = videoData.soundName,
                                    soundThumbnail = videoData.soundThumbnail,
                                    repostCount = videoData.repostCount,
                                    repost = videoData.repost,
                                    originalVideoId = videoData.originalVideoId,
                                )
                            )
                            showVideos(list)
                        }
                    }
                } else {
                    binding?.progress?.visibility = View.GONE
                    binding?.swipeRefresh?.isRefreshing = false
                    showErrorDialog(getString(R.string.video_not_found))
                }
                // sourceName chooses the paging source for what follows: "ACTIVITY_TIMELINE" sets
                // the event flag and "PROFILE" sets the profile flag. Any other value keeps the
                // flags from launch, such as isProductFeed for a product launch.
                if (sourceName == "ACTIVITY_TIMELINE") {
                    isEventFeed = true
                    reloadFeed()
                } else if (sourceName == "PROFILE") {
                    isProfileFeed = true
                    reloadFeed()
                } else {
                    reloadFeed()
                }
            }

            is VideoDetailState.Error -> {
                // An error in the detail request still starts the follow-up feed load before the
                // error is shown.
                if (sourceName == "ACTIVITY_TIMELINE") {
                    isEventFeed = true
                    reloadFeed()
                } else if (sourceName == "PROFILE") {
                    isProfileFeed = true
                    reloadFeed()
                } else {
                    reloadFeed()
                }
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles discover search and fresh-arrival results. Only page 1 computes totalPages from the
     * response total with pageSize.
     */
    private fun onDiscoverState(state: DiscoverState) {
        when (state) {
            is DiscoverState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is DiscoverState.Success -> {
                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(state.data.total, pageSize)

                    lifecycleScope.launch {
                        sessionConfig.loadConfig()
                    }
                }

                // Discover items are converted to VideoInfo with an empty status, an empty
                // contentUrl list and an empty contentType. isVideoLike comes from the item's
                // isLike.
                val list = state.data.data.map {

                    VideoInfo(
                        commentCount = it.commentCount,
                        description = it.description,
                        likeCount = it.likeCount,
                        thumbnailUrl = it.thumbnailUrl,
                        title = it.title,
                        topicId = it.topicId,
                        user = it.user,
                        userId = it.userId,
                        videoId = it.videoId,
                        viewsCount = it.viewsCount,
                        taggedUsers = it.taggedUsers,
                        hashtagTitles = it.hashtagTitles,
                        hashtags = it.hashtags,
                        status = "",
                        isVideoLike = it.isLike,
                        contentUrl = emptyList(),
                        contentType = "",
                        products = it.products,
                        shoppable = it.shoppable,
                    )
                }
                showVideos(list)
            }

            is DiscoverState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles hashtag-title pages the same way as profile pages: it stops the spinner, sets
     * totalPages only on page 1 and removes the launch video id.
     */
    private fun onHashtagFeedState(state: FeedState) {
        when (state) {
            is FeedState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is FeedState.Success -> {

                binding?.swipeRefresh?.isRefreshing = false

                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(state.data.total, pageSize)
                    lifecycleScope.launch {
                        sessionConfig.loadConfig()
                    }
                }
                state.data.listVideo?.let {
                    showVideos(it.toMutableList().filterBlockedUsers())
                }
            }

            is FeedState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles category widget results. It reloads the session config on every success and shows
     * only the video carried by each widget item.
     */
    private fun onWidgetState(state: WidgetState) {
        when (state) {
            is WidgetState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is WidgetState.Success -> {
                val widgetData = state.data.data
                lifecycleScope.launch {
                    sessionConfig.loadConfig()
                }

                showVideos(widgetData.data.toMutableList().map { it.video })
            }

            is WidgetState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Takes Any, so a state that is not a FeedState is ignored. Loading and Error do nothing here,
     * which means a failed meta-info request leaves the progress and content views as they were.
     */
    private fun onListVideoState(state: Any) {
        when (state) {
            is FeedState.Loading -> {

            }

            is FeedState.Success -> {
                if (state.data.listVideo != null) {
                    state.data.listVideo?.let { showVideos(it.toList()) }
                    // On the discover rail, the meta-info videos are followed by a fetchFeed page
                    // at the current page number. Every other launch jumps to the VIDEO_POSITION
                    // extra instead.
                    if (source == "DiscoverVideoRail") {
                        if (FeedUtils.isNetworkAvailable(this)) {
                            lifecycleScope.launch {
                                fetchFeed()?.collect { onVideoListState(it) }
                            }
                        }
                    } else {
                        pendingPosition = intent.getIntExtra("VIDEO_POSITION", -1)
                        binding?.pager?.setCurrentItem(pendingPosition, true)
                    }
                }
            }

            is FeedState.Error -> {

            }
        }
    }

    /**
     * Handles hashtag-id pages without touching totalPages, so paging depends on the "total_page"
     * extra read at launch.
     */
    private fun onChallengeDetailState(state: ChallengeDetailState) {
        when (state) {
            is ChallengeDetailState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is ChallengeDetailState.Success -> {
                showVideos(
                    state.data.challengeDetailInfo.videos
                )
            }

            is ChallengeDetailState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles generic feed pages for the discover rail. On page 1, totalPages is computed from a
     * fixed total of 1 rather than from the response. isVideoLike starts false and is filled in by
     * showVideos when the user is logged in.
     */
    private fun onVideoListState(state: VideoListState) {
        when (state) {
            is VideoListState.Loading -> {
                binding?.progress?.visibility = View.VISIBLE
            }

            is VideoListState.Success -> {
                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(1, pageSize)

                    lifecycleScope.launch {
                        sessionConfig.loadConfig()
                    }
                }
                val list = state.data.data.videos.map {
                    VideoInfo(
                        commentCount = it.commentCount,
                        description = it.description,
                        likeCount = it.likeCount,
                        thumbnailUrl = it.thumbnailUrl,
                        title = it.title,
                        topicId = it.topicId,
                        user = it.user,
                        userId = it.userId,
                        videoId = it.videoId,
                        viewsCount = it.viewsCount,
                        taggedUsers = it.taggedUsers,
                        hashtagTitles = it.hashtagTitles,
                        hashtags = it.hashtags,
                        status = it.status,
                        isVideoLike = false,
                        contentUrl = it.contentUrl,
                        contentType = it.contentType,
                        products = it.products,
                        shoppable = it.shoppable,
                        contentExpiry = it.contentExpiry,
                        allowedRegions = it.allowedRegions,
                        commentEnabled = it.commentEnabled,
                        shareEnabled = it.shareEnabled,
                        likeEnabled = it.likeEnabled,
                        downloadEnabled = it.downloadEnabled
                    )
                }
                showVideos(list)
            }

            is VideoListState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Handles event timeline pages. The progress bar is shown only when loading beyond page 2, so
     * the first pages load without it.
     */
    private fun onTotalListState(state: FeedState) {
        when (state) {
            is FeedState.Loading -> {
                if (page > 2) binding?.progress?.visibility = View.VISIBLE
            }

            is FeedState.Success -> {
                binding?.swipeRefresh?.isRefreshing = false

                if (page == 1) {
                    totalPages = FeedUtils.calculateTotalPages(state.data.total, pageSize)
                }
                state.data.listVideo?.let {
                    showVideos(it.toMutableList().filterBlockedUsers())
                }
            }

            is FeedState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    // Drops the video this screen was opened with, since it is shown separately.
    private fun MutableList<VideoInfo>.filterBlockedUsers(): List<VideoInfo> {
        // removeAll changes the receiver. Callers pass a new list from toMutableList, so the
        // response list itself is not changed.
        removeAll { matchesVideoId(it) }
        return this
    }

    /**
     * When logged in, like status is requested for every video id, and onLikeStatusState marks
     * liked videos and drops blocked users before the list is shown. When logged out, the list
     * goes straight to updateVideoList without either step.
     */
    private fun showVideos(videos: List<VideoInfo>) {
        if (sessionManager().value.isLoggedIn()) {
            lifecycleScope.launch {
                postVideoLike(videos)?.collect { onLikeStatusState(videos, it) }
            }
        } else {
            binding?.progress?.visibility = View.GONE
            binding?.contentLayout?.visibility = View.VISIBLE
            updateVideoList(videos)
        }
    }

    /**
     * Marks liked videos and removes videos by blocked users. toMutableList copies only the list,
     * so the isVideoLike flags are set on the same VideoInfo objects the caller passed in.
     */
    private fun onLikeStatusState(
        videos: List<VideoInfo>,
        state: LikeState,
    ) {
        when (state) {
            is LikeState.Loading -> {
            }

            is LikeState.Success -> {
                binding?.progress?.visibility = View.GONE
                binding?.contentLayout?.visibility = View.VISIBLE
                val list = videos.toMutableList()
                val likedVideos = state.data
                val blockedUserIds = blockedUsersStore.value.blockedUsers()

                // The index is not advanced after a removal because the next element moves into
                // the same slot. Example: with [a, b, c] and b blocked, b is removed at index 1
                // and c, now at index 1, is checked next.
                var index = 0
                while (index < list.size) {
                    if (likedVideos.videosId.contains(list[index].videoId)) {
                        list[index].isVideoLike = true
                    }
                    // Deep-linked videos are kept even when their author is blocked.
                    if (source != "DEEPLINK_VIDEO" && blockedUserIds.contains(list[index].userId)) {
                        list.removeAt(index)
                        continue
                    }
                    index++
                }
                updateVideoList(list)
            }

            is LikeState.Error -> {
                binding?.progress?.visibility = View.GONE
                binding?.swipeRefresh?.isRefreshing = false
                handleError(state.error)
            }
        }
    }

    /**
     * Sent only for logged-in users. The flow is collected with an empty block because its result
     * is not used.
     */
    private fun sendProductEvent(request: ProductEventRequest) {
        if (sessionManager().value.isLoggedIn()) {
            lifecycleScope.launch {
                postProductEvent(request)?.collect { }
            }
        }
    }

    /**
     * Called on every page change with the video held in currentVideo and the player's current
     * position in whole seconds.
     */
    private fun sendWatchTimeEvent() {
        lifecycleScope.launch {
            clientTracker.trackWatchTime(currentVideo, playerPositionSeconds)
        }
    }

    /**
     * Only a successful, non-null result forwards its asset id and event reference id to the SDK
     * callback from config. A null callback, a loading state or an error does nothing.
     */
    private fun onVideoEventState(state: VideoEventState) {
        when (state) {
            is VideoEventState.Loading -> {

            }

            is VideoEventState.Success -> {
                val event = state.data
                if (event != null && event.success) {
                    val eventData = event.result
                    val sdkEventCallback = configModule.value.config().gISdkCallback
                    sdkEventCallback?.a(eventData.assetId, eventData.eventRefId)
                }
            }

            is VideoEventState.Error -> {}
        }
    }

    /**
     * Sends the event's type key and payload to the repository only when analytics events are
     * enabled in the config; otherwise the event is dropped.
     */
    private fun onAnalyticsEvent(event: AnalyticsEvent) {
        if (configModule.value.config().isAnalyticsEvents) {
            feedRepository?.sendAnalyticsEvents(
                AnalyticsEventsRequest(event.type.key, event.payload)
            )
        }
    }

    /**
     * Network errors reported by the monitor are ignored; only connection changes are acted on.
     */
    override fun onNetworkError(state: NetworkState, error: Throwable) {}

    override fun onShareClicked(info: VideoInfo) {
        lifecycleScope.launch {
            clientTracker.trackShare(info)
        }
    }

    /**
     * Each view is tracked, and the tracker's resulting states go to onVideoEventState, which may
     * notify the SDK callback.
     */
    override fun onVideoViewed(info: VideoInfo) {
        lifecycleScope.launch {
            clientTracker.trackVideoView(info).collect { onVideoEventState(it) }
        }
    }

    override fun onVideoStarted(info: VideoInfo?) {
        if (info != null) {
            lifecycleScope.launch {
                clientTracker.trackVideoStart(info)
            }
        }
    }

    /**
     * Chooses between like and unlike from info.isVideoLike, which is the state before the tap,
     * not from the isLiked parameter.
     */
    override fun onLikeClicked(info: VideoInfo, isLiked: Boolean) {
        if (info.isVideoLike) {
            lifecycleScope.launch {
                clientTracker.trackUnlike(info)
            }
        } else {
            lifecycleScope.launch {
                clientTracker.trackLike(info)
            }
        }
    }

    /**
     * Runs the deferred reload when the connection returns and then clears it, so each deferred
     * action runs at most once.
     */
    override fun onNetworkChanged(isConnected: Boolean) {
        if (isConnected) {
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    override fun onDuetClicked(info: VideoInfo) {}

    override fun onReportClicked(info: VideoInfo) {

    }

    override fun onLoginRequired() {

    }

    override fun onMentionClicked(userName: String) {

    }

    override fun onProfileClicked(info: VideoInfo) {

    }

    /**
     * Tracks a follow when follow is true and an unfollow otherwise.
     */
    override fun onFollowClicked(follow: Boolean, info: VideoInfo) {
        if (follow) {
            lifecycleScope.launch {
                clientTracker.trackFollow(info)
            }
        } else {
            lifecycleScope.launch {
                clientTracker.trackUnfollow(info)
            }

        }
    }

    override fun onMuteChanged(info: VideoInfo, isMuted: Boolean) {
    }

    override fun onHashtagClicked(hashtag: String) {

    }

    override fun onDoubleTapped(info: VideoInfo) {}

    override fun onBackNavigation() {
        onBackPressed()
    }

    /**
     * Opens the product's shoppable link with ACTION_VIEW. The product-click event is sent only
     * when startActivity did not throw. Any exception, or an empty link, shows the generic error
     * toast instead.
     */
    override fun onProductClicked(product: Product, position: Int) {
        if (product.shoppableLink.length > 0) {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(product.shoppableLink))
            try {
                startActivity(intent)
                lifecycleScope.launch {
                    sendProductEvent(clientTracker.createProductClickEvent(product, currentVideo))
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this, R.string.error_generic,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                this,
                R.string.error_generic,
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Keeps the player reported by the most recently prepared page, so watch time reads that
     * page's playback position.
     */
    override fun onPlayerReady(info: VideoInfo, exoPlayer: ExoPlayer) {
        player = exoPlayer
        currentVideo = info
    }

    override fun onMoreClicked(info: VideoInfo) {

    }

    override fun onVideoCompleted(info: VideoInfo?) {
        if (info != null) {
            lifecycleScope.launch {
                clientTracker.trackVideoComplete(info)
            }
        }
    }

    override fun onCommentClicked(info: VideoInfo) {
    }

    override fun onRetryClicked() {}

    override fun onDownloadClicked(info: VideoInfo) {}

    override fun onDescriptionClicked(view: TextView) {

    }

    override fun onCommentPosted(comment: String, info: VideoInfo) {

    }

    override fun onSoundClicked(info: VideoInfo) {

    }

    override fun onVideoAction(action: VideoAction, info: VideoInfo) {

    }

    override fun onRepostClicked(info: VideoInfo) {

    }

    override fun onVideoResumed(info: VideoInfo) {

    }

    override fun onVideoPaused(info: VideoInfo) {
    }

    /**
     * Converts milliseconds to whole seconds with integer division; for example, 2500 ms gives 2,
     * and no player gives 0.
     */
    private val playerPositionSeconds: Long
        get() {
            return (player?.currentPosition ?: 0L) / 1000
        }

    private fun onCloseClicked() {
        finish()
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    /**
     * The dialog cannot be cancelled, so only its single button dismisses it. onDialogDismissed
     * then decides whether the screen closes.
     */
    private fun showErrorDialog(message: String) {
        val doneText = resources.getString(R.string.ok)
        val errorDialog: DialogFragment = ErrorDialog(
            description = message,
            doneText = doneText,
            onDismiss = { onDialogDismissed() },
            singleButton = true,
            isProductFeed = isProductFeed
        )
        errorDialog.isCancelable = false
        errorDialog.show(supportFragmentManager, "Tag")
    }

    /**
     * A product feed stays open after the dialog so the product's other videos can still load.
     * Every other launch closes the screen.
     */
    private fun onDialogDismissed() {
        if (!isProductFeed) finish()
    }

    /**
     * Passes the videos to the adapter with a flag that is true only for deep links. It adds them
     * to loadedCount and allows the next page request. It applies a positive pendingPosition
     * without animation and shows the empty-state text when the adapter ends up with no items.
     */
    private fun updateVideoList(videos: List<VideoInfo>) {
        feedAdapter?.setVideos(videos, source == "DEEPLINK_VIDEO")
        loadedCount += videos.size
        canLoadMore = true
        val position = pendingPosition
        if (position > 0) {
            binding?.pager?.setCurrentItem(position, false)
            pendingPosition = -1
        }

        if (feedAdapter?.itemCount == 0) {
            binding?.pager?.visibility = View.GONE
            binding?.emptyText?.visibility = View.VISIBLE
            binding?.emptyText?.text = getString(R.string.no_videos)

        } else {
            binding?.pager?.visibility = View.VISIBLE
            binding?.emptyText?.visibility = View.GONE
        }
    }

    /**
     * Connection failures (an unknown host or a refused connection) replace the content with the
     * error view. Any other throwable is passed to kj0.ErrorLog.report and shown as a network error toast.
     */
    private fun handleError(t: Throwable) {
        when (t) {
            is UnknownHostException,
            is ConnectException,
                -> {
                binding?.errorView?.visibility = View.VISIBLE
                binding?.contentLayout?.visibility = View.GONE
            }

            else -> {
                kj0.ErrorLog.report(t)
                ToastHelper.show(this, getString(R.string.error_network))
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        PlaybackTimer.attach(this)
        PlaybackTimer.setInterval(1L)
    }

    /**
     * Sends a final watch-time event for currentVideo before the screen stops, then detaches the
     * playback timer that onCreate or onRestart attached.
     */
    override fun onStop() {
        super.onStop()
        lifecycleScope.launch {
            clientTracker.trackWatchTime(currentVideo, playerPositionSeconds)
        }
        PlaybackTimer.detach()
    }

    /**
     * Unregisters the network listener and releases the binding, adapter, repository and player
     * references. Coroutines still running in lifecycleScope are cancelled by the lifecycle, and
     * the null fields make any late callback a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        NetworkMonitor.getInstance(applicationContext).unregister()
        binding?.unbind()
        binding = null
        feedAdapter = null
        feedRepository = null
        userId = null
        source = null
        videoId = null
        eventName = null
        hashtagId = null
        hashtagTitle = null
        analyticsCallback = null
        player = null
        ActivityRegistry.remove(this)
        // The list a screen handed over was for this launch; a later launch by id fetches its own.
        if (isFinishing) FeedStore.cacheVideos(emptyList())
    }

    /**
     * Each fetch helper returns null when feedRepository is null, and every caller uses ?.collect,
     * so no request is made in that case.
     */
    private fun fetchFreshArrivals(request: DiscoverRequest) =
        feedRepository?.getFreshArrivals(request)

    /**
     * Always requests page 1 with profilePageSize, whatever the current page.
     */
    private fun fetchWidgetVideos(widgetId: String) =
        feedRepository?.getWidgetVideos(WidgetParams(widgetId, profilePageSize, 1))

    /**
     * Uses the current page and pageSize, so a hashtag-id page request follows the page counter.
     */
    private fun fetchChallengeDetail(challengeId: String) =
        feedRepository?.getChallengeDetail(ChallengeDetailParams(challengeId, pageSize, page))

    private fun fetchFeed() =
        feedRepository?.getFeed(FeedParams(pageSize, page))

    private fun fetchDiscoverVideos(request: DiscoverRequest) =
        feedRepository?.searchVideos(request)

    private fun fetchHashtagVideos(hashtag: String) =
        feedRepository?.getHashtagVideos(HashtagParams(hashtag, pageSize, page))

    private fun fetchVideosMetaInfo(request: MetaInfoRequest) =
        feedRepository?.getVideosMetaInfo(request)

    private fun fetchProductVideos() =
        feedRepository?.getVideosByProductId(VideoByProductIdRequest(productId ?: "", page, pageSize))

    /**
     * Returns null when eventName is null, so the event branch of reloadFeed then makes no
     * request.
     */
    private fun fetchTimelineVideos() =
        eventName?.let { feedRepository?.getTimelineVideos(TimelineProfileParams(it, pageSize, page)) }

    /**
     * An unset userId is sent as an empty string.
     */
    private fun fetchProfileVideos() =
        feedRepository?.getProfileVideos(ProfileParams(userId ?: "", pageSize, page))

    /**
     * An unset videoId is sent as an empty string, together with the current pageSize and page.
     */
    private fun fetchVideoDetail() =
        feedRepository?.getVideoDetail(VideoDetailParams(videoId ?: "", pageSize, page))

    private fun postProductEvent(productEventRequest: ProductEventRequest) =
        feedRepository?.sendProductEvent(productEventRequest)

    /**
     * Collects the video ids in list order. An empty list still sends a request, with no ids.
     */
    private fun postVideoLike(videos: List<VideoInfo>): Flow<LikeState>? {
        val list = ArrayList<String>()
        for (i in videos.indices) {
            list.add(videos[i].videoId)
        }
        return feedRepository?.getVideosLikeStatus(VideosLikeRequest(list))
    }

    /**
     * videoId is set only for deep-link and product launches. For other launches it is null,
     * nothing matches, and filterBlockedUsers removes nothing.
     */
    private fun matchesVideoId(info: VideoInfo): Boolean {
        return info.videoId == videoId
    }
}
