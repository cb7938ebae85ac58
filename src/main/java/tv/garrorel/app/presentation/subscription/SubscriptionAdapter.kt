/*
 * Shows one RecyclerView card per subscription product, with price, period, an optional
 * struck-through original price and a button label shared by every card. Cards are made focusable
 * and change height as focus moves. Clicking a card passes the product at the holder's current
 * adapter position to onProductClick. bind sets or clears every view it touches, so a recycled
 * holder keeps nothing from the product it showed before.
 */
package tv.garrorel.app.presentation.subscription

import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemSubscribeViewBinding
import tv.garrorel.app.network.model.EvergenProductsResponse

class SubscriptionAdapter(
    val productList: List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?>,
    val onProductClick: (EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?) -> Unit,
    val buttonName: String
) : RecyclerView.Adapter<SubscriptionAdapter.ProductViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val binding = ItemSubscribeViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Focusable even in touch mode, so the row can take focus and trigger the height change
        // set up in the holder.
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        return  ProductViewHolder(binding, onProductClick,buttonName)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(productList[position])
    }

    override fun getItemCount(): Int = productList.size

    inner class ProductViewHolder(
        val itemEpisodeViewBinding: ItemSubscribeViewBinding,
        onProductClick: (EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?) -> Unit,
        val buttonName: String
    ) : RecyclerView.ViewHolder(itemEpisodeViewBinding.root) {

        /**
         * Captured once per holder, so a recycled row can drop the gold background set for the
         * special product.
         */
        private val defaultBtnBackground = itemEpisodeViewBinding.subscribeBtn.background

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition reads the item bound at click time, not the item bound
                // when the holder was created.
                onProductClick(productList[bindingAdapterPosition])
            }

            // 设置焦点变化监听器
            itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // 获得焦点时设置高度
                    itemView.layoutParams.height = itemEpisodeViewBinding.root.context.resources.getDimension(R.dimen.dimens_180dp).toInt()
                    itemView.requestLayout()
                } else {
                    // 失去焦点时恢复高度
                    itemView.layoutParams.height = itemEpisodeViewBinding.root.context.resources.getDimension(R.dimen.dimens_184dp).toInt()
                    itemView.requestLayout()
                }
            }
        }

        fun bind(productsResponseMessage: EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?) {
            this.itemEpisodeViewBinding.title.text = productsResponseMessage?.displayName
            this.itemEpisodeViewBinding.text.text = productsResponseMessage?.productDescription
            // fromHtml turns an HTML entity in the symbol into its character.
            this.itemEpisodeViewBinding.currencySight.text = Html.fromHtml(productsResponseMessage?.currencySymbol)
            // Two decimals in the default locale, e.g. 99.5 becomes "99.50".
            this.itemEpisodeViewBinding.currencyAmount.text = String.format("%.2f", productsResponseMessage?.retailPrice)
            // For duration 3 and period "Month(s)", the "(s)" suffix is cut and an s added, giving
            // " / 3 Months"; duration 1 gives " / Month", and a null duration leaves the text
            // null.
            this.itemEpisodeViewBinding.currencyPeriod.text = productsResponseMessage?.duration?.let {
                when {
                    it > 1 ->   " / $it ${productsResponseMessage.period?.split("(s)")?.first()}s"
                    else -> " / ${productsResponseMessage.period?.split("(s)")?.first()}"
                }
            }
            itemEpisodeViewBinding.subscribeBtn.text = buttonName
            // A product with this exact display name shows the title image and gold button instead
            // of the text title; the else branch restores both, so recycled rows reset.
            if (productsResponseMessage?.displayName.equals("aha Gold")){
                itemEpisodeViewBinding.titleImage.visibility = View.VISIBLE
                itemEpisodeViewBinding.title.visibility = View.GONE
                itemEpisodeViewBinding.subscribeBtn.setBackgroundResource(R.drawable.button_gold_gradient_bg)
            } else {
                itemEpisodeViewBinding.titleImage.visibility = View.GONE
                itemEpisodeViewBinding.title.visibility = View.VISIBLE
                itemEpisodeViewBinding.subscribeBtn.background = defaultBtnBackground
            }
            // Show the original price struck through when a "price" attribute is present
            productsResponseMessage?.attributes?.find { it?.attributeLabel.equals("price") }?.let { it ->
                val spannableString = SpannableString(Html.fromHtml(productsResponseMessage.currencySymbol))
                // Only the first character of the symbol is struck through, while the amount below
                // is struck through over its full length.
                spannableString.setSpan(StrikethroughSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                itemEpisodeViewBinding.currencySight2.text = spannableString
                val spannableString2 = SpannableString(String.format("%.2f", it.attributeValue?.toDouble()))
                spannableString2.setSpan(StrikethroughSpan(), 0, spannableString2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                itemEpisodeViewBinding.currencyAmount2.text = spannableString2
            } ?: run {
                // Cleared when no price attribute exists, so a recycled row does not keep another
                // product's original price.
                itemEpisodeViewBinding.currencySight2.text = ""
                itemEpisodeViewBinding.currencyAmount2.text = ""
            }
        }
    }
}
