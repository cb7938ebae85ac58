/*
 * Shows one content item's details inside a single fragment container, swapping between
 * DetailsFragment, ErrorFragment and ErrorResponseFragment. The item from the launch intent goes
 * into DetailsViewModel before any fragment is attached, and the activity keeps the view model's
 * network flag in step with connectivity. A non-null view model error brings up the error
 * fragment. Parental PIN, playback and subscription each run in a child activity through a result
 * launcher. Their results come back here to start the player, reload the details, or finish with a
 * flag that tells the caller to log in, go home or log out.
 */
package tv.garrorel.app.presentation.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.os.bundleOf
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityDetailsBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.base.isConnected
import tv.garrorel.app.presentation.browse.presentation.SelectedMenuItem
import tv.garrorel.app.presentation.details.presentation.DetailsFragment
import tv.garrorel.app.presentation.details.viewmodel.DetailsViewModel
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.parent.IParentDialog
import tv.garrorel.app.presentation.parent.ParentActivity
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.subscription.SubscriptionActivity
import tv.garrorel.app.presentation.subscription.dialog.ISubscriptionDialogNavigation
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class DetailsActivity :
    BaseActivity<ActivityDetailsBinding>(ActivityDetailsBinding::inflate),
    CardSelector,
    IParentDialog,
    ISubscriptionDialogNavigation {
    private val viewModel: DetailsViewModel by viewModel()

    private val newRelicUtil: INewRelicUtil by inject()

    private val clevertap: IClevertap by inject()

    override fun setUpActivityUI(
        data: Intent,
        savedInstanceState: Bundle?,
    ) {
        // The `!!` throws if the launch intent lacks DETAILS_ACTIVITY_EXTRA_ITEM, so every caller
        // must supply it, and it has to be set before openDetailsFragment below.
        viewModel.setData(
            data.getParcelableExtra(DETAILS_ACTIVITY_EXTRA_ITEM)!!,
        )
        val connectionLiveData = getConnectionLiveData()
        connectionLiveData.observe(this) { b: Boolean ->
            viewModel.isNetworkAvailable.value = b
        }
        // Seeds the current state at once, so the view model has a value before the first
        // connectivity callback arrives.
        viewModel.isNetworkAvailable.value = isConnected(this)
        // Null values, such as the one left after resetError, are ignored; any non-null error
        // replaces the details fragment.
        viewModel.error.observe(this) { error ->
            error?.run { showErrorFragment() }
        }
        openDetailsFragment()
        // A deep link can set "deep_link_play" to go straight from opening details to playback.
        if (data.getBooleanExtra("deep_link_play", false)) {
            viewModel.onPlayButtonClick()
        }
        clevertap.onPageView("", "detailsScreen")
    }

    private fun openDetailsFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.details_fragment,
                DetailsFragment(),
            ).commit()
    }

    /**
     * The tag is what confirmActionErrorFragment uses to find and remove this fragment; it is not
     * added to the back stack.
     */
    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.details_fragment,
            ErrorFragment(),
            ErrorFragment::class.simpleName,
        ).commit()
    }

    /**
     * The error is cleared before recreate(), so the view model, which is kept across the rebuild,
     * does not show the error fragment again right away.
     */
    override fun confirmActionErrorFragment() {
        viewModel.resetError()
        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.run {
            supportFragmentManager.beginTransaction().remove(this).commit()
        }
        recreate()
    }

    /**
     * Reuses this activity for another item. When a menu is selected, its store-front id, tab id
     * and name are copied onto the item, the item replaces the view model's data, and a fresh
     * DetailsFragment is shown, with playback started if asked.
     */
    override fun cardSelect(
        resourceDomainModel: ResourceDomainModel,
        startPlay: Boolean,
    ) {
        SelectedMenuItem.getSelectedMenu()?.also { it ->
            resourceDomainModel.run {
                storeFrontId = it.sfid
                tabId = it.tid
                tabName = it.name
            }
        }

        viewModel.setData(resourceDomainModel)

        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.details_fragment,
                DetailsFragment(),
            ).commit()
        if (startPlay) {
            viewModel.onPlayButtonClick()
        }
    }

    /**
     * Hands the current item back to the caller under DETAILS_ACTIVITY_ACTION_LOGIN and closes the
     * screen.
     */
    fun goToLogin() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(DETAILS_ACTIVITY_ACTION_LOGIN, viewModel._resourceDomainModel),
        )
        finish()
    }

    /**
     * Sends back the same home-return key that SubscriptionActivity uses, so the caller can handle
     * both the same way.
     */
    private fun goToHome() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("tv.garrorel.app.presentation.subscription.ACTION_HOME_RETURN", true),
        )
        finish()
    }

    override fun goToSubscription() {
        val intent =
            Intent(
                this,
                SubscriptionActivity::class.java,
            )
        registerForActivitySubscriptionResult.launch(intent)
        return
    }

    /**
     * The item goes through ParentActivity and is read back from its result under this same key.
     */
    override fun showParentPin(resourceDomainModel: ResourceDomainModel) {
        val intent =
            Intent(this, ParentActivity::class.java).apply {
                putExtra(
                    "tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel",
                    resourceDomainModel,
                )
            }
        registerForParentDialogActivityResult.launch(intent)
    }

    /**
     * Launchers are created as property initializers, so they are registered before the activity
     * starts, as the Activity Result API requires. Playback starts only on RESULT_OK with the item
     * echoed back; a cancelled PIN or a missing item leaves the screen as it is.
     */
    private val registerForParentDialogActivityResult =
        registerForActivityResult(
            StartActivityForResult(),
        ) { result: ActivityResult? ->
            if (result?.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<ResourceDomainModel?>("tv.garrorel.app.presentation.details.parentPinFragment.resourceDomainModel")
                    ?.run {
                        newRelicUtil.playBackRelicEvent(this, "DetailsPage")
                        startPlayer(this)
                    }
            }
        }

    /**
     * The subscription flag is checked before a returned item. A returned item reloads details
     * only for type "movie", "tvepisode" or "tvseries"; for example, an item of type "live" is
     * ignored.
     */
    private val registerForActivityPlayerResult =
        registerForActivityResult(
            StartActivityForResult(),
        ) { result: ActivityResult? ->
            if (result?.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            when {
                result.data?.getBooleanExtra(
                    DETAILS_ACTIVITY_ACTION_SUBSCRIPTION,
                    false,
                ) == true -> {
                    goToSubscription()
                }
                result.data?.getParcelableExtra<ResourceDomainModel?>(DETAILS_ACTIVITY_EXTRA_ITEM) != null -> {
                    result.data?.getParcelableExtra<ResourceDomainModel?>(DETAILS_ACTIVITY_EXTRA_ITEM)
                        ?.run {
                            if (type == "movie" || type == "tvepisode" || type == "tvseries") {
                                viewModel.setData(this, true)
                                openDetailsFragment()
                            }
                        }
                }
            }
        }

    /**
     * Trailer mode and resume offset are read from the item and passed to the player intent.
     */
    fun startPlayer(resourceDomainModel: ResourceDomainModel) {
        registerForActivityPlayerResult.launch(PlayerActivity.newInstance(this, resourceDomainModel, resourceDomainModel.isTrailer, resourceDomainModel.offsetPosition))
    }

    /**
     * Flags are checked in order: sign-in, then home, then logout. The first true one wins, and
     * each one ends this activity with a matching result for its own caller.
     */
    private val registerForActivitySubscriptionResult =
        registerForActivityResult(
            StartActivityForResult(),
        ) { result: ActivityResult? ->
            if (result?.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            when {
                result.data?.getBooleanExtra(
                    "tv.garrorel.app.presentation.subscription.ACTION_SIGN_IN_RETURN",
                    false,
                ) == true -> {
                    goToLogin()
                }
                result.data?.getBooleanExtra(
                    "tv.garrorel.app.presentation.subscription.ACTION_HOME_RETURN",
                    false,
                ) == true -> {
                    goToHome()
                }
                result.data?.getBooleanExtra(
                    "tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN",
                    false,
                ) == true -> {
                    cleanSession()
                }
            }
        }

    /**
     * Unlike ErrorFragment, this fragment is put on the back stack, so the popBackStack in
     * closeErrorRespFragment brings back the fragment it replaced.
     */
    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.details_fragment,
            ErrorResponseFragment().apply {
                arguments =
                    bundleOf(
                        "tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode,
                    )
            },
        ).addToBackStack(null).commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Passes the logout key on unchanged, the same key the subscription result carries, so the
     * caller up the chain sees the same signal.
     */
    override fun cleanSession() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", true),
        )
        finish()
    }
}
