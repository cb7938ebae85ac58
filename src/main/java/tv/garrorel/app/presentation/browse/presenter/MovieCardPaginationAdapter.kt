/*
 * Pages content containers into a vertical list. A container of type "banner" becomes a hero
 * carousel, and every other container becomes a titled row with its own horizontal card list.
 * Paging supplies containers through getItem. getItemViewType maps each container to a layout id,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder passes it the container's
 * resources. Every bound holder gets the same watcher-count list, which getCountData replaces
 * before rebinding all rows.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import tv.garrorel.app.R
import tv.garrorel.app.databinding.HeaderViewBinding
import tv.garrorel.app.databinding.HeroCarouselBinding
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class MovieCardPaginationAdapter(
    val imageHostAddress: String,
    val textViewAll: String,
    val textFreeTag: String,
    val bannerScroll: (Runnable) -> Unit,
    val onCardClick: (ResourceDomainModel, Int) -> Unit,
    val onBannerClick: (ResourceDomainModel) -> Unit,
    val heightCalculate: (Int, String) -> Int,
    val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool(),
    val navigationMenuCallback: NavigationMenuCallback,
    val widthDisplay: Int,
    val watchersCountMinValue: Long
) :
    PagingDataAdapter<ContainerDomainModel, QPViewHolder>(diffCallback = MovieDiffCallBack()) {

    /**
     * Starts empty, so rows bound before the first getCountData call receive no counts.
     * getCountData swaps in a new list rather than editing this one.
     */
    private var watchersList: MutableList<WatchersCount> = mutableListOf()

    /**
     * Layout resource ids serve as the view type ids, so onCreateViewHolder can switch on them
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        val contentItem = getItem(position)
        // A null item, such as a not-yet-loaded paging placeholder, falls to else. Like "carousel"
        // and any unknown type, it gets the header_view row layout.
        return when (contentItem?.type) {
            "banner" -> R.layout.hero_carousel
            "carousel" -> R.layout.header_view
            else -> R.layout.header_view
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QPViewHolder {
        return when (viewType) {
            R.layout.header_view -> {
                val header = HeaderViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // When the callback is available, the row's horizontal list gets the custom layout
                // manager built with it.
                WeakReference(navigationMenuCallback).get()?.let {
                    header.horizontalCardView.layoutManager =
                        CardViewHorizontalLinearLayoutManager(parent.context, it)
                }
                // All rows share one pool, so card views scrolled off in one row can be reused by
                // another.
                header.horizontalCardView.setRecycledViewPool(viewPool)
                header.title.isAllCaps = true
                header.title.setTypeface(null, Typeface.BOLD)
                // Each row owns its own card adapter, which starts with an empty list and is
                // filled when the holder is bound.
                val resources = mutableListOf<IResourceDomainModel>()
                val movieAdapter =
                    MovieCardAdapter(
                        resources,
                        imageHostAddress,
                        onCardClick,
                        heightCalculate,
                        widthDisplay,
                        watchersCountMinValue,
                        textFreeTag
                    )
                header.horizontalCardView.adapter = movieAdapter
                QPViewHolder.HCardsViewHolder(
                    header,
                    movieAdapter
                )
            }

            R.layout.hero_carousel -> {
                val binder = HeroCarouselBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                QPViewHolder.HeroCarouselViewHolder(
                    binder,
                    imageHostAddress,
                    { bannerScroll(it) },
                    { (parent.context as NavigationMenuCallback).navMenuToggle(true) },
                    { onBannerClick(it) }
                )
            }

            else -> throw IllegalArgumentException("Invalid ViewType Provided")
        }
    }

    override fun onBindViewHolder(holder: QPViewHolder, position: Int) {
        when (holder) {
            is QPViewHolder.HCardsViewHolder -> {
                val item = getItem(position)
                // The row is bound only when its container has a name.
                item?.name?.let {
                    holder.bind(
                        watchersList,
                        it,
                        textViewAll,
                        item.resources as ArrayList<IResourceDomainModel>
                    )
                }
            }

            is QPViewHolder.HeroCarouselViewHolder -> {
                val item = getItem(position)
                // Only the ResourceDomainModel entries reach the carousel; other resource kinds
                // are dropped. A null resource list leaves the holder unbound.
                item?.resources?.let {
                    holder.bind(
                        it.filterIsInstance<ResourceDomainModel>(),
                        watchersList,
                        watchersCountMinValue
                    )
                }
            }

            else -> {
                throw IllegalArgumentException("Invalid ViewType Provided")
            }
        }
    }

    /**
     * Rows read the counts at bind time.
     */
    fun getCountData(watchListCount: List<WatchersCount>) {
        watchersList = watchListCount.toMutableList()
        // Rebinds every row, so each visible row and carousel picks up the new counts.
        notifyDataSetChanged()
    }

    class MovieDiffCallBack : DiffUtil.ItemCallback<ContainerDomainModel>() {
        override fun areItemsTheSame(
            oldItem: ContainerDomainModel,
            newItem: ContainerDomainModel
        ): Boolean {
            // Identity is the container id, so a container whose fields change but whose id stays
            // the same is treated as the same row.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ContainerDomainModel,
            newItem: ContainerDomainModel
        ): Boolean {
            // Uses ContainerDomainModel's equals; when it reports a difference for a matching id,
            // the row is rebound in place instead of being moved.
            return oldItem == newItem
        }

    }

}
