/*
 * Holds the state of a details screen for one title and exposes it as LiveData, StateFlow and
 * SharedFlow values for the screen to observe. setData must run first. It stores the model in the
 * lateinit _resourceDomainModel, which almost every getter and handler reads or changes. Then, by
 * type, it loads seasons, episodes, entitlement and lock state, genre text and favorite state.
 * Many getters build a new liveData block on each access, so every read reruns its lookup. Clicks
 * go through use cases whose flows are collected by separate collector classes that receive this
 * view model and write back through its internal mutable fields. Player starts and dialogs are
 * one-shot SharedFlow events, while labels and flags are LiveData, mostly set with postValue from
 * the background dispatcher.
 */
package tv.garrorel.app.presentation.details.viewmodel

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.AddFavoriteUseCase
import tv.garrorel.app.domain.usecase.GeVodCataloggUseCase
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetOffsetUseCase
import tv.garrorel.app.domain.usecase.GetPagerEpisodesUseCase
import tv.garrorel.app.domain.usecase.GetPaginationEpisodeUseCase
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IsParentLevelGoodUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase
import tv.garrorel.app.domain.usecase.RecommendationType
import tv.garrorel.app.domain.usecase.RemoveFavoriteUseCase
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.domain.usecase.isFavoriteMovieUseCase
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.network.model.upi.VodCatalogResponse
import tv.garrorel.app.presentation.browse.presentation.SelectedMenuItem
import tv.garrorel.app.presentation.utils.QPUtils
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * All dependencies come in through the constructor. Most are internal, so the collector classes
 * given this instance can reach them. coroutineDispatcher is the context for setData's main work
 * and for the recommendation list.
 */
class DetailsViewModel(
    internal val coroutineDispatcher: CoroutineDispatcher,
    internal val getRecommendItemsUseCase: GetRecommendItemsUseCase,
    internal val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    internal val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    internal val getSeriesUseCase: GetSeriesUseCase,
    internal val isFavoriteMovieUseCase: isFavoriteMovieUseCase,
    internal val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    internal val addFavoriteUseCase: AddFavoriteUseCase,
    internal val removeFavoriteUseCase: RemoveFavoriteUseCase,
    internal val getOffsetUseCase: GetOffsetUseCase,
    internal val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    internal val getContentLanguageUseCase: GetContentLanguageUseCase,
    internal val getEvergenContactUseCase: GetEvergenContactUseCase,
    internal val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    internal val updateTokenUseCase: UpdateTokenUseCase,
    internal val isParentLevelGoodUseCase: IsParentLevelGoodUseCase,
    internal val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    internal val iNewRelicUtil: INewRelicUtil,
    internal val iSystemPreferences: ISystemPreferences,
    internal val iClevertap: IClevertap,
    internal val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
    val getVodEntitlementUseCase: GeVodEntitlementUseCase,
    internal val getVodCatalogUseCase: GeVodCataloggUseCase,
    internal val getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase,
    internal val getPagerEpisodesUseCase: GetPagerEpisodesUseCase,

    ) : ViewModel() {

    // Reading any getter or calling any handler before setData assigns this throws
    // UninitializedPropertyAccessException. onEpisodeClickWithOffset and several setData branches
    // change fields on this same object in place, so later readers see those changes.
    lateinit var _resourceDomainModel: ResourceDomainModel
    // Starts false, so watchlistBtnClick adds to favorites until something posts true here.
    internal val _isOnFavorite = MutableLiveData(false)

    // Null until fetchSeasonEpisodes collects its first PagingData. Each later value replaces the
    // previous one wholesale.
    internal val _episodePageResponse: MutableStateFlow<PagingData<SeasonsModel.Season.Episode>?> = MutableStateFlow(null)
    val episodePageResponse: StateFlow<PagingData<SeasonsModel.Season.Episode>?> = _episodePageResponse.asStateFlow()
    internal val _tvEpisodesSize = MutableLiveData<String>()
    internal val _tvWatchTxt = MutableLiveData<String>()
    internal val _showLock = MutableLiveData<Boolean>()
    internal val _watchlistBtnTxt = MutableLiveData<String>()

    // Created with no replay, so a value emitted while nothing collects goToUpgrade is dropped.
    internal val _goToUpgrade = MutableSharedFlow<Boolean>()
    val goToUpgrade = _goToUpgrade.asSharedFlow()


    // Each access builds a new LiveData. Observe one returned instance rather than reading the
    // property again per update.
    val trailerIds: LiveData<List<String>>
        get() = liveData {
            emit(_resourceDomainModel.trailerIds)
        }


    // Emits once for every value of the token flow. It is true only with a token and when the last
    // entry of availableResolution is 2160, so [720, 1080, 2160] gives true, while [2160, 1080] or
    // an empty list gives false.
    val show4kTag: LiveData<Boolean>
        get() = liveData {
            hasEvergenAccessTokenUseCase.execute().collect {
                if (it) {
                    emit(_resourceDomainModel.availableResolution.lastOrNull() == 2160)
                } else emit(false)
            }
        }

    val isOnFavorite: LiveData<Boolean>
        get() = _isOnFavorite
    val tvEpisodesSize: LiveData<String>
        get() = _tvEpisodesSize

    // This and the other label getters below look up their key again on each access. The keys are
    // passed exactly as written.
    val teamLineUp: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessage("details_screen_team_lineup"))
        }
    val partner: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessage("details_screen_partner_info"))
        }
    val tvDetailsTxt: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessage("content_detail.view_details"))
        }
    val tvTrailerTxt: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessage("content_detail.play_traier"))
        }
    val tvWatchTxt: LiveData<String>
        get() = _tvWatchTxt
    val showLock: LiveData<Boolean>
        get() = _showLock
    val tvPlayAgainTxt: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessage("content_detail.play_again"))
        }
    val watchlistBtnTxt: LiveData<String>
        get() = _watchlistBtnTxt
    // Every entry of directors must be a CastDetailVm, because the hard cast throws otherwise. The
    // names are joined with the default ", " separator, so ["A", "B"] gives "A, B".
    val director: LiveData<String>
        get() = liveData {
            emit(_resourceDomainModel.directors.map {
                (it as CastDetailVm).name
            }.joinToString())
        }
    val studio: LiveData<String>
        get() = liveData {
            // A null providerName becomes "", so observers always get a value.
            emit(_resourceDomainModel.providerName ?: "")
        }
    // A null localizedDescription emits nothing, so observers of this instance receive no value at
    // all.
    val description: LiveData<String>
        get() = liveData {
            _resourceDomainModel.localizedDescription?.run {
                emit(this)
            }
        }

    // Keeps the running episode collection so the next fetch can cancel it. Otherwise two pagers
    // could keep writing to _episodePageResponse.
    private var fetchSeasonEpisodesJob: Job? = null

    // The series id falls back to the resource id and then to "". cachedIn keeps loaded pages
    // until the next fetch, and each new PagingData replaces the previous value.
    internal fun fetchSeasonEpisodes(id: String) {
        // Cancelling first means only the latest id's pages reach _episodePageResponse.
        fetchSeasonEpisodesJob?.cancel()
        fetchSeasonEpisodesJob = viewModelScope.launch {
            // The first argument is the episode id, or "-1" for a series. The other values are
            // read from the model when the coroutine starts.
            getPagerEpisodesUseCase.execute(
                id,
                _resourceDomainModel.seriesId ?: _resourceDomainModel.id ?: "",
                _resourceDomainModel.seasonNumber,
                _resourceDomainModel.localizedName ?: "",
                getProfileSelectedType(),
                getPaginationEpisodeUseCase
            ).cachedIn(this).collect {
                _episodePageResponse.value = it
            }
        }
    }

    // Non-episode types emit null. A tvepisode with a null localizedName emits nothing.
    val webEpisodeTitle: LiveData<String?>
        get() = liveData<String?> {
            if (_resourceDomainModel.type == "tvepisode") {
                _resourceDomainModel.localizedName?.run {
                    emit(this)
                }
            } else {
                emit(null)
            }
        }
    // Uppercased with the default locale. A null localizedName emits nothing.
    val title: LiveData<String>
        get() = liveData {
            _resourceDomainModel.localizedName?.run {
                emit(this.uppercase())
            }
        }

    // Written only by fillGenreData. It starts as null until setData has run.
    internal val _genreData = MutableLiveData<String>(null)
    val genreMetaData: LiveData<String> get() = _genreData

    // Runs on coroutineDispatcher. The MoreLikeThis request is collected to completion before the
    // MostPopular request starts. Both collectors get the same containers list, and that list is
    // emitted once, after both flows finish. A flow that never completes means nothing is emitted.
    val recommenderAndSimilarList: LiveData<List<ContainerDomainModel>>
        get() = liveData<List<ContainerDomainModel>>(coroutineDispatcher) {
            val containers = ArrayList<ContainerDomainModel>()
            val similarTxt = getLocalizedMessage("content_detail.more_like_this")
            val recommendedTxt = getLocalizedMessage("content_detail.recommended")
            getRecommendItemsUseCase.execute(
                RecommendationType.MoreLikeThis,
                providerName = _resourceDomainModel.providerName,
                id = _resourceDomainModel.id,
                type = _resourceDomainModel.type,
                contentGenreList = _resourceDomainModel.contentGenre
            ).collect(DetailsViewModelRecommenderSimilarCollector(this@DetailsViewModel, containers, similarTxt))
            getRecommendItemsUseCase.execute(
                RecommendationType.MostPopular
            ).collect(DetailsViewModelRecommenderPopularCollector(this@DetailsViewModel, containers, recommendedTxt))
            emit(containers)
        }

    internal val _error = MutableLiveData<String?>(null)
    // A SharedFlow with no replay, so codes emitted while nothing collects apiErrorCode are lost.
    internal val _apiErrorCode = MutableSharedFlow<String>()
    internal val _loading = MutableLiveData(false)
    // Public and mutable, so any caller can set it. Nothing in this class reads it.
    val isNetworkAvailable: MutableLiveData<Boolean> = MutableLiveData()

    val error: LiveData<String?>
        get() = _error
    val apiErrorCode = _apiErrorCode.asSharedFlow()
    val loading: LiveData<Boolean>
        get() = _loading

    // Uses postValue, so it may be called off the main thread. The null arrives on a later
    // main-thread pass.
    fun resetError() {
        _error.postValue(null)
    }

    // Data
    internal val _seasons = MutableLiveData<List<SeasonsModel.Season>>(emptyList())
    // Has no initial value, unlike _seasons, so observers receive nothing until a value is set.
    internal val _episodes = MutableLiveData<List<SeasonsModel.Season.Episode>>()
    internal val _entitlementList =
        MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()

    // onTrailerClick emits a copy marked as a trailer. onActionStartPlay emits the shared model
    // itself.
    internal val _startPlayer = MutableSharedFlow<ResourceDomainModel>()
    val startPlayer = _startPlayer.asSharedFlow()

    internal val _continueSubscriptionDialog = MutableSharedFlow<Boolean>()
    // checkParentLevel emits here whenever the PIN must be asked before playback.
    internal val _showParentPinDialogForResource = MutableSharedFlow<ResourceDomainModel>()
    val seasons: LiveData<List<SeasonsModel.Season>>
        get() = _seasons
    val episodes: LiveData<List<SeasonsModel.Season.Episode>>
        get() = _episodes
    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>
        get() = _entitlementList
    val continueSubscriptionDialog: SharedFlow<Boolean>
        get() = _continueSubscriptionDialog
    val showParentPinDialogForResource: SharedFlow<ResourceDomainModel>
        get() = _showParentPinDialogForResource

    // Public and mutable. TVodCatalogCollector is given this view model when a TVOD catalog
    // arrives.
    val _tvodConfig = MutableLiveData<VodCatalogResponse.GetVODCatalogResponseMessage.VodDetailMessage>()
    val tvodConfig: LiveData<VodCatalogResponse.GetVODCatalogResponseMessage.VodDetailMessage>
        get() = _tvodConfig

    internal var _isParentPinOk: Boolean = true // assume ok until told otherwise

    // The parental check before play: a title within the profile's level plays at once; above it,
    // or when the profile's level cannot be read, the PIN screen comes first with the title.
    internal suspend fun checkParentLevel(play: suspend () -> Unit) {
        // Each emission is handled, so a flow that emits Success(true) twice calls play twice.
        // Success with false or null data asks for the PIN. Any other state is ignored.
        isParentLevelGoodUseCase.execute(_resourceDomainModel.parentRatings).collect {
            when (it) {
                is NetworkResult.Success -> if (it.data == true) play() else _showParentPinDialogForResource.emit(_resourceDomainModel.copy())
                is NetworkResult.Error -> _showParentPinDialogForResource.emit(_resourceDomainModel.copy())
                else -> Unit
            }
        }
    }
    // Every label in this class goes through this method with a key string.
    suspend fun getLocalizedMessage(key: String): String =
        getLocalizedMessageUseCase.execute(key)

    // Appends "/image/" to the stored imageResizeURL value, so a value X gives "X/image/".
    suspend fun getImageHostUrl(): String =
        "${getConfigurationParameter("imageResizeURL")}/image/"

    suspend fun getWatchersCountValue() =
        getConfigurationParameter("watcherCountMinValue")

    // Reads a saved configuration value by name. Both helpers above pass their own key.
    internal suspend fun getConfigurationParameter(param: String) =
        getSavedSystemConfigurationParamUseCase.execute(param)

    // Runs only when purchaseType equals "TVOD" in any letter case, for example "tvod". Only
    // Success with non-null data goes on to a new TVodCatalogCollector. Loading and error results
    // are dropped.
    fun getTVodCatolog() {
        if (_resourceDomainModel.purchaseType.equals("TVOD", true)) {
            viewModelScope.launch {
                getVodCatalogUseCase.execute().collect {
                    if (it is NetworkResult.Success && it.data != null) {
                        TVodCatalogCollector(this@DetailsViewModel).emit(NetworkResult.Success(it.data))
                    }
                }
            }
        }
    }

    // Returns "" when no profile type is stored. This value is passed to the episode pager.
    internal fun getProfileSelectedType(): String {
        return iSystemPreferences.getValue("selected_profile_type") ?: ""
    }

    // The order matters. The model is adjusted, stored, and only then used by the two coroutines,
    // which both read _resourceDomainModel. Those two coroutines run independently, with no order
    // between them.
    fun setData(
        resourceDomainModel: ResourceDomainModel,
        isComingFromActivityResult: Boolean = false
    ) {
        // A series uses its own name as the series title, which the season entries built for
        // episodes also read.
        if (resourceDomainModel.type == "tvseries") {
            resourceDomainModel.localizedSeriesTitle = resourceDomainModel.localizedName
        }
        // With no selected menu, storeFrontId, tabId and tabName keep whatever the incoming model
        // had.
        SelectedMenuItem.getSelectedMenu()?.run {
            resourceDomainModel.storeFrontId = sfid
            resourceDomainModel.tabId = tid
            resourceDomainModel.tabName = name
        }
        _resourceDomainModel = resourceDomainModel
        viewModelScope.launch { DetailsViewModelSetDataBlock(this@DetailsViewModel, isComingFromActivityResult)(this) }
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                // Resets the count label, for example "0 " plus the localized word, before any
                // season is chosen.
                _tvEpisodesSize.postValue("0 ${getLocalizedMessageUseCase.execute("player.episodes")}")
                when (_resourceDomainModel.type) {
                    "tvepisode" -> {
                        // Coming back from an activity result skips the series lookup, so the
                        // seasons already on the model are kept. A null seriesId is sent as "".
                        if (!isComingFromActivityResult) {
                            hasEvergenAccessTokenUseCase.execute().collect {
                                if (it) {
                                    getSeriesUseCase.execute(_resourceDomainModel.seriesId ?: "", "tvseries").collect {
                                        if (it is NetworkResult.Success) {
                                            _resourceDomainModel.seasons = it.data.seasons
                                        }
                                    }
                                }
                            }
                        }
                        // Builds one season holding just this episode from the model's own fields.
                        // Missing ids become "-1", and the episode's exId is set from name.
                        _seasons.postValue(
                            listOf(
                                SeasonsModel.Season(
                                    seasonNumber = _resourceDomainModel.seasonNumber,
                                    id = _resourceDomainModel.seasonId ?: "-1",
                                    name = _resourceDomainModel.localizedSeriesTitle.orEmpty(),
                                    episodes = mutableListOf(
                                        SeasonsModel.Season.Episode(
                                            id = _resourceDomainModel.id ?: "-1",
                                            key = _resourceDomainModel.key,
                                            episodeNumber = _resourceDomainModel.episodeInt,
                                            name = _resourceDomainModel.name.orEmpty(),
                                            description = _resourceDomainModel.localizedDescription.orEmpty(),
                                            runningTime = _resourceDomainModel.runningTime,
                                            type = _resourceDomainModel.type.orEmpty(),
                                            exId = _resourceDomainModel.name.orEmpty(),
                                            isFree = _resourceDomainModel.isFreeContent,
                                            seasonId = _resourceDomainModel.seasonId ?: "-1",
                                            contentId = _resourceDomainModel.seriesId
                                                ?: _resourceDomainModel.id.orEmpty(),
                                            providerName = _resourceDomainModel.providerName.orEmpty(),
                                            upComingEventStartTime = _resourceDomainModel.upComingEventStartTime,
                                            upComingEventEndTime = _resourceDomainModel.upComingEventEndTime,
                                            seasonNumber = _resourceDomainModel.seasonNumber,
                                            purchaseType = _resourceDomainModel.purchaseType
                                        )
                                    )
                                )
                            )
                        )
                        // With a null id, no episode pages are fetched.
                        _resourceDomainModel.id?.let { fetchSeasonEpisodes(it) }
                    }

                    "tvseries" -> {
                        // Setting seriesId to the series' own id lets fetchSeasonEpisodes use it.
                        // "-1" is passed in place of an episode id.
                        _resourceDomainModel.seriesId = _resourceDomainModel.id
                        fetchSeasonEpisodes("-1")
                        // getTVodCatolog launches its own coroutine on viewModelScope, so it runs
                        // alongside the token check below.
                        getTVodCatolog()
                        // Only a missing token changes state here, adding a lock and the
                        // start-watching label. With a token, the lock and label are left as they
                        // are.
                        hasEvergenAccessTokenUseCase.execute().collect {
                            if (!it) {
                                _showLock.postValue(true)
                                _tvWatchTxt.postValue(getLocalizedMessage("content_detail.start_watching"))
                            }
                        }
                    }
                    "movie" -> {
                        // The result is handled once, not collected as a flow. LoadingState sets
                        // loading to true, and nothing later in this branch sets it back to false.
                        getVodEntitlementUseCase.execute()
                            .let {
                                when (it) {
                                    is NetworkResult.LoadingState -> {
                                        _loading.postValue(true)
                                    }
                                    is NetworkResult.Error, is NetworkResult.ErrorAPI -> {
                                        _loading.postValue(false)
                                    }
                                    is NetworkResult.Success -> {
                                        _loading.postValue(false)
                                        // With null data, isTvodTrailer, isPurchasedEntitlement
                                        // and the lock are left untouched.
                                        val data = it.data
                                        if (data != null) {
                                            // True for a TVOD movie that no rental matches. It is
                                            // then marked as a TVOD trailer, shown locked, and the
                                            // TVOD catalog is fetched. Otherwise it is marked as
                                            // purchased; its purchaseType stays as the catalog has it.
                                            val isSubscribe = _resourceDomainModel.purchaseType.equals("TVOD", true) &&
                                                data.vodEntitlementResponseMessage?.vodDetailsMessage.orEmpty().none { rental -> rental.serviceID == _resourceDomainModel.serviceID }
                                            // Example: purchaseType "TVOD", rentals with
                                            // serviceIDs "a" and "b", and a model serviceID "c"
                                            // gives true. A serviceID of "a" gives false. Any
                                            // purchaseType other than TVOD gives false.
                                            _resourceDomainModel.isTvodTrailer = isSubscribe
                                            if (_resourceDomainModel.isTvodTrailer) {
                                                _showLock.postValue(true)
                                                _resourceDomainModel.isPurchasedEntitlement = false
                                                getTVodCatolog()
                                            } else {
                                                _resourceDomainModel.isPurchasedEntitlement = true
                                            }
                                        }
                                    }
                                }
                            }
                        // Posted whatever the entitlement result, including the loading and error
                        // cases.
                        _tvWatchTxt.postValue(getLocalizedMessage("content_detail.play"))
                    }
                    else -> {
                        // Applies to every type not handled above. Free content is always
                        // unlocked. Paid content without a token gets the getPremium label. With a
                        // token, a token refresh decides: Success unlocks, and any other result
                        // locks.
                        if (!_resourceDomainModel.isFreeContent) {
                            hasEvergenAccessTokenUseCase.execute().collect {
                                if (!it) {
                                    _tvWatchTxt.postValue(getLocalizedMessage("content_detail.getPremium"))
                                } else {
                                    updateTokenUseCase.execute().collect {
                                        _showLock.postValue(it !is NetworkResult.Success)
                                    }
                                }
                            }
                        } else {
                            _showLock.postValue(false)
                        }
                    }
                }
                // Both run only after the type branch above has finished, including its flow
                // collections.
                fillGenreData()
                getFavorite(resourceDomainModel.id)
            }
        }
    }

    // Picks the id for the bookmark lookup: bookmarksContentId first, then seriesId for episodes
    // or id for other types. If the result is null, no request is made.
    internal suspend fun getMovieOffset() {
        var id = _resourceDomainModel.bookmarksContentId
        if (id.isNullOrEmpty()) {
            id = if (_resourceDomainModel.type == "tvepisode") _resourceDomainModel.seriesId
            else _resourceDomainModel.id
        }
        id?.run {
            getOffsetUseCase.execute(this).collect(BookmarkOffsetCollector(this@DetailsViewModel))
        }
    }

    // The callback runs once for each Success emission. Other results are ignored without any
    // signal.
    internal suspend fun fetchLatestToken(callback: () -> Unit) {
        updateTokenUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> callback.invoke()
                else -> Unit
            }
        }
    }

    // Example: releaseYear 2020, a positive runningTime, genres ["Drama"] and two adv entries
    // produce "2020 . <duration> . Drama", a newline, then the two localized texts joined by " .
    // ".
    internal suspend fun fillGenreData() {
        val metadata = StringBuffer()
        for (meta in _resourceDomainModel.adv) {
            when {
                // A separator goes in only after some visible text, so a blank first lookup adds
                // no leading " . ".
                !metadata.isBlank() -> metadata.append(" . ")
            }
            metadata.append(getLocalizedMessage("content_detail.$meta"))
        }
        // Only the first genre is shown, and an empty list gives "".
        val content_genre =
            if (_resourceDomainModel.contentGenre.size >= 1) _resourceDomainModel.contentGenre.first() else ""
        when {
            _resourceDomainModel.runningTime > 0 -> {
                val duration = QPUtils.formatRunnningTime(_resourceDomainModel.runningTime, true)
                _genreData.postValue(
                    "${_resourceDomainModel.releaseYear} . $duration . $content_genre" + '\n' +
                            "$metadata"
                )
            }
            // Without a running time but with a positive year, the result is "2020 . Drama", a
            // newline, then the metadata.
            _resourceDomainModel.releaseYear > 0 -> {
                _genreData.postValue(
                    "${_resourceDomainModel.releaseYear} . $content_genre" + '\n' +
                            "$metadata"
                )
            }
            else ->{
                // With neither a running time nor a year, the result is just the genre, a newline,
                // then the metadata. Both parts may be empty.
                _genreData.postValue("$content_genre" + '\n' + "$metadata")
            }
        }
    }

    // The computed label is only shown for types other than tvseries and movie. Those two get
    // fixed labels. The play button's text then follows the account, entitlements and offset.
    internal suspend fun setWatchBtnTxt(offset: Int) {
        // The token flow is collected twice, one after the other. The first pass sets the
        // watchlist button text. The second hands each value to SetWatchBtnTxtCollector with the
        // same offset.
        hasEvergenAccessTokenUseCase.execute().collect {
            val labelTxt: String
            if (it) {
                // Reads .value, which does not yet include values still waiting to be posted by
                // postValue. The check keeps the premium label only if the current watch text
                // contains "Premium".
                if (_showLock.value == true && _tvWatchTxt.value?.contains("Premium") == true) {
                    labelTxt = getLocalizedMessage("content_detail.getPremium")
                }else{
                    labelTxt = setWatchBtnLabel(offset)
                }
            } else {
                labelTxt = getBtnLabel(offset)
            }
            when (_resourceDomainModel.type) {
                "tvseries" -> {
                    _watchlistBtnTxt.postValue(getLocalizedMessage("content_detail.select_an_episode"))
                }

                "movie" -> {
                    _watchlistBtnTxt.postValue(getLocalizedMessage("global.watchlist_add"))
                }

                else -> {
                    _watchlistBtnTxt.postValue(labelTxt)
                }
            }
        }
        hasEvergenAccessTokenUseCase.execute().collect(SetWatchBtnTxtCollector(this, offset))
    }

    // Free content gets the continue or start label. Paid content that has a freePreview gets the
    // free preview label.
    internal suspend fun setWatchBtnLabel(offset: Int): String = when {
        _resourceDomainModel.isFreeContent -> getBtnLabel(offset)
        _resourceDomainModel.freePreview != null -> getLocalizedMessage("content_detail.free_preview")
        else -> "content_detail.getPremium"
    }

    // An offset of 0 or less counts as not started. For example, 0 gives start watching and 120
    // gives continue.
    internal suspend fun getBtnLabel(offset: Int) = when {
        offset > 0 -> getLocalizedMessage("global.btn_continue")
        else -> getLocalizedMessage("content_detail.start_watching")
    }

    // A null id is checked as "".
    internal suspend fun getFavorite(id: String?) {
        isFavoriteMovieUseCase.execute(id.orEmpty()).collect(GetFavoriteCollector(this, id.orEmpty()))
    }

    // seasonInt is set right away. The two coroutines then run independently. A null episodes list
    // makes the count text start with "null".
    fun onSeasonClick(season: SeasonsModel.Season) {
        _resourceDomainModel.seasonInt = season.seasonNumber
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collect(SeasonClickCollector(this@DetailsViewModel, season))
        }
        viewModelScope.launch {
            _tvEpisodesSize.postValue("${season.episodes?.size} ${getLocalizedMessageUseCase.execute("player.episodes")}")
        }
    }

    // The width comes from the system display metrics. For example, host X, id 42 and width 1920
    // give "X/image/42/0-3x1.jpg?width=1920". A null id emits "".
    val backgroundImageUrl: LiveData<String>
        get() = liveData {
            _resourceDomainModel.id?.let {
                "${getImageHostUrl()}${it}/0-3x1.jpg?width=${Resources.getSystem().displayMetrics.widthPixels}"
                    .run {
                        emit(this)
                    }
            } ?: emit("")
        }

    // runBlocking blocks the calling thread until the configuration read finishes. The result is
    // never null despite the String? type. For example, id 7, ratio "2x3" and width 300 give
    // "X/image/7/2x3.jpg?width=300".
    fun getCardImageUrl(
        id: String,
        aspectRatio: String,
        width: Int
    ): String? {
        var imageUrlModel: String? = null
        runBlocking {
            imageUrlModel = "${getImageHostUrl()}${id}/${aspectRatio}.jpg?width=$width"
        }
        return imageUrlModel
    }

    // With a token, the saved offset is looked up through collectEpisodeOffset. Without one, the
    // episode starts from 0.
    fun onEpisodeClick(episode: SeasonsModel.Season.Episode) {
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collect {
                if (it) {
                    collectEpisodeOffset(this@DetailsViewModel, episode)
                } else {
                    onEpisodeClickWithOffset(episode, 0)
                }
            }
        }
    }

    // Turns the shared model into the clicked episode in place, so later play, trailer and
    // favorite actions all act on that episode.
    internal fun onEpisodeClickWithOffset(episodeClicked: SeasonsModel.Season.Episode, offset: Int) {
        _resourceDomainModel.episodeInt = episodeClicked.episodeNumber
        _resourceDomainModel.run {
            // A null skipMetadata becomes an empty list, and null entries are dropped.
            skipMetadata = ArrayList(episodeClicked.skipMetadata?.filterNotNull() ?: listOf())
            id = episodeClicked.id
            name = episodeClicked.exId
            key = episodeClicked.key
            runningTime = episodeClicked.runningTime
            type = episodeClicked.type
            localizedName = episodeClicked.name
            episodeInt = episodeClicked.episodeNumber
            offsetPosition = offset
            seasonInt = episodeClicked.seasonNumber
            seasonNumber =
                    episodeClicked.seasonNumber
            bookmarksContentId =
                    episodeClicked.contentId
            bookmarksSeasonId =
                    episodeClicked.seasonId
            isFreeContent =  episodeClicked.isFree
            providerName =
                    episodeClicked.providerName
            entitlementPackages = episodeClicked.entitlementPackages
            title = episodeClicked.name
            skipMetadata = ArrayList(episodeClicked.skipMetadata?.filterNotNull() ?: listOf())
            // Taken from the episode's contentId, which setData fills from seriesId, or from the
            // id when seriesId is null.
            seriesId = episodeClicked.contentId
        }
        viewModelScope.launch {
            // If _isLogged has no value yet, neither branch runs and the click does nothing.
            if (_isLogged.value == false){
                _playButtonAction.postValue(ButtonAction.LOGIN_SCREEN)
            }else if (_isLogged.value == true) {
                getEvergenEntitlementsUseCase.execute().collect(EntitlementCollector(this@DetailsViewModel, _resourceDomainModel))
            }
        }
    }

    // Starts with no value. All three login checks in this class do nothing until it holds true or
    // false.
    internal val _isLogged = MutableLiveData<Boolean>()
    val isLogged: LiveData<Boolean> get() = _isLogged

    // With a null id, nothing happens. The analytics calls run before the add request, whatever
    // the outcome of that request.
    fun addToFavorite() {
        viewModelScope.launch {
            _resourceDomainModel.id?.run {
                val resource = _resourceDomainModel
                iNewRelicUtil.addorremoveFavoriteContent(_resourceDomainModel)
                iClevertap.onAddedToWatchlist(
                    contentID = this,
                    episodeNumber = resource.episodeInt,
                    contentTitle = resource.name,
                    contentType = resource.type,
                    contentGenre = resource.contentGenre.joinToString(","),
                    isFree = resource.isFreeContent,
                    actorName = resource.cast.map { it.name }.joinToString(","),
                    seasonNumber = resource.seasonNumber,
                    directorName = resource.directors.mapNotNull { (it as? CastDetailVm)?.name }
                        .joinToString(","),
                    contentDuration = resource.runningTime,
                    showName = resource.localizedName,
                    trayName = resource.containerName,
                    trayType = resource.containerType,
                    positionInTray = null,
                )
                addFavoriteUseCase.execute(this).collect(AddToFavoriteCollector(this@DetailsViewModel, this))
            }
        }
    }

    // The first entry of the model's episodes is sent as episodeName, or null when the list is
    // empty. removeAll is false.
    fun removeFavorite() {
        viewModelScope.launch {
            _resourceDomainModel.id?.run {
                val resource = _resourceDomainModel

                iNewRelicUtil.addorremoveFavoriteContent(_resourceDomainModel)
                iClevertap.onRemovedFromWatchlist(
                    this,
                    resource.episodeInt,
                    resource.name,
                    resource.type,
                    resource.contentGenre.joinToString(","),
                    resource.isFreeContent,
                    resource.cast.map { it.name }.joinToString(","),
                    resource.seasonNumber,
                    resource.directors.mapNotNull { (it as? CastDetailVm)?.name }.joinToString(","),
                    resource.runningTime,
                    resource.localizedName,
                    null,
                    episodeName =
                    if (_resourceDomainModel.episodes.isNotEmpty())
                        _resourceDomainModel.episodes.first()
                    else
                        null,
                    removeAll = false,
                )
                removeFavoriteUseCase.execute(this).collect(DetailsViewModelRemoveFavoriteCollector(this@DetailsViewModel, this))
            }
        }
    }

    // Reads the current value. A change that is still pending from postValue is not yet seen here.
    fun watchlistBtnClick() {
        if (_isOnFavorite.value == true) {
            removeFavorite()
        } else {
            addToFavorite()
        }
    }

    internal val _showLocaleInfoDialog = MutableSharedFlow<Boolean>()

    val showLocaleInfoDialog: SharedFlow<Boolean>
        get() = _showLocaleInfoDialog

    // Follows the same login check as the episode click, and the result is handled by
    // PlayButtonEntitlementCollector.
    fun onPlayButtonClick() {
        viewModelScope.launch {
            if (_isLogged.value == false){
                _playButtonAction.postValue(ButtonAction.LOGIN_SCREEN)
            } else if (_isLogged.value == true) {
                getEvergenEntitlementsUseCase.execute().collect(PlayButtonEntitlementCollector(this@DetailsViewModel))
            }
        }
    }
    // LiveData keeps its last value and hands it to new observers. Without this reset, a returning
    // observer would see the last action again.
    fun resetBtnPlayAction(){
        _playButtonAction.postValue(ButtonAction.None)
    }
    // Works on a copy marked as a trailer starting at 0, so the model used for normal playback
    // keeps its own flags. The analytics event is sent without waiting for the emit.
    fun onTrailerClick() {
        val trailerResource = _resourceDomainModel.copy()
        trailerResource.isTrailer = true
        trailerResource.offsetPosition = 0
        viewModelScope.launch {
            _startPlayer.emit(trailerResource)
        }
        iNewRelicUtil.playBackRelicEvent(trailerResource, "DetailsPage")
    }


    // Clears isTrailer on the shared model itself before emitting it.
    fun onActionStartPlay() {
        _resourceDomainModel.isTrailer = false
        viewModelScope.launch {
            _startPlayer.emit(_resourceDomainModel)
        }
    }

    fun updateButtonInfo() {
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collect(UpdateButtonInfoCollector(this@DetailsViewModel))
        }
    }

    // Handled in the same way as onPlayButtonClick, but with PlayAgainEntitlementCollector.
    fun onPlayAgainButtonClicked() {
        viewModelScope.launch {
            if (_isLogged.value == false){
                _playButtonAction.postValue(ButtonAction.LOGIN_SCREEN)
            }else if (_isLogged.value == true) {
                getEvergenEntitlementsUseCase.execute().collect(PlayAgainEntitlementCollector(this@DetailsViewModel))
            }
        }
    }

    // Declared late in the class, but like every field it is set during construction, before any
    // method can post to it.
    internal val _playButtonAction = MutableLiveData<ButtonAction>()
    val playButtonAction: LiveData<ButtonAction> get() = _playButtonAction

    internal val _offset = MutableLiveData<ResourceDomainModel>()
    val offset: LiveData<ResourceDomainModel> get() = _offset
}
