/*
 * Resolves a tab deep link from the intent against the navigation menu list, taking login and
 * subscription state into account. The two flow collections are nested, so a new login or
 * subscription value cancels the current resolution and runs it again with the latest pair. The
 * resolved model's bundle is stored on the activity so the target screen can read it after
 * navigation.
 */
package tv.garrorel.app.presentation

import android.content.Intent
import kotlinx.coroutines.flow.collectLatest
import tv.garrorel.app.domain.model.MenuModel

class DeepLinksManageHandler(private val activity: MainActivity, private val intent: Intent) {
    suspend operator fun invoke(arrayList: ArrayList<MenuModel>) {

        with(activity.iDeeplinkManager) {
            isUserLogged().collectLatest { isLoggedIn ->
                isUserHasSubscription().collectLatest { isSubLogged ->
                    tabDeeplinkResolver(intent, arrayList) { model ->
                        model?.let {
                            // Settings needs a logged-in user, so a guest goes to the login page
                            // first, with the bundle kept on the activity.
                            if (!isLoggedIn && it.alias == "settings") {
                                activity.deepLinkBundle = it.bundle
                                // navigate to login page
                                activity.switchFragment(
                                    MenuModel(
                                        "",
                                        "",
                                        "Login",
                                        "login",
                                        null,
                                        null,
                                    )
                                )
                            } else if (isSubLogged != true && it.alias == "settings") {
                                activity.deepLinkBundle = it.bundle
                                // navigate to subscription page
                                activity.navigateToSubscription()
                            } else if (it.alias != "subscribe") {
                                // If the alias is not in the menu, no tab changes and the bundle
                                // is not stored, but the pending deep link is still cleared.
                                arrayList.find { r -> r.alias == it.alias }
                                    ?.let { selectedItem ->
                                        val index =
                                            arrayList.indexOf(selectedItem)
                                        activity.viewModelNavigationMenu.selectItem(index)
                                        activity.deepLinkBundle = it.bundle
                                    }
                                activity.isDeepLinkData = null
                            } else {
                                activity.deepLinkBundle = it.bundle
                                activity.navigateToSubscription()
                            }
                        }
                    }
                }
            }
        }
    }
}
