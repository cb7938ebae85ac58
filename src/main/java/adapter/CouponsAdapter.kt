/*
 * Rows of the available coupons (res.R.layout.item_earn_point: title and points); a tap hands the coupon on.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.rewards.CouponItem
import oq.EarnPointsAdapter
import res.R

/**
 * Rows reuse EarnPointsAdapter.Holder, which exposes the title and points views filled in by
 * onBindViewHolder.
 */
class CouponsAdapter(private val onClick: (CouponItem) -> Unit) : RecyclerView.Adapter<EarnPointsAdapter.Holder>() {
    private val list = ArrayList<CouponItem>()

    /**
     * This returns the backing list itself rather than a copy, so a later append or replaceAll
     * changes what the caller already holds.
     */
    fun items(): List<CouponItem> = list

    fun append(items: List<CouponItem>) {
        // New rows are added after the existing ones, and the whole list is redrawn rather than
        // only the inserted range.
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun replaceAll(items: List<CouponItem>) {
        // Clearing and then going through append means a replace triggers a single full refresh.
        list.clear()
        append(items)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EarnPointsAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_earn_point, parent, false))

    override fun onBindViewHolder(holder: EarnPointsAdapter.Holder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        holder.points.text = holder.itemView.context.getString(R.string.points_value, item.redemptionPoints)
        // The listener holds the item bound here, and each rebind of a recycled holder swaps it
        // for the new item.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
