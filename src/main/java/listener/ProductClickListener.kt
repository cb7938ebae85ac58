/*
 * Told when a product of a shoppable video is tapped (moduleID: its place in the list, 1 for a lone button).
 */
package listener

import com.miriria.domain.entities.feed.Product

interface ProductClickListener {
    fun onProductClicked(product: Product, moduleID: Int)
}
