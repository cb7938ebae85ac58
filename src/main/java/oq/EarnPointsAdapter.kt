/*
 * The rows of EarnPointsFragment: one reward definition each (title and points); a tap hands the definition on.
 */
package oq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.feed.config.RewardDefinition
import res.R

class EarnPointsAdapter(private val onClick: (RewardDefinition) -> Unit) :
    RecyclerView.Adapter<EarnPointsAdapter.Holder>() {
    private val items = ArrayList<RewardDefinition>()
    private var loggedIn = false

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun setItems(list: List<RewardDefinition>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_earn_point, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.points.text = holder.itemView.context.getString(R.string.points_value, item.points)
        // Only a logged-in user can earn points, so rows are tappable only then.
        holder.itemView.isEnabled = loggedIn
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title_text)
        val points: TextView = view.findViewById(R.id.points_text)
    }
}
