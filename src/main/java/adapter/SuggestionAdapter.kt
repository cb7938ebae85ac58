/*
 * The discover search box's dropdown: the videos (by title) and hashtags found for the typed text. The
 * backend has already matched them, so the box's own filter keeps every item.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.miriria.domain.entities.feed.VideoInfo
import listener.SuggestionClickListener

class SuggestionAdapter(
    context: Context,
    resource: Int,
    private val textViewId: Int,
    private val items: ArrayList<Any>,
    private val listener: SuggestionClickListener
) : ArrayAdapter<Any>(context, resource, textViewId, items) {

    fun setItems(list: List<Any>) {
        if (list !== items) {
            items.clear()
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = items[position]
        view.findViewById<TextView>(textViewId)!!.text = if (item is VideoInfo) item.title else item.toString()
        view.setOnClickListener { listener.onSuggestionClicked(position, item) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            values = items
            count = items.size
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) = notifyDataSetChanged()
    }
}
