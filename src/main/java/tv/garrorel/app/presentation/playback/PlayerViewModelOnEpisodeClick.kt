/*
 * Looks up the stored offset for the episode id and hands every result to
 * OnEpisodeClickBookmarkCollector, which then starts playback.
 */
package tv.garrorel.app.presentation.playback

import tv.garrorel.app.domain.model.SeasonsModel

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun PlayerViewModel.loadEpisodeBookmark(episode: SeasonsModel.Season.Episode) {
    getOffsetUseCase.execute(episode.id).collect(
        OnEpisodeClickBookmarkCollector(this, episode)
    )
}
