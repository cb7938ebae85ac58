/*
 * Turns a mixed list of resource and cast entries into card views for a RecyclerView, picking one
 * of six holder classes for each item. getItemViewType reads each item's card type, style, aspect
 * ratio and layout to choose a number. onCreateViewHolder turns that number into a holder built on
 * the same inflated binding. onBindViewHolder casts the item back to the model that holder
 * expects. setList replaces both the items and the shared watcher counts, and every bind receives
 * those counts along with the minimum watcher value.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.LayoutInflater
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.databinding.PresenterVideoCardBinding
import tv.garrorel.app.domain.model.CastDetailVm
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount

/**
 * The list passed in is kept and changed in place by setList, so the caller's list object sees the
 * same changes.
 */
class MovieCardAdapter(
    val list: MutableList<IResourceDomainModel>,
    val imageHostAddress: String,
    val onCardClick: (card: ResourceDomainModel, position: Int) -> Unit,
    val heightCalculate: (width: Int, aspectRatio: String) -> Int,
    val widthDisplay:Int,
    private val watchersCountMinValue: Long,
    val textFreeTag:String
) : RecyclerView.Adapter<QPViewHolder>() {

    /**
     * Watcher counts passed to every bind; empty until the first setList call and replaced whole
     * each time.
     */
    private var watchersCountList: List<WatchersCount> = mutableListOf()

    fun setList(updatedList: List<IResourceDomainModel>, watchersList: List<WatchersCount>) {
        // The diff must be computed while list still holds the old items: the callback keeps a
        // reference to list itself, so running it after clear and addAll would compare the new
        // items against themselves.
        val result = DiffUtil.calculateDiff(ResourceDiffCallBack(list, updatedList))
        watchersCountList=watchersList
        list.clear()
        list.addAll(updatedList)
        result.dispatchUpdatesTo(this)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QPViewHolder {

        val binding = PresenterVideoCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )

        var viewHolder: QPViewHolder? = null

        // Focus lands on the card container, but the selected state is copied onto the root so
        // that state-based drawables on the root can react to focus.
        binding.videoCardContainer.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            binding.root.isSelected = hasFocus
        }

        // The free tag text is set once when the view is created, not on each bind, since it is
        // the same for every card.
        binding.tvFree.text = textFreeTag

        // View types as returned by getItemViewType
        viewHolder = when (viewType) {
            // Type numbers come from getItemViewType; 2 is never produced there, and 0 (no match)
            // reaches the else branch and throws.
            1 -> {
                CardCarouselRoundedViewHolder(
                    binding, imageHostAddress, onCardClick,
                    heightCalculate, widthDisplay
                )
            }

            3 -> {
                CardCarousel16x9ViewHolder(
                    binding, imageHostAddress, onCardClick,
                    heightCalculate, widthDisplay
                )
            }

            4 -> {
                CardCarouselBannerViewHolder(
                    binding, imageHostAddress, onCardClick,
                    heightCalculate, widthDisplay
                )
            }

            5 -> {
                CardCarouselOrdinaryViewHolder(
                    binding, imageHostAddress, onCardClick,
                    heightCalculate, widthDisplay
                )
            }

            6 -> {
                CardCarouselRecommendedViewHolder(
                    binding, imageHostAddress, onCardClick,
                    heightCalculate, widthDisplay)
            }

            7 -> {
                // Unlike the other holders, this one is given no click callback, so cast cards
                // never call onCardClick through it.
                CardCarouselCastDetailViewHolder(
                    binding, imageHostAddress,
                    heightCalculate, widthDisplay)
            }

            else -> throw IllegalArgumentException("MovieCardAdapter Invalid ViewType Provided")
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: QPViewHolder, position: Int) {
        // Each cast here holds because getItemViewType assigns types 1 to 6 only to
        // ResourceDomainModel items and 7 only to CastDetailVm items.
        if (holder is CardCarouselRoundedViewHolder) {
            holder.bind(list[position] as ResourceDomainModel ,watchersCountList, watchersCountMinValue)
        } else if (holder is CardCarousel16x9ViewHolder) {
            holder.bind(list[position] as ResourceDomainModel , watchersCountList, watchersCountMinValue)
        } else if (holder is CardCarouselBannerViewHolder) {
            holder.bind(list[position] as ResourceDomainModel, watchersCountList, watchersCountMinValue)
        } else if (holder is CardCarouselOrdinaryViewHolder) {
            holder.bind(list[position] as ResourceDomainModel, watchersCountList, watchersCountMinValue)
        } else if (holder is CardCarouselRecommendedViewHolder) {
            holder.bind(list[position] as ResourceDomainModel, watchersCountList, watchersCountMinValue)
        } else if (holder is CardCarouselCastDetailViewHolder){
            holder.bind(list[position] as CastDetailVm, watchersCountList, watchersCountMinValue)
        } else {
            throw IllegalArgumentException("MovieCardAdapter Invalid ViewType Provided")
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // 1 rounded, 3 16x9, 4 banner, 5 ordinary, 6 recommended, 7 cast detail, 0 otherwise
    override fun getItemViewType(position: Int): Int {
        val item = list[position]

        // Checks run in order and the first match wins, so style outranks aspect ratio, which
        // outranks layout, which outranks the bare card type; a carousel item with style "ROUNDED"
        // and ratio "0-16x9" returns 1, not 3.
        if(item is ResourceDomainModel){
            // cardType is compared case-sensitively while style ignores case, so a card type of
            // "Carousel" matches none of these branches and ends up as 0.
            if(item.cardType != null && item.cardType.equals("carousel") &&
                item.style != null && item.style.equals("rounded", true)){
                return 1
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("grid") &&
                item.style != null && item.style.equals("rounded", true)){
                return 1
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("carousel") &&
                item.imageAspectRatio == "0-16x9"){
                return 3
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("grid") &&
                item.imageAspectRatio == "0-16x9"){
                return 3
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("carousel") &&
                item.layout == "banner"){
                return 4
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("grid") &&
                item.layout == "banner"){
                return 4
            }
        }

        // Any carousel or grid item left at this point becomes the ordinary card, whatever its
        // style, ratio or layout.
        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("carousel")){
                return 5
            }
        }

        if(item is ResourceDomainModel){
            if(item.cardType != null && item.cardType.equals("grid")){
                return 5
            }
        }

        if(item is ResourceDomainModel){
            // "recommended" gets type 6 without any style, ratio or layout checks.
            if(item.cardType != null && item.cardType.equals("recommended")){
                return 6
            }
        }

        if(item is CastDetailVm){
            return 7
        }

        // Items that match nothing, such as a ResourceDomainModel with a null card type, get 0,
        // which onCreateViewHolder rejects by throwing.
        return 0
    }

    /**
     * Diff callback that matches items by id; it reads both lists directly, so neither may change
     * until calculateDiff returns.
     */
    class ResourceDiffCallBack(private val oldList:List<IResourceDomainModel>,
                               private val newList:List<IResourceDomainModel>):
        DiffUtil.Callback() {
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
            return (oldList[oldItemPosition].id == newList[newItemPosition].id ||
                    oldList[oldItemPosition].name == newList[newItemPosition].name)
        }

    }

}
