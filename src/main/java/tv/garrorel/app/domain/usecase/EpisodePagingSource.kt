/*
 * Loads a season's episodes page by page for the Paging library through
 * GetPaginationEpisodeUseCase, reading the result's first value as the total episode count and its
 * second as that page's episodes. load derives neighbouring keys from the page number and total,
 * and getRefreshKey maps the scroll anchor back to a page key.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingSource
import androidx.paging.PagingState
import tv.garrorel.app.domain.model.SeasonsModel

class EpisodePagingSource(
    private val seasonId: String,
    private val seriesId: String,
    private val seasonNumber: Int,
    private val seasonName: String,
    private val pt: String,
    private val startPage: Int,
    private val getPaginationEpisodeUseCase: GetPaginationEpisodeUseCase
) : PagingSource<Int, SeasonsModel.Season.Episode>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SeasonsModel.Season.Episode> {
        val page = params.key ?: 1
        val countAndEpisodes =getPaginationEpisodeUseCase.execute(
            page,
            params.loadSize,
            seasonId,
            seriesId,
            seasonNumber,
            seasonName,
            pt
        )
        val episodes = countAndEpisodes?.second
        val total = countAndEpisodes?.first

        // A next page exists only while the items loaded so far are below the total: page 2 with
        // loadSize 20 and total 50 gives 40 < 50, so key 3; page 3 gives 60, so no key.
        val next = if (total != null && page * params.loadSize < total) page + 1 else null
        return if(episodes !=null){
            LoadResult.Page(
                data = episodes,
                prevKey = if (page == startPage) null else page - 1,
                nextKey = next
            )

        } else {
            // A null result or null episode list surfaces as a load error.
            LoadResult.Error(Throwable("data is null"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, SeasonsModel.Season.Episode>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }
}
