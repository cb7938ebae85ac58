/*
 * Runs the main TV screen, which holds a navigation menu fragment in navFragment and swaps content
 * fragments in main_browse_fragment when the user picks a menu item, selects a card, follows a
 * deep link, presses Back or returns from another activity. setUpActivityUI waits for store-front
 * data before createView does anything. createView either builds the signed-in dashboard and wires
 * its LiveData and Flow observers, or opens the QR sign-in fragment. Content fragments are told
 * apart by their transaction tags, and pageId, onBackPressed and goToDashBoard all branch on those
 * tags, so the tags passed to replace must stay in step with those checks. navMenuToggle opens and
 * closes the menu and moves focus between the two containers.
 */
package tv.garrorel.app.presentation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityMainBinding
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.action.ACTION_GO_TO_QR
import tv.garrorel.app.presentation.action.ActionActivity
import tv.garrorel.app.presentation.action.ActionFragment
import tv.garrorel.app.presentation.amazon.receiver.FireTVLauncherEventsReceiver
import tv.garrorel.app.presentation.appupdate.AppUpdateDialogFragment
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.base.isConnected
import tv.garrorel.app.presentation.browse.presentation.DashFragment
import tv.garrorel.app.presentation.browse.presentation.DashboardViewModel
import tv.garrorel.app.presentation.browse.presentation.SelectedMenuItem
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.deeplink.IDeeplinkManager
import tv.garrorel.app.presentation.details.DetailsActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.exit.ExitDialogFragment
import tv.garrorel.app.presentation.exit.ExitDialogViewModel
import tv.garrorel.app.presentation.menu.FragmentChangeListener
import tv.garrorel.app.presentation.menu.GetSelectedMenuItemPosition
import tv.garrorel.app.presentation.menu.NavigationMenuCallback
import tv.garrorel.app.presentation.menu.NavigationStateListener
import tv.garrorel.app.presentation.menu.presentation.NavigationMenu
import tv.garrorel.app.presentation.menu.presentation.NavigationMenuViewModel
import tv.garrorel.app.presentation.movie.MovieFragment
import tv.garrorel.app.presentation.movie.MovieViewModel
import tv.garrorel.app.presentation.parent.IParentDialog
import tv.garrorel.app.presentation.parent.ParentActivity
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.search.SearchActivity
import tv.garrorel.app.presentation.setting.SettingFragment
import tv.garrorel.app.presentation.setting.SettingViewModel
import tv.garrorel.app.presentation.setting.items.fragments.LogoutDialogFragment
import tv.garrorel.app.presentation.signIn.QRFragment
import tv.garrorel.app.presentation.splash.SplashActivity
import tv.garrorel.app.presentation.splash.SplashViewModel
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.upgrade.UpgradeActivity
import tv.garrorel.app.presentation.utils.QPUtils
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.watchList.NotLoggedFragment
import tv.garrorel.app.presentation.watchList.WatchListFragment

/**
 * Implements the menu, card, hero, navigation and dialog callback interfaces so the menu fragment
 * and content fragments can call back into this activity; the override methods below are those
 * entry points.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(
    ActivityMainBinding::inflate
),
    NavigationStateListener,
    FragmentChangeListener,
    NavigationMenuCallback,
    CardSelector,
    INavigation,
    IParentDialog,
    HeroCarousalSelector,
    INavSetting,
    GetSelectedMenuItemPosition
{
    // ViewModels and Dependencies
    private val dashboardViewModel: DashboardViewModel by viewModel()
    // Shared user state. A null selectedProfile is read as "no profile" by the "my videos" and
    // "login" menu branches, and lastCDPResourceDomainModel keeps a resource returned by a login
    // request until the QR screen finishes.
    val viewModelUser: UserManagementViewModel by viewModel()
    private val exitDialogViewModel: ExitDialogViewModel by viewModel()
    val iDeeplinkManager: IDeeplinkManager by inject()
    // Created once when the activity is constructed, with this activity as its callback.
    // createView commits this same instance each time it runs, so the menu keeps its state between
    // rebuilds.
    private val navMenuFragment = NavigationMenu.newInstance(this)
    val viewModelNavigationMenu: NavigationMenuViewModel by viewModel()
    private val splashViewModel: SplashViewModel by viewModel()
    private var job1: Job? = null
    private var job2: Job? = null
    private var job3: Job? = null
    private var job4: Job? = null
    // Holds the debounced menu deep-link collector from deepLinksManage; onPause cancels it and
    // onResume does not restart it.
    private var menuDeepLinkJob: Job? = null
    // Only the latest card-to-play launch is kept here, and onPause cancels it.
    private var cardToPlayDeepLinkJob: Job? = null
    var deepLinkBundle: Bundle? = null
    val newRelicUtil: INewRelicUtil by inject()
    private  val iClevertap: IClevertap by inject()

    // These two flags flip together in onResume and onPause. Both checks must pass before a
    // register or unregister, so the receiver is registered at most once per resume and
    // unregistered at most once per pause.
    private var isFireTVEventsLauncherReceiverRegistered = false
    private var isFireTVEventsLauncherReceiverUnregistered = true

    private val fireTVLauncherEventsReceiver: FireTVLauncherEventsReceiver by inject()

    private val movieViewModel: MovieViewModel by viewModel()
    private val settingViewModel: SettingViewModel by viewModel()

    // A single dialog instance, shown by the showLogoutDialog observer and dismissed by the
    // errorLogoutDialog and logoutInvalidSession observers.
    private val logoutDialogFragment = LogoutDialogFragment()

    private val iConvivaUtil: IConvivaUtil by inject()

    // True when the launching intent has ACTION_VIEW, otherwise null. It becomes null again once a
    // collection deep link has been handled. While it is true, Back on the QR screen opens the
    // dashboard instead of the exit dialog, Back on the dashboard finishes the task, and
    // goToDashBoard runs the deep links again.
    var isDeepLinkData: Boolean? = null


    // Handles the result of DetailsActivity and ActionActivity. Only RESULT_OK is acted on. The
    // checks run in priority order: a returned login resource, then the subscription flag, then
    // the logout flag, then the QR flag.
    private val registerForActivityDetailResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The login resource is read once to test that it is present and again to use it.
                // Any non-null resource wins over the boolean flags below.
                if (result.data?.getParcelableExtra<ResourceDomainModel>(
                        "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN"
                    ) != null
                ) {
                    val resourceDomainModel: ResourceDomainModel? =
                        result.data?.getParcelableExtra(
                            "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN"
                        )
                    // The resource is saved before the QR screen opens. The tag "SUBSCRIPTION_QR"
                    // makes Back from that screen go to the dashboard rather than to the exit
                    // dialog.
                    viewModelUser.lastCDPResourceDomainModel = resourceDomainModel
                    goToQrFragment("SUBSCRIPTION_QR") // go to qr
                } else if (result.data?.getBooleanExtra(
                        "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION",
                        false
                    ) == true
                ) {
                    navigateToSubscription()
                } else if (result.data?.getBooleanExtra(
                        "tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN",
                        false
                    ) == true
                ) {
                    goToQrFragment()
                } else if (result.data?.getBooleanExtra(ACTION_GO_TO_QR, false) == true) {
                    goToQrFragment()
                }
            }
        }

    // Result of the parent PIN screen. The resource is only played when the result is RESULT_OK
    // and the resource extra is present; in any other case nothing happens.
    private val registerForParentDialogActivityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resourceDomainModel =
                    result.data?.getParcelableExtra<ResourceDomainModel>(
                        "tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel"
                    )
                resourceDomainModel?.let {
                    // pageId is read at this point, so the event carries the label of whichever
                    // content fragment is showing when the PIN screen returns.
                    newRelicUtil.playBackRelicEvent(it, pageId)
                    // Playback resumes from the resource's offsetPosition and is given the
                    // application context instead of the activity.
                    startActivity(
                        PlayerActivity.newInstance(
                            applicationContext,
                            it,
                            false,
                            it.offsetPosition,
                        )
                    )
                }
            }
        }

    // Cancels the deep-link coroutines and unregisters the launcher receiver. Because onResume
    // never relaunches these jobs, a deep link that has not resolved before a pause is dropped
    // unless deepLinksManage is called again, for example from goToDashBoard.
    override fun onPause() {
        super.onPause()
        job1?.cancel()
        job2?.cancel()
        job3?.cancel()
        job4?.cancel()
        menuDeepLinkJob?.cancel()
        cardToPlayDeepLinkJob?.cancel()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is caught here, and in that case the flags stay as they were.
        try {
            if (QPUtils.isFireTV() && isFireTVEventsLauncherReceiverRegistered && !isFireTVEventsLauncherReceiverUnregistered) {
                unregisterReceiver(fireTVLauncherEventsReceiver)
                isFireTVEventsLauncherReceiverUnregistered = true
                isFireTVEventsLauncherReceiverRegistered = false
            }
        } catch (e: IllegalArgumentException) {

        }
    }

    // The receiver work and the connectivity check run before super.onResume. If the device is
    // offline, the menu is closed and the error fragment replaces the content on every resume.
    override fun onResume() {
        if (QPUtils.isFireTV()) {
            if (!isFireTVEventsLauncherReceiverRegistered && isFireTVEventsLauncherReceiverUnregistered) {
                // The receiver is registered only on Fire TV and listens for the single
                // "com.amazon.device.REQUEST_CAPABILITIES" action.
                registerReceiver(
                    fireTVLauncherEventsReceiver,
                    IntentFilter("com.amazon.device.REQUEST_CAPABILITIES")
                )
                isFireTVEventsLauncherReceiverUnregistered = false
                isFireTVEventsLauncherReceiverRegistered = true
            }
        }
        if(!isConnected(this)){
            navMenuToggle(false)
            showErrorFragment()
        }
        super.onResume()
    }

    // Decides whether this launch is a deep link, then waits on store-front data. A true emission
    // builds the view once the lifecycle is at least CREATED. A false emission closes the task and
    // restarts SplashActivity. Each true emission calls createView again.
    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        if (data.action == Intent.ACTION_VIEW) isDeepLinkData = true
        viewModelNavigationMenu.loadStoreFrontData().observe(this, Observer { it ->
            lifecycleScope.launchWhenCreated {
                if (it) {
                    createView()
                } else {
                    finishAffinity()
                    startActivity(Intent(this@MainActivity, SplashActivity::class.java))
                }
            }
        })

    }

     // Delegates to the menu fragment. This is the same test onBackPressed and onKeyDown use to
     // tell whether the menu is open.
     fun isDrawerClosed(): Boolean{
        return navMenuFragment.isClosed()
    }

    // Builds the screen for the current login state. commitNow attaches the menu fragment at once,
    // because navMenuToggle and onBackPressed depend on its view. onBackPressed ignores Back while
    // that view is null.
    fun createView(){

        supportFragmentManager.beginTransaction()
            .replace(binding!!.navFragment.id, navMenuFragment)
            .commitNow()
        // Signed-in path: refresh credentials, sync entitlements and catalog, show the dashboard,
        // handle any deep link, then subscribe to the error, session, exit, profile and logout
        // streams. Calling createView again, as goToDashBoard does after sign-in, adds a further
        // set of these observers.
        if (dashboardViewModel.isLoggedin()) {
            // Refreshed tokens and user details
            viewModelUser.refreshEvergenTokenAndGetCredential()
            dashboardViewModel.syncVodEntitlements()

            dashboardViewModel.syncVodCatalog()

            // Replaced without a tag, so this first dashboard has a null tag. onBackPressed treats
            // a null tag the same as the dashboard tag.
            supportFragmentManager.beginTransaction().replace(
                R.id.main_browse_fragment,
                DashFragment()
            ).commit()

           dashboardViewModel.silentDeviceRegister(applicationContext)
            // Deep links are handled only on the signed-in path; the QR path does not call
            // deepLinksManage.
            if (isDeepLinkData == true) deepLinksManage(intent)

            // After a 300 ms pause once the activity is resumed, the menu is collapsed so focus
            // starts in the content area.
            lifecycleScope.launchWhenResumed {
                delay(300L)
                navMenuToggle(false)
            }
            dashboardViewModel.error.observe(this){
                it?.let {
                    showErrorFragment()
                }
            }
            lifecycleScope.launchWhenResumed {
                // Any value emitted by apiErrorCode replaces the content with the error fragment;
                // the code itself is not checked here.
                dashboardViewModel.apiErrorCode.flowWithLifecycle(lifecycle).collectLatest {
                    showErrorFragment()
                }
            }

            viewModelUser.error.observe(this){
                it?.let {
                    showErrorFragment()
                }
            }
            // An invalid session clears the account data and opens the sign-in screen.
            viewModelUser.invalidSessionError.observe(this){
                it?.let {
                    viewModelUser.resetAccouintinfo()
                    goToQrFragment()
                }
            }

            // Only a true value exits; the relic data is reset before finishAffinity closes the
            // task.
            exitDialogViewModel.exitFromApp.observe(this) {
                if (it) {
                    dashboardViewModel.resetNewrelicData()
                    finishAffinity()
                }
            }
            // Profile changes from the user view model are forwarded to the settings view model,
            // so the settings screen is updated even when it is not open.
            viewModelUser.accountProfile.observe(this){
                it?.let {
                    settingViewModel.accountProfileInfo(it)
                }
            }

            viewModelUser.selectedProfile.observe(this){
                it?.let {
                    settingViewModel.selectProfile(it)
                }
            }

            // Each true emission shows the shared logout dialog, tagged with its class name.
            settingViewModel.showLogoutDialog.observe(this) {
                if (it){
                    logoutDialogFragment.show(
                        supportFragmentManager,
                        LogoutDialogFragment::class.java.simpleName
                    )
                }
            }
            settingViewModel.errorLogoutDialog.observe(this){
                if (it==true){
                    logoutDialogFragment.dismiss()
                }
            }

            // On an invalid session during logout, the account is reset, the QR screen opens
            // through logout(), and the dialog is dismissed.
            settingViewModel.logoutInvalidSession.observe(this){
                it?.let {
                    viewModelUser.resetAccouintinfo()
                    logout()
                    logoutDialogFragment.dismiss()
                }
            }

            // The update check starts last, after all observers are in place.
            checkForNewAppUpdate()
        } else {
            // Go to TV pairing screen
            if (SplashActivity.isAppStart) {
                dashboardViewModel.triggerAppStart()
            }
            goToQrFragment()
        }
    }
    // Decides whether to show the update dialog. A forced update shows it on every check. An
    // optional update shows it at most once in 24 hours. For example, if it was last shown 10
    // hours ago, 10 < 24 means return without showing. A stored time of 0 means it was never
    // shown, so it is shown. The new timestamp is saved before the dialog appears.
    private fun checkForNewAppUpdate() = lifecycleScope.launch {
        val forceUpdateRequired = dashboardViewModel.forceUpgradeEnabled()
        if (dashboardViewModel.canShowAppUpgrade()) {
            val latestVersionCode = dashboardViewModel.getLatestAppVersion()
            if (latestVersionCode > 100035) {
                // Time (in milliseconds) since the update dialog was last shown
                val appUpdateLastShown = dashboardViewModel.getAppUpdateLastShown()
                val appUpdateShownWaitTime
                        = System.currentTimeMillis() - appUpdateLastShown
                if (!forceUpdateRequired && appUpdateLastShown > 0
                    && TimeUnit.MILLISECONDS.toHours(appUpdateShownWaitTime) < 24
                ) {
                    return@launch
                } else {
                    dashboardViewModel
                        .setAppUpdateLastShown(System.currentTimeMillis())
                }

                // The first callback opens the store listing through the market scheme. If no
                // activity handles that scheme, it falls back to the web URL. On a forced update,
                // both callbacks close the task.
                AppUpdateDialogFragment(forceUpdateRequired, {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$packageName")
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                            )
                        )
                    }
                    if (forceUpdateRequired) finishAffinity()
                }, {
                    if (forceUpdateRequired) finishAffinity()
                }).show(supportFragmentManager, AppUpdateDialogFragment::class.java.simpleName)
            }
        }
    }

    // Menu deep links wait for the item list to settle. debounce(1000 ms) with collectLatest
    // resolves only the latest list after a second without changes. The job is kept in menuDeepLinkJob so
    // onPause cancels it.
    private fun deepLinksManage(intent: Intent){
        menuDeepLinkJob = lifecycleScope.launchWhenResumed {
            viewModelNavigationMenu.getListMenuItem()
                .debounce { 1000L }
                .collectLatest { menuItems ->
                    // for first menu selection on deeplink start
                    DeepLinksManageHandler(this@MainActivity, intent)(menuItems)
                }
        }

        // The card, card-to-play and collection resolvers are called one after another in a single
        // coroutine, and each one handles its own callback.
        lifecycleScope.launchWhenResumed {
            // cardSelect is launched again under launchWhenResumed, so it only runs while the
            // activity is resumed. A non-success result, or success with null data, is ignored.
            iDeeplinkManager.cardDeeplinkResolver(intent) { result ->
                lifecycleScope.launchWhenResumed {
                    if (result is NetworkResult.Success) {
                        result.data?.let { cardSelect(it) }
                    }
                }
            }
            // Same as the card resolver, except that startPlayDeepLink is true. That flag goes to
            // DetailsActivity as "deep_link_play".
            iDeeplinkManager.cardToPlayDeeplinkResolver(intent){ result ->
                cardToPlayDeepLinkJob = lifecycleScope.launchWhenResumed {
                        if (result is NetworkResult.Success) {
                            result.data?.let { cardSelect(it, true) }
                        }
                    }
            }
            // Builds a synthetic resource with style "view_all" so that cardSelect takes its
            // view_all branch and opens ActionActivity. cardSelect reads isDeepLinkData before it
            // is cleared here, so ActionActivity still receives "deep_link" = true.
            iDeeplinkManager.collectionDeeplinkResolver(intent) { id, title ->
                cardSelect(ResourceDomainModel().apply {
                    style = "view_all"
                    cardType = "carousel"
                    this.title = title
                })
                isDeepLinkData = null
            }
        }

    }

    // Handles a menu selection. When offline, it shows the error fragment instead. Otherwise it
    // queues one pop per back-stack entry, records the selection so cardSelect can stamp
    // store-front and tab ids onto cards, and branches on the alias.
    override fun switchFragment(menuItem: MenuModel) {
        if(!isConnected(this)){
            navMenuToggle(false)
            showErrorFragment()
        } else {
            supportFragmentManager.run {
                // popBackStack is asynchronous; this loop queues one pop for each entry counted at
                // this moment.
                for (i in 0 until backStackEntryCount) {
                    popBackStack()
                }
            }
            SelectedMenuItem.setSelectedMenu(menuItem)
            // The alias must match one of these lowercase strings exactly. Any other alias falls
            // to else, and opens a MovieFragment only if it has a store-front id.
            when (menuItem.alias) {
                "movies and series" -> {
                    // The four store-front aliases and the else branch share one pattern: clear
                    // movie page data, open a MovieFragment with the item's sfid and tid under its
                    // class-name tag, close the menu, and record the page view.
                    movieViewModel.clearPageData()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.main_browse_fragment, MovieFragment().apply {
                            arguments = bundleOf(
                                "sfid" to menuItem.sfid,
                                "tid" to menuItem.tid
                            )
                        }, MovieFragment::class.java.simpleName)
                        .commit()
                    navMenuToggle(false)
                    newRelicUtil.storeFrontRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }
                "movies & series" -> {
                    movieViewModel.clearPageData()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.main_browse_fragment, MovieFragment().apply {
                            arguments = bundleOf(
                                "sfid" to menuItem.sfid,
                                "tid" to menuItem.tid
                            )
                        }, MovieFragment::class.java.simpleName)
                        .commit()
                    navMenuToggle(false)
                    newRelicUtil.storeFrontRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }
                "sports" -> {
                    movieViewModel.clearPageData()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.main_browse_fragment, MovieFragment().apply {
                            arguments = bundleOf(
                                "sfid" to menuItem.sfid,
                                "tid" to menuItem.tid
                            )
                        }, MovieFragment::class.java.simpleName)
                        .commit()
                    navMenuToggle(false)
                    newRelicUtil.storeFrontRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName()!!,
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }
                "live" -> {
                    movieViewModel.clearPageData()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.main_browse_fragment, MovieFragment().apply {
                            arguments = bundleOf(
                                "sfid" to menuItem.sfid,
                                "tid" to menuItem.tid
                            )
                        }, MovieFragment::class.java.simpleName)
                        .commit()
                    navMenuToggle(false)
                    newRelicUtil.storeFrontRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                "my videos" -> {
                    // A selected profile opens the watch list; with no profile, NotLoggedFragment
                    // opens instead. pageId gives both the same label.
                    if (viewModelUser.selectedProfile.value != null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.main_browse_fragment,
                            WatchListFragment.newInstance(this),
                            "my videos"
                        ).commit()
                        navMenuToggle(false)
                    } else {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.main_browse_fragment,
                                NotLoggedFragment(),
                                "NotLoggedFragment"
                            ).commit()
                        navMenuToggle(false)
                    }

                    newRelicUtil.storeFrontStaticTabRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name,
                        menuItem.name,
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                "settings" -> {
                    supportFragmentManager.beginTransaction().replace(
                        R.id.main_browse_fragment,
                        SettingFragment(),
                        SettingFragment::class.java.simpleName
                    ).commit()
                    navMenuToggle(false)
                    // Pushes the current profile and any pending manage-profile value into the
                    // settings view model before the fragment reads them, and calls
                    // addProfile(false).
                    settingViewModel.selectProfile(viewModelUser.selectedProfile.value)

                    viewModelUser.manageProfile.value?.let {
                        settingViewModel.onManageProfile(it)
                    }

                    viewModelUser.addProfile(false)
                    newRelicUtil.storeFrontStaticTabRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name,
                        menuItem.name,
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                "home" -> {
                    supportFragmentManager.beginTransaction().replace(
                        R.id.main_browse_fragment, DashFragment::class.java, null,
                        DashFragment::class.java.simpleName
                    ).commit()
                    navMenuToggle(false)
                    newRelicUtil.storeFrontRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                "subscribe" -> {
                    // Opens a dialog over the current content and does not replace the fragment or
                    // send relic or page-view events.
                    navMenuToggle(false)
                    SubscriptionInfoDialogFragment().show(
                        supportFragmentManager,
                        SubscriptionInfoDialogFragment::class.java.simpleName
                    )
                }

                "login" -> {
                    // The QR screen opens only when no profile is selected, but the page events
                    // below are recorded either way.
                    if (viewModelUser.selectedProfile.value == null) {
                        goToQrFragment()
                        pageId?.let {
                        }
                    }
                    newRelicUtil.storeFrontStaticTabRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        "login",
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                "search" -> {
                    navMenuToggle(false)
                    val intent = Intent(this, SearchActivity::class.java)
                    // Search runs as a separate activity, and registerForActivitySearchResult
                    // handles what it returns.
                    registerForActivitySearchResult.launch(intent)
                    newRelicUtil.storeFrontStaticTabRelicEvent(
                        viewModelNavigationMenu.getPreviousScreenName(),
                        menuItem.name,
                        menuItem.name
                    )
                    iClevertap.onPageView(null, menuItem.name)
                }

                else -> {
                    // The menu is closed even when the item has no sfid and no fragment is opened.
                    if (!menuItem.sfid.isNullOrEmpty()) {
                        movieViewModel.clearPageData()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.main_browse_fragment, MovieFragment().apply {
                                arguments = bundleOf(
                                    "sfid" to menuItem.sfid,
                                    "tid" to menuItem.tid
                                )
                            }, MovieFragment::class.java.simpleName)
                            .commit()
                        newRelicUtil.storeFrontRelicEvent(
                            viewModelNavigationMenu.getPreviousScreenName(),
                            menuItem.name
                        )
                        iClevertap.onPageView(null, menuItem.name)
                    }
                    navMenuToggle(false)
                }
            }
        }
    }

    // A null tag becomes "QR". The tag decides what Back does: "QR" leads to the exit dialog,
    // "SUBSCRIPTION_QR" to the dashboard. The menu is closed and then hidden.
    override fun goToQrFragment(tag: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_browse_fragment,
            QRFragment(),
            tag ?: "QR"
        ).commit()
        navMenuToggle(false)
        binding?.navFragment?.isVisible = false
    }

    // Returns to the dashboard from anywhere. It runs deep links again if the flag is still true,
    // queues pops for the back stack, highlights the home tab, replaces the content and shows the
    // menu again.
    override fun goToDashBoard() {
        if (isDeepLinkData == true)
        deepLinksManage(intent)
        supportFragmentManager.run {
            for (i in 0 until backStackEntryCount) {
                popBackStack()
            }
        }
        navMenuFragment.highlightHomeTab()
        supportFragmentManager.beginTransaction().replace(
            R.id.main_browse_fragment,
            DashFragment::class.java, null, DashFragment::class.java.simpleName
        ).commit()
        binding?.navFragment?.isVisible = true
        navMenuToggle(false)

        // commit() runs later, so this can still find the sign-in fragment that is being replaced.
        // In that case, the view is rebuilt the first time credentials report updated, and the flag
        // is reset first.
        supportFragmentManager.findFragmentById(R.id.main_browse_fragment)?.let {fragment ->
            if (fragment.tag == "QR" || fragment.tag == "SUBSCRIPTION_QR") {
                viewModelUser.isCredentialsUpdated.observe(this) {
                    if (it) {
                        viewModelUser.resetCredentialsUpdatedLiveData()
                        viewModelUser.isCredentialsUpdated.removeObservers(this)
                        lifecycleScope.launchWhenResumed {
                            createView()
                        }
                    }
                }
            }
        }
    }

    // Moves focus when the menu expands or collapses. Expanding only clears focus from the
    // content, while collapsing also gives the content focus.
    override fun onStateChanged(
        expanded: Boolean,
        lastSelected: String?
    ) {
        if (expanded) {
            binding?.mainBrowseFragment?.clearFocus()
        } else {
            binding!!.navFragment.clearFocus()
            binding!!.mainBrowseFragment.requestFocus()
        }
    }

    // Opens or collapses the menu. While an ActionFragment is shown (pageId "Action"), the
    // dashboard and movie view models are not told. Any exception, such as a null binding, is
    // printed and swallowed.
    override fun navMenuToggle(toShow: Boolean) {
        try {
            if (toShow) {
                if(pageId != "Action") {
                    dashboardViewModel.openNavMenu()
                    movieViewModel.openNavMenu()
                }
                binding!!.navFragment.setBackgroundResource(R.drawable.bckg_menu_expanded)
                binding!!.mainBrowseFragment.clearFocus()
                binding!!.navFragment.requestFocus()
                navEnterAnimation()
                navMenuFragment.openNav()
                // position is the last value from getSelectedMenuPosition, starting at 1; a null
                // position skips the scroll.
                position?.let {
                    navMenuFragment.scrollToPosition(it)
                }
            } else {
                binding!!.navFragment.setBackgroundResource(R.drawable.bckg_menu)
                navMenuFragment.closeNav()
                binding!!.navFragment.clearFocus()
                binding!!.mainBrowseFragment.requestFocus()
                if(pageId != "Action") {
                    dashboardViewModel.closeNavMenu()
                    movieViewModel.closeNavMenu()
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    // Plays the slide_in_left animation on the menu container; it is only called when the menu
    // opens.
    private fun navEnterAnimation() {
        val animationNav = AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
        binding!!.navFragment.startAnimation(animationNav)
    }

    // Back handling. It is ignored before the menu view exists. An open menu is closed. When
    // offline, the exit dialog is shown. When online, the outcome depends on the tag of the
    // current content fragment, as the branches below show.
    override fun onBackPressed() {
        if(navMenuFragment.view == null){
            return
        } else if(navMenuFragment.isClosed()){
            if(!isConnected(this)){
                ExitDialogFragment().show(
                    supportFragmentManager,
                    ExitDialogFragment::class.java.simpleName
                )
            } else {
                val currentFragment = supportFragmentManager.findFragmentById(R.id.main_browse_fragment)
                currentFragment?.let { fragment ->
                    if (fragment.tag == ActionFragment::class.java.simpleName) {
                        supportFragmentManager.popBackStack() // remove action fragment
                        // show the hidden dash or movie fragment again
                        supportFragmentManager.beginTransaction().run {
                            var fragmentDash: Fragment? =
                                supportFragmentManager.findFragmentByTag(DashFragment::class.java.simpleName)
                            if (fragmentDash != null && fragmentDash.isAdded && fragmentDash.isHidden) {
                                setMaxLifecycle(fragmentDash, Lifecycle.State.RESUMED)
                                show(fragmentDash)
                            }
                            var fragmentMovie: Fragment? =
                                supportFragmentManager.findFragmentByTag(MovieFragment::class.java.simpleName)
                            if (fragmentMovie != null && fragmentMovie.isAdded && fragmentMovie.isHidden) {
                                setMaxLifecycle(fragmentMovie, Lifecycle.State.RESUMED)
                                show(fragmentMovie)
                            }
                            commit()
                        }
                        return
                    } else if (fragment.tag == "QR") {
                        // On a deep-link launch the QR screen gives way to the dashboard.
                        // Otherwise the exit dialog resets relic data before closing the task.
                        if (isDeepLinkData == true) {
                            supportFragmentManager.beginTransaction().replace(
                                R.id.main_browse_fragment, DashFragment::class.java, null,
                                DashFragment::class.java.simpleName
                            ).commit()
                            binding?.navFragment?.isVisible = true
                            navMenuToggle(false)
                        } else {
                            ExitDialogFragment {
                                newRelicUtil.reset()
                                finishAffinity()
                            }.show(
                                supportFragmentManager,
                                ExitDialogFragment::class.java.simpleName
                            )
                        }
                        return
                    } else  if(fragment.tag == "SUBSCRIPTION_QR"){
                        goToDashBoard()
                        return
                    }
                }
                // A null tag counts as the dashboard. This covers the untagged first dashboard
                // from createView and the untagged ErrorResponseFragment. Any other tagged
                // fragment, such as "settings" or MovieFragment, goes back to the dashboard.
                if (currentFragment?.tag == DashFragment::class.java.simpleName
                    || currentFragment?.tag == null) {
                    if (isDeepLinkData == true){
                        finishAffinity()
                    } else {
                        ExitDialogFragment().show(
                            supportFragmentManager,
                            ExitDialogFragment::class.java.simpleName
                        )
                    }
                } else {
                    goToDashBoard()
                }
            }
        } else{
            navMenuToggle(false)
        }
    }

    // The error fragment replaces the content without a back-stack entry, so Back from it falls
    // under onBackPressed's tag rules.
    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_browse_fragment,
            ErrorFragment(),
            ErrorFragment::class.java.simpleName
        ).commit()
    }

    // Clears the stored errors in both view models, removes the error fragment if present, and
    // then recreates the activity.
    override fun confirmActionErrorFragment() {
        dashboardViewModel.resetError()
        viewModelUser.resetError()
        val fragment = supportFragmentManager.findFragmentByTag(ErrorFragment::class.java.simpleName)
        fragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        recreate()
    }

    // Each key goes to the current content fragment first. D-pad left is consumed while the menu
    // is open, so it does not reach the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        postKeyDownEvent()
        when(keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (navMenuFragment.isAdded && !navMenuFragment.isClosed()) return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    private fun postKeyDownEvent() {

        // Only a DashFragment or MovieFragment is notified, and the key code is not passed on.
        when(val fragment = supportFragmentManager.findFragmentById(R.id.main_browse_fragment)){
            is DashFragment -> {
                fragment.onKeyDown()
            }
            is MovieFragment -> {
                fragment.onKeyDown()
            }
        }

    }
    // Opens a selected card. The first matching case wins: style "view_all", then containerType
    // "Collection", then type "channel", then type "trailer", and otherwise the details screen.
    // Before that, the card is stamped with the current menu item's sfid, tid and name when a menu
    // item has been selected.
    override fun cardSelect(resourceDomainModel: ResourceDomainModel, startPlayDeepLink: Boolean) {
        SelectedMenuItem.getSelectedMenu()?.let {
            resourceDomainModel.storeFrontId = it.sfid
            resourceDomainModel.tabId = it.tid
            resourceDomainModel.tabName = it.name
        }
        when {
            resourceDomainModel.style == "view_all" -> {
                // Each image inherits the card's imageAspectRatio before the list is sent to
                // ActionActivity.
                resourceDomainModel.i?.forEach {
                    it.imageAspectRation = resourceDomainModel.imageAspectRatio
                }
                navMenuToggle(false)
                val intent = Intent(this, ActionActivity::class.java)
                intent.putExtra("ACTION_CONTENT_LIST", resourceDomainModel.i)
                intent.putExtra("ACTION_CONTENT_TITLE", resourceDomainModel.title)
                intent.putExtra("ACTION_COLLECTION_ID", resourceDomainModel.collectionID)
                intent.putExtra("deep_link", isDeepLinkData)
                registerForActivityDetailResult.launch(intent)
                newRelicUtil.collectionDetailsRelicEvent(resourceDomainModel)
            }
            resourceDomainModel.containerType == "Collection" -> {
                // map is used only for its side effect: each container's iar is copied onto its
                // own images.
                resourceDomainModel.containers.map {
                    it.i.forEach { image ->
                        image.imageAspectRation = it.iar
                    }
                }
                navMenuToggle(false)
                val intent = Intent(this, ActionActivity::class.java)
                intent.putExtra("ACTION_RESOURCE_ID", resourceDomainModel.id)
                intent.putExtra("ACTION_CONTENT_TITLE", resourceDomainModel.localizedName)
                intent.putExtra("ACTION_COLLECTION_ID", resourceDomainModel.id)
                intent.putExtra("ACTION_CONTAINER_NAME", resourceDomainModel.containerName)
                intent.putExtra("deep_link", isDeepLinkData)
                registerForActivityDetailResult.launch(intent)
                newRelicUtil.collectionDetailsRelicEvent(resourceDomainModel)
            }
            resourceDomainModel.type == "channel" -> {
                // A signed-out user is sent to the QR screen. Otherwise the player is started from
                // inside the collect of the entitlements flow, so playback waits until that flow
                // emits.
                lifecycleScope.launch {
                    if (!dashboardViewModel.isLoggedin()) {
                        //go to qr fragment
                        goToQrFragment()
                    } else {
                        dashboardViewModel.getEvergenEntitlementsUseCase.execute().collect {
                            newRelicUtil.playBackRelicEvent(resourceDomainModel, pageId)
                            startActivity(
                                PlayerActivity.newInstance(this@MainActivity, resourceDomainModel, false)
                            )
                        }
                    }
                }
            }
            resourceDomainModel.type == "trailer" -> {
                newRelicUtil.playBackRelicEvent(resourceDomainModel, pageId)
                // A trailer starts the player at once with the third argument true, and without an
                // entitlement fetch.
                startActivity(
                    PlayerActivity.newInstance(
                        this@MainActivity,
                        resourceDomainModel,
                        true
                    )
                )
            }
            else -> {
                // Every other card opens DetailsActivity; its result comes back through
                // registerForActivityDetailResult.
                val intent = Intent(this, DetailsActivity::class.java)
                intent.putExtra("tv.garrorel.app.presentation.details.DETAIL_EXTRA_ITEM", resourceDomainModel)
                intent.putExtra("deep_link_play", startPlayDeepLink)
                registerForActivityDetailResult.launch(intent)
            }
        }
    }

    // Starts UpgradeActivity with the gold flag and then collapses the menu.
    override fun navigateToUpgrade(isGoldUpdate: Boolean) {
        val intent = Intent(this, UpgradeActivity::class.java)
        intent.putExtra("tv.garrorel.app.presentation.upgrade.GOLD", isGoldUpdate)
        startActivity(intent)
        navMenuToggle(false)
    }

    // Routes through switchFragment with a synthetic "subscribe" menu item. This means the offline
    // check applies, the back stack is popped, and SelectedMenuItem is replaced by this item.
    override fun navigateToSubscription(selectedProductId: String?) {
        switchFragment(MenuModel("", "", "Subscribe", "subscribe", null, null, selectedProductId = selectedProductId))
    }

    // The PIN screen gets the resource, and registerForParentDialogActivityResult plays it if the
    // screen returns RESULT_OK.
    override fun showParentPin(resourceDomainModel: ResourceDomainModel) {
        registerForParentDialogActivityResult.launch(
            Intent(this@MainActivity, ParentActivity::class.java).apply {
                putExtra(
                    "tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel",
                    resourceDomainModel
                )
            })
    }

    // This is the only content swap here that adds a back-stack entry, so closeErrorRespFragment
    // can pop it to show the previous fragment again.
    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment,
            ErrorResponseFragment().apply {
                arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode)
            }).addToBackStack(null).commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    // Refreshes the token and credentials, then returns to the dashboard.
    override fun cleanSession() {
        viewModelUser.refreshEvergenTokenAndGetCredential()
        goToDashBoard()
    }

    // Maps the content fragment's Kotlin class simple name to a page label, for example
    // ActionFragment gives "Action" and both watch-list fragments give "MyAha". Any other class,
    // or an empty container, gives null, and so does renaming a mapped class.
    private val pageId: String?
        get() {
            supportFragmentManager.findFragmentById(R.id.main_browse_fragment)?.let { fragment ->
                return when (fragment::class.simpleName) {
                    "SettingFragment" -> {
                        "Settings"
                    }
                    "ActionFragment" -> {
                        "Action"
                    }
                    "DashFragment" -> {
                        "Home"
                    }
                    "MovieFragment" -> {
                        "Movie"
                    }
                    "QRFragment" -> {
                        "Login"
                    }
                    "WatchListFragment" -> {
                        "MyAha"
                    }
                    "NotLoggedFragment" -> {
                        "MyAha"
                    }
                    else -> {
                        null
                    }
                }
            }
            return null
        }

    // Hero banner selection. A trailer or channel plays after the entitlements flow emits, with
    // the trailer flag false and no login check, unlike cardSelect. Any other type opens details
    // without "deep_link_play".
    override fun heroSelect(resourceDomainModel: ResourceDomainModel) {

        if (resourceDomainModel.type == "trailer" || resourceDomainModel.type == "channel") {
            lifecycleScope.launch {
            dashboardViewModel
                    .getEvergenEntitlementsUseCase.execute().collect {
                    newRelicUtil.playBackRelicEvent(resourceDomainModel, pageId)
                    startActivity(
                        PlayerActivity.newInstance(this@MainActivity, resourceDomainModel, false)
                    )
                }
            }
        } else {
            val intent = Intent(this, DetailsActivity::class.java)
            intent.putExtra("tv.garrorel.app.presentation.details.DETAIL_EXTRA_ITEM", resourceDomainModel)
            registerForActivityDetailResult.launch(intent)
        }
    }

    // Same screen change as goToQrFragment with the "QR" tag, and it also clears the account data.
    override fun logout() {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_browse_fragment,
            QRFragment(),
            "QR"
        ).commit()
        navMenuToggle(false)
        binding?.navFragment?.isVisible = false
        viewModelUser.resetAccouintinfo()

    }

    // Result of SearchActivity. Its priority order is logout first, then the login resource, then
    // subscription, and it has no QR-flag branch, unlike the details launcher.
    private val registerForActivitySearchResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data?.getBooleanExtra(
                        "tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN",
                        false
                    ) == true
                ) {
                    goToQrFragment()
                } else if (result.data?.getParcelableExtra<ResourceDomainModel>(
                        "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN"
                    ) != null
                ) {
                    val resourceDomainModel: ResourceDomainModel? =
                        result.data?.getParcelableExtra(
                            "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN"
                        )
                    viewModelUser.lastCDPResourceDomainModel = resourceDomainModel
                    goToQrFragment("SUBSCRIPTION_QR") // go to qr
                } else if (result.data?.getBooleanExtra(
                        "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION",
                        false
                    ) == true
                ) {
                    navigateToSubscription()
                }
            }
        }

    // Clears the Conviva helper state and the activity's view models before calling
    // super.onDestroy.
    override fun onDestroy() {
        iConvivaUtil.clearConviva()
        viewModelStore.clear()
        super.onDestroy()
    }
    // Last menu position reported by the menu, used by navMenuToggle when it opens the menu; it
    // starts at 1.
    private var position: Int? = 1
    // Stores the position and scrolls to it at once; a null position scrolls to 0 and is stored as
    // null, so later openings skip the scroll.
    override fun getSelectedMenuPosition(position: Int?) {
        this.position = position
        navMenuFragment.scrollToPosition(position ?: 0)
    }

}
