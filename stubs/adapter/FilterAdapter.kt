// Stand-in for the camera layer's filter list (the square camera screen's filter sheet): each filter's name over
// its preview, the selected one marked; a tap tells the listener and moves the mark.
package adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OptionClickListener

open class FilterAdapter(
    private val names: Array<CharSequence?>,
    private val listener: OptionClickListener,
    private val previews: List<Int>,
    private var selected: Int,
) : RecyclerView.Adapter<FilterAdapter.Holder>() {
    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(24, 48, 24, 48); setTextColor(Color.WHITE) })

    override fun getItemCount() = names.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = names[position]
        holder.label.setBackgroundResource(previews[position % previews.size])
        holder.label.alpha = if (position == selected) 1f else 0.6f
        holder.label.setOnClickListener { view: View ->
            selected = holder.bindingAdapterPosition
            notifyDataSetChanged()
            listener.onOptionClick(view, selected, names.filterNotNull().toTypedArray())
        }
    }
}
