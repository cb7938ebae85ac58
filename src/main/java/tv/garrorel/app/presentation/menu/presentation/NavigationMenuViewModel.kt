/*
 * Builds and holds the navigation menu, and turns subscription state into a button label and
 * one-shot navigation events. Menu entries arrive from a use-case flow and are rebuilt into a new
 * list in a StateFlow. Profile changes edit that same list, adding or removing a settings entry.
 * Whether the build appends settings depends on whether _profileSelected is already set when
 * addMenuItems runs. A subscribe click checks the access-token and region flows and emits exactly
 * one of three SharedFlow events per inner emission.
 */
package tv.garrorel.app.presentation.menu.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCase
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.splash.SplashActivity
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * The dispatcher runs the storefront LiveData block and the menu rebuild; label updates, profile
 * changes and click handling run on viewModelScope's default context.
 */
class NavigationMenuViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getMenuItemsUseCase: GetMenuItemsUseCase,
    private val getStoreFrontUseCase: GetStoreFrontUseCase,
    private val iNewRelic: INewRelicUtil,
    private val newRelic: INewRelic,
    private val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase
) : ViewModel() {
    /**
     * Holds a label, or null when the subscription is active and no upgrade applies (see
     * setTextForSubscribeBtn).
     */
    private val _subscribeBtnText = MutableLiveData<String>()
    val subscribeBtnText: LiveData<String> = _subscribeBtnText

    /**
     * Each rebuild assigns a new list, so collectors see a change; removing items in place
     * elsewhere does not trigger a StateFlow emission.
     */
    private val _listMenuItem: MutableStateFlow<ArrayList<MenuModel>> =
        MutableStateFlow(arrayListOf())
    /**
     * These SharedFlows have no replay or buffer, so an emit made while nobody is collecting is
     * dropped rather than delivered later.
     */
    private val _navigateToSubscribeFragment = MutableSharedFlow<Boolean>()
    private val _navigateToUpdateFragment = MutableSharedFlow<Boolean>()
    private val _showLocaleInfoDialog = MutableSharedFlow<Boolean>()

    private val _selectedPosition = MutableLiveData<Int>()
    val selectedPosition: LiveData<Int> get() = _selectedPosition

    /**
     * Example: hasSubscription=true, isSubscriptionCancel=false, showUpdateBtn=true gives
     * "upgrade_plan"; no subscription or a cancelled one gives "subscribe" whatever showUpdateBtn
     * is. The parameter order differs from onSubscribeClick.
     */
    fun setTextForSubscribeBtn(hasSubscription: Boolean, isSubscriptionCancel: Boolean, showUpdateBtn: Boolean){
        viewModelScope.launch {
            if(!hasSubscription){
                _subscribeBtnText.postValue(getLocalizedText("subscribe"))
            }else if(isSubscriptionCancel){
                _subscribeBtnText.postValue(getLocalizedText("subscribe"))
            }else if(showUpdateBtn){
                _subscribeBtnText.postValue(getLocalizedText("upgrade_plan"))
            } else {
                // Assigns directly instead of posting, which relies on viewModelScope running on
                // the main thread.
                _subscribeBtnText.value = null
            }
        }
    }
    /**
     * Emits true on Success and false on Error; ErrorAPI and LoadingState emit nothing, so an
     * observer may get no value at all.
     */
    fun loadStoreFrontData(): LiveData<Boolean> = liveData(coroutineDispatcher){
        // The start time is taken before collection, so the measured time covers the whole flow
        // until it completes, including every loading emission.
        val startTime = System.currentTimeMillis()
        getStoreFrontUseCase.execute().collect { result ->
            when (result) {
                is NetworkResult.Success -> emit(true)
                is NetworkResult.Error -> {
                    emit(false)
                    iNewRelic.error(result.exception)
                }
                is NetworkResult.ErrorAPI, is NetworkResult.LoadingState -> { }
            }
        }
        val loadTime = System.currentTimeMillis() - startTime
        // Records the load time only during app start and only while timeToLoadStorefront is still
        // 0, so later storefront loads do not overwrite it.
        if (SplashActivity.isAppStart && newRelic.timeToLoadStorefront == 0L) {
            iNewRelic.setStoreFontLoadTime(loadTime)
            newRelic.appStart()
        }
    }
    /**
     * Suspends for as long as the use-case flow stays open; every emitted list starts a fresh
     * rebuild through addMenuItems.
     */
    suspend fun getMenuItems() {
        getMenuItemsUseCase.execute().collect { listMenuItem ->
            addMenuItems(listMenuItem)
        }
    }

    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }
    /**
     * Launches its own coroutine and returns immediately, so the caller cannot wait for the new
     * list; overlapping rebuilds each assign the list when they finish.
     */
    suspend fun addMenuItems(
        menuModels: List<MenuModel>
    ) {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                val menuItems = ArrayList<MenuModel>()
                // The localized search entry is always first, ahead of every use-case item.
                val homeText = getLocalizedText("tabs.search")
                menuItems.add(
                    MenuModel(
                        "static", "", homeText, "search", R.drawable.ic_tab_search_unselected,
                        R.drawable.ic_tab_search_unselected
                    )
                )
                // Writes icons onto the passed models themselves, choosing them from each alias
                // via getResourceImageByAlias.
                menuModels.forEach { menu ->
                    menu.resourceImageSelected = getResourceImageByAlias(menu.alias, true)
                    menu.resourceImageUnSelected = getResourceImageByAlias(menu.alias, false)
                    menuItems.add(menu)
                }
                // The count includes the search entry. Example: three use-case items make four
                // entries, so "my videos" goes to index 2, giving search, first item, my videos,
                // second, third.
                if (menuItems.size > 3) {
                    val myVideosText = getLocalizedText("tabs.myVideos")
                    menuItems.add(
                        2, MenuModel(
                            "", "", myVideosText, "my videos", R.drawable.ic_my_court_selected,
                            R.drawable.ic_my_court
                        )
                    )
                }
                // With no profile, the list is published without a settings entry;
                // setSelectedProfile adds one once a profile is set.
                if (_profileSelected == null) {
                    _listMenuItem.value = menuItems
                    return@withContext
                }
                val settingsText = getLocalizedText("menu.settings")
                menuItems.add(
                    MenuModel(
                        "static", "", settingsText, "settings", R.drawable.ic_tab_settings_selected,
                        R.drawable.ic_tab_settings_unselected
                    )
                )
                _listMenuItem.value = menuItems
            }
        }
    }

    fun getListMenuItem(): StateFlow<ArrayList<MenuModel>> {
        return _listMenuItem
    }

    /**
     * Matching ignores case, and a null or unknown alias falls to the generic league icons. For
     * example, "PPL" shares the efl drawables and "psl" shares the pvl ones.
     */
    private fun getResourceImageByAlias(alias: String?, isSelected: Boolean): Int {
        return when (alias?.lowercase()) {
            "live" -> if (isSelected) R.drawable.ic_tab_livetv_selected else R.drawable.ic_tab_livetv_unselected
            "home" -> if (isSelected) R.drawable.ic_tab_home_selected else R.drawable.ic_tab_home_unselected
            "movies and series", "movies & series" -> if (isSelected)
                R.drawable.ic_tab_movies_selected else R.drawable.ic_tab_movies_unselected
            "free zone" ->
                if (isSelected) R.drawable.ic_freezone_selected else R.drawable.ic_freezone_unselected
            "uaap" -> if (isSelected) R.drawable.ic_uaap_selected else R.drawable.ic_uaap
            "fiba" -> if (isSelected) R.drawable.ic_fiba_selected else R.drawable.ic_fiba
            "pvl" -> if (isSelected) R.drawable.ic_pvl_selected else R.drawable.ic_pvl
            "pba" -> if (isSelected) R.drawable.ic_pba_selected else R.drawable.ic_pba
            "mpbl" -> if (isSelected) R.drawable.ic_mpbl_selected else R.drawable.ic_mpbl
            "efl" -> if (isSelected) R.drawable.ic_efl_selected else R.drawable.ic_efl_unselected
            "ppl" -> if (isSelected) R.drawable.ic_efl_selected else R.drawable.ic_efl_unselected
            "nba" -> if (isSelected) R.drawable.ic_nba_selected else R.drawable.nba_un_selected
            "nfl" -> if (isSelected) R.drawable.ic_nfl_selected else R.drawable.ic_nfl_unselected
            "psl" -> if (isSelected) R.drawable.ic_pvl_selected else R.drawable.ic_pvl
            else -> if (isSelected) R.drawable.ic_other_leagues_selected else R.drawable.ic_other_leagues
        }
    }

    /**
     * Read by addMenuItems to decide on the settings entry and written by setSelectedProfile; it
     * is not thread-confined, because addMenuItems reads it on coroutineDispatcher.
     */
    private var _profileSelected: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage? = null

    fun get_profileSelected(): EvergenGetContactResponse.GetContactResponseMessage.ContactMessage? {
        return _profileSelected
    }

    fun set_profileSelected(_profileSelected: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        this._profileSelected = _profileSelected
    }

    /**
     * Stores the profile first, then reads the current list after a 200 ms delay. A null profile
     * removes the settings entry; a non-null profile removes the login entry and ensures settings
     * is present.
     */
    fun setSelectedProfile(
        profileSelected: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?,
        dataChanged: (() -> Unit)
    ) {
        viewModelScope.launch {
            set_profileSelected(profileSelected)
            delay(200)
            val loginItem = _listMenuItem.value.firstOrNull { it.alias == "login" }
            val settingsItem = _listMenuItem.value.firstOrNull { it.alias == "settings" }

            if (profileSelected == null) {
                // A new list is built so that the StateFlow emits; if no settings entry exists,
                // nothing is assigned.
                val menuItems = ArrayList<MenuModel>()
                if (settingsItem != null) {
                    menuItems.addAll(_listMenuItem.value)
                    menuItems.remove(settingsItem)
                    _listMenuItem.value = menuItems
                }
                return@launch
            }
            if (loginItem != null) {
                // Removes in place, so no StateFlow emission follows; dataChanged is the only
                // signal that this entry is gone.
                _listMenuItem.value.remove(loginItem)
                dataChanged()
            }

            val menuItems = ArrayList<MenuModel>()
            // Adds settings only when it is missing, so repeated calls with a profile do not
            // duplicate it.
            if (settingsItem == null) {
                menuItems.addAll(_listMenuItem.value)
                val settingsText = getLocalizedText("menu.settings")
                menuItems.add(
                    MenuModel(
                        "static", "", settingsText, "settings", R.drawable.ic_tab_settings_selected,
                        R.drawable.ic_tab_settings_unselected
                    )
                )
                _listMenuItem.value = menuItems
            }

        }
    }


    /**
     * Sets the value directly, so it must be called on the main thread.
     */
    fun selectItem(position: Int) {
        _selectedPosition.value = position
    }

    private var _previousScreenName: String? = null

    fun getNavigateToSubscribeFragment(): SharedFlow<Boolean> {
        return _navigateToSubscribeFragment
    }
    fun getNavigateToUpdateFragment(): SharedFlow<Boolean> {
        return _navigateToUpdateFragment
    }

    fun getShowLocaleInfoDialog(): SharedFlow<Boolean> {
        return _showLocaleInfoDialog
    }

    /**
     * collectLatest cancels the inner region collection whenever the token flow emits again. Each
     * region emission triggers one event: the locale dialog if the flag is true. Otherwise it
     * triggers the update screen only when subscribed, not cancelled and showUpdateBtn is true,
     * and the subscribe screen in every other case.
     */
    fun onSubscribeClick(hasSubscription: Boolean = false, showUpdateBtn: Boolean = false, isSubscriptionCancel: Boolean = false) {
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collectLatest { hasEvergenAccessToken ->
                if (hasEvergenAccessToken) {
                    isShowRegionInformationUseCase.execute().collectLatest {
                        if (it) {
                            _showLocaleInfoDialog.emit(true)
                        } else {
                            if(hasSubscription){
                                if(isSubscriptionCancel){
                                    _navigateToSubscribeFragment.emit(true)
                                }else{
                                    if(showUpdateBtn) _navigateToUpdateFragment.emit(true) else _navigateToSubscribeFragment.emit(true)
                                }
                            } else {
                                _navigateToSubscribeFragment.emit(true)
                            }
                        }
                    }
                } else {
                    // Without an access token, the region check is skipped and the subscribe
                    // screen is always requested.
                    _navigateToSubscribeFragment.emit(true)
                }
            }
        }
    }

    fun getPreviousScreenName(): String? {
        return _previousScreenName
    }

    /**
     * Overwrites the stored name and accepts null; nothing else in this class reads or resets it.
     */
    fun putPreviousScreenName(alias: String?) {
        _previousScreenName = alias
    }
}
