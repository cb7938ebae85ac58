/*
 * Drives the player screen. It holds the current item in _resourceDomainModel and authorizes the
 * user and content before playback. It attaches bookmark, stream-concurrency and heartbeat
 * managers to the player and reports playback, buffering, seek, progress and error events to the
 * analytics helpers. Screens observe its LiveData and flows. The usual order is setData to pick
 * the item, contentAuth or retryPlatformAuth to get tokens and reach authorizeContent, then the
 * setup methods once a ComposablePlayer exists. Episode clicks pass through loadEpisodeBookmark
 * and the OnEpisodeClick collectors, which rewrite the current item and post it to restartPlayer.
 */
package tv.garrorel.app.presentation.playback

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.BookmarksFactory
import com.ixletor.vstb7.bookmarks.BookmarksManager
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.HeartbeatFactory
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.Delivery
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.KeyframeMetadata
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlatformAsset
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyFactory
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyManager
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.AuthGWUseCase
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetOffsetUseCase
import tv.garrorel.app.domain.usecase.GetPagerEpisodesUseCase
import tv.garrorel.app.domain.usecase.GetPaginationEpisodeUseCase
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.domain.usecase.GetUpNextUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IEvergenXAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IsParentLevelGoodUseCase
import tv.garrorel.app.domain.usecase.RecommendationType
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.presentation.amazon.FireTVLauncherWorkManager
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.utils.QPUtils
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.isNumber
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Shared constants for [PlayerViewModel].
 */

private const val TEN_MINUTES_IN_MS = 10 * 60 * 1000L

/**
 * Used by getBookmarkDeleteThreshold when no threshold is configured, and passed to the bookmarks
 * manager as bookmarkDeleteThreshold.
 */
private const val DEFAULT_BOOKMARK_DELETE_THRESHOLD = 0.95f

/**
 * Appended to the keyframe sprite URL in setupKeyframes, followed by the full sprite width in
 * pixels.
 */
private const val IMAGE_RESIZER_SUFFIX_FOR_KEYFRAMES = "?width="

/**
 * Preference key read by getProfileSelectedType; a missing value becomes an empty string before it
 * reaches the episode pager.
 */
private const val PREF_USER_SELECTED_PROFILE_TYPE = "selected_profile_type"

/**
 * Implements UserAuthorizationDelegate so that the PlatformAuthorizer built in doAuth asks this
 * view model for the user token through fetchUserAuthorizationToken. Many members are internal so
 * the collector classes and extension functions in this package can read them and post to them.
 */
@Suppress("DEPRECATION")
class PlayerViewModel(
    internal val coroutineDispatcher: CoroutineDispatcher,
    internal val coroutineDispatcherIO: CoroutineDispatcher,
    @JvmField val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    internal val authGWUseCase: AuthGWUseCase,
    internal val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    internal val iEvergenXAccessTokenUseCase: IEvergenXAccessTokenUseCase,
    internal val getUpNextUseCase: GetUpNextUseCase,
    internal val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    internal val getSeriesUseCase: GetSeriesUseCase,
    internal val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    internal val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    internal val getRecommendItemsUseCase: GetRecommendItemsUseCase,
    internal val getContentLanguageUseCase: GetContentLanguageUseCase,
    internal val isParentLevelGoodUseCase: IsParentLevelGoodUseCase,
    internal val updateTokenUseCase: UpdateTokenUseCase,
    internal val iSystemPreferences: ISystemPreferences,
    internal val iNewRelic: INewRelicUtil,
    internal val clevertap: IClevertap,
    internal val iConvivaUtil: IConvivaUtil,
    internal val getOffsetUseCase: GetOffsetUseCase,
    internal val getVodEntitlementUseCase: GeVodEntitlementUseCase,
    internal val getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase,
    internal val getPagerEpisodesUseCase: GetPagerEpisodesUseCase
) : ViewModel(), UserAuthorizationDelegate {

    // Written by OnEpisodeClickSubscriptionCollector from the access-token check. setupBookmarks,
    // setupStreamConcurrency and setupHeartbeat do nothing while it is false.
    var isLoggedIn = false

    // doAuth copies a non-empty stored access token into this field.
    var token: String = ""

    var accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage? = null

    var isCancelled = false

    var hasSubscription = false

    // setupKeyframes puts its contentID into the keyframe image path.
    var contentAuthorizationToken: ContentAuthorizationToken? = null

    // Created in doAuth from the device's ANDROID_ID. setupStreamConcurrency and setupHeartbeat
    // return early while it is null, and setupHeartbeat sends its id as the device id.
    var platformClient: PlatformClient? = null

    // Counters used by playerState to hold back the first ACTIVE and the first INACTIVE buffering
    // transition after the initial state. Buffer events are sent only once the matching counter is
    // above zero, and the counters are never reset in this class.
    var countStart = 0
    var countEnd = 0

    // The item being played. It is lateinit, so reading it before applyResourceData has run throws
    // UninitializedPropertyAccessException. Episode clicks and track changes change this object in
    // place rather than replacing it.
    lateinit var _resourceDomainModel: ResourceDomainModel

    // Set on PAUSED while the activity is running, and cleared on STARTED or STOPPING. It makes
    // the next STARTED count as a resume instead of a start.
    private var _pause = false

    var ccEnabled = false

    // Last progress position in milliseconds, stored by setAnaliticProgresTime.
    private var lastInprogressTime = 0L

    // Start offset passed to contentAuth.
    var offsetM = 0L

    fun getGetSavedSystemConfigurationParamUseCase(): GetSavedSystemConfigurationParamUseCase {
        return getSavedSystemConfigurationParamUseCase
    }

    fun getGetVodEntitlementUseCase(): GeVodEntitlementUseCase {
        return getVodEntitlementUseCase
    }

    /**
     *     [LiveData]
     */
    private val _upgradeDialog = MutableLiveData<Boolean>(false)

    // @JvmField exposes the holder as a plain public field, which the collectors in this package
    // post to. It is posted true before bookmark lookups and content authorization, and false when
    // they finish or when authorization fails.
    @JvmField val _showLoading = MutableLiveData<Boolean>()

    // Posted true when the user has no access token or is not entitled to the chosen item.
    internal val _continueSubscriptionDialog = MutableLiveData<Boolean>()

    internal val _toast = MutableLiveData<String>()

    internal val _isEpisodeEmpty = MutableLiveData<Boolean>()

    // triggerConvivaStartEvent reads the stream URL from here, sending "NA" while it has no value.
    internal val _movieData = MutableLiveData<MoviePlayerData>()

    internal val _title = MutableLiveData<String>()

    internal val _contentAuth = MutableLiveData<ContentAuthorizationToken>()

    internal val _ratings = MutableLiveData<String>()

    internal val _seasons = MutableLiveData<SeasonsModel.Season>()

    // Latest paging data from fetchSeasonEpisodes; it stays null until the first page is emitted.
    internal val _episodePageResponse =
        MutableStateFlow<PagingData<SeasonsModel.Season.Episode>?>(null)
    val episodePageResponse: StateFlow<PagingData<SeasonsModel.Season.Episode>?> =
        _episodePageResponse.asStateFlow()

    internal val _entitlementList =
        MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()

    // Posting an item here asks the screen to restart playback with it. The entitlement collector
    // and continueSubscriptionDialogOrPlayItem both post here.
    internal val _restartPlayer = MutableLiveData<ResourceDomainModel>()

    internal val _similarList = MutableLiveData<List<IResourceDomainModel>>()

    // Carries authorization failures from doAuth. Built with no replay and no buffer, so an emit
    // with no collector is dropped, and with collectors present the emit suspends until each has
    // received the value.
    internal val _error = MutableSharedFlow<Error?>()
    val error: SharedFlow<Error?> = _error.asSharedFlow()

    internal val _apiErrorCode = MutableSharedFlow<String?>()
    val apiErrorCode: SharedFlow<String?> = _apiErrorCode.asSharedFlow()

    // null means there is no suggestion; getUpNext and upNextItemCancel post null to clear a shown
    // item.
    internal val _upNextItem = MutableLiveData<ResourceDomainModel?>(null)

    private val _showParentPinDialogForResource = MutableSharedFlow<ResourceDomainModel>()
    private var _variantInfo: TrackVariantInfo? = null
    private var _latestPlaybackState: PlaybackState? = null
    private var _latestBufferingState: BufferingState? = null
    private var _latestSeekingState: SeekingState? = null
    private var _streamInfo: StreamInformation? = null
    // Position and window duration in whole seconds, kept by the progress setters and sent with
    // seek, pause, stop, complete, in-progress and network-change events.
    private var _currentTimeInWindow = 0
    private var _currentWindowDuration = 0
    private var _networkInfo: NetworkInformation? = null
    // Set by setAnaliticStreamEnd so the next STARTED counts as a resume. It is cleared on that
    // STARTED, on STOPPING, and when a similar or up-next item is chosen.
    var playedTillEnd = false

    // Set by contentAuth. It selects the trailer id in authorizeContent and setupBookmarks, and it
    // makes skipIntro and getSkipCredit return null.
    private var isTrailer = false

    fun getUpgradeDialog(): LiveData<Boolean> = _upgradeDialog
    // These two return the mutable holders, so callers can post to them as well as observe them.
    fun get_showLoading(): MutableLiveData<Boolean> = _showLoading
    fun getShowLoading(): LiveData<Boolean> = _showLoading
    fun get_continueSubscriptionDialog(): MutableLiveData<Boolean> = _continueSubscriptionDialog
    fun getContinueSubscriptionDialog(): LiveData<Boolean> = _continueSubscriptionDialog
    fun getToast(): LiveData<String> = _toast
    fun isEpisodeEmpty(): LiveData<Boolean> = _isEpisodeEmpty
    fun getMovieData(): LiveData<MoviePlayerData> = _movieData
    fun getTitle(): LiveData<String> = _title
    fun getContentAuth(): LiveData<ContentAuthorizationToken> = _contentAuth

    // Emits the localized "loading" text once it has been resolved.
    fun getLoading(): LiveData<String> = liveData(coroutineDispatcher) {
        // Each call builds a new LiveData whose block runs on coroutineDispatcher once it has an
        // active observer.
        emit(getLocalizedMessage("player.loading"))
    }

    val ratings: LiveData<String> get() = _ratings
    // Emits the result of getContentLanguageUseCase.execute() once; the value may be null.
    fun getBottomButtonsSize(): LiveData<String?> = liveData(context = coroutineDispatcher) {
        emit(getContentLanguageUseCase.execute())
    }

    // Joins the localized genre names with " . "
    fun getGenreData(): LiveData<String> = liveData(context = coroutineDispatcher) {
        // For adv ["drama","crime"], the text is the message for content_detail.drama, then " . ",
        // then the message for content_detail.crime. An empty adv emits "". The separator is
        // skipped while the buffer is still blank, so a blank first message also drops the
        // separator before the second.
        val genres = StringBuffer()
        _resourceDomainModel.adv.forEach {
            if (!genres.isBlank()) {
                genres.append(" . ")
            }
            genres.append(getLocalizedMessage("content_detail.$it"))
        }
        emit(genres.toString())
    }

    val seasons: LiveData<SeasonsModel.Season> get() = _seasons

    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?> get() = _entitlementList as LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?>

    val restartPlayer: LiveData<ResourceDomainModel> get() = _restartPlayer

    val similarList: LiveData<List<IResourceDomainModel>> get() = _similarList

    val resourceDomainModel: ResourceDomainModel
        get() {
            return _resourceDomainModel
        }
    fun autoPlayEnabled(): Boolean {
        return iSystemPreferences.getBoolean("auto_play")
    }

    suspend fun getUpNextThresholdPercentage(): String {
        return getConfigurationParameter("upNextPercentageThreshold") ?: "99"
    }

    // Entry point for content authorization. It shows loading, records the trailer flag and start
    // offset, then runs ContentAuthLambda for each access token the use case emits, using "" when
    // the token is null. collectLatest cancels a lambda still running when a newer token arrives.
    fun contentAuth(applicationContext: Context, isTrailer: Boolean, offset: Long) {
        viewModelScope.launch {
            _showLoading.postValue(true)
            this@PlayerViewModel.isTrailer = isTrailer
            this@PlayerViewModel.offsetM = offset
            iEvergenXAccessTokenUseCase.execute().collectLatest {
                ContentAuthLambda(this@PlayerViewModel, applicationContext)(it ?: "")
            }
        }
    }

    private var fetchSeasonEpisodesJob: Job? = null

    // Cancelling the previous job first means only one season's pager feeds _episodePageResponse,
    // so a slower earlier season cannot overwrite a newer one.
    internal fun fetchSeasonEpisodes(seasonId: String) {
        fetchSeasonEpisodesJob?.cancel()
        fetchSeasonEpisodesJob = viewModelScope.launch {
            // The series id falls back to the item id and then to "". cachedIn(this) scopes the
            // paging cache to this job, so cancelling the job drops it.
            getPagerEpisodesUseCase.execute(
                seasonId,
                _resourceDomainModel.seriesId ?: _resourceDomainModel.id ?: "",
                _resourceDomainModel.seasonNumber,
                _resourceDomainModel.localizedName ?: "",
                getProfileSelectedType(),
                getPaginationEpisodeUseCase,
            ).cachedIn(this).collect {
                _episodePageResponse.value = it
            }
        }
    }

    private fun getProfileSelectedType() =
        iSystemPreferences.getValue(PREF_USER_SELECTED_PROFILE_TYPE).orEmpty()

    // Builds player tuning from saved configuration. Each numeric key is applied only when its
    // value is present, numeric and nonzero, so missing or zero values leave the builder's
    // default. Long values are narrowed with toInt, and values outside the Int range wrap.
    // preferredInitialNetworkBandwidth stays a Long and preferredBandwidthFraction is a Float.
    suspend fun buildPlaybackProperties(): PlaybackProperties.Builder {
        val playbackPropertiesBuilder = PlaybackProperties.Builder()
        if( 0L != getPlaybackProperties("preferredInitialBufferDurationMs")){
            playbackPropertiesBuilder.preferredInitialBufferDurationMs(getPlaybackProperties("preferredInitialBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMaxBufferDurationMs")){
            playbackPropertiesBuilder.preferredMaxBufferDurationMs(getPlaybackProperties("preferredMaxBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMinBufferDurationMs")){
            playbackPropertiesBuilder.preferredMinBufferDurationMs(getPlaybackProperties("preferredMinBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredConnectTimeoutMs")){
            playbackPropertiesBuilder.preferredConnectTimeoutMs(getPlaybackProperties("preferredConnectTimeoutMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredReadTimeoutMs")){
            playbackPropertiesBuilder.preferredReadTimeoutMs(getPlaybackProperties("preferredReadTimeoutMs").toInt())
        }

        // The retry count is read from the key "preferredMinLoadableRetryCountMs" and compared as
        // an Int.
        if( 0 != getPlaybackProperties("preferredMinLoadableRetryCountMs").toInt()){
            playbackPropertiesBuilder.preferredMinLoadableRetryCount(getPlaybackProperties("preferredMinLoadableRetryCountMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredInitialNetworkBandwidth")){
            playbackPropertiesBuilder.preferredInitialNetworkBandwidth(getPlaybackProperties("preferredInitialNetworkBandwidth"))
        }

        if( 0L != getPlaybackProperties("preferredMinDurationForQualityIncreaseMs")){
            playbackPropertiesBuilder.preferredMinDurationForQualityIncreaseMs(getPlaybackProperties("preferredMinDurationForQualityIncreaseMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMaxDurationForQualityDecreaseMs")){
            playbackPropertiesBuilder.preferredMaxDurationForQualityDecreaseMs(getPlaybackProperties("preferredMaxDurationForQualityDecreaseMs").toInt())
        }

        // A fraction of exactly 0.0, which is also what a missing or non-numeric value gives,
        // keeps the default; any other value, such as 0.7, is applied.
        if(0.0f == getPlaybackFloatProperties("preferredBandwidthFraction")){

        }else{
            playbackPropertiesBuilder.preferredBandwidthFraction(getPlaybackFloatProperties("preferredBandwidthFraction"))
        }

        if( 0L != getPlaybackProperties("preferredMaxPlaybackRecoveryRetryCount")){
            playbackPropertiesBuilder.preferredMaxPlaybackRecoveryRetryCount(getPlaybackProperties("preferredMaxPlaybackRecoveryRetryCount").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMinDurationToRetainAfterDiscardMs")){
            playbackPropertiesBuilder.preferredMinDurationToRetainAfterDiscardMs(getPlaybackProperties("preferredMinDurationToRetainAfterDiscardMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredBufferDurationAfterRebufferMs")){
            playbackPropertiesBuilder.preferredBufferDurationAfterRebufferMs(getPlaybackProperties("preferredBufferDurationAfterRebufferMs").toInt())
        }

        // asyncCodecProcessing is set on every build; a missing value passes false.
        playbackPropertiesBuilder.asyncCodecProcessing(getPlaybackBooleanProperties("asyncCodecProcessing"))

        // No media session playback actions are reported.
        playbackPropertiesBuilder.mediaSessionPlaybackActions(emptyArray())
        return playbackPropertiesBuilder
    }

    // Returns 0 for an empty or non-numeric value, which the callers treat as unset; "2500" gives
    // 2500L.
    private suspend fun getPlaybackProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue() && isNumber()) toLong() else 0L }

    private suspend fun getPlaybackFloatProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue() && isNumber()) toFloat() else 0F }

    // String.toBoolean is true only for "true" in any letter case, so "1" or "yes" give false.
    suspend fun getPlaybackBooleanProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue()) toBoolean() else false }

    // Builds the PlatformAsset for the current item and authorizes it on coroutineDispatcherIO
    // through the four-argument suspending authorizeContent. The asset is DASH, Widevine and
    // streaming in every case.
    fun authorizeContent(contentAuthorizer: ContentAuthorizer, applicationContext: Context) {
        // A trailer uses its first trailer id when it has one. In every other case the item id
        // must be non-null, or !! throws NullPointerException.
        val id = if (isTrailer && _resourceDomainModel.trailerIds.isNotEmpty()) _resourceDomainModel.trailerIds.first() else _resourceDomainModel.id!!
        val mimeType = MediaType.DASH
        // Only "channel" and "liveevent" items that are not trailers are LIVE; everything else,
        // including a channel's trailer, is VOD with a null playback mode.
        val consumptionType = if ((_resourceDomainModel.type == "channel" || _resourceDomainModel.type == "liveevent") && isTrailer.not()) {
            ConsumptionType.LIVE
        } else {
            ConsumptionType.VOD
        }
        // The content type sent is "trailer" for trailers, otherwise the item type, or "" when the
        // type is null.
        val contentType = if (isTrailer) "trailer" else (_resourceDomainModel.type ?: "")

        val drmType = DrmType.WIDEVINE
        val deliveryType = Delivery.STREAMING
        val playbackMode = if ((_resourceDomainModel.type == "channel" || _resourceDomainModel.type == "liveevent") && isTrailer.not()) {
            PlaybackMode.LIVE
        } else null

        val channel = PlatformAsset(id, mimeType, consumptionType, contentType, drmType, deliveryType, playbackMode = playbackMode)
        val map: HashMap<String, String> = HashMap()
        // TVOD items carry the stored tvod_token in an X-Tvod-Authorization header, and a missing
        // token sends "". For other items the map stays empty.
        if (resourceDomainModel.purchaseType.equals("tvod", ignoreCase = true)) {
            map["X-Tvod-Authorization"] = iSystemPreferences.getValue("tvod_token") ?: ""
        }
        viewModelScope.launch(coroutineDispatcherIO) {
            authorizeContent(contentAuthorizer, channel, map, applicationContext)
        }
    }

    // Builds the sprite URL as imageResizeURL + "/image/" + contentID + "/" + genericName +
    // "?width=" + thumbnailWidth × numberOfColumns, so width 160 and 5 columns give ?width=800.
    // thumbnailFrequency is multiplied by 1000 and truncated to Long, so 2.5 becomes 2500.
    internal suspend fun setupKeyframes(keyframeMetadata: KeyframeMetadata, playerBuilder: PlayerBuilder) {
        val url = getSavedSystemConfigurationParamUseCase.execute("imageResizeURL") +
                "/image/" + contentAuthorizationToken?.contentID + "/" +
                keyframeMetadata.genericName + IMAGE_RESIZER_SUFFIX_FOR_KEYFRAMES +
                keyframeMetadata.thumbnailWidth * keyframeMetadata.numberOfColumns
        val previewConfig = ThumbnailPreviewConfig(
            keyframeMetadata.numberOfColumns,
            keyframeMetadata.numberOfRows,
            keyframeMetadata.thumbnailHeight,
            keyframeMetadata.thumbnailWidth,
            (keyframeMetadata.thumbnailFrequency * 1000).toLong(),
            true,
            false
        )
        playerBuilder.thumbnailPreviewProperties(
            url,
            2,
            previewConfig
        )
    }

    // Sets the current item and posts title and rating, then calls getSimilar in the same
    // coroutine, so getSimilar sees the new item.
    fun setData(resourceDomainModel: ResourceDomainModel) {
        viewModelScope.launch {
            withContext(this.coroutineContext) {
                applyResourceData(resourceDomainModel)
            }
            getSimilar()
            isFreePreview
        }
    }

    suspend fun getLocalizedMessage(key: String) = getLocalizedMessageUseCase.execute(key)

    suspend fun getWatchersCountValue() = getConfigurationParameter("watcherCountMinValue")

    // Returns the first skip marker whose t is "skipintro". It returns null for trailers, for
    // items without skipMetadata, and when nothing matches.
    val skipIntro: Mar?
        get() {
            if (isTrailer) return null
            _resourceDomainModel.skipMetadata?.forEach {
                if (it.t == "skipintro") return it
            }
            return null
        }

    // Same rule as skipIntro, applied to "skipcredit" markers.
    fun getSkipCredit(): Mar? {
        if(isTrailer){
            return null
        }

        return _resourceDomainModel.skipMetadata?.firstOrNull { it.t == "skipcredit" }
    }

    // Clears playedTillEnd so the new item's first STARTED counts as a start. It then restarts
    // with the item when an access token exists, and shows the subscription dialog when none does.
    fun onSimilarMovieClicked(resourceDomainModel: ResourceDomainModel) {
        playedTillEnd = false
        continueSubscriptionDialogOrPlayItem(resourceDomainModel)
    }

    val upNextItem: LiveData<ResourceDomainModel?> get() = _upNextItem

    fun getUpNext() {
        // Up next is only fetched for a series, or for an episode that has both an id and a
        // provider name, and only when a series id and provider name are present; every other
        // item posts null so observers clear any earlier suggestion.
        if ((_resourceDomainModel.type != "tvseries"
            && (_resourceDomainModel.type != "tvepisode"
                    || _resourceDomainModel.id == null || _resourceDomainModel.providerName == null))
            || _resourceDomainModel.seriesId == null || _resourceDomainModel.providerName == null
        ) {
            _upNextItem.postValue(null)
        } else {
            viewModelScope.launch {
                // A zero episode number is sent as 1, and contentGenre is joined with ", ". The !!
                // on seriesId and providerName holds because the check above posts null when
                // either is missing.
                val upNext = getUpNextUseCase.execute(
                    _resourceDomainModel.seriesId!!,
                    "tvepisode",
                    _resourceDomainModel.contentGenre.joinToString(),
                    _resourceDomainModel.seasonInt,
                    if (_resourceDomainModel.episodeInt == 0) 1 else _resourceDomainModel.episodeInt,
                    _resourceDomainModel.providerName!!
                )

                upNext.collect(UpNextCollector(this@PlayerViewModel))
            }
        }
    }

    // Starts the episode chain: bookmark offset lookup, then onEpisodeClickWithOffset, then the
    // access-token check, then entitlements. Each step lives in its own collector class.
    fun onEpisodeClick(episode: SeasonsModel.Season.Episode) {
        viewModelScope.launch {
            loadEpisodeBookmark(episode)
        }
    }

    internal fun onEpisodeClickWithOffset(episode: SeasonsModel.Season.Episode, offset: Int) {
        // episodeResourceDomainModel is the same object as _resourceDomainModel, not a copy. The
        // assignments below therefore change the current item in place, and the name, type, adv
        // and allRatings lines give those fields their existing values.
        val episodeResourceDomainModel = _resourceDomainModel
        with(episodeResourceDomainModel){
            id = episode.id
            key = episode.key
            episodeInt = episode.episodeNumber
            name = _resourceDomainModel.name
            runningTime = episode.runningTime
            type = _resourceDomainModel.type
            localizedName = episode.name
            adv = _resourceDomainModel.adv
            allRatings = _resourceDomainModel.allRatings

            offsetPosition = offset
            bookmarksContentId = episode.contentId
            providerName = episode.providerName
            bookmarksSeasonId = episode.seasonId
            entitlementPackages = episode.entitlementPackages
            isFreeContent = episode.isFree
            seasonInt = episode.seasonNumber
            seasonNumber = episode.seasonNumber
            // Null entries in the episode's skip markers are dropped, and a null list becomes
            // empty.
            skipMetadata = ArrayList(episode.skipMetadata.orEmpty().filterNotNull())
            // seriesId takes the episode's contentId. For "tvepisode" items, the entitlement
            // collector later copies it into bookmarksContentId.
            seriesId = episode.contentId
        }

        // The token check and the entitlement request run in a new coroutine, so this method
        // returns before any dialog or restart happens.
        viewModelScope.launch {
            val token = hasEvergenAccessTokenUseCase.execute()

            token.collect(OnEpisodeClickSubscriptionCollector(this@PlayerViewModel, episodeResourceDomainModel))
        }
    }

    // Creates a bookmarks manager only for signed-in users, and only once
    // PlayerAuth.platformAuthorizer exists. Series and episode items also pass season and episode
    // ids; other items pass only the asset id. The sync interval defaults to 600000 ms and the
    // delete threshold to 0.95 when they are not configured.
    internal fun setupBookmarks(player: ComposablePlayer) {
        if(isLoggedIn){
            val isEpisode = _resourceDomainModel.type == "tvseries" || _resourceDomainModel.type == "tvepisode"

            viewModelScope.launch {
                val platformAuth = PlayerAuth.platformAuthorizer ?: return@launch

                // Trailers are bookmarked by their first trailer id, episodes by their bookmark content id
                val episodeId: String = if (isTrailer) {
                    // Each branch that ends in id!! throws NullPointerException if reached while
                    // the item id is null.
                    if (_resourceDomainModel.trailerIds.isNotEmpty()) _resourceDomainModel.trailerIds.first() else _resourceDomainModel.id!!
                } else if (isEpisode) {
                    _resourceDomainModel.bookmarksContentId ?: _resourceDomainModel.id!!
                } else {
                    _resourceDomainModel.id!!
                }
                // The same bookmarkURL is used for episodes and for other items.
                val bookmarkURL =  getSavedSystemConfigurationParamUseCase.execute("bookmarkURL")

                if(isEpisode) {
                    val syncInterval = getBookmarkSyncInterval()
                    val thresholdSeconds = getBookmarkDeleteThreshold()
                    val configuration = BookmarksManager.BookmarksConfiguration(
                        assetID = episodeId,
                        bookmarksEndPointURL = bookmarkURL,
                        bookmarkSyncIntervalMs = syncInterval,
                        bookmarkDeleteThreshold = thresholdSeconds,
                        seasonId = _resourceDomainModel.bookmarksSeasonId ?: _resourceDomainModel.seasonId,
                        episodeId = _resourceDomainModel.id
                    )

                    BookmarksFactory.createBookmarksManager(player, platformAuth, configuration)
                }else{
                    val syncInterval = getBookmarkSyncInterval()
                    val thresholdSeconds = getBookmarkDeleteThreshold()

                    val configuration = BookmarksManager.BookmarksConfiguration(
                        assetID = episodeId,
                        bookmarksEndPointURL = bookmarkURL,
                        bookmarkSyncIntervalMs = syncInterval,
                        bookmarkDeleteThreshold = thresholdSeconds,
                    )

                    BookmarksFactory.createBookmarksManager(player, platformAuth, configuration)
                }
            }
        }
    }

    // Falls back to the default when the saved value is empty or "null".
    private suspend fun getBookmarkDeleteThreshold(): Float {
        // A configured value is parsed with toFloat, so "0.9" gives 0.9 and a non-numeric string
        // throws NumberFormatException.
        val key = "bookmarkDeleteThreshold"
        val savedValue = getSavedSystemConfigurationParamUseCase.execute(key)
        return if (savedValue.isEmpty() || getSavedSystemConfigurationParamUseCase.execute(key) == "null") {
            DEFAULT_BOOKMARK_DELETE_THRESHOLD
        } else {
            getSavedSystemConfigurationParamUseCase.execute(key).toFloat()
        }
    }

    // Falls back to the default when the saved value is empty or "null".
    private suspend fun getBookmarkSyncInterval(): Long {
        // With no value the interval is TEN_MINUTES_IN_MS, 600000 ms. "30000" gives 30000, and a
        // non-numeric value throws NumberFormatException from toLong.
        val key = "bookmarkSyncIntervalMs"
        val savedValue = getSavedSystemConfigurationParamUseCase.execute(key)
        return if (savedValue.isEmpty() || getSavedSystemConfigurationParamUseCase.execute(key) == "null") {
            TEN_MINUTES_IN_MS
        } else {
            getSavedSystemConfigurationParamUseCase.execute(key).toLong()
        }
    }

    // Creates a stream concurrency manager for signed-in users once both platformAuthorizer and
    // platformClient exist. The interval is fixed at 10 × 60 × 1000 = 600000 ms.
    internal fun setupStreamConcurrency(player: ComposablePlayer) {
        if (isLoggedIn) {
            viewModelScope.launch {
                val platformAuthorizer: PlatformAuthorizer =
                    PlayerAuth.platformAuthorizer ?: return@launch
                val platformClient: PlatformClient = platformClient ?: return@launch
                val strConcurrencyUrl =
                    getSavedSystemConfigurationParamUseCase.execute("strConcurrencyURL")
                val interval = 10 * 60 * 1000L
                val configuration = StreamConcurrencyManager.StreamConcurrencyConfiguration(
                    strConcurrencyUrl,
                    platformClient,
                    interval
                )
                StreamConcurrencyFactory.createStreamConcurrencyManager(
                    player,
                    platformAuthorizer,
                    configuration
                )
            }
        }
    }

    // Creates a heartbeat manager for the current item id, using platformClient's id as the device
    // id and the heartbeat token from playerData ("" when null). Both heartBeatURL and
    // strConcurrencyURL are read from configuration.
    internal fun setupHeartbeat(player: ComposablePlayer, playerData: MoviePlayerData) {
        if (isLoggedIn) {
            viewModelScope.launch {
                val platformAuthorizer: PlatformAuthorizer = PlayerAuth.platformAuthorizer ?: return@launch
                val platformClient: PlatformClient = platformClient ?: return@launch
                val heartBeatUrl = getSavedSystemConfigurationParamUseCase.execute("heartBeatURL")
                val strConcurrencyUrl =
                    getSavedSystemConfigurationParamUseCase.execute("strConcurrencyURL")
                val syncIntervalParam = getSavedSystemConfigurationParamUseCase.execute("heartBeatSyncInterval")
                // An empty or "null" heartBeatSyncInterval gives 60000 ms.
                val syncInterval = getLongValue(syncIntervalParam, 60000L)
                val configuration = HeartbeatConfiguration(
                    streamConcurrencyEndPointURL = strConcurrencyUrl,
                    heartbeatEndPointURL = heartBeatUrl,
                    heartbeatSyncIntervalMs = syncInterval
                )
                HeartbeatFactory.createHeartbeatManager(
                    contentId = resourceDomainModel.id ?: "",
                    deviceId = platformClient.id,
                    heartbeatToken = playerData.heartBeatToken ?: "",
                    heartbeatConfiguration = configuration,
                    platformAuthorizer = platformAuthorizer,
                    player = player
                )
            }
        }
    }

    // Shared parse rule: an empty string or the text "null" gives defaultValue. Anything else goes
    // through toLong and throws NumberFormatException when it is not numeric.
    private fun getLongValue(paramString: String, defaultValue: Long): Long {
        return if (paramString.isEmpty() || paramString == "null") {
            defaultValue
        } else {
            paramString.toLong()
        }
    }

    // For each access-token check result, true restarts the player with the item unless the item
    // is null, and false opens the subscription dialog. It assigns .value directly, so it relies
    // on viewModelScope's main-thread dispatcher.
    private fun continueSubscriptionDialogOrPlayItem(episodeResourceDomainModel: ResourceDomainModel?){
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collect {
                if(it){
                    if(episodeResourceDomainModel != null){ _restartPlayer.value = episodeResourceDomainModel }
                }else{
                    _continueSubscriptionDialog.value = true
                }
            }
        }
    }

    // Disposes the current authorizer, refreshes the token, and reruns doAuth on each successful
    // refresh. Error results are logged through iNewRelic; API errors and loading results are
    // ignored.
    suspend fun retryPlatformAuth(applicationContext: Context){
        PlayerAuth.disposeAuthorizer()
        updateTokenUseCase.execute().collect{
            when(it){
                is NetworkResult.Success -> {
                    doAuth(applicationContext)
                }
                is NetworkResult.Error -> {
                    iNewRelic.error(it.exception)
                }
                is NetworkResult.LoadingState -> {
                }
                is NetworkResult.ErrorAPI -> Unit
            }
        }
    }

    // Runs the full authorization sequence for each stored access token emitted. It handles the
    // token state, builds platformClient from ANDROID_ID, and takes the stored token or requests
    // one from the auth gateway. It creates a PlatformAuthorizer when none exists, builds a new
    // ContentAuthorizer, and calls ensureAuthorization. Success authorizes the current item's
    // content; failure emits the error and hides loading. collectLatest cancels a pass still
    // running when a newer token arrives.
    private suspend fun doAuth(applicationContext: Context){
        _showLoading.postValue(true)
        iEvergenXAccessTokenUseCase.execute().collectLatest { oldToken ->
            hasEvergenAccessTokenUseCase.execute().collectLatest { AuthStateHandler(this@PlayerViewModel).handle(it) }

            //Generate our device ID for the Quickplay Content Authorizer
            val androidID: String = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            // ANDROID_ID is the device id handed to the platform client for content authorization.
            platformClient = DefaultDeviceInfoPlatformClient(androidID)

            //Check from the generated sso token from Idp
            if(!oldToken.isNullOrEmpty()){
                // A non-empty stored token is reused. Otherwise the auth gateway is called with
                // the device id and clientID, and its results go to AuthTokenCollector before the
                // config below is built.
                token = oldToken
            }else{
                authGWUseCase.execute(androidID, getSavedSystemConfigurationParamUseCase.execute("clientID")).collect(
                    AuthTokenCollector(this@PlayerViewModel)
                )
            }

            val config = PlatformAuthConfig.Builder()
                .id(getSavedSystemConfigurationParamUseCase.execute("clientID"))
                .secret(getSavedSystemConfigurationParamUseCase.execute("clientSecret"))
                .xClientId("<X_CLIENT_ID>")
                .tokenEndPointURL(getSavedSystemConfigurationParamUseCase.execute("oAuthURL"))
                .build()

            //Check if PlatformAuthorizer is not yet existing, then create this ones
            if (PlatformAuthorizer.getInstance() == null) {
                // Registers this view model as the user authorization delegate, so the authorizer
                // gets the user token from fetchUserAuthorizationToken.
                PlayerAuth.platformAuthorizer = PlatformAuthorizer.Builder().withConfig(
                    config
                )
                    .userAuthorizationDelegate(this@PlayerViewModel)
                    .build(applicationContext)
            }

            // This pass ends without authorizing content when either the client or the authorizer
            // is null.
            val localPlatformClient = platformClient ?: return@collectLatest
            val localApplicationContext = applicationContext
            val platformAuthorizer = PlayerAuth.platformAuthorizer ?: return@collectLatest

            //Create a ContentAuthorizer client to be used for granting rights to the user
            PlayerAuth.contentAuthorizer = ContentAuthorizer
                .Builder(
                    applicationContext,
                    getSavedSystemConfigurationParamUseCase.execute("clientRegURL"),
                    getSavedSystemConfigurationParamUseCase.execute("contentAuthURL")
                )
                .platformClient(localPlatformClient)
                .build()

            //Get an Authorization Header by Authorizing the User with the Platform Server
            when (val authResult = platformAuthorizer.ensureAuthorization()) {
                is Result.Success -> {
                    val auth = PlayerAuth
                    // PlayerAuth.contentAuthorizer was assigned a few lines above in this same
                    // pass.
                    authorizeContent(auth.contentAuthorizer!!, localApplicationContext)
                }

                is Result.Failure -> {
                    val authError = authResult.value
                    // The emit may suspend until current collectors receive the error, and loading
                    // is hidden only after that.
                    _error.emit(authError)
                    _showLoading.postValue(false)
                }
            }
        }
    }

    val showParentPinDialogForResource: SharedFlow<ResourceDomainModel>
        get() = _showParentPinDialogForResource

    // Blocks the calling thread with runBlocking while the image host is read. It then appends the
    // path segments, so id "42", ratio "2x3" and width 320 give host + "/image/42/2x3/320".
    fun getCardImageUrl(id: String, aspectRatio: String, width: Int): String? {
        var cardImageUrl: String? = null
        runBlocking {
            cardImageUrl = getImageHostUrl() + "$id/$aspectRatio/$width"
        }
        return cardImageUrl
    }

    private fun getSimilar() {
        viewModelScope.launch {
            if (_resourceDomainModel.type == "movie") {
                getRecommendItemsUseCase.execute(
                    RecommendationType.MoreLikeThis,
                    _resourceDomainModel.providerName,
                    _resourceDomainModel.id,
                    _resourceDomainModel.type,
                    _resourceDomainModel.contentGenre,
                ).collect { }
            }
        }
    }

    val isPreview: Boolean
        get() = isTrailer

    // True whenever the item has any freePreview value, whatever its content.
    val isFreePreview: Boolean
        get() = _resourceDomainModel.freePreview != null

    internal suspend fun getConfigurationParameter(key: String): String {
        return getSavedSystemConfigurationParamUseCase.execute(key)
    }

    // Returns imageResizeURL followed by "/image/", the prefix that getCardImageUrl builds on.
    suspend fun getImageHostUrl(): String {
        val builder = StringBuilder()
        builder.append(getConfigurationParameter("imageResizeURL"))
        builder.append("/image/")
        return builder.toString()
    }

    fun onUpnextClick(domainModel: ResourceDomainModel) {
        playedTillEnd = false
        continueSubscriptionDialogOrPlayItem(domainModel)
    }

    fun upNextItemCancel() {
        _upNextItem.postValue(null)
    }

    fun get_pause(): Boolean {
        return _pause
    }

    fun set_pause(value: Boolean) {
        _pause = value
    }

    val latestPlaybackState: PlaybackState?
        get() = _latestPlaybackState

    val latestBufferingState: BufferingState?
        get() = _latestBufferingState

    val latestSeekingState: SeekingState?
        get() = _latestSeekingState
    /** Event Implementation */

    fun playerState(
        playbackState: PlaybackState,
        bufferingState: BufferingState,
        seekingState: SeekingState,
        isActivityRunning: Boolean=true
    ) {
        //Playback state
        if (_latestPlaybackState != playbackState) {
            // Playback events fire only when the state changes. STARTED after a pause or after
            // reaching the end counts as a resume and clears both flags; otherwise it counts as a
            // start. PAUSED with isActivityRunning false only updates the stored state. STOPPING
            // clears both flags.
            _latestPlaybackState = playbackState
            when (playbackState) {
                PlaybackState.STARTED -> {
                    if (_pause || playedTillEnd) {
                        _pause = false
                        playedTillEnd = false
                        triggerPlaybackResumeEvent(_resourceDomainModel)
                    } else {
                        triggerPlaybackStartEvent(_resourceDomainModel)
                    }
                }
                PlaybackState.PAUSED -> {
                    if (isActivityRunning) {
                        _pause = true
                        triggerPlaybackPauseEvent(_resourceDomainModel)
                    }
                }
                PlaybackState.STOPPING -> {
                    _pause = false
                    playedTillEnd = false
                    triggerPlaybackStopEvent(_resourceDomainModel)
                }
                else -> {}
            }
        }

        //Buffering state
        when (_latestBufferingState) {
            // The first buffering state seen is only stored. After that each change is stored, but
            // the first ACTIVE and first INACTIVE transitions only increment countStart or
            // countEnd. For example, INACTIVE, ACTIVE, INACTIVE, ACTIVE sends a single
            // buffer-start event, at the last step.
            bufferingState -> {}
            null -> {
                _latestBufferingState = bufferingState
            }
            else -> {
                _latestBufferingState = bufferingState
                when (bufferingState) {
                    BufferingState.ACTIVE -> {
                        if (this.countStart > 0) {
                            triggerPlaybackBufferStart(_resourceDomainModel)
                        } else {
                            this.countStart++
                        }
                    }
                    BufferingState.INACTIVE -> {
                        if (this.countEnd > 0) {
                            triggerPlaybackBufferEnd(_resourceDomainModel)
                        } else {
                            this.countEnd++
                        }
                    }
                }
            }
        }

        //SeekingState state
        when (_latestSeekingState) {
            // Seeking follows the same pattern without counters: the first state is stored
            // silently, and each later change sends a seek-start or seek-complete event.
            seekingState -> {}
            null -> {
                _latestSeekingState = seekingState
            }
            else -> {
                _latestSeekingState = seekingState
                when (seekingState) {
                    SeekingState.ACTIVE -> {
                        triggerPlaybackSeekStart(_resourceDomainModel)
                    }
                    SeekingState.INACTIVE -> {
                        triggerPlaybackSeekCompleteEvent(_resourceDomainModel)
                    }
                }
            }
        }
    }

    /** Conviva implementation event    */

    fun setPlaybackStartedTime() {
        // Stores the current wall-clock time in milliseconds.
        iNewRelic.timeToPlayerStartedSec = System.currentTimeMillis()
    }

    fun sendConvivaStartEvent(updateMetadata: Boolean = false) {
        triggerConvivaStartEvent(_resourceDomainModel, updateMetadata)
    }

    // Builds the session metadata map for iConvivaUtil. Live means a "channel" or "liveevent"
    // item. Live sessions send the localized name as the channel and "NA" as the length; VOD
    // sessions send "NA" as the channel and runningTime as the length. Missing names, type and
    // genres become "NA".
    private fun triggerConvivaStartEvent(resourceDomainModel: ResourceDomainModel, updateMetadata: Boolean = false) {
        val isLive = resourceDomainModel.type == "channel" || resourceDomainModel.type == "liveevent"

        val convivaMap = HashMap<String?, Any?>()
        convivaMap["Conviva.streamUrl"] = _movieData?.value?.contentUrl ?: "NA"
        convivaMap["Conviva.assetName"] = resourceDomainModel.localizedName ?: "NA"
        convivaMap["Conviva.isLive"] = isLive
        convivaMap["Conviva.playerName"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.affiliate"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.id"] = resourceDomainModel.id
        convivaMap["c3.cm.name"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.channel"] = if (isLive) resourceDomainModel.localizedName else "NA"
        convivaMap["c3.cm.contentType"] = if (isLive) "LIVE" else "VOD"
        convivaMap["c3.cm.episodeNumber"] = resourceDomainModel.episodeInt
        convivaMap["c3.cm.showTitle"] = resourceDomainModel.localizedName ?: "NA"
        convivaMap["c3.cm.categoryType"] = resourceDomainModel.type ?: "NA"
        convivaMap["c3.cm.seasonNumber"] = resourceDomainModel.seasonNumber
        convivaMap["contentLength"] = if (isLive) "NA" else resourceDomainModel.runningTime
        convivaMap["c3.cm.seriesName"] = resourceDomainModel.localizedSeriesTitle ?: "NA"
        // The first genre goes into genre, and all genres joined with "," go into genreList, so
        // ["drama","crime"] gives "drama" and "drama,crime".
        convivaMap["c3.cm.genre"] =  if (resourceDomainModel.contentGenre.size >= 1) resourceDomainModel.contentGenre[0] else "NA"
        convivaMap["c3.cm.genreList"] = resourceDomainModel.contentGenre.joinToString(",")
        convivaMap["c3.cm.brand"] = "Demo Streaming Android TV"
        iConvivaUtil.triggerConvivaPlaybackStartEvent(convivaMap, updateMetadata)
    }

    /** New Relic implementation event  */
    private fun triggerPlaybackSeekCompleteEvent(resourceDomainModel: ResourceDomainModel) {
        // Like the other New Relic helpers below, this one reports the current item held by the
        // view model. Seek, pause and stop events also carry the window duration and position in
        // seconds.
        iNewRelic.playbackSeekCompleteEvent(
            this.resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackSeekStart(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackSeekStartEvent(
            this.resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackBufferEnd(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackBufferingEndEvent(this.resourceDomainModel)
    }

    private fun triggerPlaybackBufferStart(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackBufferingStartEvent(this.resourceDomainModel)
    }

    private fun triggerPlaybackPauseEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackPausedEvent(
            this.resourceDomainModel, _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackStartEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackStartedEvent(_resourceDomainModel)
    }

    private fun triggerPlaybackResumeEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackResumedEvent(_resourceDomainModel)
    }

    private fun triggerPlaybackStopEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackStoppedEvent(
            _resourceDomainModel, _currentWindowDuration, _currentTimeInWindow
        )
    }

    fun setAnaliticNetworcInfo(networkInfo: NetworkInformation) {
        _networkInfo = networkInfo
    }

    fun setAnaliticStreamInfo(streamInfo: StreamInformation) {
        _streamInfo = streamInfo
    }

    fun setCurrentWindowDuration(currentWindowDurationMs: Long) {
        // Stores the duration in whole seconds, so 95500 ms becomes 95.
        _currentWindowDuration = (currentWindowDurationMs / 1000).toInt()
    }

    fun setAnaliticProgresTime(
        currentTimeInWindowMs: Long,
        currentWindowDurationMs: Long
    ) {

        // Truncating division means 61999 ms is stored as 61 s.
        _currentTimeInWindow = (currentTimeInWindowMs / 1000).toInt()// in sec
        _currentWindowDuration = (currentWindowDurationMs / 1000).toInt()// in sec

        // A whole, truncated percentage: 30000 of 120000 ms gives 25. It needs a nonzero duration,
        // since Long division by zero throws ArithmeticException.
        var percent: Long = (100 * currentTimeInWindowMs) / currentWindowDurationMs
        lastInprogressTime = currentTimeInWindowMs
        // Each call sends an in-progress event and a watched event. Calls whose percentage is
        // exactly 0, 25, 50, 80 or 100 send a second watched event below.
        iNewRelic.playbackInprogressEvent(
            _resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )

        clevertap.onWatched(
            source = _resourceDomainModel.playbackURL,
            contentType = _resourceDomainModel.type,
            contentTitle = _resourceDomainModel.name,
            bitrate = _networkInfo?.estimatedBandwidth,
            isFree = _resourceDomainModel.isFreeContent,
            contentGenre = _resourceDomainModel.contentGenre.joinToString(","),

            timeToFirstByte = 0,
            playbackType = "",
            actorName = _resourceDomainModel.cast.map { it }.joinToString(","),
            watchedTime = currentTimeInWindowMs,
            seekStartTime = 0,
            contentDuration = currentWindowDurationMs,
            directorName = _resourceDomainModel.directors.map { it }
                .joinToString(","),
            seekEndTime = 0,
            showName = _resourceDomainModel.localizedName,
            bufferTime = _streamInfo?.bufferedRange?.duration,
            streamPercentage = 0,
            seasonNumber = _resourceDomainModel.seasonNumber,
            bufferCount = 0,
            episodeNumber = _resourceDomainModel.episodeInt,
            ccEnabled = ccEnabled,
            contentID = "",
        )

        // Milestone progress points send an extra event carrying the percentage
        if (percent == 0L || percent == 25L || percent == 50L || percent == 80L || percent == 100L) {
            // Because the percentage is truncated, every call within the same whole percent
            // repeats the milestone event; positions from 30000 to 31199 ms out of 120000 all give
            // 25.
            clevertap.onWatched(
                source = _resourceDomainModel.playbackURL,
                contentType = _resourceDomainModel.type,
                contentTitle = _resourceDomainModel.name,
                bitrate = _networkInfo?.estimatedBandwidth,
                isFree = _resourceDomainModel.isFreeContent,
                contentGenre = _resourceDomainModel.contentGenre.joinToString(","),

                timeToFirstByte = null,
                playbackType = null,
                actorName = _resourceDomainModel.cast.map { it }
                    .joinToString(","),
                watchedTime = currentTimeInWindowMs,
                seekStartTime = 0,
                contentDuration = currentWindowDurationMs,
                directorName = _resourceDomainModel.directors.map { it }
                    .joinToString(","),
                seekEndTime = 0,
                showName = _resourceDomainModel.localizedName,
                bufferTime = _streamInfo?.bufferedRange?.duration,
                streamPercentage = percent.toInt(),
                seasonNumber = _resourceDomainModel.seasonNumber,
                bufferCount = null,
                episodeNumber = _resourceDomainModel.episodeInt,
                ccEnabled = ccEnabled,
                contentID = ""
            )
        }
    }

    // Sends a completion event with the last stored duration and position, then sets playedTillEnd
    // so the next STARTED counts as a resume.
    fun setAnaliticStreamEnd() {
        iNewRelic.playbackCompleteEvent(
            _resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
        playedTillEnd = true

    }

    fun setAnaliticActiveTrackVariantChanged(variantInfo: TrackVariantInfo) {
        // Audio changes store the language code and its display name from Locale, so "fr" gives
        // "French" under an English default locale. Text changes do the same for the subtitle
        // fields. A variant-change event is sent on every call, whatever the track type.
        if (variantInfo.type == TrackVariantInfo.Type.AUDIO) {
            _resourceDomainModel.audioLanguage = variantInfo.languageCode
            _resourceDomainModel.originalLanguage =
                Locale(
                    variantInfo.languageCode
                ).displayLanguage
        }
        if (variantInfo.type == TrackVariantInfo.Type.TEXT) {
            _resourceDomainModel.subtitleLanguage =
                variantInfo.languageCode
            _resourceDomainModel.subtitle =
                Locale(variantInfo.languageCode).displayLanguage

        }
        iNewRelic.playbackVariantChangeEvent(_resourceDomainModel)
        _variantInfo = variantInfo

    }

    fun setAnaliticSubtitle() {
        iNewRelic.playbackSubtitleLanguageChangeEvent(_resourceDomainModel)
    }

    fun setAnaliticalConnectionChange() {
        iNewRelic.networkChangeEvent(
            _resourceDomainModel,
            _currentWindowDuration
        )
    }

    // Reports the error to iNewRelic with the current item, and to clevertap with the internal
    // error message, which is null when there is no internal error.
    fun setAnaliticalError(error: Error) {
        iNewRelic.error(error, resourceDomainModel)
        clevertap.onMediaError(
            playErrorEventData = error.internalError?.errorMessage,
            errorMessage = error.errorMessage,
            contentTitle = _resourceDomainModel.name,
            isFree = _resourceDomainModel.isFreeContent
        )
    }

    fun setAnaliticSkipIntroBtn() {
        clevertap.onSkipIntro(
            contentID = _resourceDomainModel.id,
            contentTitle = _resourceDomainModel.name,
            showName = _resourceDomainModel.localizedName
        )
    }

    fun setAnaliticSkipCreditBtn() {
    }

    // DASH, HLS and SMOOTH_STREAMING map by name to the player's media type; any other value
    // becomes OTHER.
    internal fun toPlatformMediaType(mediaType: com.ixletor.vstb7.platform.model.MediaType): com.ixletor.vstb7.player.model.MediaType {
        return when (mediaType) {
            com.ixletor.vstb7.platform.model.MediaType.DASH -> com.ixletor.vstb7.player.model.MediaType.DASH
            com.ixletor.vstb7.platform.model.MediaType.HLS -> com.ixletor.vstb7.player.model.MediaType.HLS
            com.ixletor.vstb7.platform.model.MediaType.SMOOTH_STREAMING -> com.ixletor.vstb7.player.model.MediaType.SMOOTH_STREAMING
            else -> com.ixletor.vstb7.player.model.MediaType.OTHER
        }
    }

    // WIDEVINE, PLAYREADY and NONE map by name; any other DrmType becomes CLEARKEY.
    internal fun toPlatformDrmsceme(drmType: DrmType): DRMScheme {
        return when (drmType) {
            com.ixletor.vstb7.platform.model.DrmType.WIDEVINE -> DRMScheme.WIDEVINE
            com.ixletor.vstb7.platform.model.DrmType.PLAYREADY -> DRMScheme.PLAYREADY

            com.ixletor.vstb7.platform.model.DrmType.NONE -> DRMScheme.NONE

            else -> DRMScheme.CLEARKEY

        }
    }

    // The values the player is started with: stream URL, media and DRM types, an optional license
    // URL, the start offset, optional keyframe metadata and the heartbeat token. As an inner
    // class, each instance holds a reference to this view model.
    inner class MoviePlayerData(

        val contentUrl: String,

        val type: com.ixletor.vstb7.player.model.MediaType,

        val drmScheme: DRMScheme,

        val licenseUrl: String?,

        val offset: Long,

        val keyframeMetadata: KeyframeMetadata?,

        val heartBeatToken: String?
    )

    fun setAnaliticPlaybackAudioLanguageChange() {
        iNewRelic.playbackAudioLanguageChangeEvent(resourceDomainModel)
    }

    // Acts only when QPUtils.isFireTV() is true. It enqueues a one-time FireTVLauncherWorkManager
    // job whose input data carries the deep link under the extra key shown.
    fun notifyAmazonLauncher(applicationContext: Context, deepLinkUrl: String) {
        if (QPUtils.isFireTV()) {
            val inputMap = HashMap<String, Any>()
            inputMap["amazon.intent.extra.DATA_EXTRA_NAME"] = deepLinkUrl
            val inputData = Data.Builder().putAll(inputMap).build()
            val workerRequest = OneTimeWorkRequest.Builder(FireTVLauncherWorkManager::class.java)
                .setInputData(inputData)
                .build()
            WorkManager.getInstance(applicationContext).enqueue(workerRequest)
        }

    }

    // Appends type, name and duration as path segments to the fixed base, so a movie named Title
    // with duration 5400 ends in "movie/Title/5400".
    fun formDeepLinkURL(duration: Long): String {
        return "https://tvapp.example/player/" + _resourceDomainModel.type + "/" + _resourceDomainModel.name + "/" + duration
    }

    fun setStartActivityTime(currentTimeMillis: Long) {
        iNewRelic.timeToStartPlayerActivity = currentTimeMillis
    }

    fun cleanupConviva() {
        iConvivaUtil.cleanupConvivaSession()
    }

    fun clearConviva() {
        iConvivaUtil.clearConviva()
    }

    fun triggerConvivaErrorCapture(error: Error) {
        iConvivaUtil.recordPlaybackError(error.errorMessage, error)
    }

    fun triggerConvivaRecordstate(state: PlaybackState) {
        iConvivaUtil.recordPlaybackState(state)
    }

    // Sends the buffering state to the ad recorder while an ad plays, and to the content recorder
    // otherwise.
    fun triggerConvivaRecordBufferState(state: BufferingState, isAdPlaying: Boolean) {
        if (isAdPlaying) iConvivaUtil.recordAdBufferingState(state)
        else iConvivaUtil.recordBufferingState(state)
    }

    fun triggerConvivaRecordAdstate(state: PlaybackState) {
        iConvivaUtil.recordAdPlaybackState(state)
    }

    fun triggerConvivaAdBreakStart(isSSAI: Boolean) {
        iConvivaUtil.recordAdBreakStart(isSSAI)
    }

    fun triggerConvivaAdBreakEnd() {
        iConvivaUtil.recordAdBreakEnd()
    }

    fun triggerConvivaRecordAdStart(
        bitRate: Int?, adInfo: AdInfo, resourceDomainModel: ResourceDomainModel
    ) {
        iConvivaUtil.recordAdStart(bitRate, adInfo, resourceDomainModel)
    }

    fun triggerConvivaRecordAdEnd() {
        iConvivaUtil.recordAdEnd()
    }

    fun triggerConvivaRecordAdError(error: Error) {
        iConvivaUtil.recordAdError(error)
    }

    fun initConvivaSession(context: Context) {
        // Initializes iConvivaUtil only once, then creates the analytics instance for the given
        // context on every call.
        if (!iConvivaUtil.isInitalized) {
            iConvivaUtil.init(context)
        }
        iConvivaUtil.initConvivaAnalyticsInstance(context)
    }

    fun initialiseConvivaSession(context: Context) {
        // Sends start metadata for the current item, so setData must have set _resourceDomainModel
        // first.
        initConvivaSession(context)
        sendConvivaStartEvent()
    }

    fun setPlayerToConviva(exoPlayer: ExoPlayer) {
        iConvivaUtil.setPlayer(exoPlayer)
    }

    /**
     * Returns the stored user token through the callback.
     *
     * @param callback Callback that expects a [UserAuthorizationData] or a [Error].
     */
    override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) {
        // Completes the callback with the "ever_token_x" preference value, an empty token when it
        // is missing, and a null error.
        val token = if (iSystemPreferences.getValue("ever_token_x").hasValue())
            iSystemPreferences.getValue("ever_token_x") ?: ""
        else iSystemPreferences.getValue("ever_token_x") ?: ""
        callback.complete(UserAuthorizationData(token), null)
    }

    private fun setAnalyticsData() {
    }
}
