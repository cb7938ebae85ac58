/*
 * Builds the category rows of the details screen. It drops containers that have no resources, then
 * hands the rest to QPHCardsAdapter with localized labels, the image host, screen width and a
 * watcher-count threshold. It then attaches the adapter to the vertical rowsHolder list. Card
 * clicks go to the host activity, which must implement CardSelector.
 */
package tv.garrorel.app.presentation.details.presentation

import android.content.res.Resources
import androidx.recyclerview.widget.LinearLayoutManager
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.details.presenter.QPHCardsAdapter
import tv.garrorel.app.presentation.utils.image.ImageSize

internal suspend fun DetailsFragment.bindCategoryRows(mList: List<ContainerDomainModel>) {
    categoryAdapter = QPHCardsAdapter(
        data = mList.filter { item -> (item.resources?.size ?: 0) > 0 },
        textViewAll = viewModel.getLocalizedMessage("view_all"),
        textFreeTag = viewModel.getLocalizedMessage("tag_free"),
        imageHostAddress = viewModel.getImageHostUrl(),
        onCardClick = { it, widget -> it?.let { (requireActivity() as CardSelector).cardSelect(it) } },
        heightCalculate = { width, posterRatio -> ImageSize().heightCalculate(width, posterRatio.orEmpty()) },
        widthDisplay = Resources.getSystem().displayMetrics.widthPixels,
        watchersCountMinValue = if (viewModel.getWatchersCountValue().isNotEmpty())
            if (viewModel.getWatchersCountValue() == "null")
                0.toLong()
            else viewModel.getWatchersCountValue().toLong()
        else 0.toLong()
    )
    binding.rowsHolder.apply {
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(requireActivity())
        adapter = categoryAdapter
    }
}
