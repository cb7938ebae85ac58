/*
 * Backs a movie catalog screen. It builds a paged stream of containers, exposes loading and
 * subscription flags as LiveData, and relays UI events such as card clicks and nav-menu opening
 * and closing through SharedFlows. fetchContainers drives a Pager whose latest PagingData lands in
 * catalogpageResponse, while its paging source reports loading state into showLoading. Row
 * restoration depends on call order: retainRow stores a position, and closeNavMenu later emits it
 * to scrollToRowPosition only if one was stored. The other methods are thin suspend wrappers that
 * read saved configuration values or localized text by key.
 */
package tv.garrorel.app.presentation.movie

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.CatalogPagingSource
import tv.garrorel.app.domain.usecase.GetContainersByPageUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse

class MovieViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getContainersByPageUseCase: GetContainersByPageUseCase,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase
) : ViewModel() {

    private val _showLoading = MutableLiveData<Boolean>()
    val showLoading: LiveData<Boolean> get() = _showLoading

    companion object {
        /**
         * Used as the initial load size, so the first load requests 50 containers and each later
         * page requests 5.
         */
        private const val MAX_PAGE_SIZE = 50
    }

    /**
     * Starts as null, so collectors can tell that no fetch has run yet; clearPageData replaces it
     * with an empty PagingData rather than null.
     */
    private val _catalogpageResponse = MutableStateFlow<PagingData<ContainerDomainModel>?>(null)
    val catalogpageResponse: StateFlow<PagingData<ContainerDomainModel>?> = _catalogpageResponse.asStateFlow()

    private var fetchContainersJob: Job? = null

    fun fetchContainers(sfid: String?, tid: String?) {
        // Cancelling the previous job ends its otherwise endless collect, so an older pager stops
        // overwriting catalogpageResponse once cancellation takes effect.
        fetchContainersJob?.cancel()
        fetchContainersJob = viewModelScope.launch {
            // Work runs on the injected dispatcher, so the loading callback uses postValue, which
            // may be called off the main thread.
            withContext(coroutineDispatcher) {
                // Create a Pager
                val pager = Pager(
                    config = PagingConfig(pageSize = 5, enablePlaceholders = false, initialLoadSize = MAX_PAGE_SIZE),
                    pagingSourceFactory = { CatalogPagingSource(getContainersByPageUseCase, 1,sfid,tid) { isLoading -> _showLoading.postValue(isLoading) } }
                )
                // This collect only ends when this job or viewModelScope is cancelled, so the
                // launched coroutine stays active until the next fetch or until the ViewModel is
                // cleared. cachedIn keeps loaded pages across collectors.
                pager.flow.cachedIn(this).collect { pagingData ->
                    // Update the state flow with new paging data
                    _catalogpageResponse.value = pagingData
                }
            }
        }
    }

    /**
     * Created with no replay or buffer, so emit suspends until every current collector takes the
     * card, and a card emitted with no collector is dropped.
     */
    private val _selectedCard = MutableSharedFlow<ResourceDomainModel>()
    val selectedCard: SharedFlow<ResourceDomainModel> get() = _selectedCard.asSharedFlow()

    private val _hasSubscription = MutableLiveData<Boolean>()
    val hasSubscription: LiveData<Boolean> get() = _hasSubscription

    /**
     * Set by retainRow and read by closeNavMenu; nothing here clears it, so each later
     * closeNavMenu re-emits the same position.
     */
    var rowPosition:Int? = null

    suspend fun checkForSubscription() {
        getEvergenAccountProfileUseCase.execute()
            .collect { userProfileResponse ->
                when (userProfileResponse) {
                    is NetworkResult.Success<*> -> {
                        // A Success whose data is another type yields null here, which fails the
                        // check below.
                        val accountProfile = (userProfileResponse.data as? EvergenAccountProfileResponse.GetAccountProfileResponseMessage)
                        // Only a true status posts a value. Errors, loading states and a false
                        // status leave hasSubscription unchanged, so this method never sets it to
                        // false.
                        if (accountProfile?.subscriptionStatus == true){
                            _hasSubscription.postValue(true)
                        }
                    }

                    is NetworkResult.Error -> {

                    }

                    is NetworkResult.LoadingState -> {

                    }

                    is NetworkResult.ErrorAPI -> Unit
                }
            }
    }

    suspend fun getTabBackgroundUrl(id: String): String{
            val resizeUrl = getSavedSystemConfigurationParamUseCase.execute("imageResizeURL")
            // Width comes from the system display metrics. Example: resize URL R, id ab12 and
            // width 1920 give R/image/AB12/0-16x9.jpg?width=1920.
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            return "$resizeUrl/image/" + id.uppercase() + "/0-16x9.jpg?width=" + screenWidth
    }

    fun getConfigurationParameter(key: String): Flow<String> {
        // Cold flow: each collection calls the use case again and emits the saved value with
        // /image/ appended.
        return flow {
            emit(getSavedSystemConfigurationParamUseCase.execute(key) + "/image/")
        }
    }

   suspend fun getUserIntrectionTimeValue(): String{
        return getSavedSystemConfigurationParamUseCase.execute("userIntrectionTime")
    }
    suspend fun getAppContentRefreshTimeValue(): String{
        return getSavedSystemConfigurationParamUseCase.execute("appContentRefreshTime")
    }
    suspend fun getWatchersCountValue(): String{
        return getSavedSystemConfigurationParamUseCase.execute("watcherCountMinValue")
    }

    /**
     * Same lookup as getLocalizedText; both pass the key straight to the localized message use
     * case.
     */
    suspend fun getTextForView(key: String): String{
        return getLocalizedMessageUseCase.execute(key)
    }


    /**
     * Launched in viewModelScope so the click handler does not wait while emit suspends for
     * collectors.
     */
    fun onCardClick(card: ResourceDomainModel) {
        viewModelScope.launch {
            _selectedCard.emit(card)
        }
    }
    /**
     * Same no-replay behaviour as selectedCard, so an openNavMenu call made while nothing collects
     * is lost.
     */
    private val _saveRowPosition = MutableSharedFlow<Boolean>()
    val saveRowPosition: SharedFlow<Boolean> get() = _saveRowPosition.asSharedFlow()
    fun openNavMenu() {
        viewModelScope.launch {
            _saveRowPosition.emit(true)
        }
    }
    /**
     * Null is accepted and makes the next closeNavMenu emit nothing.
     */
    fun retainRow(position:Int?) {
            this.rowPosition = position
    }
    fun clearPageData() {
        _catalogpageResponse.value = PagingData.empty()
    }
    private val _scrollToRowPosition = MutableSharedFlow<Int>()
    val scrollToRowPosition: SharedFlow<Int> get() = _scrollToRowPosition.asSharedFlow()
    /**
     * rowPosition is read when the coroutine runs, so the emitted value is whatever retainRow
     * stored last before that point.
     */
    fun closeNavMenu() {
        viewModelScope.launch {
            if (rowPosition != null) {
                _scrollToRowPosition.emit(rowPosition!!)
            }
        }
    }
    suspend fun getLocalizedText(key: String): String{
        return getLocalizedMessageUseCase.execute(key)
    }
}
