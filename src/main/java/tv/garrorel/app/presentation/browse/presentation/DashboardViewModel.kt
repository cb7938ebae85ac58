/*
 * Loads and refreshes the paged home-screen rows for a dashboard screen, reads system
 * configuration values for upgrade prompts and image URLs, and sets up platform and content
 * authorization for playback. getData takes the first menu entry from the menu use case. While no
 * home tab id is set, it stores that entry in _menuData and publishes the tab id once the account
 * profile reports an active subscription. It then pages the containers into catalogpageResponse.
 * refreshAllContainers reuses the stored menu entry, so it does nothing until getData has stored
 * one. silentDeviceRegister builds the authorizers held in PlayerAuth and registers this view
 * model as their token delegate.
 */
package tv.garrorel.app.presentation.browse.presentation

import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.AuthGWUseCase
import tv.garrorel.app.domain.usecase.GeVodCatalogUseCase
import tv.garrorel.app.domain.usecase.GeVodCataloggUseCase
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCase
import tv.garrorel.app.domain.usecase.GetPagerHomeScreenUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Injected by Hilt and acting as the UserAuthorizationDelegate for the PlatformAuthorizer built in
 * doPlaybackRelatedCalls.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getMenuItemsUseCase: GetMenuItemsUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val authGWUseCase: AuthGWUseCase,
    val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val iNewRelicUtil: INewRelicUtil,
    private val newRelic: INewRelic,
    private val getPagerHomeScreenUseCase: GetPagerHomeScreenUseCase,
    private val updateTokenUseCase: UpdateTokenUseCase,
    val geVodEntitlementUseCase: GeVodEntitlementUseCase,
    val getVodCatalogUseCase: GeVodCatalogUseCase,
    val getCataloggUseCase: GeVodCataloggUseCase,
    private val iEvergentToken: IEvergentToken
) : ViewModel(), UserAuthorizationDelegate {

    /**
     * Posted only by the loading callback that getAllContainers passes to the paging use case.
     */
    private val _showLoading = MutableLiveData<Boolean>()
    /**
     * Set only when the profile reports an active subscription; while it is null or empty, getData
     * keeps storing the menu entry and re-checking the profile.
     */
    private val _homeTabId = MutableLiveData<String>()
    /**
     * Starts as null, and resetError posts null again.
     */
    private val _error = MutableLiveData<String>(null)
    private val _apiErrorCode = MutableSharedFlow<String>()
    /**
     * Holds the latest paging snapshot from either getAllContainers or refreshAllContainers,
     * whichever emitted last; it stays null until the first page flow emits.
     */
    private val _catalogpageResponse = MutableStateFlow<PagingData<ContainerDomainModel>?>(null)
    val catalogpageResponse: StateFlow<PagingData<ContainerDomainModel>?> = _catalogpageResponse.asStateFlow()

    /**
     * Written by retainRow and read by closeNavMenu; a null value means closing the menu scrolls
     * nowhere.
     */
    var rowPosition :Int ? =null
    /**
     * The menu entry that refreshAllContainers re-pages; it stays null until getData runs with an
     * empty home tab id.
     */
    private val _menuData = MutableStateFlow<MenuModel?>(null)
    private var refreshJob: Job? = null
    /**
     * Lets silentDeviceRegister launch its registration work only once per view model instance.
     */
    private var silenceFlag = true

    /**
     * Has no replay, so a value emitted while nothing collects is dropped rather than delivered
     * later.
     */
    private val _saveRowPosition = MutableSharedFlow<Boolean>()
    val saveRowPosition: SharedFlow<Boolean> = _saveRowPosition.asSharedFlow()

    private val _scrollToRowPosition = MutableSharedFlow<Int>()
    val scrollToRowPosition: SharedFlow<Int> = _scrollToRowPosition.asSharedFlow()

    val showLoading: LiveData<Boolean>
        get() = _showLoading

    val homeTabId: LiveData<String>
        get() = _homeTabId

    val error: LiveData<String>
        get() = _error

    val apiErrorCode: SharedFlow<String>
        get() = _apiErrorCode


    /**
     * Runs the menu collection on the injected dispatcher; collectLatest cancels the work for the
     * previous menu list when a new one arrives, including a paging collection still in progress.
     */
    fun getData() {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                getMenuItemsUseCase.execute().map { it.firstOrNull() }.collectLatest { menuModel ->
                    if (menuModel == null)
                        return@collectLatest
                    // Once the tab id has been published, later menu emissions skip storing the
                    // entry and skip the profile check, and go straight to loading containers.
                    if (_homeTabId.value.isNullOrEmpty())
                    {
                        _menuData.value = menuModel
                        // collect suspends until the profile flow completes, so the containers
                        // load only after the subscription check has finished.
                        getEvergenAccountProfileUseCase.execute().collect {
                            when(it) {
                                is NetworkResult.Success -> {
                                    // Uses postValue because this code runs on the injected
                                    // dispatcher, not necessarily the main thread.
                                    if(it.data?.subscriptionStatus == true) _homeTabId.postValue(menuModel.tid)
                                }
                                is NetworkResult.Error -> {}
                                is NetworkResult.LoadingState -> {}
                                is NetworkResult.ErrorAPI -> {}
                            }
                        }
                    }

                    // Suspends for as long as the paging flow emits, so this coroutine lives until
                    // the next menu emission or until viewModelScope is cleared.
                    getAllContainers(menuModel)
                }
            }
        }
    }

    /**
     * cachedIn(viewModelScope) keeps the loaded pages across collectors, and the use case reports
     * its loading state through the trailing lambda that drives the loader.
     */
    private suspend fun getAllContainers(menuModel: MenuModel) {
        getPagerHomeScreenUseCase.execute(menuModel.sfid, menuModel.tid, MAX_PAGE) {
            _showLoading.postValue(it)
        }
            .cachedIn(viewModelScope)
            .collect {
                _catalogpageResponse.value = it
            }
    }
    fun resetNewrelicData()
    {
        newRelic.reset()
    }
    /**
     * Cancelling the previous job first ensures that only one refresh collector writes to
     * _catalogpageResponse at a time.
     */
    fun refreshAllContainers(){
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Each call replaces the previous collector on a StateFlow that never completes, so the
            // latest one lives until viewModelScope is cleared. The empty callback means a refresh
            // never shows the loader.
            _menuData.collectLatest {
                // A null menu entry, meaning getData has not stored one yet, makes the refresh
                // emit nothing.
                it?.let {
                    getPagerHomeScreenUseCase.execute(it.sfid, it.tid, MAX_PAGE) {
                    }.cachedIn(this)
                        .collect{
                            _catalogpageResponse.value = it
                        }
                }
            }
        }
    }

    /**
     * A value that does not parse as an Int, such as "1.2", throws NumberFormatException and
     * yields 0, as does any failure of the use case; "12" yields 12.
     */
    suspend fun getLatestAppVersion(): Int {
        return try {
            getSavedSystemConfigurationParamUseCase.execute("appVersionAndroidTV")
                .toInt()
        }
        catch (_: Exception)
        {
            0
        }

    }

    /**
     * toBoolean gives true only for "true", ignoring case, and false for any other text; the catch
     * covers failures from the use case itself.
     */
    suspend fun forceUpgradeEnabled(): Boolean {
        return try {
            getSavedSystemConfigurationParamUseCase.execute("androidTVForceUpgrade")
                .toBoolean()
        }
        catch (_: Exception)
        {
            false
        }
    }


    suspend fun canShowAppUpgrade(): Boolean {
        return try {
            getSavedSystemConfigurationParamUseCase.execute("showUpgradeAndroidTV")
                .toBoolean()
        }
        catch (_: Exception)
        {
            false
        }
    }

    /**
     * Unlike the upgrade checks above, this has no try, so a failure from the use case reaches the
     * caller.
     */
    suspend fun getAppContentRefreshTimeValue(): String {
        return getSavedSystemConfigurationParamUseCase.execute("appContentRefreshTime")
    }

    suspend fun getUserIntrectionTimeValue(): String {
        return getSavedSystemConfigurationParamUseCase.execute("userIntrectionTime")
    }

    /**
     * Uses the same key that getAppUpdateLastShown reads, so the two form a matching pair.
     */
    fun setAppUpdateLastShown(lastShown: Long) {
        return iSystemPreferences.putData("APP_UPDATE_LAST_SHOWN_TIME", lastShown)
    }

    fun getAppUpdateLastShown() :Long {
        return iSystemPreferences.getLong("APP_UPDATE_LAST_SHOWN_TIME")
    }

    /**
     * Appends "/image/" to the configured resize base; for example, a base "b" gives "b/image/".
     */
    suspend fun getImageUrlParameter(): String {
        return StringBuilder().append(
            getSavedSystemConfigurationParamUseCase.execute("imageResizeURL")
        )
            .append("/image/").toString()
    }

    suspend fun getWatchersCountValue(): String {
        return getSavedSystemConfigurationParamUseCase.execute("watcherCountMinValue")
    }


    fun resetError() {
        _error.postValue(null)
    }

    suspend fun getTextForView(): String {
        return getLocalizedMessageUseCase.execute("view_all")
    }

    /**
     * Counts as logged in whenever the stored access token is neither null nor empty; the token is
     * not validated.
     */
    fun isLoggedin(): Boolean {
        return iEvergentToken.accessToken.isNullOrEmpty().not()
    }

    /**
     * Starts the app-start measurement only while timeToLoadStorefront is still 0, and sets the
     * storefront load time to -1 at that point.
     */
    fun triggerAppStart() {
        if(newRelic.timeToLoadStorefront == 0L){
            newRelic.appStart()
            iNewRelicUtil.setStoreFontLoadTime(-1)
        }
    }

    /**
     * Disposes the current authorizer, then refreshes the token; only Error results are reported,
     * and every other outcome is ignored.
     */
    private suspend fun retryPlatformAuth(applicationContext: Context) {
        PlayerAuth.disposeAuthorizer()
        updateTokenUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> {}
                is NetworkResult.Error -> {
                    iNewRelicUtil.error(it.exception)
                }

                else -> {}
            }
        }
    }

    /**
     * The flag is cleared inside the launched coroutine, so any call made after that coroutine
     * starts does nothing. When no "ever_token_x" value is stored, entitlements are fetched first,
     * and the playback setup runs once for each Success they emit.
     */
    fun silentDeviceRegister(applicationContext: Context) {
        if (silenceFlag)
        {
            viewModelScope.launch {
                silenceFlag = false
                if(iSystemPreferences.getValue("ever_token_x").isNullOrEmpty())
                    getEvergenEntitlementsUseCase.execute().collect {
                        when (it) {
                            is NetworkResult.Success -> {
                                doPlaybackRelatedCalls(applicationContext)
                            }
                            is NetworkResult.Error -> {
                            }

                            else -> {} }
                    }
                else
                    doPlaybackRelatedCalls(applicationContext)
            }
        }
    }

    /**
     * The existing PlatformAuthorizer instance is disposed and the PlayerAuth reference cleared
     * before anything is rebuilt, so a fresh configuration is used.
     */
    private suspend fun doPlaybackRelatedCalls(applicationContext: Context) {
        PlatformAuthorizer.getInstance()?.dispose()
        PlayerAuth.platformAuthorizer = null

        val androidId: String = Settings.Secure.getString(applicationContext.getContentResolver(),
            Settings.Secure.ANDROID_ID)

        val deviceInfo = DefaultDeviceInfoPlatformClient(androidId)

        var token: String =""

        // With no stored token, the gateway call is keyed by the device's ANDROID_ID and the
        // configured clientID; an Error or a missing token leaves the token empty.
        if(iSystemPreferences.getValue("ever_token_x").isNullOrEmpty()) {
            authGWUseCase.execute(
                androidId,
                getSavedSystemConfigurationParamUseCase.execute("clientID")
            ).collect {
                when (it) {
                    is NetworkResult.Success -> {
                         token = it.data?.dataT?.token ?: ""
                    }
                    is NetworkResult.Error -> {
                    }

                    else -> {}
                }
            }
        }
        else
            token = iSystemPreferences.getValue("ever_token_x")!!


            // The platform configuration takes its id, secret and token endpoint from system
            // configuration parameters read on each call.
            val platformAuthConfig = PlatformAuthConfig.Builder()
            .id(getSavedSystemConfigurationParamUseCase.execute("clientID"))
            .secret(getSavedSystemConfigurationParamUseCase.execute("clientSecret"))
            .xClientId("YOUR_X_CLIENT_ID")
            .tokenEndPointURL(getSavedSystemConfigurationParamUseCase.execute("oAuthURL"))
            .build()

        PlayerAuth.platformAuthorizer = PlatformAuthorizer.getInstance()

        // A new authorizer is built only when getInstance returns null, and it is wired to this
        // view model so that fetchUserAuthorizationToken supplies the user token.
        if (PlayerAuth.platformAuthorizer == null)
        PlayerAuth.platformAuthorizer = PlatformAuthorizer.Builder()
            .withConfig(platformAuthConfig)
            .userAuthorizationDelegate(this)
            .build(applicationContext)

        // The content authorizer is rebuilt on every call, with its registration and authorization
        // URLs taken from configuration and its device info built from the ANDROID_ID.
        PlayerAuth.contentAuthorizer = ContentAuthorizer.Builder(
            applicationContext,
            getSavedSystemConfigurationParamUseCase.execute("clientRegURL"),
            getSavedSystemConfigurationParamUseCase.execute("contentAuthURL")
        )
            .platformClient(deviceInfo)
            .build()

        // Device registration runs only after ensureAuthorization returns Success; a Failure ends
        // the setup without any report.
        PlayerAuth.platformAuthorizer?.let { platformAuth ->
            when (platformAuth.ensureAuthorization()) {
                is Result.Success -> {
                    PlayerAuth.contentAuthorizer?.let {
                        it.ensureDeviceRegistration()
                    }
                }
                is Result.Failure -> {}
            }
        }
    }

    /**
     * For example, id "ab12" on a screen 1920 pixels wide gives base +
     * "/image/AB12/0-16x9.jpg?width=1920"; the width comes from the system display metrics, not
     * from the app's own window.
     */
    suspend fun getTabBackgroundUrl(id: String): String {
        return (StringBuilder().append(
                getSavedSystemConfigurationParamUseCase.execute("imageResizeURL")
            ).append("/image/")
            .append(id.uppercase()).append("/0-16x9.jpg?width=")
                .append(Resources.getSystem().getDisplayMetrics().widthPixels)).toString()
    }

    /**
     * Asks the UI to save its current row, which it is expected to pass back through retainRow.
     */
    fun openNavMenu(){
        viewModelScope.launch {
            _saveRowPosition.emit(true)
        }
    }
    /**
     * Emits the saved row so the UI can scroll back to it; if no row has been retained, nothing is
     * emitted.
     */
    fun closeNavMenu(){
        viewModelScope.launch {
            rowPosition?.let {
                _scrollToRowPosition.emit(it)
            }

        }
    }
    fun retainRow(position:Int?){
        this.rowPosition = position
    }

    companion object {
        /**
         * Passed as the third argument to every paging call, in both getAllContainers and
         * refreshAllContainers.
         */
        private const val MAX_PAGE = 50
    }
    /**
     * Fire-and-forget: whatever the use case returns is not read here.
     */
    fun syncVodEntitlements(){
        viewModelScope.launch {
            geVodEntitlementUseCase.execute(true)
        }

    }

    /**
     * Calls getCataloggUseCase, not getVodCatalogUseCase, and, like the method above, ignores the
     * result.
     */
    fun syncVodCatalog(){
        viewModelScope.launch {
            getCataloggUseCase.execute(true)
        }
    }

    suspend fun getLocalizedText(key: String) :String{
        return getLocalizedMessageUseCase.execute(key)

    }

    /**
     * Reads the token stored under "ever_token_x", falling back to an empty string when none is
     * stored, and completes the callback at once with no error.
     */
    override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) {
        var accessToken =""
        if(iSystemPreferences.getValue("ever_token_x").hasValue()){
            accessToken = iSystemPreferences.getValue("ever_token_x") ?: ""
        }else
        {
            accessToken = iSystemPreferences.getValue("ever_token_x") ?: ""
        }

        val authorizationData = UserAuthorizationData(accessToken)
        callback.complete(authorizationData, null)
    }
}
