package tv.garrorel.app.presentation.details.presentation

import android.content.res.Resources
import androidx.recyclerview.widget.LinearLayoutManager
import tv.garrorel.app.presentation.details.presenter.EpisodeAdapter
import tv.garrorel.app.presentation.utils.image.ImageSize

/**
 * Shows the selected season's episode pages in the episodes list, creating its adapter the first time.
 */
internal suspend fun episodePages(fragment: DetailsFragment) = with(fragment) {
    val pages = viewModel.episodePageResponse.value ?: return
    val adapter = episodeAdapter ?: EpisodeAdapter(
        textFreeTag = viewModel.getLocalizedMessage("tag_free"),
        onEpisodeClick = { viewModel.onEpisodeClick(it) },
        getImageUrl = { id, ratio, width -> viewModel.getCardImageUrl(id, ratio, width).orEmpty() },
        heightCalculate = { width, ratio -> ImageSize().heightCalculate(width, ratio) },
        widthDisplay = Resources.getSystem().displayMetrics.widthPixels,
        entitlementList = viewModel.entitlementList.value?.accountServiceMessage,
        getFocusItemPosition = {},
        getVodEntitlementUseCase = viewModel.getVodEntitlementUseCase,
    ).also {
        episodeAdapter = it
        binding.rvEpisodes.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding.rvEpisodes.adapter = it
    }
    adapter.submitData(pages)
}
