/*
 * Shows a vertically paged video feed with two tabs, the home feed and the following feed, and
 * ties its paging, caching, ads and playback to the fragment lifecycle. Startup runs from
 * onViewCreated through loadContent into initFeed, which rebuilds the pager adapter and loads the
 * locally stored feed first; on page 1 that triggers the network page through loadFeedPage and
 * handleFeedState. For logged-in users each page first goes through handleLikeListState, so liked
 * flags are set before filterBlockedVideos, insertNativeAds and appendVideos push it into the
 * adapter. Paging state is shared across these methods: currentPage, readyToLoad, loadedCount,
 * totalPages, nativeAdCounter, showHomeFeed and checkLocalStorage. The fragment also tracks the
 * current ExoPlayer, requests and abandons audio focus, and keeps a retry to run when connectivity
 * comes back.
 */
package com.miriria.feed.vertical

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import detail.VideoEventState as UserEventState
import detail.VideoDetailState
import bn.SdkError
import bp.ViewType
import bq.PlaybackTracker
import cn.CommentSheetListener
import res.R
import com.miriria.base.presentation.customView.ObvaToMediumTextView
import com.miriria.domain.entities.commonResponse.AnalyticsEventsRequest
import com.miriria.domain.entities.feed.FeedParams
import com.miriria.domain.entities.feed.MetaIdsReqDto
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.feed.like.VideosLikeRequest
import com.miriria.domain.entities.feed.report.VideoDetailParams
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import com.miriria.presentation.service.PreCachingManager
import com.miriria.sound.ui.SoundActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import dk.j0_2 as MiriRiaAnalyticsCallback
import en.FeedBinding
import cache.FeedStore as SharedFeedData
import di.FeedModules
import home.FeedListener
import gn.CoachMarkDialog
import gn.TabCoachMarkDialog
import gp.ImageLoaderInitializer
import ik.ApiErrorDialog
import jp.FeedNavigator
import kj0.ErrorLog as AppLogger
import kk.ErrorSource
import kk.ConnectivityWatcher
import kk.StatusBarUtils
import kn.BaseFragment
import kn.FeedActionListener
import kn.FeedPageChangeCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kp.VideoMenuOption
import lk.c_2 as SdkEvent
import ln.FeedPagerAdapter
import lp.VideoUrlResolver
import mn.FeedViewModel
import nn.ApiState
import nn.FeedState
import nn.LocalFeedState
import nn.MetaIdsState
import og.ImageLoader
import like.LikeState as LikeListState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pl.HttpStatus
import status.StatusCode
import ql.ApiStatusHolder
import rl.a_2 as AnalyticsEvent
import store.ClientTracker as MiriRiaEventTracker
import block.BlockedUsersStore as BlockedUserStore
import tp.DisplayHelper
import tp.ToastUtils
import ub.b_2.c_2 as LaunchType
import mode.UiMode as LayoutType
import helper.FeedUtils
import common.CommonModules
import util.toDeepLink
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.Random

/**
 * The pager pages and dialogs call back into this fragment through its listener interfaces, and
 * the fragment also acts as its own FeedNavigator through the navigator field. The class is open,
 * so a subclass can override checkAdConfig.
 */
open class VerticalFeedFragment : BaseFragment(), FeedNavigator, FeedActionListener, CommentSheetListener,
    AudioManager.OnAudioFocusChangeListener, ConnectivityWatcher.Listener {

    /**
     * Set in onCreateView and cleared in onDestroyView and onDestroy. Every view access uses ?.,
     * so calls that arrive after teardown do nothing.
     */
    var binding: FeedBinding? = null
    /**
     * setupAdapterView replaces this on every initFeed call, so a refresh or a tab switch starts
     * from an empty adapter. It is null before the first initFeed and after teardown, and every
     * adapter-dependent branch then does nothing.
     */
    var feedAdapter: FeedPagerAdapter? = null
    /**
     * Recomputed from the server total after each successful page. While it is still 0,
     * retryOrRefresh restarts paging at firstPage instead of advancing.
     */
    var totalPages: Int = 0
    /**
     * Running count of items added to the adapter. It is reset to 0 by initFeed and whenever a
     * swipe refresh completes.
     */
    var loadedCount: Int = 0
    var listener: FeedListener? = null
    /**
     * Assigned this in initFeed and cleared in onDestroy. Back presses, header buttons and error
     * routing that go through it have no effect until initFeed has run.
     */
    var navigator: VerticalFeedFragment? = null
    var isPageScrolled: Boolean = false
    /**
     * The player of the page that last reported ready through onPlayerReady. Pause, audio focus
     * and position queries all act on this one instance.
     */
    var player: ExoPlayer? = null
    var currentVideo: VideoInfo? = null
    var selectedPosition: Int = 0
    var analyticsCallback: MiriRiaAnalyticsCallback? = null
    /**
     * When true, the next successful network page also reloads the locally stored feed, and the
     * flag is then reset to false.
     */
    var checkLocalStorage: Boolean = false
    var coachMarkDialog: CoachMarkDialog? = null
    /**
     * Counts the items seen since the last ad slot. Because it persists between insertNativeAds
     * calls, ad spacing carries over from one page to the next. initFeed resets it.
     */
    var nativeAdCounter: Int = 0
    /**
     * Built in onResume and reused by onAudioFocusChange. onStop abandons it, so focus is held
     * only while the fragment is started.
     */
    var audioFocusRequest: AudioFocusRequest? = null
    var tabCoachMarkDialog: TabCoachMarkDialog? = null
    var feedJob: Job? = null
    private var pageChangeCallback: FeedPageChangeCallback? = null

    // Retry that runs once the connection is back
    var pendingAction: (() -> Unit)? = null

    /**
     * Resolved lazily from Koin under the "GSON" qualifier. The local-storage parser builds its
     * own Gson instead of using this one.
     */
    val gson: Gson by KoinJavaComponent.inject(Gson::class.java, named("GSON"))
    val viewModel: FeedViewModel by viewModel()
    /**
     * Page size sent with every feed and video-detail request. It is also the divisor used when
     * totalPages is computed.
     */
    val pageLimit: Int = 6
    val firstPage: Int = 1
    /**
     * 1-based page index that getHomeFeedFlow reads at call time, so callers set it before
     * loading. On a failed page it is decremented, so the next retryOrRefresh requests the same
     * page again: a failure on page 3 leaves it at 2, and the retry increments it back to 3.
     */
    var currentPage: Int = 1
    /**
     * Cleared by retryOrRefresh while a page request is in flight. It is set again after any
     * append, success or error.
     */
    var readyToLoad: Boolean = true
    val blockedUserStore: BlockedUserStore by KoinJavaComponent.inject(BlockedUserStore::class.java)
    /**
     * Used as the tab-switch lock duration. A second tap on the same tab within 5000 ms is
     * ignored.
     */
    val autoScrollDelay: Long = 5000L
    /**
     * While true, every hideShimmers call tells the user session that the feed is ready.
     */
    var notifyFeedLoaded: Boolean = true
    val eventTracker: MiriRiaEventTracker by inject()
    /**
     * Captured when a swipe refresh starts. If the refreshed page fails, handleFeedState restores
     * currentPage from it.
     */
    var lastPageBeforeError: Int = 1
    /**
     * A java.util.Random with a fixed seed produces the same sequence for every fragment instance.
     * It only offsets ad-slot timestamps.
     */
    val random: Random = Random(9999L)
    /**
     * true selects the home feed and false selects the following feed. This choice picks the
     * network and local flows, decides caching and append paths, and lets stale responses be
     * dropped. onDestroyView resets it to true.
     */
    var showHomeFeed: Boolean = true
    /**
     * One lock per tab: index 0 is the home tab and index 1 is the following tab. switchTab sets a
     * lock and clears it autoScrollDelay later.
     */
    val transitionLocks = BooleanArray(2)

    init {
        // The Koin modules are registered at construction, before any of the lazy viewModel or
        // inject delegates below are first read. Otherwise those delegates could not resolve their
        // definitions.
        loadKoinModules(FeedModules.feedModule() + CommonModules.commonModule())
    }

    private fun handleUiEvent(state: ApiState) {
        if (state !is ApiState.Loading) {
            if (state is ApiState.Success) {
                lifecycleScope.launch { }
            }
        }
    }

    private fun showCoachMarkIfNeeded() {
        // The layout type computed here is not used. The coach mark appears only for APP launches
        // with coach marks enabled that the user has not yet seen.
        FeedUtils.resolveLayoutType(appConfig().configResult(), sdkSession().value.settings(), userRepository().value)
        if (sdkSession().value.settings().launchType == LaunchType.APP
            && sdkSession().value.settings().isEnableCoachMark
            && !userSession().value.isCoachMarkShown()
        ) {
            val activity = activity
            if (activity != null) {
                val supportFragmentManager = activity.supportFragmentManager
                // Requiring isVisible and isAdded keeps the dialog from being shown on a manager
                // while this fragment is hidden or detached. coachMarkDialog is null until
                // onViewCreated, so earlier calls show nothing.
                if (supportFragmentManager != null && isVisible && isAdded) {
                    coachMarkDialog?.show(supportFragmentManager, "TAG")
                }
            }
            lifecycleScope.launchWhenResumed { }
        }
    }

    /**
     * Handles each emission of a network page request and routes success either to the like lookup
     * or straight to the adapter. On success and on error it re-arms readyToLoad and stops the
     * swipe spinner.
     */
    private suspend fun handleFeedState(state: FeedState) {
        if (state is FeedState.Loading) {
            // Pages 1 and 2 rely on the shimmer placeholders, so the bottom loading view only
            // appears from page 3 onward.
            if (currentPage > 2) {
                binding?.loadingView?.visibility = View.VISIBLE
            }
            return
        }
        if (state !is FeedState.Success) {
            if (state is FeedState.Error) {
                AppLogger.log("videoAPIFailed " + state.error.message)
                // A failed swipe refresh would otherwise leave paging at page 1. The page saved in
                // lastPageBeforeError is restored first. For example, a saved page of 4 becomes 4
                // again and then 3 after the decrement below.
                if (binding?.swipeRefresh?.isRefreshing == true) {
                    currentPage = lastPageBeforeError
                    binding?.swipeRefresh?.isRefreshing = false
                }
                readyToLoad = true
                showError(state.error, ErrorSource.VIDEO_LIST, currentPage)
                // The decrement runs after showError, so the error view logic still sees the page
                // that failed.
                currentPage--
            }
            return
        }
        val feed = state.data.copy()
        // A response for the tab that is no longer selected is discarded. A slow home-feed reply
        // therefore cannot land in the following feed after a switch, and totalPages and
        // readyToLoad stay untouched.
        if (state.isHomeFeed != showHomeFeed) {
            return
        }
        val listVideo = feed.listVideo
        if (listVideo != null) {
            // An empty page only produces a message on page 1. In the following tab the adapter is
            // cleared first, so the home tab's items do not remain under the "no following videos"
            // text.
            if (listVideo.isEmpty()) {
                binding?.loadingView?.visibility = View.GONE
                if (currentPage == 1) {
                    if (showHomeFeed) {
                        showEmptyMessage(getString(R.string.no_videos_found))
                    } else {
                        feedAdapter?.clearItems()
                        showEmptyMessage(getString(R.string.no_following_videos))
                    }
                }
            } else if (userSession().value.isLoggedIn()) {
                lifecycleScope.launch {
                    likeVideos(listVideo).collect { handleLikeListState(listVideo, it) }
                }
            } else {
                // Guest path: it mirrors handleLikeListState, but with no liked IDs.
                binding?.loadingView?.visibility = View.GONE
                binding?.contentContainer?.visibility = View.VISIBLE
                if (binding?.swipeRefresh?.isRefreshing == true) {
                    loadedCount = 0
                    binding?.swipeRefresh?.isRefreshing = false
                }
                val list = filterBlockedVideos(listVideo.toMutableList(), emptyList())
                // Only home-feed pages after the first are sent to the pre-caching service.
                if (currentPage != 1 && showHomeFeed) {
                    cacheVideos(list)
                }
                // Ads are placed after blocked authors are removed, so ad spacing counts only
                // videos that stay visible.
                appendVideos(insertNativeAds(list.toMutableList()).toMutableList())
                val items = feedAdapter?.currentItems()
                // If the adapter is still empty after appending, for example because every video
                // came from a blocked user, page 0 is fetched through the view model.
                if (items != null && items.isEmpty() && showHomeFeed) {
                    viewModel.fetchFeedPage(0, showHomeFeed)
                }
                val checkLocal = checkLocalStorage
                if (checkLocal && showHomeFeed) {
                    loadedCount = 0
                    loadFeedFromLocal(true, checkLocal)
                    checkLocalStorage = false
                }
                // After page 1 succeeds on the home tab, page 2 is requested immediately so the
                // pager has a buffer. The chain stops there because currentPage is then 2.
                val page = currentPage
                if (page == 1 && showHomeFeed) {
                    currentPage = page + 1
                    loadFeedPage()
                }
            }
        }
        // FeedUtils.calculateTotalPages derives totalPages from the server total and pageLimit. This runs
        // even when listVideo is null.
        totalPages = FeedUtils.calculateTotalPages(feed.total, pageLimit)
        readyToLoad = true
        if (binding?.swipeRefresh?.isRefreshing == true) {
            binding?.swipeRefresh?.isRefreshing = false
        }
    }

    /**
     * Turns the stored JSON for the current tab into adapter items. On page 1 it then hands over
     * to the network through loadFeedOrShowError, so cached items show first and fresh ones
     * follow.
     */
    private fun loadLocalStorageFeed(state: LocalFeedState, isRefresh: Boolean) {
        if (state is LocalFeedState.Success) {
            AppLogger.log("LocalStorage->Success $currentPage")
            try {
                val data = state.data
                if (data != null) {
                    AppLogger.log("LocalStorage->data coming $currentPage")
                    val json = data.videosJson
                    val localGson = GsonBuilder().create()
                    // Building the ArrayList<VideoInfo> type with TypeToken makes Gson create
                    // VideoInfo elements rather than generic maps.
                    val type = TypeToken.getParameterized(ArrayList::class.java, VideoInfo::class.java).type
                    val videos: List<VideoInfo> = localGson.fromJson(json, type)
                    AppLogger.log("LocalStorage->" + videos.size)
                    binding?.loadingView?.visibility = View.GONE
                    binding?.contentContainer?.visibility = View.VISIBLE
                    val list = insertNativeAds(videos.toMutableList())
                    // On a refresh, the old items are reset before the cached list is appended, so
                    // entries are not duplicated.
                    if (isRefresh) {
                        feedAdapter?.resetItems()
                    }
                    appendVideos(list.toMutableList())
                }
            } catch (e: Exception) {
                // A parse failure falls back to the network feed instead of leaving the pager
                // empty.
                e.printStackTrace()
                lifecycleScope.launch { }
                if (currentPage != 1) {
                    loadFeedOrShowError()
                }
            }
            if (currentPage == 1) {
                loadFeedOrShowError()
            }
        } else if (state is LocalFeedState.Error) {
            AppLogger.log("LocalStorage->Failure $currentPage")
            if (currentPage == 1) {
                loadFeedOrShowError()
            }
        }
    }

    /**
     * Publishes the user's following IDs and redeemed coupons to SharedFeedData. Copies are
     * stored, and a null field in the response stores null.
     */
    private fun handleMetaIds(state: MetaIdsState) {
        if (state !is MetaIdsState.Loading) {
            if (state is MetaIdsState.Success) {
                SharedFeedData.followingIds().value = state.data?.data?.following?.toMutableList()
                SharedFeedData.redeemedCoupons().value = state.data?.data?.redeemedCoupons?.toMutableList()
            }
        }
    }

    /**
     * Handles the deep-linked video request. On DATA_FOUND the video is stored as the session's
     * currentVideo, so the next page-1 append places it first. Success and error both go on to
     * initFeed and the user update, so the feed loads either way.
     */
    private fun handleVideoDetailState(state: VideoDetailState, commentId: String, replyId: String) {
        if (state is VideoDetailState.Loading) {
            binding?.loadingView?.visibility = View.VISIBLE
        } else if (state is VideoDetailState.Success) {
            val response = state.data
            if (response.statusCode == StatusCode.DATA_FOUND.code) {
                val videoData = response.data.videoData
                sdkSession().value.settings().currentVideo = videoData
                // A non-empty commentId opens the comments sheet scrolled to that comment and
                // reply. The sheet gets the current playback second and whether the video's author
                // is blocked.
                if (commentId.length > 0) {
                    val blockedUserIds = blockedUserStore.blockedUsers()
                    val userId = userRepository().value.currentUser()?.userId() ?: ""
                    val commentsSheet = CommentsBottomSheet.newInstance(
                        videoData.topicId,
                        videoData.commentCount,
                        videoData.videoId,
                        userId,
                        videoData,
                        blockedUserIds.contains(videoData.userId),
                        commentId,
                        replyId,
                        currentPosition = (player?.currentPosition ?: 0L) / 1000
                    )
                    // The sheet reports actions and comment-count changes back to this fragment.
                    commentsSheet.setActionListener(this)
                    commentsSheet.isCancelable = true
                    commentsSheet.setCommentCountListener(this)
                    val fragmentManager = activity?.supportFragmentManager
                    if (fragmentManager != null) {
                        commentsSheet.show(fragmentManager, "TAG")
                    }
                }
            }
            binding?.errorLayout?.root?.visibility = View.GONE
            initFeed()
            listener?.onUserUpdated(userRepository().value)
        } else if (state is VideoDetailState.Error) {
            binding?.errorLayout?.root?.visibility = View.GONE
            initFeed()
            listener?.onUserUpdated(userRepository().value)
        }
    }

    private fun handleUserEvent(state: UserEventState) {
        if (state is UserEventState.Success) {
            val event = state.data
            // Only successful events reach the host's SDK callback, which receives the asset ID
            // and event reference.
            if (event != null && event.success) {
                val result = event.result
                sdkSession().value.settings().gISdkCallback?.a(result.assetId, result.eventRefId)
            }
        }
    }

    /**
     * Second stage for logged-in users. Once the liked IDs for the page arrive, it filters, flags,
     * caches, inserts ads and appends, then chains page 2 after page 1 just as the guest path
     * does.
     */
    private suspend fun handleLikeListState(list: List<VideoInfo>, state: LikeListState) {
        if (state !is LikeListState.Loading) {
            if (state is LikeListState.Success) {
                binding?.loadingView?.visibility = View.GONE
                binding?.contentContainer?.visibility = View.VISIBLE
                if (!list.isEmpty()) {
                    if (binding?.swipeRefresh?.isRefreshing == true) {
                        loadedCount = 0
                        binding?.swipeRefresh?.isRefreshing = false
                    }
                    // Videos whose IDs appear in the like response get isVideoLike set to true.
                    val filtered = filterBlockedVideos(list.toMutableList(), state.data.videosId)
                    if (currentPage != 1 && showHomeFeed) {
                        cacheVideos(filtered)
                    }
                    val withAds = insertNativeAds(filtered.toMutableList())
                    val followingReplaced = checkLocalStorage && !showHomeFeed
                    // For the home tab, items are appended only while the adapter reports
                    // canAppend.
                    if (feedAdapter?.canAppend() == true && showHomeFeed) {
                        appendVideos(withAds.toMutableList())
                        runBlocking { }
                    }
                    // In the following tab, this branch replaces the adapter contents with this
                    // page and re-arms paging directly, instead of reloading local storage.
                    if (checkLocalStorage) {
                        loadedCount = 0
                        binding?.loadingView?.visibility = View.GONE
                        if (showHomeFeed) {
                            loadFeedFromLocal(true, checkLocalStorage)
                        } else {
                            feedAdapter?.clearItems()
                            feedAdapter?.setItems(withAds, showHomeFeed)
                            hideShimmers()
                            loadedCount += withAds.size
                            readyToLoad = true
                            lifecycleScope.launch { }
                        }
                        checkLocalStorage = false
                    }
                    // For the following tab, pages are appended here unless the branch above
                    // replaced the contents, because the append above only serves the home tab.
                    if (!showHomeFeed && !followingReplaced) {
                        appendVideos(withAds.toMutableList())
                    }
                }
                val page = currentPage
                if (page == 1 && showHomeFeed) {
                    currentPage = page + 1
                    loadFeedPage()
                }
            } else if (state is LikeListState.Error) {
                binding?.loadingView?.visibility = View.GONE
                showError(state.error, ErrorSource.LIKE_LIST, currentPage)
            }
        }
    }

    private fun trackAnalyticsEvent(event: AnalyticsEvent) {
        // Events are posted only when analytics are enabled in the SDK settings.
        if (sdkSession().value.settings().isAnalyticsEvents) {
            viewModel.postAnalyticsEvents(AnalyticsEventsRequest(event.a().a(), event.b()))
        }
    }

    private fun openVideoDetail(info: VideoInfo) {
        lifecycleScope.launch { }
    }

    // Loads the cached feed, isRefresh clears the adapter before the cached items are shown
    private fun loadFeedFromLocal(isRefresh: Boolean, fromPagination: Boolean = false) {
        AppLogger.log("LocalStorage->checkLocalStorage ")
        // Each local emission is handled with the same isRefresh flag. When this is called with
        // isRefresh true, the adapter is cleared before the cached items arrive.
        lifecycleScope.launch {
            getLocalFeedFlow(isRefresh, fromPagination).collect { loadLocalStorageFeed(it, isRefresh) }
        }
    }

    private fun getUserEventFlow() = viewModel.userEvents()

    /**
     * Reads currentPage and showHomeFeed when the flow is created, so both must already hold the
     * target page and tab.
     */
    private fun getHomeFeedFlow() = viewModel.homeFeed(FeedParams(pageLimit, currentPage), showHomeFeed)

    /**
     * Used during a tab switch. The pager is hidden behind the tab shimmer. Because hideErrorViews
     * also hides the loading view and content container, hideShimmers must run later to bring the
     * content back.
     */
    private fun showShimmerPlaceholders() {
        binding?.viewPager?.visibility = View.GONE
        binding?.tabShimmer?.root?.visibility = View.VISIBLE
        binding?.tabShimmer?.firstShimmer?.startShimmer()
        binding?.tabShimmer?.secondShimmer?.startShimmer()
        binding?.tabShimmer?.thirdShimmer?.startShimmer()
        binding?.tabShimmer?.fourthShimmer?.startShimmer()
        binding?.tabShimmer?.firstItem?.shimmer?.startShimmer()
        binding?.tabShimmer?.secondItem?.shimmer?.startShimmer()
        binding?.tabShimmer?.thirdItem?.shimmer?.startShimmer()
        binding?.tabShimmer?.fourthItem?.shimmer?.startShimmer()
        hideErrorViews()
    }

    /**
     * Chooses between the stored home feed and the stored following feed for the current tab.
     */
    private fun getLocalFeedFlow(isRefresh: Boolean, fromPagination: Boolean) = if (showHomeFeed) {
        AppLogger.log("LocalStorage->Success getLocalFeed")
        viewModel.localFeed(isRefresh)
    } else {
        AppLogger.log("LocalStorage->Success getLocalFollowingFeed")
        viewModel.localFollowingFeed(isRefresh)
    }

    /**
     * Pauses, stops and releases the player, then drops both the player and the adapter
     * references.
     */
    private fun releasePlayer() {
        player?.pause()
        player?.stop()
        player?.release()
        player = null
        feedAdapter = null
    }

    private fun fetchMetaIds() = viewModel.metaIds(MetaIdsReqDto(false, true, true))

    private fun sendProductEvent(request: ProductEventRequest) {
        // Guests send no product events. The empty collect() only runs the flow so that the
        // request is made.
        if (userSession().value.isLoggedIn()) {
            lifecycleScope.launch {
                postProductEvent(request).collect()
            }
        }
    }

    private fun fetchVideoDetail(videoId: String) =
        viewModel.videoDetail(VideoDetailParams(videoId, pageLimit, currentPage))

    private fun postProductEvent(request: ProductEventRequest) = viewModel.productEvent(request)

    /**
     * Sends the page's video IDs in list order, together with currentPage, and gets back the
     * subset the user has liked.
     */
    private fun likeVideos(videos: List<VideoInfo>): Flow<LikeListState> {
        val videoIds = ArrayList<String>()
        for (i in 0 until videos.size) {
            videoIds.add(videos[i].videoId)
        }
        return viewModel.likedVideos(currentPage, VideosLikeRequest(videoIds))
    }

    /**
     * Whole seconds of the current player, for example 12,345 ms gives 12. It returns 0 when no
     * player is set.
     */
    fun getPlayerPosition(): Long = (player?.currentPosition ?: 0L) / 1000

    override fun onShareClick(info: VideoInfo) {
        lifecycleScope.launch { }
    }

    override fun onVideoBuffering(info: VideoInfo) {}

    /**
     * Entry point after config is ready. A pending deep link is resolved first. Otherwise the feed
     * is initialised directly. checkAdConfig runs in both cases.
     */
    override fun loadContent(refresh: Boolean) {
        val deeplinkData = sdkSession().value.settings().deeplinkData
        if (deeplinkData.length > 0) {
            // The content parameter is the video ID to open. Missing commentId and replyId become
            // empty strings, which handleVideoDetailState treats as "no comment to open".
            val content = Uri.parse(deeplinkData).getQueryParameter("content")
            val commentId = Uri.parse(deeplinkData).getQueryParameter("commentId") ?: ""
            val replyId = Uri.parse(deeplinkData).getQueryParameter("replyId") ?: ""
            if (content != null) {
                val context = context
                if (context != null && FeedUtils.isNetworkAvailable(context)) {
                    lifecycleScope.launch {
                        fetchVideoDetail(content).collect { handleVideoDetailState(it, commentId, replyId) }
                    }
                } else {
                    binding?.swipeRefresh?.isRefreshing = false
                    // While offline, the no-internet view appears only when the adapter exists and
                    // is empty.
                    binding?.noInternetView?.visibility =
                        if (feedAdapter?.isFeedEmpty() != true) View.GONE else View.VISIBLE
                    hideShimmers()
                }
            } else {
                binding?.errorLayout?.root?.visibility = View.GONE
                initFeed()
                listener?.onUserUpdated(userRepository().value)
            }
            // The deep link is cleared once it has been handled, so a later loadContent starts the
            // normal feed.
            sdkSession().value.settings().deeplinkData = ""
        } else {
            binding?.loggedInView?.visibility = if (!userSession().value.isLoggedIn()) View.GONE else View.VISIBLE
            binding?.errorLayout?.root?.visibility = View.GONE
            initFeed()
            listener?.onUserUpdated(userRepository().value)
        }
        checkAdConfig()
    }

    override fun onBusinessNotFound() {}

    /**
     * Either button reports a failed SDK init, with the given error, to the host callback and then
     * finishes the activity.
     */
    override fun showErrorView(message: String, error: SdkError) {
        binding?.errorLayout?.root?.visibility = View.VISIBLE
        binding?.errorLayout?.closeButton?.setOnClickListener {
            sdkSession().value.settings().gISdkCallback?.g(SdkEvent.SDK_INIT.status(false), bn.b_2(error.code.toIntOrNull() ?: 0, error.message))
            activity?.finish()
        }
        binding?.errorLayout?.backButton?.setOnClickListener {
            sdkSession().value.settings().gISdkCallback?.g(SdkEvent.SDK_INIT.status(false), bn.b_2(error.code.toIntOrNull() ?: 0, error.message))
            activity?.finish()
        }
    }

    override fun onHashtagClick(hashtag: String) {
        startActivity(Intent(Intent.ACTION_VIEW).setPackage(requireContext().packageName).putExtra("hashtag_title", hashtag)
            .setData(getString(R.string.deep_link_hashtag_title).toDeepLink(sdkSession().value.settings().appContext).toUri()))
    }

    override fun onMuteChanged(info: VideoInfo, muted: Boolean) {}

    override fun onVideoPaused(info: VideoInfo) {}

    /**
     * Works on the given list in place and returns that same list. After a removal the index does
     * not advance, because the next element has shifted into that slot. For example, with [A
     * blocked, B blocked, C], A is removed, B moves to index 0 and is removed, and C stays. Liked
     * IDs only set isVideoLike; they never clear it.
     */
    fun filterBlockedVideos(list: MutableList<VideoInfo>, likedVideoIds: List<String>): MutableList<VideoInfo> {
        val blockedUserIds = blockedUserStore.blockedUsers()
        var index = 0
        while (index < list.size) {
            if (blockedUserIds.contains(list[index].userId)) {
                list.removeAt(index)
                continue
            }
            index++
        }
        for (i in 0 until list.size) {
            if (likedVideoIds.contains(list[i].videoId)) {
                list[i].isVideoLike = true
            }
        }
        return list
    }

    fun showDeactivateDialog(code: Int, message: String) {
        // When the dialog completes, the code decides whether the host is told about a missing
        // business or a deactivated account. The shared status is then reset to 0, which
        // observeStatusCode ignores.
        ApiErrorDialog(message) {
            if (StatusCode.BUSINESS_NOT_FOUND.code == code) {
                navigator?.onBusinessNotFound()
            } else {
                navigator?.onAccountDeactivated()
            }
            ApiStatusHolder.statusCode().value = 0
        }.show(childFragmentManager, "APIDeactivateDialog")
    }

    /**
     * The message shows only when the adapter exists and is empty, so a later empty page never
     * covers existing videos.
     */
    fun showEmptyMessage(message: String) {
        binding?.viewPager?.visibility = View.VISIBLE
        binding?.noInternetView?.visibility = View.GONE
        if (feedAdapter?.isFeedEmpty() == true) {
            binding?.emptyMessage?.visibility = View.VISIBLE
            binding?.emptyMessage?.text = message
            binding?.noInternetView?.visibility = View.GONE
            hideShimmers()
        }
    }

    override fun onVideoResumed(info: VideoInfo) {}

    fun showError(error: Throwable, source: ErrorSource, page: Int) {
        binding?.loadingView?.visibility = View.GONE
        // The navigator is told first. The full-screen error appears only for a first-page failure
        // while the feed is empty. A later page failure on an empty feed just stops the shimmers,
        // and a non-empty feed keeps its content.
        navigator?.onApiError(source, error)
        if (feedAdapter?.isFeedEmpty() == true) {
            if (page == 1) {
                showErrorView(
                    resources.getString(R.string.something_went_wrong),
                    SdkError(HttpStatus.NOT_FOUND.code.toString(), error.message)
                )
            } else {
                hideShimmers()
            }
        }
    }

    /**
     * Adds a page and re-arms paging. A pending deep-linked video changes this: while one is set,
     * only page 1 is added in this call.
     */
    fun appendVideos(list: MutableList<VideoInfo>) {
        binding?.viewPager?.visibility = View.VISIBLE
        binding?.noInternetView?.visibility = View.GONE
        val currentVideo = sdkSession().value.settings().currentVideo
        if (currentVideo == null) {
            hideShimmers()
            feedAdapter?.addItems(list, showHomeFeed)
            loadedCount += list.size
            readyToLoad = true
        } else if (currentPage == 1) {
            // The pending video is copied with a fresh timestamp, any copy of it in the page is
            // removed, and it is placed first. For example, page [A, B, C] with pending B becomes
            // [B', A, C]. The pending value is then cleared, so later pages append normally.
            val video = currentVideo.copy()
            video.updatedTimestamp = System.currentTimeMillis()
            list.removeAll { it.videoId == video.videoId }
            list.add(0, video)
            sdkSession().value.settings().currentVideo = null
            hideShimmers()
            feedAdapter?.addItems(list, showHomeFeed)
            loadedCount += list.size
            readyToLoad = true
        }
        showCoachMarkAndHideEmptyMessage()
    }

    override fun setupFollowingLabel(view: TextView) {
        // The following feed hides the following label on its pages.
        if (!showHomeFeed) {
            view.visibility = View.GONE
        }
    }

    /**
     * Each header control is changed only when its key exists in the custom navigation map. The
     * profile image, however, is always shown or hidden according to visible.
     */
    fun updateNavigationMenu(visible: Boolean) {
        val customNavigationMenu = sdkSession().value.settings().customNavigationMenu
        if (customNavigationMenu.containsKey("CUSTOMISED")) {
            binding?.customMenuButton?.text = customNavigationMenu["CUSTOMISED"]?.title()
            binding?.customMenuButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }
        if (customNavigationMenu.containsKey("DISCOVER")) {
            binding?.discoverButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }
        if (customNavigationMenu.containsKey("PROFILE")) {
            customNavigationMenu["PROFILE"]?.icon()
            binding?.profileImage?.visibility = if (visible) View.VISIBLE else View.GONE
        }
        val user = userRepository().value.currentUser()
        if (user != null) {
            val imageUrl = user.profileImageUrl()
            // A user with a present but empty image URL gets only the visibility change. The image
            // load below is skipped.
            if (imageUrl != null && imageUrl.length == 0) {
                binding?.profileImage?.visibility = if (!visible) View.GONE else View.VISIBLE
                return
            }
        }
        val currentUser = userRepository().value.currentUser()
        // The image is loaded only when the current user reports having a profile image.
        if (currentUser != null && currentUser.hasProfileImage() == true) {
            binding?.profileImage?.setImageURI(userRepository().value.currentUser()?.profileImageUrl())
        }
        binding?.profileImage?.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    fun switchTab(isHomeFeed: Boolean, selected: ObvaToMediumTextView?, unselected: ObvaToMediumTextView?) {
        val tab: View? = if (isHomeFeed) binding?.forYouTab else binding?.followingTab
        // The lock index matches the tab being switched to: 0 for home and 1 for following.
        val lockIndex = if (!isHomeFeed) 1 else 0
        // An unselected tab is drawn at half alpha
        if (tab?.alpha == 0.5f) {
            // A second switch to the same tab within autoScrollDelay is ignored. A coroutine
            // releases the lock after that delay.
            if (transitionLocks[lockIndex]) {
                return
            }
            transitionLocks[lockIndex] = true
            lifecycleScope.launch {
                delay(autoScrollDelay)
                transitionLocks[lockIndex] = false
            }
            selectTab(selected)
            deselectTab(unselected)
            // showHomeFeed changes before initFeed, so the new flows, the local load and the
            // stale-response check all use the new tab.
            showHomeFeed = isHomeFeed
            binding?.loadingView?.visibility = View.VISIBLE
            lifecycleScope.launch {
                showShimmerPlaceholders()
                initFeed()
            }
        }
    }

    override fun onReportClick(info: VideoInfo) {}

    override fun onItemPositionChanged(position: Int) {}

    fun updateTopBar() {
        // The back button follows the SDK setting. The layout type decides the header menu:
        // FULL_UGC hides it, TOP_BAR shows it, and any other layout shows it only when the bottom
        // bar is disabled.
        binding?.backButton?.visibility =
            if (sdkSession().value.settings().isEnableBackButton) View.VISIBLE else View.GONE
        when (FeedUtils.resolveLayoutType(appConfig().configResult(), sdkSession().value.settings(), userRepository().value)) {
            LayoutType.FULL_UGC -> updateNavigationMenu(false)
            LayoutType.TOP_BAR -> updateNavigationMenu(true)
            else -> {
                if (!sdkSession().value.settings().isBottomBarEnable) {
                    updateNavigationMenu(true)
                } else {
                    updateNavigationMenu(false)
                }
            }
        }
    }

    override fun onProductClick(product: Product, position: Int) {
        // SDK launches hand product clicks to the navigator. App launches open the shoppable link
        // themselves.
        if (sdkSession().value.settings().launchType == LaunchType.SDK && navigator !== this) {
            navigator?.onProductClick(product, position)
        } else if (product.shoppableLink.length > 0) {
            // ACTION_VIEW lets any installed app handle the link. If startActivity throws, for
            // example because no app can handle it, a toast is shown.
            val intent = Intent("android.intent.action.VIEW", Uri.parse(product.shoppableLink))
            try {
                lifecycleScope.launch { }
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.show(activity, getString(R.string.unable_to_open_link))
            }
        } else {
            ToastUtils.show(activity, getString(R.string.unable_to_open_link))
        }
    }

    /**
     * Hands the page's video URLs to the PreCachingManager service under the "VIDEO_LIST" extra.
     * Each URL is resolved for the shared video quality, and videos without a URL are skipped.
     */
    fun cacheVideos(list: List<VideoInfo>) {
        lifecycleScope.launch { }
        val urls = ArrayList<String>()
        for (video in list) {
            val url = VideoUrlResolver.resolve(video.contentUrl, SharedFeedData.videoQuality(), 0)
            if (url.length == 0) {
                continue
            }
            // The URL is cut just after a case-insensitive ".MP4", so any query part is dropped.
            // For example, "clip.mp4?t=1" becomes "clip.mp4".
            val end = url.indexOf(".MP4", 0, true)
            urls.add(if (end < 0) url else url.subSequence(0, end + 4).toString())
        }
        val intent = Intent(context, PreCachingManager::class.java)
        intent.putStringArrayListExtra("VIDEO_LIST", WeakReference(urls).get())
        context?.startService(intent)
    }

    override fun onAccountDeactivated() {}

    /**
     * Marks ad slots in place and returns the same list. GAM is used when its native ad ID is set,
     * with its frequency as spacing. Otherwise AdMob is used when its ID is not blank, with
     * afterItem as spacing. If neither is set, ads are off with spacing 0.
     */
    fun insertNativeAds(list: MutableList<VideoInfo>): MutableList<VideoInfo> {
        val adConfig = if (appConfig().configResult().adsData.gam.nativeAds.adId.length != 0) {
            true to appConfig().configResult().adsData.gam.nativeAds.frequency
        } else {
            val enabled = !appConfig().configResult().adsData.admob.nativeAds.adId.isBlank()
            enabled to (if (enabled) appConfig().configResult().adsData.admob.nativeAds.afterItem else 0)
        }
        val adsEnabled: Boolean = adConfig.first
        val frequency = adConfig.second.toInt()
        for (i in 0 until list.size) {
            if (adsEnabled) {
                // Each item raises the counter until the counter equals the frequency. The item at
                // that point becomes the ad slot and the counter restarts. For example, with
                // frequency 3 and the counter at 0, items 0 to 2 raise it to 3 and item 3 is
                // retyped, so the next slot is item 7. A frequency of 0 or less never places an
                // ad.
                if (frequency > 0 && frequency == nativeAdCounter) {
                    nativeAdCounter = 0
                    // No entry is added: the existing item at this index is retyped as a native
                    // ad.
                    list[i].viewType = ViewType.NativeAddType.value
                    val video = list[i]
                    val currentTimeMillis = System.currentTimeMillis()
                    // Adding a random offset to the current time gives each ad slot a distinct
                    // timestamp.
                    video.updatedTimestamp = random.nextLong() + currentTimeMillis
                    val adItem = list[i]
                    val customParams = HashMap<String, String>()
                    val previousIndex = i - 1
                    AppLogger.log("Video Size is " + list.size + " , position is " + previousIndex)
                    // GAM targeting values come from the item before the slot. A slot at index 0
                    // has no predecessor and gets an empty map.
                    if (previousIndex >= 0 && list.size > previousIndex) {
                        val previous = list[previousIndex]
                        if (appConfig().configResult().adsData.gam.nativeAds.adId.length != 0) {
                            val gamCustomParams = appConfig().configResult().adsData.gam.nativeAds.gamCustomParams
                            if (!gamCustomParams.isEmpty()) {
                                for (params in gamCustomParams) {
                                    // Param type 1 sends the previous video's labels, 2 its
                                    // author's full name, 3 its hashtags, and 4 the fixed value
                                    // from config. Other types are ignored.
                                    when (params.type) {
                                        1 -> customParams[params.key] = FeedUtils.labelsToString(previous.labels)
                                        2 -> customParams[params.key] = previous.user?.fullName.orEmpty()
                                        3 -> customParams[params.key] = FeedUtils.hashtagsToString(previous.hashtags)
                                        4 -> customParams[params.key] = params.value
                                    }
                                }
                            }
                        }
                    }
                    adItem.gamCustomParams = customParams
                } else {
                    nativeAdCounter++
                }
            }
        }
        return list
    }

    fun setupAdapterView() {
        appConfig().configResult().adsData
        // A fresh adapter is built with weak references to the navigator and to this fragment.
        val adapter = FeedPagerAdapter(this, WeakReference(navigator), WeakReference(this))
        feedAdapter = adapter
        binding?.viewPager?.adapter = adapter
        // ViewPager2 keeps 2 pages on each side of the current page alive, so neighbouring videos
        // are ready before a swipe.
        binding?.viewPager?.offscreenPageLimit = 2
    }

    override fun onVideoStarted(info: VideoInfo?) {
        if (info != null) {
            lifecycleScope.launch { }
        }
    }

    override fun onVideoCompleted(info: VideoInfo?) {
        if (info != null) {
            lifecycleScope.launch { }
        }
    }

    /**
     * Requests the page currently in currentPage when online. When offline, it stops the shimmers
     * and the refresh spinner, and shows the no-internet view only if the adapter is empty.
     */
    fun loadFeedPage() {
        val context = context
        if (context != null && FeedUtils.isNetworkAvailable(context)) {
            lifecycleScope.launch {
                getHomeFeedFlow().collect { handleFeedState(it) }
            }
        } else {
            hideShimmers()
            binding?.swipeRefresh?.isRefreshing = false
            binding?.noInternetView?.visibility =
                if (feedAdapter?.isFeedEmpty() == true) View.VISIBLE else View.GONE
        }
    }

    override fun onMentionClick(userName: String) {}

    override fun onMenuOptionSelected(option: VideoMenuOption, info: VideoInfo) {}

    /**
     * Runs after every append. It rechecks the coach mark and hides any empty-feed message left
     * from an earlier page.
     */
    fun showCoachMarkAndHideEmptyMessage() {
        lifecycleScope.launch {
            showCoachMarkIfNeeded()
        }
        binding?.emptyMessage?.visibility = View.GONE
    }

    override fun onDownloadClick(info: VideoInfo) {}

    override fun onDuetClick(info: VideoInfo) {}

    /**
     * The content container is hidden too, so callers must later call hideShimmers, or set it
     * visible themselves, to reveal the feed.
     */
    fun hideErrorViews() {
        binding?.contentContainer?.visibility = View.GONE
        binding?.noInternetView?.visibility = View.GONE
        binding?.emptyMessage?.visibility = View.GONE
        binding?.loadingView?.visibility = View.GONE
    }

    override fun onCommentClick(info: VideoInfo) {
        CommentsBottomSheet.newInstance(info.topicId, info.commentCount, info.videoId, userRepository().value.currentUser()?.userId() ?: "",
            info, blockedUserStore.blockedUsers().contains(info.userId), "", "", getPlayerPosition())
            .also { it.setActionListener(this); it.setCommentCountListener(this) }.show(requireActivity().supportFragmentManager, "TAG")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        // The image loader is initialised only once per process, and only while the activity and
        // its application are available.
        if (activity != null && activity.application != null && !ImageLoader.isInitialized()) {
            ImageLoaderInitializer.initialize(WeakReference(requireContext()), false)
        }
        if (context is Activity) {
            try {
                // The listener is set only when the host activity implements FeedListener.
                // Otherwise it stays null and listener calls do nothing.
                if (context is FeedListener) {
                    listener = WeakReference<Activity>(context).get() as FeedListener?
                }
            } catch (e: ClassCastException) {
                throw ClassCastException("$context must implement onSomeEventListener")
            }
        }
        // The callback is tied to this fragment's lifecycle and sends back presses to onCloseFeed,
        // which finishes the activity. Before initFeed sets navigator, back presses do nothing.
        this.activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigator?.onCloseFeed()
            }
        })
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // On a permanent focus loss while the player is playing (API 26 and up), the same focus
        // request is submitted again.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            val player = player
            if (player != null && player.isPlaying && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val request = audioFocusRequest
                if (request != null) {
                    (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager).requestAudioFocus(request)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val miriRiaAnalyticsCallback = sdkSession().value.settings().miriRiaAnalyticsCallback
        if (miriRiaAnalyticsCallback != null) {
            // Takes the host's analytics callback from the SDK settings, if one is set.
            analyticsCallback = WeakReference(miriRiaAnalyticsCallback).get()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated binding is stored in the field, and its root becomes the fragment view.
        val feedBinding = WeakReference(FeedBinding.inflate(inflater, container, false)).get()
        binding = feedBinding
        return feedBinding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and stops the pre-caching service. It then drops the adapter,
        // navigator, listener, callback and dialog references so nothing keeps the fragment alive.
        player?.pause()
        player?.stop()
        player?.release()
        context?.stopService(Intent(context, PreCachingManager::class.java))
        PlaybackTracker.release()
        binding?.viewPager?.adapter = null
        audioFocusRequest = null
        feedAdapter = null
        navigator = null
        listener = null
        analyticsCallback = null
        binding?.initialShimmer?.adContainer?.removeAllViews()
        binding?.errorLayout?.adContainer?.removeAllViews()
        binding?.contentContainer?.removeAllViews()
        binding?.bannerContainer?.removeAllViews()
        binding?.viewPager?.removeCallbacks { }
        binding?.viewPager?.removeAllViews()
        binding?.swipeRefresh?.removeAllViews()
        binding?.unbind()
        binding = null
        currentVideo = null
        player = null
        tabCoachMarkDialog = null
    }

    override fun onDestroyView() {
        // Removes this fragment from the connectivity watcher registered in onViewCreated.
        ConnectivityWatcher.getInstance(requireContext().applicationContext).removeListeners()
        // The tab resets to home, so a recreated view starts on the home feed.
        showHomeFeed = true
        tabCoachMarkDialog = null
        player?.pause()
        player?.stop()
        player?.release()
        binding = null
        context?.stopService(Intent(context, PreCachingManager::class.java))
        super.onDestroyView()
        feedAdapter = null
        binding = null
        // Restores the window's layout limits and a white status bar.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        requireActivity().window.statusBarColor = Color.WHITE
    }

    override fun onPause() {
        super.onPause()
        // Only pauses playback. The player stays allocated, so playback can resume on the same
        // page.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null) {
            // Applies the status-bar insets to the root and top bar. binding!! requires the view
            // to exist here.
            StatusBarUtils.applyInsets(activity, binding!!.root, binding?.topBar)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A gain request that also accepts delayed focus, with this fragment as the change
            // listener. It is stored so that onStop can abandon exactly this request.
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                ).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(this)
                .build()
            audioFocusRequest = request
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager).requestAudioFocus(request)
            }
        }
        lifecycleScope.launch {
            // Records a screen view named HomeFeed with the event tracker.
            eventTracker.trackScreen("HomeFeed")
        }
        lifecycleScope.launch { }
        listener?.onUserUpdated(userRepository().value)
        updateTopBar()
        // The logged-in view is shown only for logged-in users.
        binding?.loggedInView?.visibility = if (userSession().value.isLoggedIn()) View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle after super discards everything the superclass wrote, so a recreated
        // fragment starts without saved state.
        outState.clear()
    }

    override fun onStop() {
        super.onStop()
        lifecycleScope.launch { }
        player?.playWhenReady = false
        // Playback is paused, the status bar is reset, and audio focus is abandoned, which
        // balances the request made in onResume.
        StatusBarUtils.resetStatusBar(requireActivity())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = audioFocusRequest
            if (request != null) {
                (context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(request)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (sdkSession().value.settings().carouselDetails != null) {
            val selectedRailContentId = sdkSession().value.settings().carouselDetails?.selectedId
            if (selectedRailContentId != null && selectedRailContentId.length != 0) {
                lifecycleScope.launch { }
            }
        }
        // Registers for connectivity changes on the application context. onDestroyView removes this
        // listener.
        ConnectivityWatcher.getInstance(requireContext().applicationContext).addListener(this)
        showInitialShimmers()
        // Config must be loaded before content. loadConfig receives this fragment, while an
        // existing config goes straight to loadContent.
        if (!SharedFeedData.isConfigLoaded()) {
            loadConfig(this)
        } else {
            loadContent(true)
        }
        // Both coach-mark dialogs are created here. showCoachMarkIfNeeded does nothing until they
        // exist.
        coachMarkDialog = CoachMarkDialog {
            lifecycleScope.launchWhenResumed { }
        }
        tabCoachMarkDialog = TabCoachMarkDialog {
            lifecycleScope.launchWhenResumed { }
        }
    }

    override fun onProfileClick(info: VideoInfo) {
        lifecycleScope.launch {
            // The user's own videos open the own-profile link, anyone else's the profile link.
            val own = userRepository().value.currentUser()?.userId() == info.userId
            startActivity(Intent(Intent.ACTION_VIEW).setPackage(requireContext().packageName).putExtra("USER_ID", info.userId)
                .putExtra("my_profile_fragment", own).setData(getString(if (own) R.string.deeplink_my_profile else R.string.deeplink_user_profile)
                    .toDeepLink(sdkSession().value.settings().appContext).toUri()))
        }
    }

    fun observeStatusCode() {
        // Only SDK launches react to shared API status codes. A business-not-found code and an
        // account-deactivated code each open a dialog, while null and other codes are ignored.
        if (sdkSession().value.settings().launchType == LaunchType.SDK) {
            ApiStatusHolder.statusCode().removeObservers(viewLifecycleOwner)
            ApiStatusHolder.statusCode().observe(viewLifecycleOwner) { code ->
                val businessNotFound = StatusCode.BUSINESS_NOT_FOUND.code
                if (code == null || businessNotFound != code) {
                    val accountDeactivated = StatusCode.ACCOUNT_DEACTIVATE.code
                    if (code != null && accountDeactivated == code) {
                        showDeactivateDialog(code, getString(R.string.account_deactivated_message))
                    }
                } else {
                    showDeactivateDialog(code, getString(R.string.business_not_found_message))
                }
            }
        }
    }

    override fun onLikeClick(info: VideoInfo, fromDoubleTap: Boolean) {
        if (info.isVideoLike) {
            lifecycleScope.launch { }
        } else {
            lifecycleScope.launch { }
        }
    }

    override fun onSoundClick(soundId: String, info: VideoInfo) {
        startActivity(Intent(context, SoundActivity::class.java).putExtra("sound_id", soundId))
    }

    /**
     * Load-more and retry entry point. Online, it marks a load in flight and advances the page.
     * Offline, it stores itself in pendingAction so onStateChanged can run it when the connection
     * returns.
     */
    fun retryOrRefresh() {
        feedAdapter?.onLoadMore()
        val context = context
        if (context != null && FeedUtils.isNetworkAvailable(context)) {
            readyToLoad = false
            currentPage++
            if (totalPages == 0) {
                currentPage = firstPage
            }
            loadFeedPage()
        } else {
            // Only the following tab shows a toast when offline.
            if (!showHomeFeed) {
                ToastUtils.show(activity, activity?.resources?.getString(R.string.no_internet_connection))
            }
            pendingAction = { retryOrRefresh() }
        }
        // The home tab also reloads local storage without clearing the adapter, whether or not the
        // device is online.
        if (showHomeFeed) {
            loadFeedFromLocal(false)
        }
    }

    override fun onVideoLongPress(info: VideoInfo) {}

    override fun onStateChanged(isAvailable: Boolean) {
        if (isAvailable) {
            // The stored retry runs once, when connectivity becomes available, and is then
            // cleared.
            val action = pendingAction
            if (action != null) {
                pendingAction = null
                action()
            }
        }
    }

    fun loadFeedOrShowError() {
        val context = context
        // Online, it loads the current page. Offline with an empty feed, page 1 gets the full
        // error view and later pages get the no-internet view. Offline with existing content,
        // nothing changes.
        if (context != null && FeedUtils.isNetworkAvailable(context)) {
            loadFeedPage()
        } else if (feedAdapter?.isFeedEmpty() == true) {
            if (currentPage == 1) {
                val message = resources.getString(R.string.no_internet_message)
                showErrorView(message, SdkError("Exception", message))
            } else {
                showCoachMarkAndHideEmptyMessage()
                binding?.noInternetView?.visibility = View.VISIBLE
                binding?.emptyMessage?.visibility = View.GONE
            }
        }
    }

    override fun onShopClick(info: VideoInfo) {}

    override fun onPlayerReady(info: VideoInfo, player: ExoPlayer) {
        // The previous page's player is paused before being replaced, so only the newly ready page
        // plays.
        this.player?.pause()
        this.player = player
        currentVideo = info
    }

    /**
     * Resets paging to page 1 and rebuilds the adapter, then starts the local-to-network load
     * chain. The counters must be reset before setupAdapterView and loadFeedFromLocal, because
     * those loads read currentPage.
     */
    fun initFeed() {
        navigator = this
        val context = context
        if (context != null) {
            DisplayHelper.initialize(context)
        }
        nativeAdCounter = 0
        loadedCount = 0
        currentPage = 1
        val followingIds = SharedFeedData.followingIds().value
        // When no following IDs are shared yet, they are seeded from the config's following list.
        if (followingIds == null || followingIds.isEmpty()) {
            SharedFeedData.followingIds().value = appConfig().configResult().followingList.toMutableList()
        }
        // Meta IDs are fetched only for logged-in users.
        if (userSession().value.isLoggedIn()) {
            lifecycleScope.launch {
                fetchMetaIds().collect { handleMetaIds(it) }
            }
        }
        setupAdapterView()
        loadFeedFromLocal(true)
        setupSwipeRefresh()
        // The page-change callback reports pager movement back to this fragment through
        // FeedPageChangeCallback.
        pageChangeCallback?.let { binding?.viewPager?.unregisterOnPageChangeCallback(it) }
        val pageCallback = FeedPageChangeCallback(this)
        pageChangeCallback = pageCallback
        binding?.viewPager?.registerOnPageChangeCallback(pageCallback)
        if (userSession().value.isLoggedIn()) {
            lifecycleScope.launch {
                getUserEventFlow().collect { handleUserEvent(it) }
            }
        }
        observeStatusCode()
        binding?.backButton?.setOnClickListener {
            navigator?.onCloseFeed()
        }
        binding?.discoverButton?.setOnClickListener {
            listener?.openDiscover()
        }
        binding?.profileImage?.setOnClickListener {
            listener?.openProfile()
        }
        binding?.customMenuButton?.setOnClickListener {
            listener?.openCustomMenu()
        }
        // Both tabs go through switchTab, which ignores taps on the tab already selected.
        binding?.forYouTab?.setOnClickListener {
            switchTab(true, binding?.forYouTab, binding?.followingTab)
        }
        binding?.followingTab?.setOnClickListener {
            switchTab(false, binding?.followingTab, binding?.forYouTab)
        }
        val trackerContext = this.context
        if (trackerContext != null) {
            PlaybackTracker.init(trackerContext)
        }
        // The playback tracker is initialised with a context and set to an interval of 1.
        PlaybackTracker.setInterval(1L)
        // Any emission of the shared scroll-to-top signal smoothly returns the pager to its first
        // item.
        SharedFeedData.scrollToTop().observe(viewLifecycleOwner) {
            binding?.viewPager?.setCurrentItem(0, true)
        }
    }

    override fun onCloseFeed() {
        activity?.finish()
    }

    override fun onDoubleTap(info: VideoInfo) {}

    fun showInitialShimmers() {
        binding?.initialShimmer?.root?.visibility = View.VISIBLE
        binding?.initialShimmer?.firstShimmer?.startShimmer()
        binding?.initialShimmer?.secondShimmer?.startShimmer()
        binding?.initialShimmer?.thirdShimmer?.startShimmer()
        binding?.initialShimmer?.fourthShimmer?.startShimmer()
        binding?.initialShimmer?.firstItem?.shimmer?.startShimmer()
        binding?.initialShimmer?.secondItem?.shimmer?.startShimmer()
        binding?.initialShimmer?.thirdItem?.shimmer?.startShimmer()
        binding?.initialShimmer?.fourthItem?.shimmer?.startShimmer()
        // The close button works even while the first load is still running, and it finishes the
        // activity.
        binding?.initialShimmer?.closeButton?.setOnClickListener {
            activity?.finish()
        }
        hideErrorViews()
    }

    override fun onVideoError(info: VideoInfo) {}

    /**
     * Open so that a subclass can replace it. loadContent calls it on both the deep-link path and
     * the normal path.
     */
    open fun checkAdConfig() {
        val gam = appConfig()?.configResult()?.adsData?.gam
        if (gam == null || gam.nativeAds.adId.length == 0) {
            appConfig()?.configResult()?.adsData?.admob?.nativeAds
        }
    }

    /**
     * Stops both shimmer sets, shows the content, and refreshes the header. It is the common end
     * point after any load, error or empty result.
     */
    fun hideShimmers() {
        binding?.initialShimmer?.root?.visibility = View.GONE
        binding?.initialShimmer?.firstShimmer?.stopShimmer()
        binding?.initialShimmer?.secondShimmer?.stopShimmer()
        binding?.initialShimmer?.thirdShimmer?.stopShimmer()
        binding?.initialShimmer?.fourthShimmer?.stopShimmer()
        binding?.initialShimmer?.firstItem?.shimmer?.stopShimmer()
        binding?.initialShimmer?.secondItem?.shimmer?.stopShimmer()
        binding?.initialShimmer?.thirdItem?.shimmer?.stopShimmer()
        binding?.initialShimmer?.fourthItem?.shimmer?.stopShimmer()
        binding?.tabShimmer?.root?.visibility = View.GONE
        binding?.tabShimmer?.firstShimmer?.stopShimmer()
        binding?.tabShimmer?.secondShimmer?.stopShimmer()
        binding?.tabShimmer?.thirdShimmer?.stopShimmer()
        binding?.tabShimmer?.fourthShimmer?.stopShimmer()
        binding?.tabShimmer?.firstItem?.shimmer?.stopShimmer()
        binding?.tabShimmer?.secondItem?.shimmer?.stopShimmer()
        binding?.tabShimmer?.thirdItem?.shimmer?.stopShimmer()
        binding?.tabShimmer?.fourthItem?.shimmer?.stopShimmer()
        binding?.loadingView?.visibility = View.GONE
        binding?.contentContainer?.visibility = View.VISIBLE
        updateTopBar()
        // Because this runs on every call, the session's onFeedReady can fire many times per
        // fragment.
        if (notifyFeedLoaded) {
            userSession().value.onFeedReady()
        }
    }

    override fun onFollowClick(follow: Boolean, info: VideoInfo) {
        if (follow) {
            lifecycleScope.launch { }
        } else {
            lifecycleScope.launch { }
        }
    }

    fun setupSwipeRefresh() {
        binding?.swipeRefresh?.setOnRefreshListener {
            val context = context
            // Online, the current page is saved and the feed restarts from page 1, and
            // handleFeedState restores the saved page if the refresh fails. Offline, the spinner
            // stops at once and a toast is shown.
            if (context != null && FeedUtils.isNetworkAvailable(context)) {
                lifecycleScope.launch {
                    lastPageBeforeError = currentPage
                    initFeed()
                }
            } else {
                binding?.swipeRefresh?.isRefreshing = false
                ToastUtils.show(activity, activity?.resources?.getString(R.string.no_internet_connection))
            }
        }
    }

    override fun onApiError(source: ErrorSource, error: Throwable) {}
}
