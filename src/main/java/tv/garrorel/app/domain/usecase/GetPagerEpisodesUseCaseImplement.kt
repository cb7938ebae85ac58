package tv.garrorel.app.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.SeasonsModel

class GetPagerEpisodesUseCaseImplement(private val coroutineDispatcherIO: CoroutineDispatcher) :GetPagerEpisodesUseCase {

    override fun execute(seasonId: String, seriesId: String, seasonNumber:Int, seasonName:String, pt:String,
                         getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase) : Flow<PagingData<SeasonsModel.Season.Episode>> {
        return Pager(
            config = PagingConfig(pageSize = 15,enablePlaceholders = false,initialLoadSize = 15),
            pagingSourceFactory = { EpisodePagingSource(seasonId, seriesId, seasonNumber, seasonName,
                pt, 1,getPaginationEpisodeUseCase) }
        ).flow.flowOn(coroutineDispatcherIO)
    }
}
