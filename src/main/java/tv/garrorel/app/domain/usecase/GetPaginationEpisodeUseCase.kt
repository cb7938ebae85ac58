/*
 * Declares a suspend fetch of one page of a season's episodes, returning an optional Int paired
 * with episodes, or null.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.model.SeasonsModel

interface GetPaginationEpisodeUseCase {
    suspend fun execute(
        page: Int,
        pageSize: Int,
        seasonId: String?,
        seriesId: String?,
        seasonNumber: Int,
        seasonName: String?,
        pt: String?
    ): Pair<Int?, List<SeasonsModel.Season.Episode>>?
}
