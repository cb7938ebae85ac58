/*
 * Where the home feed sends what concerns the whole screen: content to load, errors, closing, products.
 */
package jp

import bn.SdkError
import com.miriria.domain.entities.feed.Product
import kk.ErrorSource

interface FeedNavigator {
    fun loadContent(refresh: Boolean)
    fun onBusinessNotFound()
    fun onAccountDeactivated()
    fun showErrorView(message: String, error: SdkError)
    fun onApiError(source: ErrorSource, error: Throwable)
    fun onCloseFeed()
    fun onProductClick(product: Product, position: Int)
}
