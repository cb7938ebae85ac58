/*
 * Shows a vertical list of titled rows, each holding its own horizontal RecyclerView of cards
 * driven by a nested ActionItemCardAdapter. A row's nested adapter, layout manager and spacing
 * decoration are created once, together with its view holder. Binding a row only sets its title
 * and passes that row's resources to the nested adapter's setList. setList at this level follows
 * the same diff-then-swap order as the card adapter, matching rows by id.
 */
package tv.garrorel.app.presentation.action

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.R
import tv.garrorel.app.databinding.HeaderViewBinding
import tv.garrorel.app.domain.model.ActionItemContainerModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.browse.presenter.CardViewHorizontalLinearLayoutManager
import tv.garrorel.app.presentation.common.RecyclerViewSpacingItemDecoration
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class ActionItemCardPaginationAdapter(
    val list: MutableList<ActionItemContainerModel>,
    val imageHostAddress: String,
    val textFreeTag: String,
    private val viewingLang:String,
    private val itemClick: (card: ResourceDomainModel) -> Unit
) : RecyclerView.Adapter<ActionItemCardPaginationAdapter.ActionItemPaginationViewHolder>(),
    NavigationMenuCallback {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ActionItemPaginationViewHolder {
        val binding = HeaderViewBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        binding.title.isAllCaps = true
        binding.title.setTypeface(null, Typeface.BOLD)
        // Created with an empty list and filled later by bind; the same host address, free tag and
        // itemClick reach every card in every row.
        val itemCardAdapter =
            ActionItemCardAdapter(mutableListOf(), imageHostAddress, textFreeTag, itemClick)
        // The layout manager receives this adapter as its NavigationMenuCallback.
        val manager = CardViewHorizontalLinearLayoutManager(parent.context, this)

        val itemSpacing = parent.context.resources.getDimensionPixelSize(R.dimen.dimens_8dp)
        val itemDecoration = RecyclerViewSpacingItemDecoration(itemSpacing)
        // Added here rather than in bind, so a recycled row does not stack another spacing
        // decoration on each rebind.
        binding.horizontalCardView.addItemDecoration(itemDecoration)


        binding.horizontalCardView.apply {
            layoutManager = manager
            adapter = itemCardAdapter
        }
        return ActionItemPaginationViewHolder(binding, itemCardAdapter,viewingLang)
    }

    override fun onBindViewHolder(
        holder: ActionItemPaginationViewHolder, position: Int
    ) {
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size

    fun setList(updatedList: List<ActionItemContainerModel>) {
        // The callback holds this same list, so the diff must run before clear() empties it.
        val diffAdapterCallback = ResourceDiffCallBack(list,updatedList)
        val diffResult = DiffUtil.calculateDiff(diffAdapterCallback)
        list.clear()
        list.addAll(updatedList)
        diffResult.dispatchUpdatesTo(this)
    }

    class ActionItemPaginationViewHolder(
        val binding: HeaderViewBinding, private val itemCardAdapter: ActionItemCardAdapter,private val viewingLang:String
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cardItem: ActionItemContainerModel) {
            // A null localizedName shows an empty title.
            binding.title.text = cardItem.localizedName ?: ""

            if (cardItem.resources != null) {
                // When a recycled holder is rebound, the nested setList diffs the new row's cards
                // against the previous row's and updates only the positions that differ.
                itemCardAdapter.setList(cardItem.resources)
            }
        }
    }

    override fun navMenuToggle(toShow: Boolean) {

    }

    class ResourceDiffCallBack(
        private val oldList: List<ActionItemContainerModel>,
        private val newList: List<ActionItemContainerModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList == newList
        }
    }

}
