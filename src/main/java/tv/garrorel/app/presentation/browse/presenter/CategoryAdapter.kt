/*
 * Adapter that shows a list of categories three times in a row, so the carousel can be scrolled
 * past its end. Each adapter position maps back to a list item by modulo. setItem replaces the
 * whole list at once.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.databinding.CarouselItemBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount

class CategoryAdapter(val imageHostAddress: String, private val watchersList: List<WatchersCount>, private val watchersCountMinValue: Long) : RecyclerView.Adapter<CategoryViewHolder>() {

    var list: List<ResourceDomainModel> = ArrayList()

    fun setItem(resourceDomainModel: List<ResourceDomainModel>) {
        this.list = resourceDomainModel
        // The whole list is rebound, with no per-item diff.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(CarouselItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), imageHostAddress)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // For example, with 4 items position 9 maps to index 1. An empty list gives a count of 0,
        // so this is never called with size 0.
        val i = position % list.size
        holder.bind(list[i], watchersList, watchersCountMinValue)
    }

    override fun getItemCount(): Int {
        // Three copies of the list make up the scrollable range.
        return list.size * 3
    }
}
