/*
 * The discover screen's rails: one row per widget with its title and its items side by side (item width
 * given); a tap on an item goes to the listener with the rail's kind. Banner placeholders show as an empty row.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.DiscoverListener
import com.miriria.domain.entities.curation.RailItem
import com.miriria.domain.entities.curation.WidgetData
import config.SdkConfig
import res.R
import session.AppConfig
import session.SessionManager

/**
 * itemWidth is applied, in pixels, as the layout width of every item in every rail.
 */
class WidgetRailsAdapter(
    private val context: Context,
    private val sessionManager: SessionManager,
    private val config: SdkConfig,
    private val appConfig: AppConfig,
    private val itemWidth: Int,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<WidgetRailsAdapter.RailHolder>() {
    private var widgets: List<WidgetData> = emptyList()
    /**
     * Until setListener is called, taps on rail items are ignored.
     */
    private var listener: DiscoverListener? = null

    class RailHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.title_text)!!
        val items: RecyclerView = view.findViewById<RecyclerView>(R.id.rail_list)!!
    }

    fun setListener(listener: DiscoverListener) {
        this.listener = listener
    }

    fun isListEmpty(): Boolean = widgets.isEmpty()

    fun setItems(list: List<WidgetData>) {
        // The list is copied, so changes the caller makes afterwards don't reach the rows until
        // the next setItems.
        widgets = list.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = widgets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RailHolder(LayoutInflater.from(context).inflate(R.layout.item_widget_rail, parent, false))

    override fun onBindViewHolder(holder: RailHolder, position: Int) {
        val widget = widgets[position]
        holder.title.text = widget.title
        // Each bind installs a fresh horizontal layout manager and adapter, so a recycled row
        // never shows the previous widget's items.
        holder.items.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.items.adapter = ItemsAdapter(widget)
    }

    private inner class ItemsAdapter(private val widget: WidgetData) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = widget.data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_rail_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item: RailItem = widget.data[position]
            // Because the view is inflated against its parent, layoutParams exists here and its
            // width is overwritten on every bind.
            holder.itemView.layoutParams.width = itemWidth
            (holder.itemView as TextView).text = item.displayName.ifEmpty { item.video.title.orEmpty() }
            // Along with the tapped position and item, the listener gets the rail's contentType
            // and its full item list.
            holder.itemView.setOnClickListener { listener?.onRailItemClicked(position, item, widget.contentType, widget.data) }
        }
    }
}
