package tv.garrorel.app.presentation.playback

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetPagerEpisodesUseCase
import tv.garrorel.app.domain.usecase.GetPaginationEpisodeUseCase
import tv.garrorel.app.domain.usecase.IEvergenXAccessTokenUseCase
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

private const val PREF_USER_SELECTED_PROFILE_TYPE = "selected_profile_type"
class PlayerViewModel(
    private val iEvergenXAccessTokenUseCase: IEvergenXAccessTokenUseCase,
    private val getContentLanguageUseCase: GetContentLanguageUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase,
    private val getPagerEpisodesUseCase: GetPagerEpisodesUseCase,
    private val coroutineDispatcher: CoroutineDispatcher
) : ViewModel(), UserAuthorizationDelegate {
    private var isTrailer = false
    private var offsetM: Long = 0
    private val _ratings = MutableLiveData("")
    val ratings: LiveData<String> get() = _ratings
    fun getBottomButtonsSize(): LiveData<String> = liveData(context = coroutineDispatcher) {
        emit(getContentLanguageUseCase.execute())
    }

    // Joins the localized genre names with " . "
    fun getGenreData(): LiveData<String> = liveData(context = coroutineDispatcher) {
        val genres = StringBuffer()
        // _resourceDomainModel is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException when the LiveData is observed.
        _resourceDomainModel.adv.forEach {
            // The separator goes in only once something is already written, so the first genre has
            // no leading " . "; a blank first name also means no separator before the second, e.g.
            // ["a","b"] gives "A . B".
            if (!genres.isBlank()) {
                genres.append(" . ")
            }
            genres.append(getLocalizedMessage("content_detail.$it"))
        }
        emit(genres.toString())
    }

    private val _seasons = MutableLiveData<SeasonsModel.Season>()
    val seasons: LiveData<SeasonsModel.Season> get() = _seasons

    private val _episodePageResponse =
        MutableStateFlow<PagingData<SeasonsModel.Season.Episode>>(PagingData.empty())

    val episodePageResponse: StateFlow<PagingData<SeasonsModel.Season.Episode>> = _episodePageResponse

    internal var hasSubscription = false
    private val _entitlementList = MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?>()
    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?> get() = _entitlementList

    private val _restartPlayer = MutableLiveData<ResourceDomainModel>()
    val restartPlayer: LiveData<ResourceDomainModel> get() = _restartPlayer

    private val _similarList = MutableLiveData<List<IResourceDomainModel>>()
    val similarList: LiveData<List<IResourceDomainModel>> get() = _similarList

    lateinit var _resourceDomainModel: ResourceDomainModel
    val resourceDomainModel: ResourceDomainModel
        get() {
            return _resourceDomainModel
        }
    val error: SharedFlow<Error> = MutableSharedFlow()

    val apiErrorCode: SharedFlow<String> = MutableSharedFlow()
    var countStart = 0

    var countEnd = 0

    var playedTillEnd = false

    fun autoPlayEnabled(): Boolean {
        return iSystemPreferences.getBoolean("auto_play")
    }

    suspend fun getUpNextThresholdPercentage(): String {
        // Falls back to "99" when the configuration parameter is null.
        return getConfigurationParameter("upNextPercentageThreshold") ?: "99"
    }

    fun contentAuth(applicationContext: Context, isTrailer: Boolean, offset: Long) {
        viewModelScope.launch {
            _showLoading.postValue(true)
            // Both values are stored on the instance before token collection starts, so every
            // collected token sees the values from this call.
            this@PlayerViewModel.isTrailer = isTrailer
            this@PlayerViewModel.offsetM = offset
            // collectLatest cancels the collector still running for an older token when a newer
            // one arrives.
            iEvergenXAccessTokenUseCase.execute().collectLatest {
                contentAuthCollector(applicationContext)(it)
            }
        }
    }

    private fun fetchSeasonEpisodes(seasonId: String) {
        viewModelScope.launch {
            getPagerEpisodesUseCase.execute(
                seasonId,
                _resourceDomainModel.seriesId ?: _resourceDomainModel.id ?: "",
                _resourceDomainModel.seasonNumber,
                _resourceDomainModel.localizedName ?: "",
                getProfileSelectedType(),
                getPaginationEpisodeUseCase,
            ).cachedIn(viewModelScope).collect {
                // The StateFlow starts empty and holds only the latest PagingData.
                _episodePageResponse.value = it
            }
        }
    }

    private fun getProfileSelectedType() =
        iSystemPreferences.getValue(PREF_USER_SELECTED_PROFILE_TYPE).orEmpty()
}
