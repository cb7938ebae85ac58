/*
 * Declares the navigation callbacks the subscription screens call to move between payment steps,
 * leave for sign-in or home, or return to the plan list.
 */
package tv.garrorel.app.presentation.subscription

import tv.garrorel.app.network.model.EvergenProductsResponse

interface PayNavManager {
    fun backToSubscription()
    fun goToUpiFragment(product: EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?)
    fun goToUpiMobileFragment(transactionID:String)
    fun showSuccessFragment()
    fun showFailFragment()
    fun goToSignIn()
    fun showAwaitFragment(transactionID: String?)
    fun goToHome()
}
