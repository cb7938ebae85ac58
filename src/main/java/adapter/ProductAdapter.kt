/*
 * The products of a shoppable video, one named chip each; a tap reports the product to the listener.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.feed.Product
import listener.ProductClickListener
import res.R

class ProductAdapter(private val context: Context, private val listener: ProductClickListener) :
    RecyclerView.Adapter<ProductAdapter.Holder>() {
    /**
     * The list starts empty, so there are no rows until setProducts is called.
     */
    private var products: List<Product> = emptyList()

    /**
     * The root of item_product must itself be a TextView, because onCreateViewHolder casts the
     * inflated view to one.
     */
    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The given list is kept as it is, not copied, and every row is redrawn.
     */
    fun setProducts(products: List<Product>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false) as TextView)

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        // An empty productName falls back to callToAction, so a product with name "" shows its
        // call-to-action text instead.
        holder.name.text = product.productName.ifEmpty { product.callToAction }
        // The listener receives the product along with the row position it was bound at.
        holder.name.setOnClickListener { listener.onProductClicked(product, position) }
    }
}
