/*
 * Wraps EpisodePagingSource in a Paging Pager so one season's episodes stream as PagingData, with
 * every source starting at DEFAULT_PAGE_INDEX.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.util.DEFAULT_PAGE_INDEX
import tv.garrorel.app.domain.util.NETWORK_EPISODES_PAGE_SIZE

class GetPagerEpisodesUseCaseImplement(private val coroutineDispatcherIO: CoroutineDispatcher) :GetPagerEpisodesUseCase {

    override fun execute(seasonId: String, seriesId: String, seasonNumber:Int, seasonName:String, pt:String,
                         getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase) : Flow<PagingData<SeasonsModel.Season.Episode>> {
        return Pager(
            config = PagingConfig(pageSize = NETWORK_EPISODES_PAGE_SIZE,enablePlaceholders = false,initialLoadSize = NETWORK_EPISODES_PAGE_SIZE),
            pagingSourceFactory = { EpisodePagingSource(seasonId, seriesId, seasonNumber, seasonName,
                pt, DEFAULT_PAGE_INDEX,getPaginationEpisodeUseCase) }
        ).flow.flowOn(coroutineDispatcherIO)
    }
}
