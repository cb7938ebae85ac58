/*
 * Rows of the user's coupons and points history (res.R.layout.item_earn_point: title and points); a tap hands the
 * entry on.
 */
package oq

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.rewards.PointHistoryData
import res.R

/**
 * Lists points-history entries using EarnPointsAdapter's holder and row layout. Each row shows the
 * title and the points formatted through points_value, and a tap hands the entry to clickListener.
 */
class CouponsAdapter(private val clickListener: (PointHistoryData) -> Unit) : RecyclerView.Adapter<EarnPointsAdapter.Holder>() {
    private val list = ArrayList<PointHistoryData>()

    /**
     * Appends, then redraws every row, because notifyDataSetChanged is used rather than a range
     * insert.
     */
    fun addItems(items: List<PointHistoryData>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * A null list leaves the adapter empty.
     */
    fun setItems(items: List<PointHistoryData>?) {
        list.clear()
        addItems(items.orEmpty())
    }

    /**
     * appendItems and replaceItems only forward to addItems and setItems.
     */
    fun appendItems(items: List<PointHistoryData>) = addItems(items)

    fun replaceItems(items: List<PointHistoryData>?) = setItems(items)

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EarnPointsAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_earn_point, parent, false))

    override fun onBindViewHolder(holder: EarnPointsAdapter.Holder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        holder.points.text = holder.itemView.context.getString(R.string.points_value, item.points)
        // The listener is set again on each bind, so a recycled row reports the entry it shows
        // now.
        holder.itemView.setOnClickListener { clickListener(item) }
    }
}
