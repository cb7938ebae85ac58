/*
 * Plays one feed video full screen with ExoPlayer and shows its creator, title, description and
 * any shoppable products. It also reports playback and product actions. onCreate inflates the
 * layout, reads the video from the intent and binds the product UI. onStart builds the player
 * once, preferring a cached rendition, and onResume and onPause switch playWhenReady. The activity
 * is its own FeedActionListener through presenter, so play, pause and replay events come back to
 * its own overrides, which pass them to the analytics callback. Back returns result code 111 with
 * comment count, position and like state, and onDestroy releases the player and clears references.
 */
package com.miriria.feed.square

import adapter.ProductAdapter
import analytics.GluedInAnalyticsCallback
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.feed.Product
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.feed.timeLine.ProductEventRequest
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.EventLogger
import util.ActivityRegistry as ActivityTracker
import common.ApiRequest
import util.LocaleHelper
import common.ViewUtils
import config.ConfigModule as ConfigRepository
import base.AppBaseActivity as BaseActivity
import base.ToastHelper
import core.VideoCache
import databinding.ActivityFullScreenPlayerBinding
import kotlinx.coroutines.launch
import listener.FeedActionListener
import listener.ProductClickListener
import option.FeedOption
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import res.R
import detail.VideoEventState
import ub.b_2.c_2 as LaunchType
import session.UserRepository as UserSession
import shop.ShopManager
import util.getLinkColor
import util.getUserAgent
import util.toDeepLink
import viewmodel.ProductViewModel

class FullScreenPlayerActivity : BaseActivity(), FeedActionListener, ProductClickListener {
    /**
     * Fully qualified class name, used as the log tag when the player is built.
     */
    private val tag = FullScreenPlayerActivity::class.java.name
    /**
     * Set in onCreate and nulled in onDestroy, so every later access goes through safe calls.
     */
    private var binding: ActivityFullScreenPlayerBinding? = null
    private var player: ExoPlayer? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    private var videoInfo: VideoInfo? = null
    private var playerView: StyledPlayerView? = null
    private val configModule: Lazy<ConfigRepository> =
        KoinJavaComponent.inject(ConfigRepository::class.java, named("config_module"))
    /**
     * Starts at -1 and is overwritten from the COMMENT_COUNT extra. It is returned unchanged as
     * UPDATED_COMMENT when the user goes back.
     */
    private var commentCount: Int = -1
    private val userSession: UserSession by inject()
    private var adapter: ProductAdapter? = null
    /**
     * Always set to this in onCreate, so presenter calls run the listener overrides at the bottom
     * of this class.
     */
    private var presenter: FeedActionListener? = null
    private val shopManager: ShopManager by inject()
    private var analyticsCallback: GluedInAnalyticsCallback? = null
    private val productViewModel: ProductViewModel by viewModel()
    /**
     * The styled player view's progress bar, looked up by id so onStart and togglePlayback can
     * tint it with the theme color.
     */
    var timeBar: DefaultTimeBar? = null
    /**
     * Read from the MicroCommunity extra. When true, onCreate binds no product UI and
     * openProfileScreen returns at once.
     */
    private var microCommunity: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullScreenPlayerBinding.inflate(layoutInflater)
        // The back button is passed along with the activity, so the system bar setup can account
        // for it before the content view is attached.
        ViewUtils.setupSystemBars(this, false, false, binding!!.backButton)
        setContentView(binding!!.root)
        // The lookup needs the inflated binding, so it must stay after inflate.
        timeBar = binding?.playerView?.rootView?.findViewById(com.google.android.exoplayer2.ui.R.id.exo_progress)
        presenter = this

        ActivityTracker.register(this)
        // readIntentExtras must run before the product binding below, because that block reads
        // videoInfo and microCommunity, which it sets.
        readIntentExtras()
        setupGestureDetector()

        if (!microCommunity) {
            videoInfo?.let { videoInfo ->
                if (videoInfo.shoppable && videoInfo.products.orEmpty().isNotEmpty()) {
                    if (videoInfo.products.orEmpty().size == 1) {
                        val product = videoInfo.products.orEmpty()[0]
                        // A lone product is shown as a plain call-to-action button only when the
                        // CTA text is its sole content: no name, an MRP of 0 and no image. Any
                        // other single product still goes to the horizontal list.
                        if (product.callToAction.isNotEmpty() && product.productName.isEmpty() && product.mrp == 0 && product.imageUrl.isEmpty()) {
                            bindSingleProduct(product)
                        } else {
                            bindProductList(videoInfo.products.orEmpty())
                        }
                    } else {
                        bindProductList(videoInfo.products.orEmpty())
                    }
                } else {
                    binding?.productList?.isVisible = false
                    binding?.callToActionButton?.isVisible = false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The player is built only when none exists or none is attached to the view. Returning
        // from onStop therefore reuses the existing player instead of rebuilding it.
        if (binding?.playerView?.player == null || player == null) {
            val contentUrl = videoInfo?.contentUrl?.getOrNull(0)

            val videoInfo = videoInfo
            // Needs a non-empty first URL in the first content entry. Otherwise no player is built
            // and only playerView.onResume runs.
            if (videoInfo != null && videoInfo.contentUrl.isNotEmpty() && videoInfo.contentUrl[0].urls.isNotEmpty() && videoInfo.contentUrl[0].urls[0].isNotEmpty()) {
                // Cut each URL right after its ".MP4" part; a URL without one is kept whole
                val videoUri = videoInfo.contentUrl.get(0).urls[0].let { url ->
                    val end = url.indexOf(".MP4", 0, ignoreCase = true)
                    if (end < 0) url else url.subSequence(0, end + 4).toString()
                }
                // The second URL is optional. An empty string marks it missing, and the cache
                // check below then falls back to the first URL.
                val videoUri480 = if (videoInfo.contentUrl.get(0).urls.size >= 2)
                    videoInfo.contentUrl.get(0).urls[1].let { url ->
                        val end = url.indexOf(".MP4", 0, ignoreCase = true)
                        if (end < 0) url else url.subSequence(0, end + 4).toString()
                    }
                else ""
                val cacheManager = VideoCache.getCache()

                // Prefer the second rendition when its first 5 MB are already cached
                val finalUri = if (videoUri480.isNotEmpty() && cacheManager?.isCached(videoUri480, 0L, 5L * 1024 * 1024) == true) {
                    videoUri480
                } else {
                    videoUri
                }

                // The start check spans 2 × 1024 × 1024 = 2,097,152 bytes. A missing cache counts
                // as cached, which hides the loading view. Only a real cache miss shows the
                // thumbnail instead.
                val isVisibilityPoint = VideoCache.getCache()?.isCached(finalUri, 0L, 2L * 1024 * 1024) ?: true

                if (isVisibilityPoint.not()) {
                    videoInfo.let { info ->
                        info.thumbnailUrl?.let {
                            if (it.isNotEmpty()) {
                                binding?.thumbnailImage?.setImageURI(videoInfo.thumbnailUrl)
                            }
                        }
                    }
                } else {
                    binding?.loadingView?.isVisible = false
                }

                // Playback starts from the beginning. The first content entry's duration field
                // holds the total length, so it is not used as the start point.
                val contentDuration = 0L
                timeBar?.setPlayedColor(Color.parseColor(ViewUtils.getThemeColor(this)))
                val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(getUserAgent(this))
                val videoCache = VideoCache.getCache()
                // Both branches use the same HTTP upstream carrying the app user agent. Only the
                // first attaches the shared VideoCache. The flags make reads wait while another
                // writer holds the cache lock and skip the cache if a cache error occurs.
                val factory = if (videoCache != null) {
                    CacheDataSource.Factory()
                        .setCache(videoCache)
                        .setUpstreamDataSourceFactory(httpDataSourceFactory)
                        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                } else {
                    httpDataSourceFactory
                }

                val uri = finalUri.toUri()

                // Buffer values in milliseconds: 10,240 minimum, 51,200 maximum, and 1,024
                // buffered before playback starts or resumes after a rebuffer.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        10 * 1024,
                        50 * 1024,
                        1024,
                        1024
                    )
                    .build()
                val createTrackSelector = DefaultTrackSelector(this)
                player = ExoPlayer.Builder(this)
                    .setMediaSourceFactory(DefaultMediaSourceFactory(factory))
                    .setLoadControl(loadControl)
                    .setTrackSelector(createTrackSelector)
                    .setRenderersFactory(DefaultRenderersFactory(this).setEnableDecoderFallback(true))
                    .build()
                kj0.ErrorLog.log(tag,"player initialized")
                // The MIME type is fixed to application/mp4, which matches the URLs being cut at
                // ".MP4" above.
                val videoMediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType("application/mp4")
                    .build()
                val mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(videoMediaItem)

                // A timeout of 0 with hide-on-touch off keeps the controls on screen, so the
                // progress bar stays visible while taps go to the gesture detector.
                binding?.playerView?.controllerShowTimeoutMs = 0
                binding?.playerView?.controllerHideOnTouch = false
                binding?.playerView?.useController = true

                // Passing true resets the position. seekTo below then sets the start point, so the
                // seek must come after this call.
                player?.setMediaSource(mediaSource, true)
                // The listener is added before prepare so that the first STATE_READY, which
                // requests audio focus, is not missed.
                player?.addListener(playerListener)
                binding?.playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                player?.addAnalyticsListener(EventLogger())

                binding?.playerView?.player = player

                player?.seekTo(contentDuration)
                // playWhenReady is set before prepare, so playback starts by itself as soon as
                // enough is buffered.
                player?.playWhenReady = true
                player?.prepare()
            }
        }
        // playerView is set only when the intent carried a video, so without one this call does
        // nothing.
        playerView?.onResume()
    }


    private fun readIntentExtras() {
        intent?.getStringExtra("TOPIC_ID")
        intent?.getStringExtra("VIDEO_ID")
        // A missing extra, or a null intent, both give the -1 default.
        commentCount = intent?.getIntExtra("COMMENT_COUNT", -1) ?: -1
        // The parcelable video drives all binding and playback. If it is absent, the header,
        // description and player all stay empty.
        videoInfo = intent?.getParcelableExtra("video_data")
        microCommunity = intent.getBooleanExtra("MicroCommunity", false)
        // Keeps the previous analyticsCallback when the config returns null. Every analytics call
        // later uses a safe call on it.
        configModule.value.getConfig().miriRiaAnalyticsCallback?.let {
            analyticsCallback = it
        }
        videoInfo?.let { videoDetails ->
            playerView = binding?.playerView
            if (videoDetails.user?.profileImageUrl.orEmpty().isNotEmpty()) {
                binding?.profileImage?.setImageURI(videoDetails.user?.profileImageUrl)
            }
            videoDetails.let { videoInfo ->
                if (videoInfo.user?.userName.orEmpty().isNotEmpty()) {
                    // The full name is shown, but the check is on the user name, so an empty user
                    // name leaves the text unset even when a full name exists.
                    binding?.userNameText?.text = videoInfo.user?.fullName.orEmpty().trim()

                }
            }
            if (videoDetails.title.orEmpty().isNotEmpty()) {
                binding?.titleText?.text = videoDetails.title.orEmpty().trim()
            }
            videoDetails.let { videoInfo ->
                if (videoInfo.description.orEmpty().isNotEmpty()) {
                    this.videoInfo?.let { video ->
                        if (video.description.orEmpty().contains("@") || video.description.orEmpty().contains("#")) {
                            binding?.descriptionText?.text = video.description.orEmpty().trim()
                            // Text is set first because the offsets below are found by searching
                            // descriptionText's trimmed text. Spans are then laid on a copy of
                            // that same string, so the positions match.
                            var spannableString = SpannableString(
                                video.description.orEmpty().trim()
                            )
                            if (video.description.orEmpty().contains("@")) {
                                spannableString = SpannableString(
                                    binding?.descriptionText?.text.toString().trim()
                                )
                                if (video.taggedUsers.orEmpty().isNotEmpty()) {
                                    for (i in 0 until video.taggedUsers.orEmpty().size) {
                                        val userMentionedClip =
                                                "@" + video.taggedUsers.orEmpty()[i].userName.trim()
                                        // indexOf finds only the first match. Example: in "hi @ann
                                        // and @ann", only the first "@ann" becomes a link. Users
                                        // who aren't found in the text get no span.
                                        val initialPosition = binding?.descriptionText?.text.toString().trim()
                                            .indexOf(userMentionedClip)
                                        if (initialPosition >= 0) {
                                            val finalPosition = initialPosition + userMentionedClip.length
                                            // Copies the string so far into a new SpannableString,
                                            // keeping spans from earlier users and adding this
                                            // one's color and click spans.
                                            spannableString = SpannableString(spannableString)
                                            spannableString.setSpan(
                                                ForegroundColorSpan(
                                                    Color.parseColor(getLinkColor(this))
                                                ),
                                                initialPosition,
                                                finalPosition,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            spannableString.setSpan(
                                                object : ClickableSpan() {
                                                    override fun onClick(widget: View) {
                                                        // The captured index i picks the tagged user, so a
                                                        // tap opens that user's profile through
                                                        // openUserProfile.
                                                        openUserProfile(video.taggedUsers.orEmpty()[i].userId)
                                                    }
                                                },
                                                initialPosition,
                                                finalPosition,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                                        binding?.descriptionText?.setLinksClickable(true)
                                        binding?.descriptionText?.movementMethod = LinkMovementMethod.getInstance()
                                        // Reassigned on every loop pass. The final text carries
                                        // all the spans built so far.
                                        binding?.descriptionText?.text = spannableString
                                    }
                                }
                            }
                            // Hashtag spans are built on the result of the mention pass, so a
                            // description can carry both kinds of link at once.
                            if (video.description.orEmpty().contains("#") && video.hashtags.orEmpty().isNotEmpty()) {
                                for (i in 0 until video.hashtags.orEmpty().size) {
                                    val initialPosition = binding?.descriptionText?.text.toString().trim()
                                        .indexOf("#" + video.hashtags.orEmpty()[i].trim())
                                    // Adds 1 for the leading "#". Example: title "fun" at index 5
                                    // spans 5 to 9, covering "#fun".
                                    val finalPosition = initialPosition + video.hashtags.orEmpty()[i]
                                        .trim().length + 1
                                    if (initialPosition >= 0) {
                                        // The copy starts from the string with the mention spans,
                                        // so earlier links survive the hashtag pass.
                                        spannableString = SpannableString(spannableString)
                                        spannableString.setSpan(
                                            ForegroundColorSpan(
                                                Color.parseColor(getLinkColor(this))
                                            ),
                                            initialPosition,
                                            finalPosition,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        spannableString.setSpan(
                                            object : ClickableSpan() {
                                                override fun onClick(widget: View) {
                                                    // A tap opens the title-based hashtag deep link. A
                                                    // null id and isTopLink false select the title
                                                    // branch of openHashtag.
                                                    openHashtag(null, false, video.hashtags.orEmpty()[i])
                                                }
                                            },
                                            initialPosition,
                                            finalPosition,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                    binding?.descriptionText?.setLinksClickable(true)
                                    binding?.descriptionText?.movementMethod = LinkMovementMethod.getInstance()
                                    binding?.descriptionText?.text = spannableString
                                }
                            }
                        } else {
                            binding?.descriptionText?.text = video.description.orEmpty().trim()
                        }
                    }

                }
            }
        }
        binding?.backButton?.setOnClickListener {
            onBackPressed()
        }
        binding?.userNameText?.setOnClickListener {
            // In SDK launch mode, a tap on the user name does nothing.
            if (configModule.value.getConfig().launchType != LaunchType.SDK) {
                openProfileScreen()
            }
        }
    }

    private fun openProfileScreen() {
        if (microCommunity) return
        // The current user is compared with the video owner. A match opens the own-profile deep
        // link with the my_profile_fragment flag; anyone else gets the general profile link.
        if (userSession.getLoggedInUser()?.userId == videoInfo?.userId) {
            // setPackage keeps the ACTION_VIEW intent inside this app's own package, and NEW_TASK
            // lets it start from the given context.
            val deepLinkIntent = Intent(Intent.ACTION_VIEW).setPackage(this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val deeplink = getString(R.string.deeplink_my_profile)
            // Deep links resolve against the host app context from the config, falling back to
            // this activity when it is null.
            deepLinkIntent.data = "$deeplink".toDeepLink(configModule.value.getConfig().appContext).toUri()
            deepLinkIntent.putExtra("USER_ID", videoInfo?.userId)
            deepLinkIntent.putExtra("my_profile_fragment", true)
            startActivity(deepLinkIntent)
        } else {
            val deepLinkIntent = Intent(Intent.ACTION_VIEW).setPackage(this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val deeplink = getString(R.string.deeplink_user_profile)
            deepLinkIntent.data = "$deeplink".toDeepLink(configModule.value.getConfig().appContext).toUri()
            deepLinkIntent.putExtra("USER_ID", videoInfo?.userId)
            startActivity(deepLinkIntent)
        }
    }

    fun openUserProfile(userId: String?) {
        // Only runs outside SDK mode. It is called from the mention spans with the tagged user's
        // id.
        if (configModule.value.getConfig().launchType != LaunchType.SDK) {
            val deepLinkIntent = Intent(Intent.ACTION_VIEW).setPackage(this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val deeplink = getString(R.string.deeplink_user_profile)
            deepLinkIntent.data = "$deeplink".toDeepLink(configModule.value.getConfig().appContext).toUri()
            deepLinkIntent.putExtra("USER_ID", userId)
            startActivity(deepLinkIntent)
        }
    }

    fun onCreatorProfileClicked() {
        if (configModule.value.getConfig().launchType == LaunchType.SDK) {
            // In SDK mode the click is handed to presenter as a user-profile event, with an empty
            // id when the video or its owner is missing.
            presenter?.onUserProfileClicked(videoInfo?.userId ?: "")
        } else {
            openProfileScreen()
        }
    }

    private fun bindSingleProduct(product: Product) {
        // Called only for the CTA-only single product. The button replaces the list and reports
        // module id 1 when tapped.
        binding?.callToActionButton?.text = product.callToAction
        binding?.productList?.isVisible = false
        binding?.callToActionButton?.isVisible = true
        binding?.callToActionButton?.setOnClickListener { onProductClicked(
            product, 1) }
    }

    override fun onProductClicked(product: Product, moduleID: Int) {
        if (configModule.value.getConfig().launchType == LaunchType.SDK) {
            presenter?.onProductClicked(product, moduleID)
        } else {
            // Outside SDK mode the product's shoppable link is opened with ACTION_VIEW. An empty
            // link, or a failure to start an activity, shows the seller_no_link toast instead.
            val shoppableLink = product.shoppableLink
            if (shoppableLink.isNotEmpty()) {
                val shoppingIntent = Intent(Intent.ACTION_VIEW, shoppableLink.toUri())
                try {
                    startActivity(shoppingIntent)
                    // Analytics fire only after startActivity returns without throwing, so failed
                    // opens are not counted.
                    lifecycleScope.launch { analyticsCallback?.onProductClicked(product) }
                } catch (_: Exception) {
                    ToastHelper.show(this, getString(R.string.seller_no_link))
                }
            } else {
                ToastHelper.show(this, getString(R.string.seller_no_link))
            }
        }
    }

    private fun bindProductList(products: List<Product>) {
        // The activity is passed twice, once as the context and once as the click listener, so
        // item taps come back to onProductClicked.
        adapter = ProductAdapter(this, this)
        adapter?.setProducts(products)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding?.productList?.layoutManager = layoutManager
        binding?.productList?.adapter = adapter
        binding?.productList?.isVisible = true
        binding?.callToActionButton?.isVisible = false
    }

    fun refreshFeedCallback(status: VideoEventState) {
        if (status is VideoEventState.Success) {
            // Only a Success whose payload reports success is forwarded. Its asset id and event
            // reference id go to the SDK callback from the config.
            val videoUserEvent = status.data
            if (videoUserEvent?.success == true) {
                videoUserEvent.result.let { data ->
                    val giSdkCallback = configModule.value.getConfig().gISdkCallback
                    giSdkCallback?.a(data.assetId, data.eventRefId)
                }
            }
        }
    }

    fun postProductEvent(request: ProductEventRequest) {
        // The product event is sent on the lifecycle scope and only when product events are
        // enabled, so it is dropped once the activity is destroyed.
        if (configModule.value.getConfig().isAnalyticsEvents) {
            lifecycleScope.launch { sendProductEvent(request) }
        }
    }

    private fun sendProductEvent(request: ProductEventRequest) = productViewModel.sendProductEvent(request)

    /** Current playback position in seconds. */
    private fun currentPositionSeconds(): Long = (player?.currentPosition ?: 0L) / 1000

    /**
     * Will be called when activity is back pressed
     */
    override fun onBackPressed() {
        // The player duration is stored back into the first content entry before finishing, so the
        // caller sees the duration that was actually loaded.
        val contentUrl = videoInfo?.contentUrl?.getOrNull(0)
        player?.let { contentUrl?.duration = it.duration }
        val intent = Intent()
        intent.putExtra("UPDATED_COMMENT", commentCount)
        // Position is in milliseconds and is null when no player was built.
        intent.putExtra("played_duration", player?.currentPosition)
        intent.putExtra("likeCount", videoInfo?.likeCount)
        intent.putExtra("isVideoLike", videoInfo?.isVideoLike)
        // The caller gets a fixed pager position of 1.
        intent.putExtra("pagerPosition", 1)

        // The caller checks result code 111 to tell this screen's result apart. setResult must
        // come before finish to be delivered.
        setResult(111, intent)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops and releases the player before the references are nulled below. Only
            // ExoPlaybackException is caught and printed.
            releasePlayer()
        } catch (e: ExoPlaybackException) {
            e.printStackTrace()
        }
        // Clears the keep-screen-on flag that STATE_READY adds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding?.unbind()
        binding = null
        player = null
        abandonAudioFocus()
        audioFocusRequest = null
        videoInfo = null
        playerView = null
        adapter = null
        presenter = null
        analyticsCallback = null
        ActivityTracker.unregister(this)

    }

    override fun onPause() {
        super.onPause()
        // Pausing clears playWhenReady and gives up audio focus. The player and its buffer stay
        // alive so onResume can continue from the same spot.
        player?.playWhenReady = false
        abandonAudioFocus()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback and hides the pause icon, so the screen doesn't show a stale paused
        // state.
        player?.playWhenReady = true
        binding?.playPauseIcon?.isVisible = false
        playerView?.onResume()
        requestAudioFocus()
    }

    /**
     * Handles two states: READY, which keeps the screen on, sets up audio focus and hides the
     * loader, and ENDED, which loops the video back to the start.
     */
    private val playerListener = object : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)

            when (playbackState) {
                Player.STATE_READY -> {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Built again on every READY, including after seeks and rebuffers. Focus
                        // is requested for gain with media usage and music content, and a delayed
                        // grant is accepted.
                        abandonAudioFocus()
                        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener {
                                // On focus loss while playing, ask for focus again
                                if (it == AudioManager.AUDIOFOCUS_LOSS) {
                                    // A permanent focus loss while playing asks for focus again. A
                                    // transient loss, or a loss while paused, is ignored.
                                    player?.let { player ->
                                        if (player.isPlaying) {
                                            requestAudioFocus()
                                        }
                                    }
                                }
                            }
                            .build()
                        // Android versions below O build no request, so no audio focus is
                        // requested there.
                        requestAudioFocus()
                    }
                    // The loading view left visible by the cache check in onStart is hidden here,
                    // once the player can render.
                    binding?.loadingView?.isVisible = false
                }

                Player.STATE_ENDED -> {
                    // Restart from the beginning once playback ends
                    presenter?.onVideoCompleted(videoInfo)
                    // Completion and finish are reported first. The listener methods for both are
                    // empty here, so this has no effect inside the activity.
                    presenter?.onVideoFinished(videoInfo)
                    player?.seekTo(0)
                    player?.playWhenReady = true
                    // Reports the replay after the seek to 0 and restart, which passes it to
                    // analytics through onVideoReplayed.
                    presenter?.onVideoReplayed(videoInfo)
                }
            }
        }
    }

    fun releasePlayer() {
        // Stop comes before release. Both are no-ops when no player was built.
        player?.stop()
        player?.release()
    }

    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Does nothing until STATE_READY has built audioFocusRequest.
            audioFocusRequest?.let {
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                audioManager.requestAudioFocus(it)
            }
        }
    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                audioManager.abandonAudioFocusRequest(it)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The locale override must be applied before super.attachBaseContext, or the configured
        // language would not reach this activity's resources.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.value.getConfig().language))
        super.attachBaseContext(newBase)
    }

    private fun setupGestureDetector() {
        // Only single taps are handled, and each one toggles playback.
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                togglePlayback()
                return true
            }
        })
        // Returns the detector's result, so a touch counts as handled only when the detector
        // consumes it.
        binding?.playerView?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    fun openHashtag(hashTag: String?, isTopLink: Boolean, title: String?) {
        if (configModule.value.getConfig().launchType != LaunchType.SDK) {
            // A top link opens the hashtag by id. Otherwise the title link is used, which is the
            // path the description spans take. Both are skipped in SDK mode.
            if (isTopLink) {
                val deepLinkIntent = Intent(Intent.ACTION_VIEW).setPackage(this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val deeplink = getString(R.string.deeplink_hashtag)
                deepLinkIntent.data = "$deeplink".toDeepLink(configModule.value.getConfig().appContext).toUri()
                deepLinkIntent.putExtra("hashtag_id", hashTag)
                startActivity(deepLinkIntent)
            } else {
                val deepLinkIntent = Intent(Intent.ACTION_VIEW).setPackage(this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val deeplink = getString(R.string.deep_link_hashtag_title)
                deepLinkIntent.data = "$deeplink".toDeepLink(configModule.value.getConfig().appContext).toUri()
                deepLinkIntent.putExtra("hashtag_title", title)
                startActivity(deepLinkIntent)
            }
        }
    }

    private fun togglePlayback() {
        // Captured before playWhenReady changes. Example: when playing, true turns into
        // playWhenReady false and the pause icon is shown; when paused, it resumes and the icon is
        // hidden.
        val isPlaying = player?.isPlaying
        player?.playWhenReady = isPlaying != true
        // With no player, isPlaying is null, which counts as playing here. The icon is then shown
        // and no analytics event is sent.
        val shouldPlay = isPlaying != false
        val color = ViewUtils.getThemeColor(this)
        binding?.playPauseIcon?.let { playPauseIcon ->
            when {
                shouldPlay -> {
                    // Both branches apply the same theme color to the scrubber. Only the icon's
                    // visibility differs between them.
                    timeBar?.setScrubberColor(Color.parseColor(color))

                    playPauseIcon.visibility = View.VISIBLE
                }

                else -> {
                    timeBar?.setScrubberColor(Color.parseColor(color))
                    playPauseIcon.visibility = View.INVISIBLE
                }
            }
        }
        if (isPlaying != null)
            // Passes the new state, the opposite of what was captured, so analytics record play or
            // pause to match.
            presenter?.onPlaybackToggled(!isPlaying, videoInfo)

        // Focus is requested on every toggle, pausing included. It does nothing until the first
        // READY has built the request.
        requestAudioFocus()

    }

    override fun onShareClicked(info: VideoInfo?) {}

    override fun onCommentClicked(info: VideoInfo?) {}

    override fun onBackClicked() {}

    override fun onUserProfileClicked(userId: String) {}

    override fun onFeedRefresh() {}

    override fun onLikeClicked(info: VideoInfo?) {}

    override fun onVideoReplayed(info: VideoInfo?) {
        // Runs right after the ENDED loop. The position in seconds is read when the coroutine
        // runs, not when the replay began.
        lifecycleScope.launch { analyticsCallback?.onVideoReplay(info, currentPositionSeconds()) }
    }

    override fun onHashtagClicked(hashtag: String) {}

    override fun onOptionSelected(option: FeedOption, info: VideoInfo?) {}

    override fun onDuetClicked(info: VideoInfo?) {}

    override fun onReportClicked(info: VideoInfo?) {}

    override fun onDownloadClicked(info: VideoInfo?) {}

    override fun onFollowChanged(info: VideoInfo?, following: Boolean) {}

    override fun onSoundClicked(soundId: String, info: VideoInfo?) {}

    override fun onVideoViewed(info: VideoInfo?) {}

    override fun onVideoCompleted(info: VideoInfo?) {}

    override fun onLoginRequired() {}

    override fun onSaveClicked(info: VideoInfo?) {}

    override fun onVideoFinished(info: VideoInfo?) {}

    /**
     * Receives the new playing state from togglePlayback and sends a play or pause event with the
     * position in seconds. Nothing is sent when info is null.
     */
    override fun onPlaybackToggled(isPlaying: Boolean, info: VideoInfo?) {
        if (isPlaying) {
            if (info != null) {
                lifecycleScope.launch { analyticsCallback?.onVideoPlay(info, currentPositionSeconds()) }
            }
        } else if (info != null) {
            lifecycleScope.launch { analyticsCallback?.onVideoPause(info, currentPositionSeconds()) }
        }
    }

    override fun onRequestFailed(request: ApiRequest, error: Throwable) {}

    companion object
}
