/*
 * Items live in an AsyncListDiffer, while selection and expanded state live in the adapter; any
 * change to those two redraws every row with notifyDataSetChanged, and binding derives each row's
 * icon, label visibility and selected flag from them.
 */
package tv.garrorel.app.presentation.menu.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.databinding.ItemMenuBinding
import tv.garrorel.app.domain.model.MenuModel

/**
 * The side menu's rows: an icon (selected / unselected art) and a name that shows only while the
 * menu is expanded. A click selects the row and reports it and its position.
 */
class MenuItemsAdapter : RecyclerView.Adapter<MenuItemsAdapter.MenuItemViewHolder>() {

    private val diffCallback = object : DiffUtil.ItemCallback<MenuModel>() {
        // Rows are the same item when sfid, tid and alias all match; other field changes count as
        // content changes.
        override fun areItemsTheSame(oldItem: MenuModel, newItem: MenuModel) =
            oldItem.sfid == newItem.sfid && oldItem.tid == newItem.tid && oldItem.alias == newItem.alias

        override fun areContentsTheSame(oldItem: MenuModel, newItem: MenuModel) = oldItem == newItem
    }

    /**
     * Lists are submitted here from outside; currentList, read for count and binding, changes only
     * after the diff finishes.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Matched to rows by equality, so after a new list a row equal to the old selection still
     * shows selected.
     */
    var selectedMenuItem: MenuModel? = null
        private set

    private var expanded = false
    private var onItemClickListener: ((MenuModel?) -> Unit)? = null
    private var onPositionChange: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (MenuModel?) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnPositionChange(listener: (Int) -> Unit) {
        onPositionChange = listener
    }

    /**
     * An index outside the list clears the selection instead of throwing.
     */
    fun selectedMenuItem(index: Int) {
        selectedMenuItem = differ.currentList.getOrNull(index)
        notifyDataSetChanged()
    }

    fun onStateChanged(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MenuItemViewHolder(ItemMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val item = differ.currentList[position]
        // Selected rows use resourceImageSelected; a null resource skips setImageResource.
        val isSelected = item == selectedMenuItem
        with(holder.binding) {
            tvItemName.text = item.name
            tvItemName.visibility = if (expanded) View.VISIBLE else View.GONE
            (if (isSelected) item.resourceImageSelected else item.resourceImageUnSelected)
                ?.let { ibItemIcon.setImageResource(it) }
            root.isSelected = isSelected
            root.setOnClickListener {
                // Position is read at click time, so a moved row reports where it is now; -1 gives
                // a null selection.
                val pos = holder.bindingAdapterPosition
                selectedMenuItem = differ.currentList.getOrNull(pos)
                notifyDataSetChanged()
                // The position listener runs before the item listener.
                onPositionChange?.invoke(pos)
                onItemClickListener?.invoke(selectedMenuItem)
            }
        }
    }

    class MenuItemViewHolder(val binding: ItemMenuBinding) : RecyclerView.ViewHolder(binding.root)
}
