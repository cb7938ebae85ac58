/*
 * Lets a subscription dialog ask its host to open the subscription screen.
 */
package tv.garrorel.app.presentation.subscription.dialog

interface ISubscriptionDialogNavigation {
    fun goToSubscription()
}
