/*
 * Hosts one ActionFragment and routes the cards it reports through cardSelect. The intent extras
 * (content list, title, resource, container and collection ids, deep-link flag) are passed to the
 * fragment unchanged. View-all rows and collections open another ActionActivity for result.
 * Channels check login and entitlement before playing or showing a subscription dialog, trailers
 * play directly, and everything else opens DetailsActivity for result. A login request coming back
 * from any child is re-emitted through goToLogin, so a stack of nested screens finishes one by one
 * until it reaches the caller that handles login.
 */
package tv.garrorel.app.presentation.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityActionBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.UserManagementViewModel
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.browse.presentation.SelectedMenuItem
import tv.garrorel.app.presentation.details.DetailsActivity
import tv.garrorel.app.presentation.playback.PlayerActivity
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment
import tv.garrorel.app.presentation.utils.availableEntitlements
import tv.garrorel.app.presentation.utils.isEntitledToPlay
import tv.garrorel.app.presentation.utils.primaryButtonText
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil


/**
 * Same string as the QR flag key that goToLogin writes and the result callback reads.
 */
const val ACTION_GO_TO_QR: String = "action_go_to_qr"

class ActionActivity : BaseActivity<ActivityActionBinding>(ActivityActionBinding::inflate),
    CardSelector {
    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {

    }

    /**
     * Supplies login state, the account profile, and the entitlement and localization use cases
     * for channel checks.
     */
    val viewModel: ActionViewModel by viewModel()
    private val viewModelUser: UserManagementViewModel by viewModel()

    private val newRelicUtil: INewRelicUtil by inject()

    override fun showErrorFragment() {

    }

    override fun showErrorRespFragment(errorCode: String?) {

    }

    override fun closeErrorRespFragment() {

    }

    override fun confirmActionErrorFragment() {

    }

    override fun cleanSession() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action)
        // Extras are read untyped and forwarded as they are; a missing key just becomes a null
        // argument.
        val list = intent.extras?.get("ACTION_CONTENT_LIST")
        val title = intent.extras?.get("ACTION_CONTENT_TITLE")
        val fromDeepLink = intent.extras?.get("deep_link")
        val resourceIdFromDeepLink = intent.extras?.get("ACTION_RESOURCE_ID")
        // Only on first creation: after recreation the fragment manager restores the existing
        // ActionFragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().setReorderingAllowed(true).add(
            R.id.action_fragment,
            ActionFragment().apply {
                arguments = bundleOf(
                    "ACTION_RESOURCE_ID" to resourceIdFromDeepLink,
                    "ACTION_CONTENT_LIST" to list,
                    "ACTION_CONTENT_TITLE" to title,
                    "ACTION_CONTAINER_NAME" to intent.extras?.get("ACTION_CONTAINER_NAME"),
                    "ACTION_COLLECTION_ID" to intent.extras?.get("ACTION_COLLECTION_ID"),
                    "deep_link" to fromDeepLink
                )
            },
            ActionFragment::class.simpleName
        ).commit()

        //Save account profile if user is logged in
        if (viewModel.isLoggedin()){
            // The account profile is later read from viewModel.accountProfile when the
            // subscription dialog text is built.
            viewModel.getaccountprofile()
        }


    }

    /**
     * Maps the class name of whatever fragment sits in action_fragment to a page label for
     * playback events, e.g. ActionFragment gives "Action"; unlisted classes or an empty container
     * give null.
     */
    private fun getPageId(): String? {
        return when (this.supportFragmentManager.findFragmentById(R.id.action_fragment)?.let { it::class.simpleName }) {
            "MovieFragment" -> "Movie"
            "WatchListFragment" -> "MyAha"
            "DashFragment" -> "Home"
            "NotLoggedFragment" -> "MyAha"
            "SettingFragment" -> "Settings"
            "ActionFragment" -> "Action"
            "QRFragment" -> "Login"
            else -> null
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; every child screen is launched through it.
     */
    private val registerForActivityAction: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a result carrying a resource under the details login key or the QR flag is
                // handled; other OK results are ignored.
                if (result.data?.getParcelableExtra<ResourceDomainModel>("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN") != null) {
                    val resource =
                        result.data?.getParcelableExtra<ResourceDomainModel>("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN")
                    // Kept on the user view model before this activity finishes and passes the
                    // resource upward.
                    viewModelUser.lastCDPResourceDomainModel = resource
                    goToLogin(resource)
                } else if (result.data?.getBooleanExtra("action_go_to_qr", false) == true) {
                    goToLogin(null)
                }
            }
        }

    /**
     * First tags the model with the current menu's storefront, tab id and tab name, changing the
     * caller's object. It then picks one branch, checked in order: style, container type, type. A
     * card with style view_all and type channel therefore opens the view-all list, not playback.
     */
    override fun cardSelect(resourceDomainModel: ResourceDomainModel, startPlayDeepLink: Boolean) {
        SelectedMenuItem.getSelectedMenu()?.let {
            resourceDomainModel.storeFrontId = it.sfid
            resourceDomainModel.tabId = it.tid
            resourceDomainModel.tabName = it.name
        }
        when {
            resourceDomainModel.style == "view_all" -> {
                // Each child item takes the row's aspect ratio before the list is sent to the
                // nested screen.
                resourceDomainModel.i?.forEach { hawkeyeCMSResponseInfo ->
                    hawkeyeCMSResponseInfo.imageAspectRation =
                        resourceDomainModel.imageAspectRatio
                }
                val intent = Intent(
                    this, ActionActivity::class.java
                )
                intent.putExtra("ACTION_CONTENT_LIST", resourceDomainModel.i)
                intent.putExtra("ACTION_CONTENT_TITLE", resourceDomainModel.title)
                intent.putExtra("deep_link", startPlayDeepLink)
                registerForActivityAction.launch(intent)
                newRelicUtil.collectionDetailsRelicEvent(resourceDomainModel)
            }

            resourceDomainModel.containerType == "Collection" -> {
                resourceDomainModel.containers.map {
                    it.i
                }.flatten()
                val intent = Intent(this, ActionActivity::class.java)
                intent.putExtra(
                    "ACTION_RESOURCE_ID",
                    resourceDomainModel.id
                )
                intent.putExtra("ACTION_CONTENT_TITLE", resourceDomainModel.localizedName)
                // Falls back to the resource id, so a collection with a null collectionID and id X
                // is opened with X.
                intent.putExtra(
                    "ACTION_COLLECTION_ID", resourceDomainModel.collectionID
                        ?: resourceDomainModel.id
                )
                intent.putExtra("ACTION_CONTAINER_NAME", resourceDomainModel.containerName)
                intent.putExtra("deep_link", startPlayDeepLink)
                registerForActivityAction.launch(intent)
                newRelicUtil.collectionDetailsRelicEvent(resourceDomainModel)
            }
            resourceDomainModel.type == "channel" -> {
                lifecycleScope.launch {
                    // Login state and entitlements come from the hosted ActionFragment's view
                    // model, not this activity's.
                    val fragmentAction =
                        this@ActionActivity.supportFragmentManager.findFragmentById(R.id.action_fragment) as ActionFragment
                    if (!fragmentAction.viewModel.isLoggedin()) {
                        // Without a login, the screen closes with the QR flag instead of playing.
                        goToLogin(null)
                        return@launch
                    }
                    // Playback starts only when the account's available entitlements cover this
                    // resource.
                    if (isEntitledToPlay(
                            resourceDomainModel,
                            availableEntitlements(fragmentAction.viewModel.entitlementList.value?.accountServiceMessage),
                            viewModel.geVodEntitlementUseCase
                        )
                    ) {
                        newRelicUtil.playBackRelicEvent(resourceDomainModel, getPageId())
                        startActivity(
                            PlayerActivity.newInstance(
                                this@ActionActivity, resourceDomainModel, false
                            )
                        )
                    } else {
                        // The dialog message is the text primaryButtonText builds from the
                        // resource, entitlements and profile.
                        val text =
                            primaryButtonText(
                                resourceDomainModel,
                                0,
                                fragmentAction.viewModel.entitlementList.value?.accountServiceMessage,
                                viewModel.accountProfile.value,
                                true,
                                viewModel.geVodEntitlementUseCase,
                                viewModel.getLocalizedMessageUseCase
                            )

                        SubscriptionInfoDialogFragment(text).show(
                            supportFragmentManager,
                            SubscriptionInfoDialogFragment::class.simpleName
                        )
                    }
                }
            }

            resourceDomainModel.type == "trailer" -> {
                // Trailers skip the login and entitlement checks.
                newRelicUtil.playBackRelicEvent(resourceDomainModel, getPageId())
                startActivity(
                    PlayerActivity.newInstance(
                        this@ActionActivity, resourceDomainModel, isTrailer = true
                    )
                )
            }

            else -> {
                // Launched for result, so a login request raised in details comes back here and is
                // forwarded.
                val intent = Intent(this, DetailsActivity::class.java)
                intent.putExtra("tv.garrorel.app.presentation.details.DETAIL_EXTRA_ITEM", resourceDomainModel)
                intent.putExtra(
                    "deep_link_play",
                    startPlayDeepLink
                )
                registerForActivityAction.launch(intent)
            }
        }
    }

    /**
     * Builds the result the caller's launcher understands: null asks for the QR screen, and a
     * resource is passed under the details login key. For example, ActionActivity A opens B and B
     * opens details. When details returns a resource, B forwards it and finishes, then A does the
     * same.
     */
    private fun goToLogin(resourceDomainModel: ResourceDomainModel?) {
        val resultIntent = Intent()
        resultIntent.apply {
            if (resourceDomainModel == null) {
                putExtra("action_go_to_qr", true)
            } else {
                putExtra("tv.garrorel.app.presentation.details.DETAILS_ACTIVITY_RESULT_LOGIN", resourceDomainModel)
            }
        }
        // The result is set before finish, so the caller receives RESULT_OK with these extras.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

}
