/*
 * Hosts the search screen: it places a SearchFragment, watches the view model for errors and
 * selected items, and sends each selected item either to playback or to a details screen. Trailers
 * and channels go through a login and entitlement check that ends in the player, an upgrade dialog
 * for tvod items, or a subscription dialog. Other types open DetailsActivity for a result. Login,
 * subscription and logout results from details are passed up to this activity's own caller by
 * setting RESULT_OK with the same extra and finishing.
 */
package tv.garrorel.app.presentation.search

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivitySearchBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.browse.presentation.SelectedMenuItem
import tv.garrorel.app.presentation.details.DetailsActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.search.presentation.SearchFragment
import tv.garrorel.app.presentation.search.viewmodel.SearchViewModel
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogFragment
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.primaryButtonText
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLifecycleFlow
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class SearchActivity : BaseActivity<ActivitySearchBinding>(ActivitySearchBinding::inflate) {
    private val clevertap: IClevertap by inject()
    private val newRelicUtil: INewRelicUtil by inject()
    private val getVodEntitlementUseCase: GeVodEntitlementUseCase by inject()
    val viewModel: SearchViewModel by viewModel()

    /**
     * The branches are checked in order, so a login extra wins over subscription and subscription
     * wins over logout. Any result other than RESULT_OK, such as the user backing out of details,
     * is ignored.
     */
    private val registerForActivityDetailsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                if (result.data?.getParcelableExtra<ResourceDomainModel>("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN") != null) {
                    // The extra is read a second time here. The null check on the line above is
                    // what makes both !! operators hold.
                    goToLogin(result.data!!.getParcelableExtra("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN")!!)
                } else if (result.data?.getBooleanExtra(
                        "tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION",
                        false
                    ) == true
                ) {
                    goToSubscription()
                } else if (result.data?.getBooleanExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", false) == true) {
                    cleanSession()
                }
            }
        }

    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        // Any non-null error value swaps the search fragment for ErrorFragment in the same
        // container.
        viewModel.error.observe(this, {
            if (it != null) {
                showErrorFragment()
            }
        })
        // This check is to not recreate fragment when configuration changes. eg. rotation
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.search_fragment, SearchFragment())
                .commit()
        }
        clevertap.onPageView("", "searchScreen")

        /**
         * Observe what happen when user click on item
         */
        collectLifecycleFlow(viewModel.selectedItem) {
            if (it != null) {
                // The match is exact and case-sensitive, so a type of "Trailer" would open details
                // instead of the player.
                when (it.type) {
                    "trailer", "channel" -> {
                        // startPlayer is a suspend function, so it can only be called here because
                        // the collector block runs as a coroutine.
                        startPlayer(it)
                    }
                    else -> {
                        openDetails(it)
                    }
                }
            }
        }

        // The profile is only fetched for logged-in users. startPlayer returns before reading
        // accountProfile for guests, so an unset profile is never used there.
        if (viewModel.isLoggedin())
            viewModel.getaccountprofile()

    }

    private fun openDetails(searchItem: ResourceDomainModel) {
        // This mutates the passed item in place. The values are copied only when a menu selection
        // exists; otherwise the item keeps whatever it already had.
        SelectedMenuItem.getSelectedMenu()?.let {
            searchItem.storeFrontId = it.sfid
            searchItem.tabId = it.tid
            searchItem.tabName = it.name
        }
        val intent = Intent(this, DetailsActivity::class.java)
        intent.putExtra("tv.garrorel.app.presentation.details.DETAIL_EXTRA_ITEM", searchItem)
        // Launching through the registered launcher routes the details screen's result back to the
        // callback above.
        registerForActivityDetailsResult.launch(intent)
    }

    private suspend fun startPlayer(resourceDomainModel: ResourceDomainModel) {
        SelectedMenuItem.getSelectedMenu()?.let {
            resourceDomainModel.storeFrontId = it.sfid
            resourceDomainModel.tabId = it.tid
            resourceDomainModel.tabName = it.name
        }
        // Guests never reach the entitlement check. They are handed back to the caller with the
        // item under the login key.
        if (!viewModel.isLoggedin()) {
            goToLogin(resourceDomainModel)
            return
        }
        // If the entitlement list has not loaded yet, a null message is passed to
        // availableEntitlements.
        val isEntitle = isEntitledToPlay(
            resourceDomainModel,
            availableEntitlements(viewModel.entitlementList.value?.accountServiceMessage), getVodEntitlementUseCase
        )
        if (isEntitle) {
            newRelicUtil.playBackRelicEvent(resourceDomainModel, "Search")
            startActivity(
                PlayerActivity.newInstance(
                    this,
                    resourceDomainModel,
                    false
                )
            )
        } else {
            // The purchase type is compared ignoring case, so "TVOD" also gets the tvod upgrade
            // dialog.
            if (resourceDomainModel.purchaseType.equals("tvod", ignoreCase = true)) {
                UpgradeDialogFragment(tvodDialog = true)
                    .show(
                        supportFragmentManager,
                        UpgradeDialogFragment::class.java.simpleName
                    )
            } else {
                // The let block just returns the text computed by primaryButtonText, and that text
                // is what the subscription dialog receives.
                val allowedEntitlements = viewModel.let { sviewModel ->
                    val buttonText = primaryButtonText(
                        resourceDomainModel,
                        0,
                        sviewModel.entitlementList.value?.accountServiceMessage,
                        sviewModel.accountProfile.value,
                        true,
                        getVodEntitlementUseCase,
                        sviewModel.getLocalizedMessageUseCase
                    )
                    buttonText
                }
                /** call subscription dialog */
                val dialogFragment = SubscriptionInfoDialogFragment(allowedEntitlements)
                dialogFragment.show(
                    supportFragmentManager,
                    SubscriptionInfoDialogFragment::class.java.simpleName
                )
            }
        }
    }

    /**
     * The item goes back under the same key the details screen uses. A caller of this activity can
     * therefore handle login the same way for both screens.
     */
    private fun goToLogin(domainModel: ResourceDomainModel) {
        val data = Intent()
        data.putExtra("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN", domainModel)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun goToSubscription() {
        val data = Intent()
        data.putExtra("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_ACTION_SUBSCRIPTION", true)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.search_fragment,
            ErrorFragment(), ErrorFragment::class.java.simpleName
        )
            .commit()
    }

    /**
     * The error is cleared first because LiveData replays its current value to new observers.
     * Without the reset, the observer registered after recreate() would show the error again at
     * once.
     */
    override fun confirmActionErrorFragment() {
        viewModel.resetError()
        val errorFragment =
            supportFragmentManager.findFragmentByTag(ErrorFragment::class.java.simpleName)
        errorFragment?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        recreate()
    }

    override fun showErrorRespFragment(errorCode: String?) {
        // The fragment is added to the back stack so that closeErrorRespFragment's popBackStack
        // restores whatever was in the container before.
        supportFragmentManager.beginTransaction()
            .replace(R.id.search_fragment, ErrorResponseFragment().apply {
                // The error code may be null and is stored in the bundle as it is.
                arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode)
            }).addToBackStack(null).commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * This reuses the logout extra this activity receives from details, so a logout keeps
     * propagating up to the screen that opened search.
     */
    override fun cleanSession() {
        val resultIntent = Intent()
        resultIntent.putExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", true)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
