/*
 * Declares a use case that turns a season's identifiers into a paged flow of episodes, fetched
 * through the supplied pagination use case.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.SeasonsModel

interface GetPagerEpisodesUseCase {
    fun execute(seasonId: String, seriesId: String, seasonNumber:Int, seasonName:String, pt:String,
                getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase) : Flow<PagingData<SeasonsModel.Season.Episode>>
}
