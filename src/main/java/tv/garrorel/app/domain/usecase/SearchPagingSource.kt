/*
 * Feeds Paging with search results keyed by 1-based page number. Each load turns the use case's
 * (total, items) pair into a page and its neighbouring keys.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingSource
import androidx.paging.PagingState
import tv.garrorel.app.domain.model.ResourceDomainModel

class SearchPagingSource(
    private val searchRequest: String,
    private val startPage : Int,
    private val getPaginationSearchUseCase: GetPaginationSearchUseCase
) : PagingSource<Int, ResourceDomainModel>() {
    override fun getRefreshKey(state: PagingState<Int, ResourceDomainModel>): Int? {
        // The refresh key comes from the page nearest the anchor: its previous key plus one,
        // otherwise its next key minus one.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1) ?: state.closestPageToPosition(
                anchorPosition
            )?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ResourceDomainModel> {
        val pageIndex = params.key ?: 1

        val response =
            getPaginationSearchUseCase.execute(pageIndex, params.loadSize, searchRequest)
        val data = response?.second
        val total = response?.first

        // For example, page 2 with a load size of 20 and a total of 45 gives 40 < 45, so the next
        // key is 3. Page 3 gives 60 ≥ 45, which ends paging.
        val nextPageNumber = if (total != null && pageIndex * params.loadSize < total) {
            pageIndex + 1
        } else {
            null
        }

        return if (data != null) {
            LoadResult.Page(
                data = data,
                prevKey = if (pageIndex == startPage) null else pageIndex - 1,
                nextKey = nextPageNumber
            )
        } else {
            // A null response or item list becomes a load error.
            LoadResult.Error(Throwable("data is null"))
        }
    }
}
