/*
 * Loads the watch-list rows from domain use cases and exposes them as LiveData: recommendations,
 * favourites, purchased items and continue-watching. It turns card clicks into one-shot events on
 * shared flows. The flow-collecting loaders map LoadingState to loading true and other results to
 * loading false, and the request methods post an empty list on failure. Favourite and continue
 * clicks both lead to checkParentControl, which fetches the account's entitlements and emits
 * either startPlayback or continueSubscriptionDialog. Work runs in viewModelScope, mostly on the
 * injected dispatcher, so LiveData fields are updated with postValue.
 */
package tv.garrorel.app.presentation.watchList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetContinueWatchingItemsUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetFavoriteItemsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetPurchasedItemsUseCase
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.domain.usecase.IsParentLevelGoodUseCase
import tv.garrorel.app.domain.usecase.RecommendationType
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Dependencies arrive through the constructor. coroutineDispatcher is the context for the request
 * methods and the LiveData builders. getVodEntitlementUseCase is also passed on to
 * isEntitledToPlay during the entitlement check.
 */
class WatchListViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getRecommendItemsUseCase: GetRecommendItemsUseCase,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getFavoriteItemsUseCase: GetFavoriteItemsUseCase,
    private val getPurchasedItemsUseCase: GetPurchasedItemsUseCase,
    private val getContinueWatchingItemsUseCase: GetContinueWatchingItemsUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val isParentLevelGoodUseCase: IsParentLevelGoodUseCase,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val iNewRelic: INewRelicUtil,
    val getVodEntitlementUseCase: GeVodEntitlementUseCase,
    private val getEvergenAccountProfileUseCase : GetEvergenAccountProfileUseCase,
) : ViewModel() {

    /**
     * Carries the exception text of the most recent NetworkResult.Error from any loader; ErrorAPI
     * results never reach it.
     */
    private val _error = MutableLiveData<String>()
    /**
     * Shared by every loader, so when requests overlap the last posted state wins; it starts as
     * false.
     */
    private val _loading = MutableLiveData<Boolean>(false)

    /**
     * One-shot playback events; with no replay, a resource emitted while no collector is active is
     * dropped.
     */
    private val _startPlayback = MutableSharedFlow<ResourceDomainModel>()
    val startPlayback = _startPlayback.asSharedFlow()

    /**
     * Holds the last successful entitlement response seen by checkParentControl, exposed as
     * entitlementList.
     */
    private val _entitlementList = MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()

    /**
     * Emitted when checkParentControl finds the user not entitled; republished further down as
     * continueSubscriptionDialog.
     */
    val _continueSubscriptionDialog = MutableSharedFlow<ResourceDomainModel>()

    private val _accountProfile = MutableLiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>()
     val accountProfile: LiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage> = _accountProfile

    /**
     * Appends /image/ to the saved imageResizeURL parameter, so a stored value X gives X/image/.
     */
    suspend fun  getImageHostUrl(): String {
        return "${getConfigurationParameter("imageResizeURL")}/image/"
    }

    private suspend fun getConfigurationParameter(key: String): String {
        return getSavedSystemConfigurationParamUseCase.execute(key)

    }

    /**
     * runBlocking holds the calling thread until the use case returns the text; the liveData
     * builders below call it from coroutineDispatcher.
     */
    fun getLocalizedMessage(key: String): String {
        val message = runBlocking {
            getLocalizedMessageUseCase.execute(key)
        }
        return message
    }

    /**
     * A getter, so each read builds a fresh LiveData that looks up the guest message once it gets
     * an active observer.
     */
    val guestTitleTxt: LiveData<String>
        get() = liveData(coroutineDispatcher) {
            emit(getLocalizedMessage("my_aha_guest_message"))
        }

    /**
     * For a tvseries card, the series is fetched by name and type and an episode is picked before
     * the entitlement check; any other type is checked as it is.
     */
    fun onFavoriteClick(resourceDomainModel: ResourceDomainModel) {
        viewModelScope.launch {
            withContext(coroutineContext) {
                if (resourceDomainModel.type == "tvseries") {
                    resourceDomainModel.name?.let { name ->
                        resourceDomainModel.type?.let { type ->
                            getSeriesUseCase.execute(name, type).collect {
                                // Loading and both error results are ignored here, so a failed
                                // series lookup ends without any event.
                                when (it) {
                                    is NetworkResult.LoadingState -> {
                                    }

                                    is NetworkResult.Success -> {
                                        // Play the saved episode if an offset is known, else the first episode of the last season
                                        var episodeDetails: SeasonsModel.Season.Episode? = null
                                        // Offsets are 1-based: offsetSeason 2 with offsetEpisode 3
                                        // reads seasons[1].episodes[2].
                                        if (resourceDomainModel.offsetSeason != null && resourceDomainModel.offsetEpisode != null) {
                                            episodeDetails = resourceDomainModel.offsetEpisode?.let { episode ->
                                                resourceDomainModel.offsetSeason?.let { season ->
                                                    it.data.seasons[season - 1].episodes?.get(episode - 1)
                                                }
                                            }
                                        } else {
                                            // Without both offsets, the first episode of the last
                                            // season in the response is used; with no seasons or
                                            // episodes the result stays null.
                                            episodeDetails =
                                                it.data.seasons.lastOrNull()?.episodes?.firstOrNull()
                                        }

                                        // The copy keeps the card's other fields but swaps in the
                                        // episode's ids, name, type and season; with no episode
                                        // these become null and runningTime becomes 0.
                                        val newEpisodeDetails = resourceDomainModel.copy(
                                            id = episodeDetails?.id,
                                            ex_id = episodeDetails?.exId,
                                            runningTime = episodeDetails?.runningTime ?: 0,
                                            type = episodeDetails?.type,
                                            name = episodeDetails?.name,
                                            seasonId = episodeDetails?.seasonId,
                                        )
                                        // Runs once for each Success the series flow emits.
                                        checkParentControl(newEpisodeDetails)
                                    }

                                    is NetworkResult.Error -> {
                                    }

                                    is NetworkResult.ErrorAPI -> {
                                    }
                                }

                            }
                        }
                    }

                } else {
                    checkParentControl(resourceDomainModel)

                }
            }
        }
    }

    /**
     * Goes straight to the entitlement check with the card as given, with no episode lookup.
     */
    fun onContinueClick(resourceDomainModel: ResourceDomainModel) {
        viewModelScope.launch {
            checkParentControl(resourceDomainModel)
        }
    }

    /**
     * Only publishes the card on selectedCard; what follows depends on its collectors.
     */
    fun onCardClick(resourceDomainModel: ResourceDomainModel) {
        viewModelScope.launch {
            _selectedCard.emit(resourceDomainModel)
        }
    }


    /**
     * Each read of this property creates a new LiveData, so every new observer triggers its own
     * recommendation fetch and receives one list.
     */
    val containersList: LiveData<List<ContainerDomainModel>>
        get() {
            return liveData(coroutineDispatcher) {
                val list = ArrayList<ContainerDomainModel>()

                //Get Because You Watch item List
                val becauseYouWatchTitle = getLocalizedMessage("suggestion.watched")
                getLocalizedMessage("suggestion.most_popular_aha")
                // The list is emitted only after this flow completes. It holds one container for
                // each Success, or none if no Success came.
                getRecommendItemsUseCase.execute(RecommendationType.BecauseYouWatched).collect { result ->
                    when (result) {
                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                        }
                        is NetworkResult.Error -> {
                            _loading.postValue(false)
                            _error.postValue(result.exception)
                            // Error results are both shown to observers and reported through
                            // iNewRelic.
                            iNewRelic.error(result.exception)
                        }

                        is NetworkResult.Success -> {
                            _loading.postValue(false)
                            // apply changes each resource in place, so the mapped list holds the
                            // same objects carrying the carousel settings.
                            val becauseYouWatchedList = result.data.mapIndexed { _, resource ->
                                resource.apply {
                                    // Recommendations get the 0-2x3 ratio, while the three user
                                    // lists below get 0-16x9 with continue_view.
                                    imageAspectRatio = "0-2x3"
                                    cardType = "carousel"
                                }
                            }

                            // Wraps the recommendations as a single carousel row titled with the
                            // suggestion.watched text.
                            val becauseYouWatchedContainer = ContainerDomainModel()
                            becauseYouWatchedContainer.type = "carousel"
                            becauseYouWatchedContainer.name = becauseYouWatchTitle
                            becauseYouWatchedContainer.resources = becauseYouWatchedList as ArrayList<tv.garrorel.app.domain.model.IResourceDomainModel>
                            list.add(becauseYouWatchedContainer)
                        }

                        is NetworkResult.LoadingState -> {
                            _loading.postValue(true)
                        }
                    }
                }
                emit(list)
            }
        }

    private val _favouriteList = MutableLiveData<List<ResourceDomainModel>>()
    val favouriteList: LiveData<List<ResourceDomainModel>> = _favouriteList

    /**
     * Posts the favourites as continue_view cards. ErrorAPI and Error both post an empty list, and
     * only Error also sets _error and reports to iNewRelic.
     */
    fun requestFavouriteList() {
        viewModelScope.launch {
            // withContext moves collection off viewModelScope's main dispatcher onto
            // coroutineDispatcher, which is why results go out through postValue.
            withContext(coroutineDispatcher) {
                getFavoriteItemsUseCase.execute().collect { result ->
                    when (result) {
                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                            _favouriteList.postValue(emptyList())
                        }

                        is NetworkResult.Error -> {
                            _loading.postValue(false)
                            _error.postValue(result.exception)
                            iNewRelic.error(result.exception)
                            _favouriteList.postValue(emptyList())
                        }

                        is NetworkResult.Success -> {
                            _loading.postValue(false)
                            val favouriteItems = result.data.mapIndexed { _, resource ->
                                resource.apply {
                                    imageAspectRatio = "0-16x9"
                                    cardType = "continue_view"
                                }
                            }
                            _favouriteList.postValue(favouriteItems)
                        }

                        is NetworkResult.LoadingState -> {
                            _loading.postValue(true)
                        }
                    }
                }
            }
        }
    }

    private val _purchasedList = MutableLiveData<List<ResourceDomainModel>>()
    val purchasedList: LiveData<List<ResourceDomainModel>> = _purchasedList

    /**
     * Works in two stages: a suspending entitlement call yields the purchased service IDs, then
     * those IDs drive the purchased-items flow. Any non-Success at the first stage, LoadingState
     * included, posts an empty list and leaves loading untouched.
     */
    fun requestPurchasedItemList() {

        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                when (val result = getVodEntitlementUseCase.execute()) {

                    is NetworkResult.Success -> {
                        // Maps each VOD detail to its serviceID. A null anywhere along the chain
                        // gives null, while an empty detail list gives an empty ID list that is
                        // still passed on.
                        val availableEntitlements =
                            result.data?.vodEntitlementResponseMessage?.vodDetailsMessage?.map { it.serviceID }

                        if (availableEntitlements != null) {
                            // Inside this lambda, result names the purchased-items result and
                            // hides the outer entitlement result.
                            getPurchasedItemsUseCase.execute(availableEntitlements).collect { result ->
                                when (result) {
                                    is NetworkResult.ErrorAPI -> {
                                        _loading.postValue(false)
                                        _purchasedList.postValue(emptyList())
                                    }

                                    is NetworkResult.Error -> {
                                        _loading.postValue(false)
                                        _error.postValue(result.exception)
                                        iNewRelic.error(result.exception)
                                        _purchasedList.postValue(emptyList())
                                    }

                                    is NetworkResult.Success -> {
                                        _loading.postValue(false)
                                        val purchasedItem = result.data.mapIndexed { _, resource ->
                                            resource.apply {
                                                imageAspectRatio = "0-16x9"
                                                cardType = "continue_view"
                                            }
                                        }
                                        _purchasedList.postValue(purchasedItem)
                                    }

                                    is NetworkResult.LoadingState -> {
                                        _loading.postValue(true)
                                    }
                                }
                            }

                        } else {
                            _purchasedList.postValue(emptyList())
                        }

                    }

                    is NetworkResult.ErrorAPI -> {
                        _purchasedList.postValue(emptyList())

                    }

                    is NetworkResult.Error -> {
                        _purchasedList.postValue(emptyList())
                    }

                    is NetworkResult.LoadingState -> {
                        _purchasedList.postValue(emptyList())
                    }

                }

            }
        }
    }

    private val _continueWatchingList = MutableLiveData<List<ResourceDomainModel>>()
    val continueWatchingList: LiveData<List<ResourceDomainModel>> = _continueWatchingList

    /**
     * Follows the favourites pattern, but null entries in the response are dropped before the card
     * settings are applied.
     */
    fun requestContinueWatchingList() {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                getContinueWatchingItemsUseCase.execute().collect { result ->
                    when (result) {
                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                            _continueWatchingList.postValue(emptyList())
                        }

                        is NetworkResult.Error -> {
                            _loading.postValue(false)
                            _error.postValue(result.exception)
                            iNewRelic.error(result.exception)
                            _continueWatchingList.postValue(emptyList())
                        }

                        is NetworkResult.Success -> {
                            _loading.postValue(false)
                            val continueWatching = result.data.filterNotNull().mapIndexed { _, resource ->
                                resource.apply {
                                    imageAspectRatio = "0-16x9"
                                    cardType = "continue_view"
                                }
                            }
                            _continueWatchingList.postValue(continueWatching)
                        }

                        is NetworkResult.LoadingState -> {
                            _loading.postValue(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Card selections from onCardClick; like the other shared flows here, it keeps no replay.
     */
    private val _selectedCard = MutableSharedFlow<ResourceDomainModel>()
    val selectedCard = _selectedCard.asSharedFlow()

    private val _apiErrorCode = MutableSharedFlow<String>()
    val apiErrorCode: SharedFlow<String> = _apiErrorCode

    private val _playSelectedResource = MutableSharedFlow<ResourceDomainModel>()
    val playSelectedResource = _playSelectedResource.asSharedFlow()

    /**
     * Decides playback for a resource. On Success it caches the response, reduces the account
     * service message to the user's entitlements and lets isEntitledToPlay compare them with the
     * resource. Loading and error results emit nothing, so the caller sees no event.
     */
    private suspend fun checkParentControl(resourceDomainModel: ResourceDomainModel) {
        getEvergenEntitlementsUseCase.execute().collect {
            when (it) {
                is NetworkResult.LoadingState -> {
                }

                is NetworkResult.Error -> {
                }

                is NetworkResult.Success -> {
                    _entitlementList.postValue(it.data)
                    val userEntitlements = availableEntitlements(it.data?.accountServiceMessage)
                    val isEntitledToPlay = isEntitledToPlay(resourceDomainModel, userEntitlements, getVodEntitlementUseCase)
                    if (isEntitledToPlay) {
                        // emit suspends until every active subscriber has taken the value, so the
                        // calling coroutine waits on the collectors.
                        _startPlayback.emit(resourceDomainModel)
                    } else {
                        _continueSubscriptionDialog.emit(resourceDomainModel)
                    }

                }

                is NetworkResult.ErrorAPI -> {
                }
            }
        }
    }

    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage> = _entitlementList



    /**
     * Exposes the same mutable flow that checkParentControl emits into.
     */
    val continueSubscriptionDialog = _continueSubscriptionDialog
    val error: LiveData<String> = _error


    val loading: LiveData<Boolean> = _loading

    private val _showParentPinDialogForResource = MutableSharedFlow<ResourceDomainModel>()
    val showParentPinDialogForResource: SharedFlow<ResourceDomainModel> = _showParentPinDialogForResource

  /**
   * Loads the account profile on coroutineDispatcher, passing true to the use case. Success posts
   * to accountProfile and Error is reported like in the list loaders. Loading and ErrorAPI are
   * ignored, so _loading is never touched.
   */
  fun getaccountprofile(){
      viewModelScope.launch(coroutineDispatcher) {
          getEvergenAccountProfileUseCase.execute(true).collect { result ->
              when (result) {
                  is NetworkResult.LoadingState -> {
                  }
                  is NetworkResult.Error -> {
                      _error.postValue(result.exception)
                      iNewRelic.error(result.exception)
                  }
                  is NetworkResult.ErrorAPI -> {
                  }
                  is NetworkResult.Success -> {
                      _accountProfile.postValue(result.data)
                  }
              }
          }
      }
  }
}
