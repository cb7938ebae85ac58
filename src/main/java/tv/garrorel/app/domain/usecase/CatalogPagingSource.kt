/*
 * Loads catalog containers page by page for the Paging library, filtered by the optional sfid and
 * tid. Each load signals busy through the callback, gets a pair of total count and list from the
 * use case, keeps only containers that have resources, and derives neighbouring page keys.
 */
package tv.garrorel.app.domain.usecase

import androidx.paging.PagingSource
import androidx.paging.PagingState

import tv.garrorel.app.domain.model.ContainerDomainModel

class CatalogPagingSource(
    val getContainersByPageUseCase: GetContainersByPageUseCase,
    val startPage : Int,
    val sfid: String?,
    val tid: String?,
    val loadingState: (Boolean) -> Unit,
): PagingSource<Int, ContainerDomainModel>(){
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContainerDomainModel> {
        loadingState(true)
        val start = params.key ?: startPage
        val page = getContainersByPageUseCase.execute(start,params.loadSize,sfid,tid)
        // first holds the total item count; without it there is no next page
        val total = page?.first
        // Example: loadSize 20 and total 50 give page 2 the next key 3 (40 < 50), but page 3 gets
        // no next key (60 >= 50).
        val next: Int? = if (total == null || params.loadSize * start >= total) {
             null
        } else {
            start+1
        }
        // A null page or null list ends the load as an Error; filtering can leave fewer items than
        // loadSize.
        var loadReturn = page?.second?.let { list ->
            LoadResult.Page(
                data = list.filter { model -> model.resources?.isNotEmpty() == true },
                prevKey = if (start != startPage) start - 1 else null,
                nextKey = next,
            )
        }
        // If the use case throws, this reset never runs.
        loadingState(false)
        return loadReturn ?: LoadResult.Error(Throwable("data is null"))
    }

    /**
     * One more than the neighbour's previous key, or one less than its next key, names the page
     * holding the anchor.
     */
    override fun getRefreshKey(state: PagingState<Int, ContainerDomainModel>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }
}
