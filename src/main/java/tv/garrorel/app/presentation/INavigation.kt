/*
 * Navigation callbacks: subscription with an optional product, QR screen with an optional tag,
 * dashboard, and upgrade.
 */
package tv.garrorel.app.presentation

interface INavigation {
    fun navigateToSubscription(selectedProductId:String?=null)

    fun goToQrFragment(tag: String? = null)

    fun goToDashBoard()

    fun navigateToUpgrade(isGoldUpdate: Boolean)
}
