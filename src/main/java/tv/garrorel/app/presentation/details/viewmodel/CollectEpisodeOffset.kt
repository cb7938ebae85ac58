/*
 * Fetches the saved offset for an episode's content id and hands each emitted result to
 * EpisodeClickCollector.
 */
package tv.garrorel.app.presentation.details.viewmodel

import tv.garrorel.app.domain.model.SeasonsModel

suspend fun collectEpisodeOffset(
    viewModel: DetailsViewModel,
    episode: SeasonsModel.Season.Episode,
) {
    val contentId = episode.contentId

    viewModel.getOffsetUseCase.execute(contentId).collect(
        EpisodeClickCollector(viewModel, episode)
    )
}
