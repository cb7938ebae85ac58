package tv.garrorel.app.presentation.playback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.paging.PagingData
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.IResourceDomainModel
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
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * This holds player-screen state and also serves as the UserAuthorizationDelegate. Of the two
 * injected dispatchers, getLoading uses coroutineDispatcher.
 */
class PlayerViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val authGWUseCase: AuthGWUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val iEvergenXAccessTokenUseCase: IEvergenXAccessTokenUseCase,
    private val getUpNextUseCase: GetUpNextUseCase,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    private val getRecommendItemsUseCase: GetRecommendItemsUseCase,
    private val getContentLanguageUseCase: GetContentLanguageUseCase,
    private val isParentLevelGoodUseCase: IsParentLevelGoodUseCase,
    private val updateTokenUseCase: UpdateTokenUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val iConvivaUtil: IConvivaUtil,
    private val getOffsetUseCase: GetOffsetUseCase,
    private val getVodEntitlementUseCase: GeVodEntitlementUseCase,
    private val getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase,
    private val getPagerEpisodesUseCase: GetPagerEpisodesUseCase
) : ViewModel(), UserAuthorizationDelegate {

    var isLoggedIn = false

    var token: String = ""

    var accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage? = null

    var isCancelled = false

    private var hasSubscription = false

    var contentAuthorizationToken: ContentAuthorizationToken? = null

    var platformClient: PlatformClient? = null

    private var countStart = 0
    private var countEnd = 0

    // Reading this before it is assigned throws UninitializedPropertyAccessException.
    lateinit var _resourceDomainModel: ResourceDomainModel

    private var _pause = false

    private var ccEnabled = false

    private var lastInprogressTime = 0L

    var offsetM = 0L

    // This exposes the injected use case so callers outside the view model can use the same
    // instance.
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

    private val _showLoading = MutableLiveData<Boolean>()

    private val _continueSubscriptionDialog = MutableLiveData<Boolean>()

    private val _toast = MutableLiveData<String>()

    private val _isEpisodeEmpty = MutableLiveData<Boolean>()

    private val _movieData = MutableLiveData<MoviePlayerData>()

    private val _title = MutableLiveData<String>()

    private val _contentAuth = MutableLiveData<ContentAuthorizationToken>()

    private val _ratings = MutableLiveData<String>()

    private val _seasons = MutableLiveData<SeasonsModel.Season?>()

    // null means no episode page has been set yet. New collectors get the latest value at once,
    // and a value equal to the current one is not re-emitted.
    private val _episodePageResponse =
        MutableStateFlow<PagingData<SeasonsModel.Season.Episode>?>(null)
    private val episodePageResponse: StateFlow<PagingData<SeasonsModel.Season.Episode>?> =
        _episodePageResponse.asStateFlow()

    private val _entitlementList =
        MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()

    private val _restartPlayer = MutableLiveData<ResourceDomainModel>()

    private val _similarList = MutableLiveData<List<IResourceDomainModel>>()

    // With no replay and no buffer, emit suspends until every current collector has taken the
    // error. An error emitted while nothing collects is lost.
    private val _error = MutableSharedFlow<Error>()
    private val error: SharedFlow<Error> = _error.asSharedFlow()

    // This follows the same delivery rules as _error, so codes emitted before a collector
    // subscribes are dropped.
    private val _apiErrorCode = MutableSharedFlow<String>()
    private val apiErrorCode: SharedFlow<String> = _apiErrorCode.asSharedFlow()

    private val _upNextItem = MutableLiveData<ResourceDomainModel?>(null)

    // A resource emitted here while nothing collects is dropped, so the collector must already be
    // running when a resource needing the PIN dialog is emitted.
    private val _showParentPinDialogForResource = MutableSharedFlow<ResourceDomainModel>()
    private var _variantInfo: TrackVariantInfo? = null
    private var _latestPlaybackState: PlaybackState? = null
    private var _latestBufferingState: BufferingState? = null
    private var _latestSeekingState: SeekingState? = null
    private var _streamInfo: StreamInformation? = null
    private var _currentTimeInWindow = 0
    private var _currentWindowDuration = 0
    private var _networkInfo: NetworkInformation? = null
    private var playedTillEnd = false

    private var isTrailer = false

    fun getUpgradeDialog(): LiveData<Boolean> = _upgradeDialog
    // This hands out the mutable holder so callers can set the loading flag, while getShowLoading
    // returns the same instance as read-only LiveData.
    fun get_showLoading(): MutableLiveData<Boolean> = _showLoading
    fun getShowLoading(): LiveData<Boolean> = _showLoading
    // As with get_showLoading, this returns the mutable instance that
    // getContinueSubscriptionDialog exposes read-only.
    fun get_continueSubscriptionDialog(): MutableLiveData<Boolean> = _continueSubscriptionDialog
    fun getContinueSubscriptionDialog(): LiveData<Boolean> = _continueSubscriptionDialog
    fun getToast(): LiveData<String> = _toast
    fun isEpisodeEmpty(): LiveData<Boolean> = _isEpisodeEmpty
    fun getMovieData(): LiveData<MoviePlayerData> = _movieData
    fun getTitle(): LiveData<String> = _title
    fun getContentAuth(): LiveData<ContentAuthorizationToken> = _contentAuth

    // Emits the localized "loading" text once it has been resolved.
    fun getLoading(): LiveData<String> = liveData(coroutineDispatcher) {
        // The liveData block runs on coroutineDispatcher only once the returned LiveData gains an
        // active observer. If every observer leaves before it finishes, it is cancelled after the
        // builder's default timeout and rerun on the next activation. Each getLoading() call
        // builds a new LiveData, so the message is resolved again for every call.
        emit(getLocalizedMessage("player.loading"))
    }

}
