/*
 * Runs with the DetailsFragment as receiver, reading the view model's page data and entitlements
 * and keeping the adapter in the fragment's episodeAdapter field between calls.
 */
package tv.garrorel.app.presentation.details.presentation

import android.content.res.Resources
import androidx.recyclerview.widget.LinearLayoutManager
import tv.garrorel.app.presentation.details.presenter.EpisodeAdapter
import tv.garrorel.app.presentation.utils.image.ImageSize

/**
 * Shows the selected season's episode pages in the episodes list, with a new adapter when there is
 * none yet or the entitlements have changed since it was made.
 */
internal suspend fun episodePages(fragment: DetailsFragment) = with(fragment) {
    // Does nothing until page data has loaded.
    val pages = viewModel.episodePageResponse.value ?: return
    val entitlements = viewModel.entitlementList.value?.accountServiceMessage
    // Lists compare with equals, so an equal entitlement list keeps the old adapter, while a
    // change builds one with the new list.
    val adapter = episodeAdapter?.takeIf { it.entitlementList == entitlements } ?: EpisodeAdapter(
        textFreeTag = viewModel.getLocalizedMessage("tag_free"),
        onEpisodeClick = { viewModel.onEpisodeClick(it) },
        getImageUrl = { id, ratio, width -> viewModel.getCardImageUrl(id, ratio, width).orEmpty() },
        heightCalculate = { width, ratio -> ImageSize().heightCalculate(width, ratio) },
        widthDisplay = Resources.getSystem().displayMetrics.widthPixels,
        entitlementList = entitlements,
        getFocusItemPosition = {},
        getVodEntitlementUseCase = viewModel.getVodEntitlementUseCase,
    ).also {
        episodeAdapter = it
        // A new adapter also gets a new horizontal layout manager before it is attached.
        binding.rvEpisodes.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding.rvEpisodes.adapter = it
    }
    // Pages go to whichever adapter is in use, reused or new.
    adapter.submitData(pages)
}
