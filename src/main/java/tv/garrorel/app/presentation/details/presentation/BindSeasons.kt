/*
 * Fills the season picker, or hides it and selects the line-up tab when there are no seasons.
 * Otherwise it lists the seasons in a horizontal row, highest number first. It records the
 * episodes tab as clicked and shows that tab unless the purchase type is TVOD. It then loads the
 * first listed season at once.
 */
package tv.garrorel.app.presentation.details.presentation

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import tv.garrorel.app.R
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.presentation.details.presenter.SeasonAdapter

internal suspend fun DetailsFragment.bindSeasons(seasons: List<SeasonsModel.Season>) {
    if (seasons.isEmpty()){
        binding.rvSeasons.visibility= View.GONE
        binding.tvTabEpisodes.visibility= View.GONE
        binding.tvTabLineUp.setBackgroundResource(R.drawable.details_tab_click_bkcg)
        clickTabId = binding.tvTabLineUp.id
        return
    }
    binding.rvSeasons.layoutManager = LinearLayoutManager(requireContext()).apply {
        orientation = LinearLayoutManager.HORIZONTAL
    }
    // For example, seasons 1, 3, 2 become 3, 2, 1, so index 0 below is season 3.
    val sortedSeasons = seasons.sortedByDescending { it.seasonNumber }
    binding.rvSeasons.adapter = SeasonAdapter(seasonList = sortedSeasons, seasonLocalized = viewModel.getLocalizedMessage("player.season")) {
        viewModel.onSeasonClick(it)
    }

    binding.rvSeasons.isFocusable = true
    binding.rvSeasons.isFocusableInTouchMode = true
    binding.rvSeasons.visibility= View.VISIBLE

    if (!viewModel._resourceDomainModel.purchaseType.equals("TVOD", true)){
        binding.tvTabEpisodes.visibility= View.VISIBLE
    }

    clickTabId = binding.tvTabEpisodes.id

    viewModel.onSeasonClick(sortedSeasons[0])
    binding.tvTabLineUp.setBackgroundResource(R.drawable.details_tab_selector)
    binding.teamLineUpValue.visibility= View.GONE
}
