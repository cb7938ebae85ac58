/*
 * Loads cards for a screen and exposes them, along with loading, error, entitlement and
 * account-profile state, as LiveData for the UI to observe. Callers call setInfo first, because
 * the loaders copy the title, container name and collection id it stores onto every card they
 * fetch. Cards come from one of three loaders, each collecting a NetworkResult flow:
 * setRequestInfoList takes a list of request entries, setRequestInfoContainerList takes a
 * container id, and getDeepLinkData uses the current title. Work runs in viewModelScope on the
 * injected dispatcher, so results reach LiveData through postValue.
 */
package tv.garrorel.app.presentation.action

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.ActionItemContainerModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetActionItemsUseCase
import tv.garrorel.app.domain.usecase.GetContentByTypeUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.network.model.I as ImageInfo
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * The network work in every loader runs on coroutineDispatcher: most loaders pass it to launch,
 * and getDeepLinkData switches to it with withContext.
 */
class ActionViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getActionItemsUseCase: GetActionItemsUseCase,
    private val getContentByTypeUseCase: GetContentByTypeUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val iNewRelic: INewRelicUtil,
    val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase,
    val geVodEntitlementUseCase: GeVodEntitlementUseCase
) : ViewModel() {

    /**
     * Starts as null, and setInfo replaces a null title with an empty string. getDeepLinkData uses
     * it as its request key and may overwrite it with the fetched container's name.
     */
    private val _title = MutableLiveData<String?>(null)
    val title: LiveData<String?>
        get() = _title

    /**
     * Plain fields, not observed. They stay empty until setInfo runs and are copied onto each card
     * as containerName and collectionID.
     */
    private var _containerName: String = ""

    private var _collectionId: String = ""

    private val _selectedCard = MutableLiveData<ResourceDomainModel>()
    val selectedCard: LiveData<ResourceDomainModel>
        get() = _selectedCard

    /**
     * Posted only on a successful entitlement fetch. Every other result leaves the last value in
     * place.
     */
    private val _entitlementList = MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()
    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>
        get() = _entitlementList

    private val _cardList = MutableLiveData<List<ResourceDomainModel>>()
    val cardList: LiveData<List<ResourceDomainModel>>
        get() = _cardList

    /**
     * Posted only when a container request yields more than one non-empty container. A single
     * container goes to cardList instead.
     */
    private val _containerCardList = MutableLiveData<ArrayList<ActionItemContainerModel>>()
    val containerCardList: MutableLiveData<ArrayList<ActionItemContainerModel>>
        get() = _containerCardList

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error

    /**
     * Marks that a loader has finished. It is posted true even when no cards came back, and this
     * class never posts false.
     */
    private val _isCardListSet = MutableLiveData<Boolean>()
    val isCardListSet: LiveData<Boolean>
        get() = _isCardListSet

    /**
     * Becomes true on each LoadingState and false on every other result, so it can flip several
     * times while setRequestInfoList works through its requests.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean>
        get() = _loading

    private val _accountProfile = MutableLiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>()
    val accountProfile: LiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>
        get() = _accountProfile

    /**
     * Appends "/image/" to the saved imageResizeURL parameter. For example, a parameter of "host"
     * gives "host/image/".
     */
    suspend fun getImageHostUrl(): String = getSavedSystemConfigurationParamUseCase.execute("imageResizeURL") + "/image/"

    /**
     * Assigns with value rather than postValue, so it must run on the main thread. The values are
     * in place before any loader launched afterwards reads them.
     */
    fun setInfo(title: String?, containerName: String?, collectionId: String?) {
        _title.value = title ?: ""
        _containerName = containerName ?: ""
        _collectionId = collectionId ?: ""
    }

    /**
     * Uses postValue, so it may be called from any thread. Observers of selectedCard receive the
     * card later on the main thread.
     */
    fun onItemClick(resourceDomainModel: ResourceDomainModel) {
        _selectedCard.postValue(resourceDomainModel)
    }

    /**
     * Logged in means the "ever_token" preference holds a non-empty string. A missing or empty
     * token gives false.
     */
    fun isLoggedin(): Boolean {
        val token: String? = iSystemPreferences.getValue("ever_token")
        return !token.isNullOrEmpty()
    }

    suspend fun getViewingLanguage(): String {
        return getViewingLanguageUseCase.execute()
    }

    suspend fun getLocalizedMessage(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    /**
     * Only Success updates entitlementList. API errors, errors and loading states are collected
     * and ignored.
     */
    fun getEntitlements() {
        viewModelScope.launch(coroutineDispatcher) {
            getEvergenEntitlementsUseCase.execute().collect {
                when (it) {
                    is NetworkResult.Success -> {
                        _entitlementList.postValue(it.data)
                    }
                    is NetworkResult.ErrorAPI -> {
                        /* TODO Handle ErrorAPI Message... */
                    }
                    is NetworkResult.Error -> {
                    }
                    is NetworkResult.LoadingState -> {
                    }
                }
            }
        }
    }

    /**
     * On Error, the message goes to the error LiveData and is also reported through iNewRelic.
     */
    fun getaccountprofile() {
        viewModelScope.launch(coroutineDispatcher) {
            getEvergenAccountProfileUseCase.execute(true).collect {
                when (it) {
                    is NetworkResult.Success -> {
                        _accountProfile.postValue(it.data)
                    }
                    is NetworkResult.ErrorAPI -> {
                        /* TODO Handle ErrorAPI Message... */
                    }
                    is NetworkResult.Error -> {
                        _error.postValue(it.exception)
                        iNewRelic.error(it.exception)
                    }
                    is NetworkResult.LoadingState -> {
                        /* TODO Handle Loading... */
                    }
                }
            }
        }
    }

    /**
     * A null or empty list returns before anything is posted, so isCardListSet is not set. Entries
     * whose cu is null are skipped. Because collect suspends until each flow ends, requests run
     * one after another and cards keep request order. For example, two entries that each return
     * three items give a cardList of six.
     */
    fun setRequestInfoList(list: ArrayList<ImageInfo>?) {
        viewModelScope.launch(coroutineDispatcher) {
            if (list.isNullOrEmpty()) {
                return@launch
            }
            val cards = arrayListOf<ResourceDomainModel>()
            list.forEach { resource ->
                resource.cu?.let { action ->
                    getActionItemsUseCase.execute(action).collect {
                        when (it) {
                            is NetworkResult.Success -> {
                                _loading.postValue(false)
                                // map changes each item in place and returns the same object, so
                                // the items in cards are the ones returned by the use case. type is
                                // only taken from the request when the item has none.
                                it.data.map { rs ->
                                    rs.imageAspectRatio = resource.imageAspectRation
                                    rs.cardType = "carousel"
                                    rs.collectionName = _title.value
                                    rs.collectionID = _collectionId
                                    rs.containerName = _containerName
                                    rs.type = rs.type ?: resource.type
                                    rs
                                }.also { l -> cards.addAll(l) }
                            }
                            is NetworkResult.ErrorAPI -> {
                                _loading.postValue(false)
                            }
                            is NetworkResult.Error -> {
                                _loading.postValue(false)
                                _error.postValue(it.exception)
                                iNewRelic.error(it.exception)
                            }
                            is NetworkResult.LoadingState -> {
                                _loading.postValue(true)
                            }
                        }
                    }
                }
            }
            // Posted after every request has finished, even if some or all failed. In that case
            // the list holds only the successful results, or nothing at all.
            _cardList.postValue(cards)
            _isCardListSet.postValue(true)
        }
    }

    /**
     * A null or empty id skips the request, so only isCardListSet is posted.
     */
    fun setRequestInfoContainerList(id: String?) {
        viewModelScope.launch(coroutineDispatcher) {
            val list = arrayListOf<ActionItemContainerModel>()
            if (!id.isNullOrEmpty()) {
                getContentByTypeUseCase.execute(id).collect {
                    when (it) {
                        is NetworkResult.Success -> {
                            _loading.postValue(false)
                            it.data.forEach { action ->
                                val cards = arrayListOf<ResourceDomainModel>()
                                action.resources?.forEach { rs ->
                                    (rs as ResourceDomainModel).apply {
                                        // Prefixes the three known ratios. For example, "2x3"
                                        // becomes "0-2x3", while any other value is copied
                                        // unchanged.
                                        imageAspectRatio = when (aspectRatio) {
                                            "16x9" -> "0-16x9"
                                            "1x1" -> "0-1x1"
                                            "2x3" -> "0-2x3"
                                            else -> aspectRatio
                                        }
                                        cardType = "carousel"
                                        collectionName = _title.value
                                        collectionID = _collectionId
                                        containerName = _containerName
                                    }
                                    cards.add(rs)
                                }
                                // Containers whose resources are null or empty are dropped here,
                                // so they don't count toward the size check below.
                                if (cards.isNotEmpty()) {
                                    list.add(
                                        ActionItemContainerModel(
                                            action.id,
                                            action.name,
                                            cards
                                        )
                                    )
                                }
                            }
                        }
                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                        }
                        is NetworkResult.Error -> {
                            _loading.postValue(false)
                            _error.postValue(it.exception)
                            iNewRelic.error(it.exception)
                        }
                        is NetworkResult.LoadingState -> {
                            _loading.postValue(true)
                        }
                    }
                }
            }

            // With three non-empty containers, containerCardList gets all three. With exactly one,
            // its cards go to cardList and containerCardList is left untouched. With none, neither
            // is posted.
            if (list.size > 1) {
                _containerCardList.postValue(list)
            } else if (list.size == 1) {
                // Falls back to an empty list when the single container's resources are null.
                val cardList = list[0].resources ?: arrayListOf()
                _cardList.postValue(cardList)
            }
            // Posted whatever the outcome, including errors and a skipped request.
            _isCardListSet.postValue(true)
        }
    }


    /**
     * Does nothing unless fromBanner is exactly true. A null title also skips the request. Unlike
     * the other loaders, it posts isCardListSet only on Success.
     */
    fun getDeepLinkData(fromBanner: Boolean?) {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                if (fromBanner == true) {
                    title.value?.let { title ->
                        getContentByTypeUseCase.execute(title).collect {
                            when (it) {
                                is NetworkResult.Success -> {
                                    _loading.postValue(false)
                                    // An empty result gives a null card list. Only the first
                                    // container's resources are shown.
                                    val cards = it.data.firstOrNull()?.resources?.map { card ->
                                        (card as ResourceDomainModel).apply {
                                            // Every card is forced to "0-16x9" whatever its own
                                            // aspect ratio, unlike the mapping in
                                            // setRequestInfoContainerList. Collection and
                                            // container fields are not set here.
                                            imageAspectRatio = "0-16x9"
                                            cardType = "carousel"
                                        }
                                    }
                                    _cardList.postValue(cards)
                                    _isCardListSet.postValue(true)
                                    // Replacing the title also changes the collectionName that
                                    // later calls to the other loaders copy onto their cards.
                                    it.data.firstOrNull()?.name?.let { name -> _title.postValue(name) }
                                }
                                is NetworkResult.ErrorAPI -> {
                                    _loading.postValue(false)
                                }
                                is NetworkResult.Error -> {
                                    _loading.postValue(false)
                                    _error.postValue(it.exception)
                                    iNewRelic.error(it.exception)
                                }
                                is NetworkResult.LoadingState -> {
                                    _loading.postValue(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
