/*
 * Backs a search screen by collecting use-case flows of NetworkResult and posting their values to
 * LiveData, with one loading flag and one error string shared across the requests. Recent searches
 * load only while an access token is reported. Recommended items, entitlements and the account
 * profile load through similar flows. doSearch stores the query, cancels the previous search and
 * pushes paged results into a StateFlow. Each page emission schedules an analytics report one
 * second later, which reads the item count the UI last supplied through updateItemsCount. A chosen
 * result is emitted on a SharedFlow, and openDetails first reports the query and the item's
 * position.
 */
package tv.garrorel.app.presentation.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.CreateSearchQueryUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetPagerSearchUseCase
import tv.garrorel.app.domain.usecase.GetPaginationSearchUseCase
import tv.garrorel.app.domain.usecase.GetRecentSearchListUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.SearchRecommendedItemsUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * coroutineDispatcher is used only by the entitlement, account-profile and localized-label work.
 * The other launches run on viewModelScope's default main dispatcher, which is why they may assign
 * LiveData.value directly.
 */
class SearchViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val searchRecommendedItemsUseCase: SearchRecommendedItemsUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getRecentSearchListUseCase: GetRecentSearchListUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val createSearchQueryUseCase: CreateSearchQueryUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val getPaginationSearchUseCase: GetPaginationSearchUseCase,
    private val getPagerSearchUseCase: GetPagerSearchUseCase,
) : ViewModel() {

    /**
     * List of recent search texts for displaying on UI
     */
    private val _recentSearchItems: MutableLiveData<List<String?>> = MutableLiveData()
    val recentSearchItems: LiveData<List<String?>> = _recentSearchItems
     /**
      * runBlocking blocks the calling thread until the configuration lookup finishes, so imageUrl
      * is always assigned by the time it is returned. For example, id "abc", aspectRatio "16x9"
      * and width 300 give "<imageResizeURL>/image/abc/16x9.jpg?width=300".
      */
     fun getCardImageUrl(id: String, aspectRatio: String, width: Int): String? {
        var imageUrl: String? = null
        runBlocking {
            val rootUrl = getConfigurationParameter("imageResizeURL")
            imageUrl = "$rootUrl/image/${id}/${aspectRatio}.jpg?width=${width}"
        }

        return imageUrl
    }

    /**
     * Reads the "ever_token" preference directly. getRecentSearchItems asks
     * hasEvergenAccessTokenUseCase instead.
     */
    fun isLoggedin(): Boolean {
        val token = iSystemPreferences.getValue("ever_token")
        return !token.isNullOrEmpty()
    }

    fun getRecentSearchItems() {

        viewModelScope.launch {
            // Every true emission starts a nested collection of recent searches. A false emission
            // does nothing, so any list posted earlier stays on screen.
            hasEvergenAccessTokenUseCase.execute().collect {
                if (it) {//we fetch recent search list only if we are already logged in.
                    getRecentSearchListUseCase.execute().collect {
                        when (it) {

                            is NetworkResult.Success -> {
                                val list = it.data
                                // A null items list yields a null names list, and a null item
                                // yields a null entry, hence List<String?>.
                                val names = list.items?.map { it?.text }
                                //get names from the list.items
                                _loading.postValue(false)
                                _recentSearchItems.postValue(names)
                            }
                            NetworkResult.LoadingState -> {
                                _loading.postValue(true)
                            }
                            is NetworkResult.ErrorAPI -> {
                                // An API error only ends loading. It sets no error message and
                                // sends no report.
                                _loading.postValue(false)


                            }
                            is NetworkResult.Error -> {
                                _loading.postValue(false)
                                // This is a direct assignment rather than postValue, so it needs
                                // the main thread, which this launch on viewModelScope provides.
                                _error.value = it.exception

                                iNewRelic.error(it.exception)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * One error slot is shared by recent searches, account profile and search paging, so a later
     * failure overwrites an earlier one. resetError posts null, so the value clears only once the
     * main thread runs it.
     */
    private val _error: MutableLiveData<String?> = MutableLiveData(null)
    val error: LiveData<String?> get() = _error
    fun resetError() {
        _error.postValue(null)
    }

    private val _loading: MutableLiveData<Boolean> = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = _loading


    private val _recommendedSearch: MutableLiveData<List<ResourceDomainModel>> = MutableLiveData()
    val recommendedSearch: LiveData<List<ResourceDomainModel>> get() = _recommendedSearch

    private val _entitlementList: MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage> =
        MutableLiveData()
    val entitlementList: LiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage> get() = _entitlementList

    private val _accountProfile: MutableLiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage> = MutableLiveData()
    val accountProfile: LiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage> get()=_accountProfile

    fun getEntitlements() {
        // This runs on the injected dispatcher, so results are posted. Only Success changes
        // entitlementList; every other result is ignored.
        viewModelScope.launch(coroutineDispatcher) {
            getEvergenEntitlementsUseCase.execute().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _entitlementList.postValue(result.data)
                    }
                    is NetworkResult.Error -> {

                    }
                    is NetworkResult.ErrorAPI -> {

                    }
                    is NetworkResult.LoadingState -> {

                    }

                }
            }
        }
    }

    //loads the account profile of the logged-in user
    fun getaccountprofile() {
        viewModelScope.launch(coroutineDispatcher) {
            // Only Error surfaces to the UI and is reported. ErrorAPI and LoadingState leave state
            // unchanged.
            getEvergenAccountProfileUseCase.execute(true).collect { result ->
                when (result) {

                    is NetworkResult.Success -> {
                        _accountProfile.postValue(result.data)
                    }
                    is NetworkResult.Error -> {
                        _error.postValue(result.exception)
                        iNewRelic.error(result.exception)
                    }
                    is NetworkResult.ErrorAPI -> {

                    }
                    is NetworkResult.LoadingState -> {

                    }
                }

            }
        }
    }

    fun createSearchQuery() {
        viewModelScope.launch(){
            // Sends the query stored by the latest doSearch, or an empty string before any search.
            // collect() with no action just drains the flow.
            createSearchQueryUseCase.execute(_searchRequestString).collect()
        }

    }

    fun getSearchRecommendedItems() {
        // Failures here end loading and are reported, but never set the error message.
        viewModelScope.launch() {
            searchRecommendedItemsUseCase.execute().collect { it ->
                when (it) {
                    is NetworkResult.LoadingState -> {
                        _loading.postValue(true)
                    }

                    is NetworkResult.Success -> {
                        _loading.postValue(false)
                        _recommendedSearch.postValue(it.data)
                    }

                    is NetworkResult.ErrorAPI -> {
                        _loading.postValue(false)

                    }
                    is NetworkResult.Error -> {
                        _loading.postValue(false)
                        iNewRelic.error(it.exception)
                    }
                }
            }
        }
    }

    /**
     * A getter builds a new liveData block on every read, so each access runs the lookup again.
     * Observers should keep the instance they receive.
     */
    val tvPopularSearches: LiveData<String>
        get() = liveData(coroutineDispatcher) {
            emit(getLocalizedText("search.popular.title"))
        }
    val tvSearchResultsNotFound: LiveData<String>
        get() = liveData(coroutineDispatcher) {
            emit(getLocalizedText("search.not_found"))
        }

    val tvRecentSearches: LiveData<String>
        get() = liveData(coroutineDispatcher) {
            emit(getLocalizedText("search.recent_searches"))
        }

    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    /**
     * Initializing search page Parameters
     */

    private val _searchPageResponse = MutableStateFlow<PagingData<ResourceDomainModel>?>(null)
    val searchPageResponse: StateFlow<PagingData<ResourceDomainModel>?> = _searchPageResponse.asStateFlow()
    /**
     * Written by the UI through updateItemsCount and read by fireSearchEvent after its delay. It
     * stays unset until one of them writes it.
     */
    private val _itemCounts :MutableLiveData<Int> = MutableLiveData()
    fun resetPageData() {
        viewModelScope.launch {
            _searchPageResponse.value = PagingData.empty()
            _itemCounts.value=0
        }
    }

    /**
     * The query from the last doSearch call, read later by createSearchQuery and openDetails.
     */
    var _searchRequestString=""

    /**
     * Holds the running search so that a new doSearch can cancel it; only one search collects at a
     * time.
     */
    private var searchJob: Job? = null

    fun updateItemsCount(itemCount:Int){
        // A direct assignment, so it must be called on the main thread.
        _itemCounts.value=itemCount
    }

    fun doSearch(searchRequest:String) {
        _searchRequestString=searchRequest
        val startTime=System.currentTimeMillis()
        // Cancelling stops the old paging collection. Analytics launches it already scheduled
        // belong to viewModelScope, not this job, so they still fire.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // cachedIn keeps loaded pages until the next search so new collectors get them without
            // reloading. Each PagingData emission, including each refresh, fires another search
            // event. A failure without a message reports an empty string.
            getPagerSearchUseCase.execute(searchRequest,getPaginationSearchUseCase).cachedIn(this).catch {
                // catch handles only exceptions thrown upstream of it. The failure is also
                // reported to monitoring.
                _error.value = it.message ?: ""
                iNewRelic.error(it.message ?: "")
            }.collect {
                _searchPageResponse.value = it
                fireSearchEvent(searchRequest,startTime)
            }
        }
    }

    /**
     * Waits 1000 ms and then reads whatever count updateItemsCount set by then. A count of 0 or
     * unset sends false to onSearched, and 12 sends true. The duration includes the delay: an
     * emission 300 ms after the search started reports at least 1300 ms.
     */
    private fun fireSearchEvent(searchRequest: String, startTime: Long) {
        viewModelScope.launch {
            delay(1000)
            clevertap.onSearched(searchRequest,_itemCounts.value?.let { it>0 }?:false)
            // Reports the query of the search that started this event.
            iNewRelic.search(searchRequest,_itemCounts.value,null,System.currentTimeMillis()-startTime)
        }
    }


    /**
     * No replay or buffer is configured: emit suspends until current subscribers take the item,
     * and an item emitted with no subscribers is dropped.
     */
    private val _selectedItem: MutableSharedFlow<ResourceDomainModel> = MutableSharedFlow()
    val selectedItem: SharedFlow<ResourceDomainModel> get() = _selectedItem
    fun openDetails(searchItem: ResourceDomainModel, totalItems: Int, itemPosition: Int) {
       // Reports the stored query, the result total and the clicked position, with a duration of
       // 0.
       iNewRelic.search(_searchRequestString, totalItems, itemPosition, 0L)
        viewModelScope.launch { _selectedItem.emit(searchItem) }
    }
    /**
     * A suspend call, so getCardImageUrl wraps it in runBlocking to use it from non-suspending
     * code.
     */
    private suspend fun getConfigurationParameter(key: String): String {
        return getSavedSystemConfigurationParamUseCase.execute(key)

    }

}
