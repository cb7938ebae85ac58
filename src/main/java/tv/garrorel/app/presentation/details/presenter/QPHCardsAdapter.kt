/*
 * Builds one row per container, and each row holds a horizontal card list driven by its own
 * MovieCardAdapter. When a row is bound, a trailing "view all" card may be added to its resources.
 * The row's holder then gets the shared watcher counts, the row name and the card list.
 * getCountData replaces the counts and rebinds every row.
 */
package tv.garrorel.app.presentation.details.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.databinding.HeaderViewBinding
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.presentation.browse.presenter.MovieCardAdapter
import tv.garrorel.app.presentation.browse.presenter.QPViewHolder
import tv.garrorel.app.presentation.details.presentation.DetailLayoutManager
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class QPHCardsAdapter(
    val data: List<ContainerDomainModel>,
    val navigationMenuCallback: NavigationMenuCallback? = null,
    val imageHostAddress: String,
    val textViewAll: String,
    val textFreeTag: String,
    val onCardClick: (data: ResourceDomainModel?, priority: Int) -> Unit,
    val heightCalculate: (cardType: Int, aspect: String?) -> Int,
    val widthDisplay: Int,
    val watchersCountMinValue: Long

    ) :
    RecyclerView.Adapter<QPViewHolder>() {
    /**
     * Watcher counts passed to every row when it is bound. The list is empty until getCountData is
     * called.
     */
    private var watchersList: List<WatchersCount> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QPViewHolder.HCardsViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val binding = HeaderViewBinding.inflate(inflater, parent, false)

        // Each row gets its own horizontal layout manager, which is given the menu callback.
        binding.horizontalCardView.layoutManager = DetailLayoutManager(
            parent.context,
            navigationMenuCallback = navigationMenuCallback
        ).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        // The inner adapter starts with an empty list and is passed to the holder together with
        // the binding.
        val adapter =
            MovieCardAdapter(
                ArrayList(),
                imageHostAddress,
                onCardClick,
                heightCalculate,
                widthDisplay,
                watchersCountMinValue,
                textFreeTag
            )
        binding.horizontalCardView.adapter =  adapter



        return QPViewHolder.HCardsViewHolder(binding,adapter)
    }



    override fun onBindViewHolder(holder: QPViewHolder, position: Int) {
        val card = data[position]
        // The cast does not copy the list, so the add below changes the container's own resources.
        // The row keeps the extra card, and the last-item check stops it being added again on a
        // later bind.
        val resourcesModifiedList = card.resources as ArrayList<IResourceDomainModel>

        if(resourcesModifiedList.size > 0) {
            if(resourcesModifiedList[0] is ResourceDomainModel) {

                // Append a "view all" card only if the list doesn't end with one already
                if((resourcesModifiedList.last() as ResourceDomainModel).style != "view_all") {
                    val firstResource = resourcesModifiedList[0] as ResourceDomainModel

                    // Adds up the count of each entry in i, with a null count taken as 0. For
                    // example, counts 5 and 7 give 12.
                    var sumOfEpisodesCount: Int = 0
                    firstResource.i?.forEach {
                        sumOfEpisodesCount += it.count ?: 0
                    }

                    // The card is added only when more items exist than are listed and the first
                    // card's type is not collection, ignoring case. With 12 counted and 10 listed
                    // it is added; with 10 and 10 it is not.
                    if(sumOfEpisodesCount > resourcesModifiedList.size && firstResource.cardType?.lowercase() != "collection") {
                        // The extra card copies aspect ratio, layout, i and title from the first
                        // card, so it matches the row.
                        ResourceDomainModel().apply {
                            style = "view_all"
                            cardType = "carousel"
                            localizedName = textViewAll
                            imageAspectRatio = firstResource.imageAspectRatio
                            layout = firstResource.layout
                            i = firstResource.i
                            title = firstResource.title
                        }.let {
                            resourcesModifiedList.add(it)
                        }
                    }
                }

            }


        }

        // Rows without a name are bound with an empty title.
        (holder as QPViewHolder.HCardsViewHolder).bind(
            watchersList,
            card.name ?: "",
            textViewAll,
            resourcesModifiedList
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Swaps in new watcher counts and redraws all rows, because every row is bound with the whole
     * list.
     */
    fun getCountData(watchListCount: List<WatchersCount>) {
        watchersList = watchListCount
        notifyDataSetChanged()
    }

}
